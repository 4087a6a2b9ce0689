/*
 * Asks the user to pick a launcher app through the system activity picker and saves the chosen
 * intent as a URI string in the shared preferences, under the home or music custom key. The
 * caller's "source" extra becomes the request code, and onActivityResult uses that code to choose
 * the key and to decide whether to launch the app too before finishing.
 */
package com.valmevio.android.cardock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class CustomLinkActivity extends Activity {
	/**
	 * The plain codes save and then launch the pick; the NOLAUNCH codes only save it.
	 */
	public static final int HOMECUSTOM = 1;
	public static final int MUSICCUSTOM = 2;
	public static final int HOMECUSTOMNOLAUNCH = 3;
	public static final int MUSICCUSTOMNOLAUNCH = 4;

	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.waiting);
		super.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
		try {
			Intent mIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
			Intent extraIntent = new Intent(Intent.ACTION_MAIN);
			extraIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mIntent.putExtra(Intent.EXTRA_INTENT, extraIntent);
			// With no "source" extra the request code is 0, which matches no case below, so
			// nothing is saved or launched.
			startActivityForResult(mIntent, getIntent().getIntExtra("source", 0));
		} catch (Exception e) {
			Log.d("CAR", e.toString());
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		// A null result skips saving and launching; finish still runs.
		if (resultIntent != null) {
			try {
				SharedPreferences prefs = getSharedPreferences(CarDockActivity.PREFS, Context.MODE_PRIVATE);
				switch (requestCode) {
					case HOMECUSTOM:
					case HOMECUSTOMNOLAUNCH:
						// MusicActivity rebuilds this string with Intent.parseUri.
						prefs.edit().putString(getString(R.string.home_custom), resultIntent.toURI()).apply();
						break;
					case MUSICCUSTOM:
					case MUSICCUSTOMNOLAUNCH:
						prefs.edit().putString(getString(R.string.music_custom), resultIntent.toURI()).apply();
						break;
				}
				if (requestCode == HOMECUSTOM || requestCode == MUSICCUSTOM) {
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(resultIntent);
				}
			} catch (Exception e) {
				Toast.makeText(this, "Error Launching Custom App", Toast.LENGTH_LONG).show();
				Log.d("CAR", e.toString());
			}
		}
		finish();
	}
}
