/*
 * Checks CustomLinkActivity. Opened with a "source" extra, it must start the system activity
 * picker over launcher apps, using the source as the request code, and the answer decides what is
 * stored and launched. pick() runs that round trip and clears the started queue before it hands
 * back the result, so only what the activity does with the answer is seen.
 */
package com.valmevio.android.cardock;

import static com.valmevio.android.cardock.CarDockActivityTest.key;
import static com.valmevio.android.cardock.CarDockActivityTest.launcherApp;
import static com.valmevio.android.cardock.CarDockActivityTest.prefs;
import static com.valmevio.android.cardock.CarDockActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CustomLinkActivityTest {
	/** Opens the picker for a source, as the home, music and preferences screens do, and answers it. */
	private CustomLinkActivity pick(int source, int result, Intent picked) {
		CustomLinkActivity link = Robolectric.buildActivity(CustomLinkActivity.class,
				new Intent().putExtra("source", source)).setup().get();
		// The picker is started for a result, so it is read from the activity's own result queue
		// and not from the application's.
		IntentForResult picker = shadowOf(link).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, picker.intent.getAction());
		Intent apps = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(apps.getAction().equals(Intent.ACTION_MAIN) && apps.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(source, picker.requestCode);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The result is delivered after the queue is cleared, so started() afterwards shows only
		// what the answer caused.
		shadowOf(link).receiveResult(picker.intent, result, picked);
		return link;
	}

	@Test
	public void pickedAppIsSavedUnderItsKeyAndLaunchedOnlyForSourcesOneAndTwo() {
		Intent picked = launcherApp("org.example.app.Main");
		// Indexed by source, with index 0 unused: sources 1 and 3 store under home_custom, and 2
		// and 4 under music_custom.
		int[] keys = {0, R.string.home_custom, R.string.music_custom, R.string.home_custom, R.string.music_custom};
		SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences(CarDockActivity.PREFS, Context.MODE_PRIVATE);
		for (int source = 1; source <= 4; source++) {
			// Cleared on each round, so a size of 1 shows that exactly one key was written.
			prefs().clear().commit();
			assertTrue(pick(source, Activity.RESULT_OK, new Intent(picked)).isFinishing());
			assertEquals(1, stored.getAll().size());
			assertEquals(picked.toUri(0), stored.getString(key(keys[source]), null));
			Intent launched = started();
			// Only sources 1 and 2, the home and music screens, also launch the picked app;
			// sources 3 and 4 only store it.
			assertEquals(source <= 2 ? picked.getComponent() : null, launched == null ? null : launched.getComponent());
		}
	}

	@Test
	public void cancelledPickSavesAndLaunchesNothing() {
		// A cancelled pick still finishes the activity, but it writes no preference and starts
		// nothing.
		assertTrue(pick(1, Activity.RESULT_CANCELED, null).isFinishing());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(CarDockActivity.PREFS, Context.MODE_PRIVATE).getAll().isEmpty());
		assertNull(started());
	}
}
