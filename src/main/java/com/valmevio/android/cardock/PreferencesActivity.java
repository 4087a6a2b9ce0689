/*
 * Shows the car-dock settings screen. It fills its spinners and checkboxes from the shared
 * preferences file named by CarDockActivity.PREFS and writes them back when apply runs. Every
 * stored key is the text of a string resource, so this screen and any other reader of the file
 * must use the same resources. onResume shows the icon and short class name of the two custom
 * links, which are picked in CustomLinkActivity. Applying also switches the system car mode when
 * the simulate-dock box changes, then commits the values and closes the screen.
 */
package com.valmevio.android.cardock;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class PreferencesActivity extends Activity {

	/**
	 * Spinners get their stored item positions and default to the first item (0); checkboxes
	 * default to unchecked. If any step throws, the exception is only logged, and every control
	 * after the failing one keeps its layout state.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		try {
			SharedPreferences p = getSharedPreferences(CarDockActivity.PREFS,
					Context.MODE_PRIVATE);
			((Spinner) findViewById(R.id.appearanceSpinner))
					.setSelection(p.getInt(getString(R.string.theme), 0));
			((CheckBox) findViewById(R.id.gpsCheckBox)).setChecked(p
					.getBoolean(getString(R.string.enable_gps), false));
			((CheckBox) findViewById(R.id.bluetoothCheckBox)).setChecked(p
					.getBoolean(getString(R.string.enable_bluetooth), false));
			((Spinner) findViewById(R.id.displaySpinner))
					.setSelection(p.getInt(getString(R.string.display_option),
							0));
			((Spinner) findViewById(R.id.speedSpinner))
					.setSelection(p.getInt(getString(R.string.speed_display), 0));
			((CheckBox) findViewById(R.id.SimulateDockCheckBox)).setChecked(p.getBoolean(
					getString(R.string.simulate_dock), false));
			((CheckBox) findViewById(R.id.screenOnCheckBox)).setChecked(p.getBoolean(
					getString(R.string.screen_on), false));
		} catch (Exception e) {
			Log.d("CAR",e.toString());
		}
	}
	
	public void onResume() {
		super.onResume();
		try {
			SharedPreferences p = getSharedPreferences(CarDockActivity.PREFS,
					Context.MODE_PRIVATE);
			
			// This runs on every return to this screen, so a link stored while another activity
			// was in front shows up without recreating this one. The stored string is parsed as an
			// intent URI. A parse failure, a missing component or an unknown activity leaves that
			// row at its layout defaults.
			try {
			// The stored string is parsed twice, once for the icon and once for the label. The
			// label is the component's class name shortened relative to its package.
			if (p.getString(getString(R.string.home_custom), null) != null) {
				((ImageView) findViewById(R.id.homeCustomIcon))
						.setImageDrawable(getPackageManager()
								.getActivityIcon(
										Intent.getIntent(p.getString(
												getString(R.string.home_custom),
												null))));
				((TextView) findViewById(R.id.homeCustomName))
						.setText(Intent.getIntent(
								p.getString(
										getString(R.string.home_custom), null))
								.getComponent().getShortClassName());
			}
			} catch (Exception e) {
				Log.d("CAR",e.toString());
			}

			// This row has no inner try of its own, so a failure here goes to the outer handler.
			// The home row above has already been filled by then.
			if (p.getString(getString(R.string.music_custom), null) != null) {
				((ImageView) findViewById(R.id.musicCustomIcon))
						.setImageDrawable(getPackageManager()
								.getActivityIcon(
										Intent.getIntent(p.getString(
												getString(R.string.music_custom),
												null))));
				((TextView) findViewById(R.id.musicCustomName))
						.setText(Intent.getIntent(
								p.getString(
										getString(R.string.music_custom), null))
								.getComponent().getShortClassName());
			}
		} catch (Exception e) {
			Log.d("CAR",e.toString());
		}
	}

	public void apply(View v) {
		SharedPreferences p = getSharedPreferences(CarDockActivity.PREFS,
				Context.MODE_PRIVATE);
		
		try {	
			// Car mode is switched only when the box differs from the stored value, and the stored
			// value is read before the editor below overwrites it. For example, stored false and
			// now checked calls enableCarMode(0), while equal values do nothing. A failure is
			// logged and saving still goes ahead.
			if (((CheckBox) findViewById(R.id.SimulateDockCheckBox)).isChecked() && !p.getBoolean(
					getString(R.string.simulate_dock), false)) {
				((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).enableCarMode(0);
			}
			else if (!((CheckBox) findViewById(R.id.SimulateDockCheckBox)).isChecked() && p.getBoolean(
					getString(R.string.simulate_dock), false)) {
				((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).disableCarMode(0);
			}
		} catch (Exception e) {
			Log.d("CAR",e.toString());
		}
		
		// Spinner choices are stored as plain item positions, the same indexes that onCreate
		// restores with setSelection.
		Editor e = p.edit();
		e.putInt(getString(R.string.theme),
				((Spinner) findViewById(R.id.appearanceSpinner))
						.getSelectedItemPosition());
		e.putBoolean(getString(R.string.enable_gps),
				((CheckBox) findViewById(R.id.gpsCheckBox)).isChecked());
		e.putBoolean(getString(R.string.enable_bluetooth),
				((CheckBox) findViewById(R.id.bluetoothCheckBox))
						.isChecked());
		e.putInt(getString(R.string.display_option),
				((Spinner) findViewById(R.id.displaySpinner))
						.getSelectedItemPosition());
		e.putInt(getString(R.string.speed_display),
				((Spinner) findViewById(R.id.speedSpinner))
						.getSelectedItemPosition());
		e.putBoolean(getString(R.string.simulate_dock),
				((CheckBox) findViewById(R.id.SimulateDockCheckBox))
						.isChecked());
		e.putBoolean(getString(R.string.screen_on),
				((CheckBox) findViewById(R.id.screenOnCheckBox))
						.isChecked());
		// commit writes synchronously, so the values are on disk before finish closes the screen.
		e.commit();
		finish();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK opens the system settings screen in its own task; bluetoothSettings
	 * does the same.
	 */
	public void locationSettings(View v) {
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void bluetoothSettings(View v) {
		startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void homeCustom(View v) {
		Intent mIntent = new Intent(v.getContext(), CustomLinkActivity.class);
		// The two NOLAUNCH codes tell the two links apart and only save the pick.
		mIntent.putExtra("source", CustomLinkActivity.HOMECUSTOMNOLAUNCH);
		startActivity(mIntent);
	}

	/**
	 * Mirrors homeCustom for the music row. The saved pick appears when this screen resumes.
	 */
	public void musicCustom(View v) {
		Intent mIntent = new Intent(v.getContext(), CustomLinkActivity.class);
		mIntent.putExtra("source", CustomLinkActivity.MUSICCUSTOMNOLAUNCH);
		startActivity(mIntent);
	}
}
