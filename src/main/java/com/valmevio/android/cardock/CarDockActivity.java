/*
 * Runs a car-dock home screen in which eight image buttons and eight swipe directions map onto the
 * same Direction values, and homeAction starts the app chosen for each one. onCreate applies the
 * theme and can switch on car mode or prompt for GPS and Bluetooth. onResume installs the gesture
 * listeners, picks which compass, heading, speed and clock views to show, and starts GPS updates
 * or falls back to the orientation sensor; onPause undoes these registrations. Both heading
 * sources write the shared compassRot field, and drawCompass renders it. A receiver sends the user
 * to the home screen when car mode ends.
 */
package com.valmevio.android.cardock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Reads all settings from the PREFS file, and each visit to the foreground re-registers the
 * listeners that onPause removes.
 */
public class CarDockActivity extends Activity {

	/**
	 * Name of the private preference file, read in onCreate, onResume and the RIGHTDOWN case of
	 * homeAction.
	 */
	public static final String PREFS = "CarDockPrefs";
	/**
	 * Stays null until onCreate, and onResume reloads it so that changes made in
	 * PreferencesActivity take effect when this screen returns.
	 */
	SharedPreferences prefs = null;
	/**
	 * Assigned in both onCreate and onResume; onPause removes mLocationListener from whichever
	 * instance was assigned last.
	 */
	private LocationManager loc;
	/**
	 * The eight outer cells of a 3x3 grid, matching buttons home1 to home8 in reading order; ERROR
	 * marks a swipe too short to count.
	 */
	public enum Direction {
		ERROR, LEFTUP, UP, RIGHTUP, LEFT, RIGHT, LEFTDOWN, DOWN, RIGHTDOWN;
	};
	/**
	 * Only the ACTION_DOWN coordinates must survive between events; the up values are overwritten
	 * on each release.
	 */
	private float xDown = 0;
	private float xUp = 0;
	private float yDown = 0;
	private float yUp = 0;
	/**
	 * These two stay null unless the sensor fallback runs, which is why onPause wraps the
	 * unregister call in its own try.
	 */
	private SensorManager mSensorManager;
	private SensorEventListener mSensorEventListener;
	public static final int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Heading in degrees, kept roughly within 0 to 360, written by both the GPS and sensor
	 * listeners and read by drawCompass.
	 */
	private float compassRot = 0;

