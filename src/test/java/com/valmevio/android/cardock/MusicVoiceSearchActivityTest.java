/*
 * Checks MusicVoiceSearchActivity. It shows a progress bar while it waits, starts the speech
 * recognizer for a result, and finishes once the answer arrives. A recognised phrase becomes a
 * media search carrying the phrase as its query; a cancelled recognition starts nothing. answer()
 * runs the round trip and clears the started queue first, so only the follow-up intent is seen.
 */
package com.valmevio.android.cardock;

import static com.valmevio.android.cardock.CarDockActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MusicVoiceSearchActivityTest {
	/** Opens voice search, which waits for speech, and answers the recognizer. */
	private MusicVoiceSearchActivity answer(int result, Intent heard) {
		MusicVoiceSearchActivity search = Robolectric.setupActivity(MusicVoiceSearchActivity.class);
		// The whole content view is a single ProgressBar while the recognizer runs.
		assertTrue(shadowOf(search).getContentView() instanceof ProgressBar);
		IntentForResult ask = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.getAction());
		// Clearing here keeps the recognizer's own launch out of what started() reports next.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(search).receiveResult(ask.intent, result, heard);
		// The activity must finish whatever the recognizer answers.
		assertTrue(search.isFinishing());
		return search;
	}

	@Test
	public void recognisedPhraseBecomesAMediaSearch() {
		// The first entry of EXTRA_RESULTS, "abbey road", must become the SearchManager.QUERY of
		// the search.
		answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(List.of("abbey road"))));
		Intent search = started();
		assertEquals(MediaStore.INTENT_ACTION_MEDIA_SEARCH, search.getAction());
		assertEquals("abbey road", search.getStringExtra(SearchManager.QUERY));
	}

	@Test
	public void cancelledRecognitionStartsNoSearch() {
		answer(Activity.RESULT_CANCELED, null);
		assertNull(started());
	}
}
