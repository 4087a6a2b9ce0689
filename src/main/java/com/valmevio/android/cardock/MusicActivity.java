/*
 * Car-mode music remote: taps on eight buttons and swipes across the whole screen both end in
 * musicAction. That method turns a Direction into voice search, a return to CarDockActivity, a
 * media key broadcast (stop, previous, next or play/pause), opening a music app, or opening a
 * user-picked custom app. While resumed, the activity listens for com.android.music broadcasts to
 * show the track and artist and to flip the play button between play and pause icons. It also
 * listens for leaving car mode, which sends it to the home screen. The receivers are registered in
 * onResume and removed in onPause.
 */
package com.valmevio.android.cardock;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevio.android.cardock.CarDockActivity.Direction;

public class MusicActivity extends Activity {
	static final int VOICE = 12;
	/**
	 * Touch points shared between the down and up events of mTouchListener; each new press
	 * overwrites them.
	 */
	private float xDown = 0;
	private float xUp = 0;
	private float yDown = 0;
	private float yUp = 0;
	/**
	 * Turns one down/up pair into a swipe. dx grows rightward, and dy is yDown minus yUp, so an
	 * upward drag is positive even though screen y grows downward. For a press at (100, 300)
	 * released at (120, 100), dx is 20 and dy is 200; both go to CarDockActivity.SwipeDirection as
	 * (dy, dx), and an ERROR result does nothing. Returning true for every event keeps the gesture
	 * coming to this listener through ACTION_UP.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				xDown = event.getX();
				yDown = event.getY();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				xUp = event.getX();
				yUp = event.getY();
				float dx = xUp - xDown;
				float dy = yDown - yUp;
				Direction dir = CarDockActivity.SwipeDirection(dy, dx);
				if (dir != Direction.ERROR)
					musicAction(dir, v);
			}
			return true;
		}
	};
	/**
	 * A long press on the custom button always opens the picker, even when an app is already
	 * saved, so the saved choice can be replaced; a plain tap goes through musicAction instead.
	 */
	private View.OnLongClickListener mLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Intent mIntent = new Intent(v.getContext(),
					CustomLinkActivity.class);
			// MUSICCUSTOM saves the picked app under music_custom and then launches it.
			mIntent.putExtra("source", CustomLinkActivity.MUSICCUSTOM);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			return true;
		}

	};
	/**
	 * Refreshes the now-playing text and the play button from the broadcasts registered in
	 * onResume; any failure, such as a view that cannot be found, is only logged.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Log.d("CAR", intent.toString());
				Log.d("CAR", "id: " + intent.getLongExtra("id", 0));
				TextView mTextView = (TextView) findViewById(R.id.songTitle);
				// A missing "track" or "artist" shows as empty text.
				mTextView.setText(intent.getStringExtra("track"));
				mTextView.invalidate();
				mTextView = (TextView) findViewById(R.id.songArtist);
				mTextView.setText(intent.getStringExtra("artist"));
				mTextView.invalidate();
				ImageView play = (ImageView) findViewById(R.id.music7);
				SharedPreferences prefs = context.getSharedPreferences(CarDockActivity.PREFS, Context.MODE_PRIVATE);
				String action = intent.getAction();
				// && binds before ||, so the button turns to play when playback completes, or when
				// a play-state change arrives while it shows pause. Every other broadcast,
				// including a play-state change while it shows play, turns it to pause. The
				// content description therefore records which icon is showing and lets each
				// playstatechanged toggle it.
				if (action.equals("com.android.music.playstatechanged") && play.getContentDescription().equals("pause") || action.equals("com.android.music.playbackcomplete")) {
					play.setContentDescription("play");
					// Themes other than 0 and 1 update the description but leave the image as it
					// was.
					switch (prefs.getInt(context.getString(R.string.theme), 0)) {
						case 0:
							play.setImageResource(R.drawable.play);
							break;
						case 1:
							play.setImageResource(R.drawable.bg_play);
					}
				} else {
					play.setContentDescription("pause");
					switch (prefs.getInt(context.getString(R.string.theme), 0)) {
						case 0:
							play.setImageResource(R.drawable.pause);
							break;
						case 1:
							play.setImageResource(R.drawable.bg_pause);
					}
				}
				play.invalidate();
			} catch (Exception e) {
				Log.d("CAR", e.toString());
			}
		}
	};
	/**
	 * On leaving car mode, turns the speakerphone off and opens the home screen.
	 */
	private BroadcastReceiver dockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
			// Its own try, so a speakerphone failure still lets the home screen open.
			try {
				audioManager.setSpeakerphoneOn(false);
			} catch (Exception e) {
				Log.d("CAR", e.toString());
			}
			Intent mIntent = new Intent(Intent.ACTION_MAIN);
			mIntent.addCategory(Intent.CATEGORY_HOME);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		}
	};

	/**
	 * Theme 0, or no saved theme, keeps the layout's own images; theme 1 replaces all eight button
	 * images and recolours the song text. A failure part way keeps the changes already made and is
	 * only logged.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music);
		SharedPreferences prefs = getSharedPreferences(CarDockActivity.PREFS, Context.MODE_PRIVATE);
		try {
			switch (prefs.getInt(getString(R.string.theme), 0)) {
				case 1:
					((ImageView) findViewById(R.id.music1)).setImageResource(R.drawable.bg_search);
					((ImageView) findViewById(R.id.music2)).setImageResource(R.drawable.bg_back);
					((ImageView) findViewById(R.id.music3)).setImageResource(R.drawable.bg_stop);
					((ImageView) findViewById(R.id.music4)).setImageResource(R.drawable.bg_previous);
					((ImageView) findViewById(R.id.music5)).setImageResource(R.drawable.bg_next);
					((ImageView) findViewById(R.id.music6)).setImageResource(R.drawable.bg_musicapp);
					((ImageView) findViewById(R.id.music7)).setImageResource(R.drawable.bg_play);
					((ImageView) findViewById(R.id.music8)).setImageResource(R.drawable.bg_custom);
					((TextView) findViewById(R.id.songArtist)).setTextColor(getResources().getColor(R.color.bluetext));
					((TextView) findViewById(R.id.songTitle)).setTextColor(getResources().getColor(R.color.bluetext));
			}
		} catch (Exception e) {
			Log.d("CAR", "Theme failed");
		}
	}

	public void onResume() {
		super.onResume();
		try {
			findViewById(R.id.musicView).setOnTouchListener(mTouchListener);
			findViewById(R.id.music8).setOnLongClickListener(mLongClickListener);
			// Clears the highlight that musicAction sets on the stop, previous, next and play
			// buttons. Those actions start DoesNothing, which pauses and resumes this activity, so
			// this runs right after each of those presses.
			findViewById(R.id.music3).setPressed(false);
			findViewById(R.id.music4).setPressed(false);
			findViewById(R.id.music5).setPressed(false);
			findViewById(R.id.music7).setPressed(false);
			// Track and artist text come from the extras of these broadcasts; see mReceiver.
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("com.android.music.playbackstatechanged");
			mIntentFilter.addAction("com.android.music.playstatechanged");
			mIntentFilter.addAction("com.android.music.playbackcomplete");
			mIntentFilter.addAction("com.android.music.queuechanged");
			mIntentFilter.addAction("com.android.music.asyncopencomplete");
			mIntentFilter.addAction("com.android.music.metachanged");
			registerReceiver(mReceiver, mIntentFilter);

			SharedPreferences prefs = getSharedPreferences(CarDockActivity.PREFS, Context.MODE_PRIVATE);
			// Keeps the screen on only while the screen_on preference is true; it defaults to
			// false.
			if (prefs.getBoolean(getString(R.string.screen_on), false)) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			Log.d("CAR", e.toString());
		}
		// A separate try, so the car-mode receiver is still registered if anything above throws.
		try {
			registerReceiver(dockReceiver, new IntentFilter(UiModeManager.ACTION_EXIT_CAR_MODE));
		} catch (Exception e) {
			Log.d("CAR", e.toString());
		}
	}

	/**
	 * Each receiver is removed in its own try. One that was never registered makes
	 * unregisterReceiver throw, and that must not leave the other one registered.
	 */
	public void onPause() {
		super.onPause();
		try {
			unregisterReceiver(dockReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// Item id 1 is the one onOptionsItemSelected matches to open PreferencesActivity.
		menu.add(0, 1, 0, R.string.menu_prefs).setIcon(
			android.R.drawable.ic_menu_preferences);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case 1:
				Intent mIntent = new Intent();
				mIntent.setClass(this, PreferencesActivity.class);
				startActivity(mIntent);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Maps each button to the Direction of the matching swipe, so a tap and a swipe in that
	 * direction do the same thing.
	 */
	public void click(View v) {
		switch (v.getId()) {
			case R.id.music1:
				musicAction(Direction.LEFTUP, v);
				break;
			case R.id.music2:
				musicAction(Direction.UP, v);
				break;
			case R.id.music3:
				musicAction(Direction.RIGHTUP, v);
				break;
			case R.id.music4:
				musicAction(Direction.LEFT, v);
				break;
			case R.id.music5:
				musicAction(Direction.RIGHT, v);
				break;
			case R.id.music6:
				musicAction(Direction.LEFTDOWN, v);
				break;
			case R.id.music7:
				musicAction(Direction.DOWN, v);
				break;
			case R.id.music8:
				musicAction(Direction.RIGHTDOWN, v);
				break;
		}
	}

	/**
	 * Marks the matching button pressed, then acts. Any exception not handled by an inner
	 * fallback, such as no app accepting an intent, ends in the toast below.
	 */
	private void musicAction(Direction dir, View v) {
		Intent mIntent;
		try {
			switch (dir) {
				case LEFTUP:
					findViewById(R.id.music1).setPressed(true);
					mIntent = new Intent(v.getContext(),
							MusicVoiceSearchActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent);
					break;
				case UP:
					findViewById(R.id.music2).setPressed(true);
					mIntent = new Intent(this, CarDockActivity.class);
					startActivity(mIntent);
					break;
				case RIGHTUP:
					findViewById(R.id.music3).setPressed(true);
					mIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					// Each media key is sent as a down event and then an up event, in two separate
					// ACTION_MEDIA_BUTTON broadcasts.
					mIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(1, 1,
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP,
							0));
					sendBroadcast(mIntent);
					mIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					mIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(1,
							3000, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP, 0));
					sendBroadcast(mIntent);
					// Starting DoesNothing pauses and resumes this activity, which re-registers
					// the receivers and lets onResume clear the pressed highlight.
					startActivity(new Intent(this, DoesNothing.class));
					break;
				case LEFT:
					findViewById(R.id.music4).setPressed(true);
					mIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					mIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(1, 1,
							KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0));
					sendBroadcast(mIntent);
					mIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					mIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(1, 2,
							KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0));
					sendBroadcast(mIntent);
					startActivity(new Intent(this, DoesNothing.class));
					break;
				case RIGHT:
					findViewById(R.id.music5).setPressed(true);
					mIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					mIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(1, 1,
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT,
							0));
					sendBroadcast(mIntent);
					mIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					mIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(1, 2,
							KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0));
					sendBroadcast(mIntent);
					startActivity(new Intent(this, DoesNothing.class));
					break;
				case LEFTDOWN:
					findViewById(R.id.music6).setPressed(true);
					try {
						// Tries the music-app category first. If no app accepts it, falls back to
						// the music player action, and if that fails too, the outer catch shows
						// the toast.
						mIntent = new Intent(Intent.ACTION_MAIN);
						mIntent.setType("audio/*");
						mIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
					} catch (Exception e) {
						mIntent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
					}
					break;
				case DOWN:
					findViewById(R.id.music7).setPressed(true);
					mIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					mIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(1, 1,
							KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0));
					sendBroadcast(mIntent);
					mIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					mIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(1, 2,
							KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0));
					sendBroadcast(mIntent);
					startActivity(new Intent(this, DoesNothing.class));
					break;
				case RIGHTDOWN:
					findViewById(R.id.music8).setPressed(true);
					try {
						SharedPreferences prefs = getSharedPreferences(CarDockActivity.PREFS, Context.MODE_PRIVATE);
						// Rebuilds the intent that CustomLinkActivity saved with toURI.
						mIntent = Intent.parseUri(prefs.getString(getString(R.string.music_custom), null), 0);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
					} catch (Exception e) {
						// no usable custom app saved yet: let the user pick one
						mIntent = new Intent(v.getContext(), CustomLinkActivity.class);
						// With MUSICCUSTOM the pick is saved and also launched, so this first tap
						// still ends with the chosen app open.
						mIntent.putExtra("source", CustomLinkActivity.MUSICCUSTOM);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
					}
					break;
			}
		} catch (Exception e) {
			// Shown for any failure in the branches above, then logged.
			Toast
				.makeText(this,
					"You may not have this feature",
					Toast.LENGTH_LONG)
				.show();
			Log.d("CAR", e.toString());
		}
	}
}
