/*
 * Checks the car home screen, CarDockActivity, under Robolectric. Each test commits preferences,
 * opens the activity, then feeds it clicks, touches, location fixes, sensor events or broadcasts,
 * and checks which intent was started, what is shown and which system state changed. The static
 * helpers below are imported by the other screen tests, so changing them changes those tests too.
 * Preferences are always committed before the activity is opened, because every test reopens the
 * activity after a change rather than expecting a running one to notice it.
 */
package com.valmevio.android.cardock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmevio.android.cardock.CarDockActivity.Direction;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarDockActivityTest {
	/**
	 * Button ids in the order of the theme images and launch targets listed in the tests; index 0
	 * is home1 and index 7 is home8.
	 */
	private static final int[] HOME = {R.id.home1, R.id.home2, R.id.home3, R.id.home4, R.id.home5, R.id.home6,
			R.id.home7, R.id.home8};
	private Application app;
	private LocationManager location;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS starts enabled so the activity takes the location path by default; the sensor test
		// turns it off before opening.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** The stored preferences, edited under their string-resource keys as the app keeps them. */
	static SharedPreferences.Editor prefs() {
		// Each call returns a new editor, so callers chain their puts and commit() before opening
		// the activity under test.
		return RuntimeEnvironment.getApplication().getSharedPreferences(CarDockActivity.PREFS, Context.MODE_PRIVATE).edit();
	}

	static String key(int id) {
		// The resolved text is the key the app stores the preference under, so tests read and
		// write the same entry the app does.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The next activity the app started, or null. */
	static Intent started() {
		// Each call takes one intent off Robolectric's queue, so a second call returning null
		// proves that nothing more was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Installs another app's activity that answers the filter. */
	static void install(ComponentName component, IntentFilter filter) {
		// The component is registered first and the filter is attached to it next, so that intent
		// resolution can find it, including when activity checking is on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/** An installed launcher app, as the activity picker hands it back. */
	static Intent launcherApp(String className) {
		// Only the class name varies between callers, for example "org.example.app.Main"; the
		// package is always the same.
		ComponentName component = new ComponentName("org.example.app", className);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		install(component, launcher);
		// The explicit intent's toUri(0) form is what the app stores as a custom link and what
		// tests compare stored values against.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component);
	}

	static int imageOf(Activity activity, int id) {
		// Reads back the drawable resource id the ImageView was set from, so tests compare
		// R.drawable ids instead of bitmaps.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void assertImages(Activity activity, int[] buttons, int... images) {
		// Walks buttons and expected images in step, so images needs at least as many entries as
		// buttons.
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(images[i], imageOf(activity, buttons[i]));
		}
	}

	/** A finger put down at (x1, y1) and lifted at (x2, y2). */
	static void swipe(View view, float x1, float y1, float x2, float y2) {
		// Down at 0 ms and up at 10 ms, too short for a long press; no ACTION_MOVE is sent, so
		// only the two end points count.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** A finger held on the view past the long-press timeout, then lifted. */
	static void longPress(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Moving the main looper's clock two seconds runs the pending long-press callback before
		// the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs what the up event posted, such as a started activity, before the caller checks it.
		idle();
	}

	static void idle() {
		// Runs every task queued on the main looper without moving the clock, so posted callbacks
		// and broadcasts land before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CarDockActivity open() {
		// setupActivity creates, starts, resumes and shows the activity, so views have a laid-out
		// size for the swipe centres.
		return Robolectric.setupActivity(CarDockActivity.class);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void swipeDirectionFollowsTheDominantAxisAndNeedsTheCutoff() {
		// The first argument is the vertical offset (positive is up) and the second the horizontal
		// (positive is right). (40, -50) is under the cutoff and gives ERROR. (50, 300) stays
		// RIGHT because its vertical part is small, while (200, 300) turns into RIGHTUP.
		assertEquals(Direction.ERROR, CarDockActivity.SwipeDirection(40, -50));
		assertEquals(Direction.UP, CarDockActivity.SwipeDirection(100, 0));
		assertEquals(Direction.RIGHT, CarDockActivity.SwipeDirection(0, 100));
		assertEquals(Direction.RIGHT, CarDockActivity.SwipeDirection(50, 300));
		assertEquals(Direction.RIGHTUP, CarDockActivity.SwipeDirection(200, 300));
		assertEquals(Direction.RIGHTDOWN, CarDockActivity.SwipeDirection(-200, 300));
		assertEquals(Direction.DOWN, CarDockActivity.SwipeDirection(-300, 50));
		assertEquals(Direction.LEFTUP, CarDockActivity.SwipeDirection(200, -300));
		assertEquals(Direction.LEFT, CarDockActivity.SwipeDirection(-50, -300));
		assertEquals(Direction.LEFTDOWN, CarDockActivity.SwipeDirection(-200, -300));
	}

	@Test
	public void homeScreenKeepsTheLayoutImagesOrSwapsInTheBlueTheme() {
		CarDockActivity home = open();
		// With no theme stored, the layout's own images and the grey heading colour stay.
		assertEquals(R.drawable.sms, imageOf(home, R.id.home1));
		assertEquals(app.getColor(R.color.greytext), ((TextView) home.findViewById(R.id.HDG)).getCurrentTextColor());

		// Theme 1 swaps every home button to its bg_ image and turns the heading and speed text
		// blue.
		prefs().putInt(key(R.string.theme), 1).commit();
		home = open();
		assertImages(home, HOME, R.drawable.bg_sms, R.drawable.bg_exit, R.drawable.bg_phone, R.drawable.bg_voicesearch,
				R.drawable.bg_music, R.drawable.bg_navigation, R.drawable.bg_maps, R.drawable.bg_custom);
		assertEquals(app.getColor(R.color.bluetext), ((TextView) home.findViewById(R.id.HDG)).getCurrentTextColor());
		assertEquals(app.getColor(R.color.bluetext), ((TextView) home.findViewById(R.id.SPEED)).getCurrentTextColor());
	}

	@Test
	public void tapsAndSwipesLaunchTheEightDirections() {
		CarDockActivity home = open();
		// The eight targets are matched by fragment because some buttons launch by action, some by
		// category and some by explicit component.
		String[] expected = {"android.intent.category.APP_MESSAGING", Intent.CATEGORY_HOME, Intent.ACTION_DIAL,
				"android.intent.action.SEARCH_LONG_PRESS", "MusicActivity",
				"com.google.android.maps.driveabout.app.DestinationActivity", "android.intent.category.APP_MAPS",
				"CustomLinkActivity"};
		for (int i = 0; i < HOME.length; i++) {
			// Cleared before each click so that started() returns this click's intent and not an
			// earlier one.
			shadowOf(app).clearNextStartedActivities();
			assertTrue(home.findViewById(HOME[i]).performClick());
			Intent intent = started();
			// Joining action, categories and component into one string lets a single contains
			// check cover all three kinds of launch.
			assertTrue(expected[i], (intent.getAction() + intent.getCategories() + intent.getComponent()).contains(expected[i]));
		}

		View homeView = home.findViewById(R.id.homeView);
		// Swipes start at the view centre; a 100-pixel move right opens MusicActivity.
		float x = homeView.getWidth() / 2f, y = homeView.getHeight() / 2f;
		swipe(homeView, x, y, x + 100, y);
		assertEquals(MusicActivity.class.getName(), started().getComponent().getClassName());
		// With no custom link stored, the down-right diagonal opens CustomLinkActivity with the
		// home source.
		swipe(homeView, x, y, x + 100, y + 100);
		Intent picker = started();
		assertEquals(CustomLinkActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(CustomLinkActivity.HOMECUSTOM, picker.getIntExtra("source", 0));
		// A one-pixel move is below the cutoff and launches nothing.
		swipe(homeView, x, y, x + 1, y + 1);
		assertNull(started());
	}

	@Test
	public void customLinksMapsFallbackAndMissingFeatures() throws Exception {
		// With activity checking on, startActivity throws ActivityNotFoundException for intents
		// that nothing answers, so the app's fallback paths and its toast are reached.
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		// Only a browser for http and a messaging activity for the mms-sms type are installed, so
		// the messaging and maps category intents cannot resolve.
		install(browser, web);
		IntentFilter messaging = new IntentFilter(Intent.ACTION_MAIN);
		messaging.addCategory(Intent.CATEGORY_DEFAULT);
		messaging.addDataType("vnd.android-dir/mms-sms");
		install(new ComponentName("org.example.sms", "org.example.sms.Sms"), messaging);
		Intent app1 = launcherApp("org.example.app.Main");
		prefs().putString(key(R.string.home_custom), app1.toUri(0)).commit();
		CarDockActivity home = open();

		home.findViewById(R.id.home1).performClick();
		// home1 falls back to the typed messaging intent, and the null that follows shows that
		// only this fallback was queued.
		assertEquals("vnd.android-dir/mms-sms", started().getType());
		assertNull(started());
		home.findViewById(R.id.home7).performClick();
		// The maps button falls back to viewing the web address in the installed browser.
		assertEquals("http://maps.google.com/", started().getDataString());

		// A stored custom link makes a tap launch that app, while a long press opens the picker
		// and launches nothing else.
		home.findViewById(R.id.home8).performClick();
		assertEquals(app1.getComponent(), started().getComponent());
		longPress(home.findViewById(R.id.home8));
		assertEquals(CustomLinkActivity.HOMECUSTOM, started().getIntExtra("source", 0));
		assertNull(started());

		// Nothing answers the dial intent and no fallback exists, so the only result is the toast.
		home.findViewById(R.id.home3).performClick();
		assertNull(started());
		assertEquals("You may not have this feature", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void displayOptionPicksWhatShows() {
		int[] views = {R.id.compass, R.id.HDG, R.id.SPEED, R.id.digitalClock, R.id.analogClock};
		// Each string marks, in the order of views, which view is visible; option 2, "+-+--",
		// shows only the compass and the speed.
		String[] shown = {"+++--", "+-++-", "+-+--", "---+-", "----+"};
		for (int option = 0; option < shown.length; option++) {
			prefs().putInt(key(R.string.display_option), option).commit();
			CarDockActivity home = open();
			StringBuilder seen = new StringBuilder();
			for (int view : views) {
				seen.append(home.findViewById(view).getVisibility() == View.VISIBLE ? '+' : '-');
			}
			assertEquals("option " + option, shown[option], seen.toString());
		}
	}

	@Test
	public void gpsLocationSetsHeadingCompassAndSpeedInTheChosenUnit() {
		// Unit 0 is mph and unit 1 is km/h; 10 m/s is about 22.4 mph, shown as 22mph, and exactly
		// 36 km/h.
		String[] speeds = {"22mph", "36km/h"};
		for (int unit = 0; unit < speeds.length; unit++) {
			prefs().putInt(key(R.string.speed_display), unit).commit();
			CarDockActivity home = open();
			Drawable dial = ((ImageView) home.findViewById(R.id.compass)).getDrawable();
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setBearing(45.7f);
			fix.setSpeed(10);
			shadowOf(location).simulateLocation(fix);
			idle();
			// A bearing of 45.7 is shown as 045 degrees, so the heading is cut off rather than
			// rounded up to 046.
			assertEquals("045\u00B0", text(home, R.id.HDG));
			// Each fix gives the compass a new drawable rather than keeping the old one.
			assertTrue(dial != ((ImageView) home.findViewById(R.id.compass)).getDrawable());
			assertEquals(speeds[unit], text(home, R.id.SPEED));
		}

		// Speed unit 2 hides the speed field.
		prefs().putInt(key(R.string.speed_display), 2).commit();
		assertEquals(View.INVISIBLE, open().findViewById(R.id.SPEED).getVisibility());
	}

	@Test
	public void orientationSensorDrivesTheDampedCompassWhenGpsIsOffOrTurnedOff() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Opened with GPS off, the screen hides the speed and registers one orientation listener.
		ActivityController<CarDockActivity> gpsOff = Robolectric.buildActivity(CarDockActivity.class).setup();
		assertEquals(View.INVISIBLE, gpsOff.get().findViewById(R.id.SPEED).getVisibility());
		assertEquals(1, shadowOf(sensors).getListeners().size());
		// Pausing must remove that listener, because the empty check below counts listeners across
		// both activities.
		gpsOff.pause();

		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		CarDockActivity home = open();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// Turning GPS off while the screen runs must switch it to the sensor without reopening it.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.SPEED).getVisibility());
		assertEquals(1, shadowOf(sensors).getListeners().size());

		// From 0 toward 350 the short way, back across 360, then past it toward 2.
		float[] headings = {350, 2, 20};
		// The shown heading trails each reading along the shorter arc: starting from 0, a reading
		// of 350 only reaches 358; a reading of 2 then gives 359, and 20 carries it across 360 to
		// 001.
		String[] shown = {"358\u00B0", "359\u00B0", "001\u00B0"};
		for (int i = 0; i < headings.length; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(orientation).setValues(new float[] {headings[i], 0, 0}).setTimestamp(i + 1).build());
			assertEquals(shown[i], text(home, R.id.HDG));
		}
	}

	@Test
	public void startHelpersAskForGpsAndBluetoothAndTurnOnCarModeAndScreen() {
		// GPS is off while enable_gps is set, which is what brings up the GPS dialog; the other
		// three flags turn on car mode, the Bluetooth request and the keep-screen-on flag.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		prefs().putBoolean(key(R.string.enable_gps), true).putBoolean(key(R.string.enable_bluetooth), true)
				.putBoolean(key(R.string.simulate_dock), true).putBoolean(key(R.string.screen_on), true).commit();
		CarDockActivity home = open();
		UiModeManager uiMode = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
		assertEquals(Configuration.UI_MODE_TYPE_CAR, uiMode.getCurrentModeType());
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started().getAction());
		assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS is disabled", shadowOf(gps).getTitle().toString());
		// The positive button of the dialog sends the user to the location source settings.
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());

		// home2, the home-category button, also takes the device out of car mode.
		home.findViewById(R.id.home2).performClick();
		assertEquals(Configuration.UI_MODE_TYPE_NORMAL, uiMode.getCurrentModeType());
	}

	@Test
	public void leavingCarModeTurnsTheSpeakerOffAndGoesHomeWhileInFront() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Both screens must react the same way to leaving car mode.
		for (Class<? extends Activity> screen : List.of(CarDockActivity.class, MusicActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			shadowOf(app).clearNextStartedActivities();
			audio.setSpeakerphoneOn(true);
			// While the screen is in front, the exit broadcast turns the speaker off and starts
			// the home screen.
			app.sendBroadcast(new Intent(UiModeManager.ACTION_EXIT_CAR_MODE));
			idle();
			assertFalse(audio.isSpeakerphoneOn());
			assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

			// Once the screen is paused, the same broadcast leaves the speaker alone and starts
			// nothing.
			controller.pause();
			audio.setSpeakerphoneOn(true);
			app.sendBroadcast(new Intent(UiModeManager.ACTION_EXIT_CAR_MODE));
			idle();
			assertTrue(audio.isSpeakerphoneOn());
			assertNull(started());
		}
	}

	@Test
	public void preferencesMenuItemOpensThePreferences() {
		for (Class<? extends Activity> screen : List.of(CarDockActivity.class, MusicActivity.class)) {
			Activity activity = Robolectric.setupActivity(screen);
			shadowOf(app).clearNextStartedActivities();
			// Menu item id 1 opens PreferencesActivity on both screens.
			assertTrue(shadowOf(activity).clickMenuItem(1));
			assertEquals(PreferencesActivity.class.getName(), started().getComponent().getClassName());
		}
	}
}
