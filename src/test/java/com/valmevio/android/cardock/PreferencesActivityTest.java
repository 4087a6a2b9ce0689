/*
 * Checks PreferencesActivity. Its spinners and check boxes must show the stored values, and Apply
 * must write all of them and finish, so that a home screen opened afterwards follows them. The
 * plain buttons have no ids here and are found by their order in the view tree. The tests also
 * cover switching car mode on Apply, the settings shortcuts, and the custom-link rows.
 */
package com.valmevio.android.cardock;

import static com.valmevio.android.cardock.CarDockActivityTest.imageOf;
import static com.valmevio.android.cardock.CarDockActivityTest.key;
import static com.valmevio.android.cardock.CarDockActivityTest.launcherApp;
import static com.valmevio.android.cardock.CarDockActivityTest.prefs;
import static com.valmevio.android.cardock.CarDockActivityTest.started;
import static com.valmevio.android.cardock.CarDockActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	/**
	 * Reads the same preferences file the activities use, so saved values can be checked directly.
	 */
	private final SharedPreferences stored = RuntimeEnvironment.getApplication()
			.getSharedPreferences(CarDockActivity.PREFS, Context.MODE_PRIVATE);

	/** The layout's plain buttons, in order: location, Bluetooth, home custom, music custom, apply. */
	private static List<Button> buttons(View view, List<Button> found) {
		// Check boxes are Buttons too, so CompoundButton is excluded to keep only the five plain
		// buttons.
		if (view instanceof Button && !(view instanceof CompoundButton)) {
			found.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				buttons(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private static Button button(PreferencesActivity preferences, int index) {
		// The search starts at the content root and goes depth first, so indices follow layout
		// order: 0 location, 1 Bluetooth, 2 home custom, 3 music custom, 4 apply.
		return buttons(preferences.findViewById(android.R.id.content), new ArrayList<>()).get(index);
	}

	private static CheckBox box(PreferencesActivity preferences, int id) {
		return (CheckBox) preferences.findViewById(id);
	}

	private static Spinner spinner(PreferencesActivity preferences, int id) {
		return (Spinner) preferences.findViewById(id);
	}

	@Test
	public void controlsShowStoredValuesAndApplySavesThemForTheHomeScreen() {
		// Bluetooth and simulate dock are left unset, so their boxes must start unchecked.
		prefs().putInt(key(R.string.theme), 1).putInt(key(R.string.display_option), 3)
				.putInt(key(R.string.speed_display), 2).putBoolean(key(R.string.enable_gps), true)
				.putBoolean(key(R.string.screen_on), true).commit();
		PreferencesActivity preferences = Robolectric.setupActivity(PreferencesActivity.class);
		assertEquals(1, spinner(preferences, R.id.appearanceSpinner).getSelectedItemPosition());
		assertEquals(3, spinner(preferences, R.id.displaySpinner).getSelectedItemPosition());
		assertEquals(2, spinner(preferences, R.id.speedSpinner).getSelectedItemPosition());
		assertTrue(box(preferences, R.id.gpsCheckBox).isChecked());
		assertFalse(box(preferences, R.id.bluetoothCheckBox).isChecked());
		assertFalse(box(preferences, R.id.SimulateDockCheckBox).isChecked());
		assertTrue(box(preferences, R.id.screenOnCheckBox).isChecked());

		spinner(preferences, R.id.displaySpinner).setSelection(4);
		spinner(preferences, R.id.speedSpinner).setSelection(1);
		box(preferences, R.id.gpsCheckBox).setChecked(false);
		box(preferences, R.id.bluetoothCheckBox).setChecked(true);
		Button apply = button(preferences, 4);
		assertEquals("Apply", apply.getText().toString());
		apply.performClick();
		assertTrue(preferences.isFinishing());
		// Apply writes all seven settings, including the two that were never stored: theme,
		// display, speed, GPS, Bluetooth, simulate dock and screen on.
		assertEquals(7, stored.getAll().size());
		assertEquals(4, stored.getInt(key(R.string.display_option), 0));
		assertEquals(1, stored.getInt(key(R.string.speed_display), 0));
		assertFalse(stored.getBoolean(key(R.string.enable_gps), true));
		assertTrue(stored.getBoolean(key(R.string.enable_bluetooth), false));

		// The saved display option 4 shows the analog clock, and the untouched theme 1 keeps the
		// blue images.
		CarDockActivity home = Robolectric.setupActivity(CarDockActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.analogClock).getVisibility());
		assertEquals(R.drawable.bg_sms, imageOf(home, R.id.home1));
	}

	@Test
	public void applySwitchesCarModeOnlyWhenTheBoxFlips() {
		UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.UI_MODE_SERVICE);
		// Preferences carry over between rounds. Round 0 checks the box from an unchecked start
		// and turns car mode on from normal. Round 1 leaves it checked, so the mode stays normal.
		// Round 2 unchecks it and leaves car mode.
		boolean[] checked = {true, true, false};
		int[] mode = {Configuration.UI_MODE_TYPE_CAR, Configuration.UI_MODE_TYPE_NORMAL,
				Configuration.UI_MODE_TYPE_NORMAL};
		int[] before = {Configuration.UI_MODE_TYPE_NORMAL, Configuration.UI_MODE_TYPE_NORMAL,
				Configuration.UI_MODE_TYPE_CAR};
		for (int i = 0; i < checked.length; i++) {
			// The starting mode is forced each round, which shows that Apply acts on the box
			// changing and not on the current mode.
			shadowOf(uiMode).setCurrentModeType(before[i]);
			PreferencesActivity preferences = Robolectric.setupActivity(PreferencesActivity.class);
			box(preferences, R.id.SimulateDockCheckBox).setChecked(checked[i]);
			button(preferences, 4).performClick();
			assertEquals("apply " + i, mode[i], uiMode.getCurrentModeType());
		}
	}

	@Test
	public void settingsButtonsOpenSettingsAndCustomRowsShowAndPickTheirApps() {
		Intent link = launcherApp("org.example.app.Navigator");
		prefs().putString(key(R.string.home_custom), link.toUri(0)).commit();
		PreferencesActivity preferences = Robolectric.setupActivity(PreferencesActivity.class);
		// The custom row shows the stored app's short class name, ".Navigator", and its icon.
		assertEquals(".Navigator", text(preferences, R.id.homeCustomName));
		assertNotNull(((ImageView) preferences.findViewById(R.id.homeCustomIcon)).getDrawable());
		// With no music link stored, the music row's name is empty.
		assertEquals("", text(preferences, R.id.musicCustomName));

		button(preferences, 0).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
		button(preferences, 1).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started().getAction());
		for (int source = 3; source <= 4; source++) {
			// Buttons 2 and 3 open the picker with sources 3 and 4, which store the link without
			// launching it.
			button(preferences, source - 1).performClick();
			Intent picker = started();
			assertEquals(CustomLinkActivity.class.getName(), picker.getComponent().getClassName());
			assertEquals(source, picker.getIntExtra("source", 0));
		}
	}
}