	/**
	 * Turns one press-and-release on the home layout into a swipe, measured between the down point
	 * and the up point only; intermediate moves are ignored.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				xDown = event.getX();
				yDown = event.getY();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				xUp = event.getX();
				yUp = event.getY();
				float dx = xUp - xDown;
				// Screen y grows downward, so the subtraction is reversed here to make dy positive
				// for an upward swipe, as SwipeDirection expects.
				float dy = yDown - yUp;
				// The arguments go in the order (dy, dx).
				Direction dir = SwipeDirection(dy, dx);
				if (dir != Direction.ERROR) {
					homeAction(dir,v);
				}
			}
			// Returning true on ACTION_DOWN as well keeps this view receiving the rest of the
			// gesture, including the ACTION_UP that carries the swipe.
			return true;
		}
	};

	/**
	 * A long press on home8 opens CustomLinkActivity with source HOMECUSTOM, the same screen
	 * homeAction opens when no custom link can be launched.
	 */
	private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
            Intent mIntent = new Intent(v.getContext(), CustomLinkActivity.class);
            mIntent.putExtra("source", CustomLinkActivity.HOMECUSTOM);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
			// Returning true consumes the long click, so no click follows it.
			return true;
		}
	};

	/**
	 * Static and free of view state, so it can be used outside the activity. Example: dx=-30,
	 * dy=-200 passes the 50-pixel cutoff; 200/30 is about 6.7, which is above 3, so it gives DOWN.
	 * dx=40, dy=-45 fails the cutoff and gives ERROR.
	 */
	public static Direction SwipeDirection(float dy, float dx) {
		// How much do you need to swipe, at minimum, in pixels.
		float cutoff = 50;

		// How much dominance does the primary axis need?
		// 1 is 45 degrees.
		float ratio = 3;

		// did not reach cutoff
		if (!(Math.abs(dx) > cutoff || Math.abs(dy) > cutoff))
			return Direction.ERROR;

		// dx == 0 falls into the left branch and dy == 0 into the down branch. Float division by
		// zero gives Infinity rather than throwing, so dx=0, dy=100 yields UP and dx=100, dy=0
		// yields RIGHT. Example: dx=300, dy=50 has ratio 6 > 3, giving RIGHT. dx=300, dy=200 has
		// neither ratio above 3, giving RIGHTUP.
		if (dx > 0) {
			// swipe right (left to right)

			if (dy > 0) {
				// swiped up as well

				if ((Math.abs(dx) / Math.abs(dy)) > ratio) {
					// mostly right
					return Direction.RIGHT;
				} else if ((Math.abs(dy) / Math.abs(dx)) > ratio) {
					// mostly up
					return Direction.UP;
				} else {
					// up right diagonal
					return Direction.RIGHTUP;
				}

			} else {
				// swiped down as well

				if ((Math.abs(dx) / Math.abs(dy)) > ratio) {
					// mostly right
					return Direction.RIGHT;
				} else if ((Math.abs(dy) / Math.abs(dx)) > ratio) {
					// mostly down
					return Direction.DOWN;
				} else {
					// down right diagonal
					return Direction.RIGHTDOWN;
				}

			}
		} else {
			// swipe left

			if (dy > 0) {
				// swiped up as well

				if ((Math.abs(dx) / Math.abs(dy)) > ratio) {
					// mostly left
					return Direction.LEFT;
				} else if ((Math.abs(dy) / Math.abs(dx)) > ratio) {
					// mostly up
					return Direction.UP;
				} else {
					// up left diagonal
					return Direction.LEFTUP;
				}

			} else {
				// swiped down as well

				if ((Math.abs(dx) / Math.abs(dy)) > ratio) {
					// mostly left
					return Direction.LEFT;
				} else if ((Math.abs(dy) / Math.abs(dx)) > ratio) {
					// mostly down
					return Direction.DOWN;
				} else {
					// down left diagonal
					return Direction.LEFTDOWN;
				}

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the theme code below calls findViewById.
		setContentView(R.layout.main);

		prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		// Set Theme if some other than default
		try {
			// Only theme 1 swaps the drawables and text colours; 0 and any other value keep the
			// layout's defaults.
			switch (prefs.getInt(getString(R.string.theme), 0)){
			case 1:
				((ImageView)findViewById(R.id.home1)).setImageResource(R.drawable.bg_sms);
				((ImageView)findViewById(R.id.home2)).setImageResource(R.drawable.bg_exit);
				((ImageView)findViewById(R.id.home3)).setImageResource(R.drawable.bg_phone);
				((ImageView)findViewById(R.id.home4)).setImageResource(R.drawable.bg_voicesearch);
				((ImageView)findViewById(R.id.home5)).setImageResource(R.drawable.bg_music);
				((ImageView)findViewById(R.id.home6)).setImageResource(R.drawable.bg_navigation);
				((ImageView)findViewById(R.id.home7)).setImageResource(R.drawable.bg_maps);
				((ImageView)findViewById(R.id.home8)).setImageResource(R.drawable.bg_custom);
				((TextView)findViewById(R.id.HDG)).setTextColor(getResources().getColor(R.color.bluetext));
				((TextView)findViewById(R.id.SPEED)).setTextColor(getResources().getColor(R.color.bluetext));
				break;
			}
		} catch (Exception e){
			Log.d("CAR","Theme failed");
		}
		
		// Simulate Car Dock mode if requested
        try {
            // Car mode turned on here is turned off again by the UP action in homeAction.
            if (prefs.getBoolean(getString(R.string.simulate_dock), false)) {
                UiModeManager mUiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                mUiModeManager.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
            }
        } catch (Exception e) {
            Log.d("CAR", "Simulating Car Dock Mode Failed" + e.toString());
        }

		// Check for GPS Service start if necessary
		try {
            loc = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// The prompt appears only when the preference asks for GPS and the GPS provider is
			// currently off.
			if (prefs.getBoolean(getString(R.string.enable_gps), false) && !loc.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Ask if we can turn GPS on if it is disabled
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

				alert.setTitle("GPS is disabled");
				alert.setMessage("Show location settings?");

				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Nothing is checked on return from settings; onResume will find
								// the provider enabled and start the location updates.
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});

				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Canceled.
							}
						});

				alert.show();
			}
		} catch (Exception e) {
			Log.d("CAR", e.toString());
		}

        // Ask to enable Bluetooth if wanted
		try {
			if (prefs.getBoolean(getString(R.string.enable_bluetooth), false)) {
				// Asks every time onCreate runs while the preference is set; startActivity is used
				// rather than startActivityForResult, so the user's answer is not read.
				startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
			}
		} catch (Exception e) {
			Log.d("CAR", e.toString());
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//Reload preferences if changed
		prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		// Set Touch Listeners for the whole layout or long clicks on specific buttons 
		try {
			// These listeners are reinstalled on each resume, not only once in onCreate.
			findViewById(R.id.homeView).setOnTouchListener(mTouchListener);
			findViewById(R.id.home8).setOnLongClickListener(mLongClickListener);

			//Start LocationManager for speed and compass (If wanted)
			if (prefs.getInt(getString(R.string.display_option), 0) < 3) {
				findViewById(R.id.compass).setVisibility(View.VISIBLE);
				findViewById(R.id.SPEED).setVisibility(View.VISIBLE);
				if (prefs.getInt(getString(R.string.display_option), 0) == 0)
					findViewById(R.id.HDG).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.HDG).setVisibility(View.INVISIBLE);
				loc = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (loc.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Updates are asked for at most every 100 ms and after at least 1 metre of
                    // movement.
                    loc.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            100, 1, mLocationListener);
                    // A speed_display of 2 hides the speed view while GPS is running.
                    if (prefs.getInt(getString(R.string.speed_display), 0) == 2)
                        findViewById(R.id.SPEED).setVisibility(View.INVISIBLE);
                } else {
                    //Fall back to sensors for compass if GPS is not enabled
                    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                    mSensorEventListener = new LocalSensorEventListenerClass();
                    mSensorManager
                            .registerListener(mSensorEventListener, mSensorManager
                                            .getDefaultSensor(Sensor.TYPE_ORIENTATION),
                                    SensorManager.SENSOR_DELAY_UI);
                    findViewById(R.id.SPEED).setVisibility(View.INVISIBLE);
                }
			} else {
				findViewById(R.id.HDG).setVisibility(View.INVISIBLE);
				findViewById(R.id.compass).setVisibility(View.INVISIBLE);
				findViewById(R.id.SPEED).setVisibility(View.INVISIBLE);
			}
			if (prefs.getInt(getString(R.string.display_option), 0) == 1 || prefs.getInt(getString(R.string.display_option), 0)==3)
                findViewById(R.id.digitalClock).setVisibility(View.VISIBLE);
            else {
                findViewById(R.id.digitalClock).setVisibility(View.INVISIBLE);
            }
            if (prefs.getInt(getString(R.string.display_option), 0) == 4)
                findViewById(R.id.analogClock).setVisibility(View.VISIBLE);
            else {
                findViewById(R.id.analogClock).setVisibility(View.INVISIBLE);
            }
			
			// The keep-screen-on flag is set or cleared on each resume, so turning the preference
			// off takes effect without a restart.
			if (prefs.getBoolean(getString(R.string.screen_on), false)){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			
		} catch (Exception e) {
			Log.d("CAR", e.toString());
		}
			
		//Start Car/Dock mode listener
		try {
			// The receiver is registered on resume and unregistered on pause, so exiting car mode
			// is handled only while this screen is in the foreground.
			registerReceiver(dockReceiver, new IntentFilter(
					UiModeManager.ACTION_EXIT_CAR_MODE));
		} catch (Exception e) {
			Log.d("CAR", e.toString());
		}
	
	}
	
    @Override
    public void onPause() {
        // Each removal sits in its own try so that one failure, such as a listener that was never
        // registered, does not skip the others.
        super.onPause();

        // Stop listeners and receivers
        try {
            mSensorManager.unregisterListener(mSensorEventListener);
        } catch (Exception e) {
        }
        try {
            loc.removeUpdates(mLocationListener);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(dockReceiver);
        } catch (Exception e) {
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Item id 1 is the value onOptionsItemSelected matches to open PreferencesActivity.
        menu.add(0, 1, 0, R.string.menu_prefs).setIcon(
                android.R.drawable.ic_menu_preferences);
        return result;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        //Automatically send to Preferences Activity
        switch (item.getItemId()) {
            case 1:
                Intent mIntent = new Intent();
                mIntent.setClass(this, PreferencesActivity.class);
                startActivity(mIntent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Maps each button to the Direction of its grid position, so tapping a button does the same as
     * swiping toward it.
     */
    public void click(View v) {
        // Touch handlers for individual buttons
        switch (v.getId()) {
            case R.id.home1:
                homeAction(Direction.LEFTUP,v);
                break;
            case R.id.home2:
                homeAction(Direction.UP,v);
                break;
            case R.id.home3:
                homeAction(Direction.RIGHTUP,v);
                break;
            case R.id.home4:
                homeAction(Direction.LEFT,v);
                break;
            case R.id.home5:
                homeAction(Direction.RIGHT,v);
                break;
            case R.id.home6:
                homeAction(Direction.LEFTDOWN,v);
                break;
            case R.id.home7:
                homeAction(Direction.DOWN,v);
                break;
            case R.id.home8:
                homeAction(Direction.RIGHTDOWN,v);
                break;
        }

    }
    
	/**
	 * Marks the matching button as pressed and launches that cell's target. Where a case has
	 * fallbacks, they are tried inside it, and any exception that escapes them is turned into a
	 * toast by the outer catch.
	 */
	private void homeAction(Direction dir,View v){
		
		try {
		switch (dir) {
		// On any button press the pressed xml graphic set is called if one exists and the Intent is started
		case LEFTUP:
			//Send SMS or MMS
			findViewById(R.id.home1).setPressed(true);
		    // Although declared in this case, mIntent stays in scope for every later case of the
		    // switch, and each of them assigns it before use.
		    Intent mIntent = new Intent(Intent.ACTION_MAIN);
		    try {
		    	mIntent.addCategory("android.intent.category.APP_MESSAGING");
		        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(mIntent);
		    } catch (Exception e) {
		    	// If the messaging category resolves to nothing, the same intent is retried with
		    	// the mms-sms type instead; a second failure falls to the outer toast.
		    	mIntent.removeCategory("android.intent.category.APP_MESSAGING");
		    	mIntent.setType("vnd.android-dir/mms-sms");
		        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(mIntent);
		    }
		    break;
		case UP:
		    //Exit App
		    findViewById(R.id.home2).setPressed(true);
			// Undoes the car mode that onCreate turned on when the simulate preference is set,
			// before going to the home screen.
			if (prefs.getBoolean(getString(R.string.simulate_dock), false)) {
				UiModeManager mUiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
				mUiModeManager.disableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME); 
			}
		    mIntent = new Intent(Intent.ACTION_MAIN);
		    mIntent.addCategory(Intent.CATEGORY_HOME);
		    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(mIntent);
		    break;
		case RIGHTUP:
		    //Dialer
			findViewById(R.id.home3).setPressed(true);
		    mIntent = new Intent(Intent.ACTION_DIAL);
		    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(mIntent);
		    break;
		case LEFT:
		    //Voice Search
			findViewById(R.id.home4).setPressed(true);
		    mIntent = new Intent("android.intent.action.SEARCH_LONG_PRESS");
		    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(mIntent);
		    break;
		case RIGHT:
		    //Music
			findViewById(R.id.home5).setPressed(true);
		    mIntent = new Intent();
			// An explicit class inside this app, started without FLAG_ACTIVITY_NEW_TASK because
			// the call comes from an Activity.
			mIntent.setClass(this, MusicActivity.class);
			startActivity(mIntent);
		    break;
		case LEFTDOWN:
		    //Navigate
			findViewById(R.id.home6).setPressed(true);
		    mIntent = new Intent(Intent.ACTION_VIEW);
			// Names one component outright; if that package is absent, startActivity throws and
			// the outer catch shows the toast.
			mIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.DestinationActivity" );
		    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(mIntent);
			break;
		case DOWN:
		    //Maps
			findViewById(R.id.home7).setPressed(true);
			// Tries three routes in turn: the maps app category with a geo URI, any viewer for
			// that geo URI, and finally a web URL in a browser.
			try{
			    mIntent = new Intent(Intent.ACTION_MAIN);
			    mIntent.addCategory("android.intent.category.APP_MAPS");
			    mIntent.setData(Uri.parse("geo:0,0?Current Location"));
			    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(mIntent);
			} catch (Exception e){
				try {
					mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.setData(Uri.parse("geo:0,0?Current Location"));
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent);
				} catch (Exception e1) {
					mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/"));
					mIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    startActivity(mIntent);
				}
			}
			break;
		case RIGHTDOWN:
		    //Custom
			findViewById(R.id.home8).setPressed(true);
			try {
				// Reads the saved link string and parses it as an intent URI; when no link is
				// stored, or it cannot be parsed or started, the catch opens CustomLinkActivity
				// instead.
				mIntent = Intent.parseUri(getSharedPreferences(PREFS,Context.MODE_PRIVATE).getString(getString(R.string.home_custom), null), 0);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
			} catch (Exception e){
				mIntent = new Intent(v.getContext(), CustomLinkActivity.class);
				mIntent.putExtra("source",CustomLinkActivity.HOMECUSTOM);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
			} 
			break;
		}
		} catch (Exception e) {
			Toast.makeText(this,"You may not have this feature", Toast.LENGTH_LONG).show();
		}
	}
    private BroadcastReceiver dockReceiver = new BroadcastReceiver() {
        // Runs when car mode ends. It turns off the speakerphone, logging any failure, and then
        // goes to the home screen whether or not that step worked.
        public void onReceive(final Context context, Intent intent) {
            // Add things here when you want to do on back to desktop mode
        	// For instance you may want turn off default Music App's Play/Pause service, shut off bluetooth or OBD app, or make a change to your audio/video choices in your OEM
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            try {
	            audioManager.setSpeakerphoneOn(false);
            } catch (Exception e) {
            	Log.d("CAR",e.toString());
            }
			// Go to home
			Intent mIntent = new Intent(Intent.ACTION_MAIN);
		    mIntent.addCategory(Intent.CATEGORY_HOME);
		    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(mIntent);
		}
	};

    /**
     * Writes the heading as three zero-padded digits and redraws the compass strip. Example:
     * compassRot 9.5 gives "009°" and 99.5 gives "099°", because the padding checks the float but
     * prints the truncated int.
     */
    private void drawCompass() {
        try {
            TextView hdgView = (TextView) findViewById(R.id.HDG);
            hdgView.setText((compassRot < 10 ? "00" : (compassRot < 100 ? "0"
                    : ""))
                    + (int) compassRot + "\u00B0");

            // Compass Drawing
            ImageView compass = (ImageView) findViewById(R.id.compass);
            Bitmap compassBitmap = null;
            // Only themes 0 and 1 select a compass bitmap.
            switch (prefs.getInt(getString(R.string.theme), 0)) {
            case 0:
                compassBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.compassbit);
                break;
            case 1:
                compassBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_compassbit);
                break;
            }

            int width = compassBitmap.getWidth();
            int height = compassBitmap.getHeight();
            Matrix matrix = new Matrix();
            // Rotates by the negative heading, so at a heading of 90 the image turns 90 degrees
            // the other way.
            matrix.postRotate(0 - compassRot);

            // Add rotation to the bitmap we already have
            Bitmap intermediateBit = Bitmap.createBitmap(compassBitmap, 0, 0,
                    compassBitmap.getWidth(), compassBitmap.getHeight(), matrix,
                    true);

            // Draw the the bitmap by extracting it with size
            compass.setImageBitmap(Bitmap.createBitmap(intermediateBit,
                    (int) ((intermediateBit.getWidth() - (width * .8)) / 2),
                    (intermediateBit.getHeight() - height) / 2,
                    (int) (width * .8), height/3, null, false));
            
        } catch (Exception e) {
            Log.d("CAR", e.toString());
        }
    }

    private class LocalSensorEventListenerClass implements SensorEventListener {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Takes the azimuth from the orientation event and corrects it for display rotation. It
         * then eases compassRot one eighth of the way toward the new value, taking the shorter way
         * around the circle, and redraws.
         */
        public void onSensorChanged(SensorEvent event) {
            try {
            	float newhdg = event.values[0];
            	Display display = getWindowManager().getDefaultDisplay();
            	switch (display.getRotation()){
            	case Surface.ROTATION_90:
            		newhdg+=90;
            		break;
            	case Surface.ROTATION_180:
            		// Subtracting 180 is the same as adding 180 modulo 360; the wrap below brings
            		// negative results back into range.
            		newhdg -=180;
            		break;
            	case Surface.ROTATION_270:
            		newhdg +=270;
            		break;
            	}
                if (newhdg < 0) {
                    newhdg += 360;
                } else if (newhdg > 360) {
                    newhdg -= 360;
                }

                // Compass displays in steps, we want that to look as natural
                // as possible
                int dampeningFactor = 8;
                // Example of the first branch: compassRot 350 and a new heading of 10 give
                // |350-360-10|/8 = 2.5, so the value moves to 352.5, toward 360, rather than back
                // down past 180.
                if (newhdg < compassRot
                        && (compassRot - 180) > newhdg) {
                    // We can add value to the old header directly, but go over
                    // 0 (358->002)
                    compassRot = compassRot
                            + (Math.abs(compassRot - 360 - newhdg) / dampeningFactor);
                } else if (newhdg > compassRot
                        && (compassRot + 180) < newhdg) {
                    // We can subtract value from old header directly, but go
                    // over 360 (002->358)
                    compassRot = compassRot
                            - (Math.abs(compassRot + 360 - newhdg) / dampeningFactor);
                } else if (newhdg < compassRot) {
                    // Within 180 degrees, do it directly
                    compassRot = compassRot
                            - (Math.abs(compassRot - newhdg) / dampeningFactor);
                } else if (newhdg > compassRot) {
                    // Within 180 degrees, do it directly
                    compassRot = compassRot
                            + (Math.abs(compassRot - newhdg) / dampeningFactor);
                }
                //Roughly keep angle within reason
                if (compassRot < 0) {
                    // A single wrap is enough because each step is at most half the gap between
                    // the two angles.
                    compassRot = compassRot + 360;
                } else if (compassRot > 360) {
                    compassRot = compassRot - 360;
                }
                drawCompass();
            } catch (Exception e) {
                Log.d("CAR", e.toString());
            }
        }
    }


    /**
     * Feeds GPS bearing and speed into the display while GPS updates are requested in onResume.
     */
    LocationListener mLocationListener = new LocationListener() {
		
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		public void onProviderEnabled(String provider) {
		}
		
		// Switches the heading source to the orientation sensor, as onResume does when GPS is off,
		// and hides the speed view.
		public void onProviderDisabled(String provider) {
			//Fall back to sensors for compass if GPS gets disabled
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensorEventListener = new LocalSensorEventListenerClass();
            mSensorManager
                    .registerListener(
                            mSensorEventListener,
                            mSensorManager
                                    .getDefaultSensor(Sensor.TYPE_ORIENTATION),
                            SensorManager.SENSOR_DELAY_UI);
            findViewById(R.id.SPEED).setVisibility(View.INVISIBLE);
		}
		
		public void onLocationChanged(Location location) {
			try {
				// Display Compass
                if (location.hasBearing()
                        && compassRot != location.getBearing()) {
                    compassRot = location.getBearing();
                    drawCompass();
                }
                // Display Speed
				if (location.hasSpeed()){
                    // Default is MPH
                    switch (prefs.getInt(getString(R.string.speed_display), 0)) {
                        case 0:
                            ((TextView)findViewById(R.id.SPEED)).setText((int)(location.getSpeed()*2.24) +"mph");
                            break;
                        case 1:
                            ((TextView)findViewById(R.id.SPEED)).setText((int)(location.getSpeed()*3.6) +"km/h");
                            break;
                        case 2:
                            // Speed hidden, nothing to show
                            break;
                        default:
                            break;
                    }
				}
			} catch (Exception e) {
				Log.d("CAR", e.toString());
			}
		}
	};

    
}
