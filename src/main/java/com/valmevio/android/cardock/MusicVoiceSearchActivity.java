/*
 * Runs speech recognition for one free-form result while showing the waiting layout, then passes
 * the recognised text as the query of a media search and closes. If recognition cannot start, it
 * closes at once.
 */
package com.valmevio.android.cardock;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;

public class MusicVoiceSearchActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waiting);
		try {
			Intent mIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			mIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Search for Music");
			mIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			startActivityForResult(mIntent, 0);
		} catch (Exception e) {
			Log.d("CAR", e.toString());
			finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
									Intent resultIntent) {
		// resultCode is not checked. A cancelled or empty recognition leaves no result to read, so
		// the exception is logged and no search starts; finish runs either way.
		try {
			Intent mIntent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
			mIntent.putExtra(SearchManager.QUERY, resultIntent
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
				.get(0));
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		} catch (Exception e) {
			Log.d("CAR", e.toString());
		}
		finish();
	}
}
