/*
 * Checks the music screen, MusicActivity. Transport buttons and swipes must send a media-button
 * key as two broadcasts, down then up, and start DoesNothing; the other buttons open voice search,
 * go back home, open a music app or the custom-link picker. The tests also cover fallbacks when a
 * category intent has no handler, the blue theme, and the now-playing broadcasts that fill the
 * title and artist and flip the play button.
 */
package com.valmevio.android.cardock;

import static com.valmevio.android.cardock.CarDockActivityTest.assertImages;
import static com.valmevio.android.cardock.CarDockActivityTest.idle;
import static com.valmevio.android.cardock.CarDockActivityTest.install;
import static com.valmevio.android.cardock.CarDockActivityTest.imageOf;
import static com.valmevio.android.cardock.CarDockActivityTest.key;
import static com.valmevio.android.cardock.CarDockActivityTest.launcherApp;
import static com.valmevio.android.cardock.CarDockActivityTest.longPress;
import static com.valmevio.android.cardock.CarDockActivityTest.prefs;
import static com.valmevio.android.cardock.CarDockActivityTest.started;
import static com.valmevio.android.cardock.CarDockActivityTest.swipe;
import static com.valmevio.android.cardock.CarDockActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Asserts that one media-button press, down then up, was broadcast with the key code. */
	private void assertPressed(int keyCode) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Exactly two broadcasts per press, down then up; the list is cleared at the end so that
		// the next press counts from zero.
		assertEquals(2, sent.size());
		for (int i = 0; i < 2; i++) {
			KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(i).getAction());
			assertEquals(keyCode, key.getKeyCode());
			assertEquals(i == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
		}
		// Every key press also starts DoesNothing, checked here with the broadcasts.
		assertEquals(DoesNothing.class.getName(), started().getComponent().getClassName());
		shadowOf(app).clearBroadcastIntents();
	}

	@Test
	public void tapsAndSwipesSendMediaKeysAndLaunch() {
		MusicActivity music = Robolectric.setupActivity(MusicActivity.class);
		int[] buttons = {R.id.music3, R.id.music4, R.id.music5, R.id.music7};
		// Stop, previous, next and play/pause match music3, music4, music5 and music7 in order.
		int[] keys = {KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_NEXT,
				KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE};
		for (int i = 0; i < buttons.length; i++) {
			music.findViewById(buttons[i]).performClick();
			assertPressed(keys[i]);
		}
		View musicView = music.findViewById(R.id.musicView);
		float x = musicView.getWidth() / 2f, y = musicView.getHeight() / 2f;
		// A 100-pixel swipe to the left goes through the same path as the previous button.
		swipe(musicView, x, y, x - 100, y);
		assertPressed(KeyEvent.KEYCODE_MEDIA_PREVIOUS);

		music.findViewById(R.id.music1).performClick();
		assertEquals(MusicVoiceSearchActivity.class.getName(), started().getComponent().getClassName());
		music.findViewById(R.id.music2).performClick();
		// music2 goes back by starting CarDockActivity.
		assertEquals(CarDockActivity.class.getName(), started().getComponent().getClassName());
		music.findViewById(R.id.music6).performClick();
		assertTrue(started().hasCategory(Intent.CATEGORY_APP_MUSIC));
		music.findViewById(R.id.music8).performClick();
		assertEquals(CustomLinkActivity.MUSICCUSTOM, started().getIntExtra("source", 0));
	}

	@Test
	public void musicAppFallsBackAndCustomMusicAppLaunchesItsLink() {
		// With activity checking on, the music-category intent has no handler, so the app must
		// fall back to the installed music-player action.
		shadowOf(app).checkActivities(true);
		ComponentName player = new ComponentName("org.example.player", "org.example.player.Player");
		IntentFilter musicPlayer = new IntentFilter(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
		musicPlayer.addCategory(Intent.CATEGORY_DEFAULT);
		install(player, musicPlayer);
		Intent link = launcherApp("org.example.app.Music");
		prefs().putString(key(R.string.music_custom), link.toUri(0)).commit();
		MusicActivity music = Robolectric.setupActivity(MusicActivity.class);

		music.findViewById(R.id.music6).performClick();
		assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, started().getAction());
		// With a stored music link, a tap launches it, and a long press opens the picker with the
		// music source.
		music.findViewById(R.id.music8).performClick();
		assertEquals(link.getComponent(), started().getComponent());
		longPress(music.findViewById(R.id.music8));
		assertEquals(CustomLinkActivity.MUSICCUSTOM, started().getIntExtra("source", 0));
		assertNull(started());
	}

	@Test
	public void blueThemeSwapsImagesAndText() {
		prefs().putInt(key(R.string.theme), 1).commit();
		MusicActivity music = Robolectric.setupActivity(MusicActivity.class);
		// Theme 1 swaps every music button to its bg_ image and turns the song title and artist
		// text blue.
		assertImages(music, new int[] {R.id.music1, R.id.music2, R.id.music3, R.id.music4, R.id.music5, R.id.music6,
				R.id.music7, R.id.music8}, R.drawable.bg_search, R.drawable.bg_back, R.drawable.bg_stop,
				R.drawable.bg_previous, R.drawable.bg_next, R.drawable.bg_musicapp, R.drawable.bg_play, R.drawable.bg_custom);
		assertEquals(app.getColor(R.color.bluetext), ((TextView) music.findViewById(R.id.songTitle)).getCurrentTextColor());
		assertEquals(app.getColor(R.color.bluetext), ((TextView) music.findViewById(R.id.songArtist)).getCurrentTextColor());
	}

	@Test
	public void nowPlayingFillsTitleAndArtistAndTurnsThePlayButton() {
		// Paused and resumed, as after a media key: each broadcast still turns the button once.
		MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().pause().resume().get();
		View play = music.findViewById(R.id.music7);
		assertEquals("play", play.getContentDescription());
		// metachanged sets the button to pause, each playstatechanged flips it, and
		// playbackcomplete sets it back to play.
		String[] actions = {"com.android.music.metachanged", "com.android.music.playstatechanged",
				"com.android.music.playstatechanged", "com.android.music.playbackcomplete"};
		String[] shown = {"pause", "play", "pause", "play"};
		for (int i = 0; i < actions.length; i++) {
			// Each broadcast carries a new track name, so the title check proves that this
			// broadcast was handled.
			app.sendBroadcast(new Intent(actions[i]).putExtra("track", "Song " + i).putExtra("artist", "Band"));
			idle();
			assertEquals("Song " + i, text(music, R.id.songTitle));
			assertEquals("Band", text(music, R.id.songArtist));
			assertEquals(shown[i], play.getContentDescription());
			// The image resource follows the description: R.drawable.play with "play",
			// R.drawable.pause with "pause".
			assertEquals(shown[i].equals("play") ? R.drawable.play : R.drawable.pause, imageOf(music, R.id.music7));
		}

		// A track with no artist extra must clear the old artist to an empty string, while
		// metachanged still sets the button to pause.
		app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "No artist"));
		idle();
		assertEquals("", text(music, R.id.songArtist));
		assertEquals("pause", play.getContentDescription());
	}
}
