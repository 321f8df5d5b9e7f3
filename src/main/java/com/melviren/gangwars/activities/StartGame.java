/*
 * Runs the launch splash screen: it records screen size, fonts, saved settings and the device
 * identifier in shared static state, then signs in on a background thread while a spinner turns
 * and, if sounds are enabled, a looping tune plays. The login sends any locally stored unsynced
 * stats with the request and clears them once the server answers with success. The result is
 * handed back to the UI thread, which opens registration or the dashboard, or shows an error
 * dialog. Every exit goes through a method that ends the activity, so the sound is stopped there.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.bl.DataReaderWriter;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.gangwars.preferences.Sounds;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bl.XMLSyncRequestBuilder;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.exception.GWException;

import java.util.HashMap;

public class StartGame extends Activity {

	/**
	 * Created on the sound thread, so it stays null when sounds are off or creation fails; every
	 * use checks for null.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Set only after a response has parsed, so a non-null value implies results is non-null too.
	 */
	private GangInfo gangInfo = null;
	/**
	 * Parsed login reply: index 0 holds the status compared with "success", index 1 a message
	 * matched against known failure texts or shown as the welcome text.
	 */
	private String[] results = null;
	private AudioManager audioManager;
	private TextView txtSplashMessage;

	public void onCreate(Bundle savedInstance) {
		try {
			super.onCreate(savedInstance);
			Display display = getWindowManager().getDefaultDisplay();
			Settings.ScreenSize.WIDTH = display.getWidth();
			Settings.ScreenSize.HEIGHT = display.getHeight();
			// Splash Screen with progress loader
			setContentView(UIManager.getUserInterface().getSplashScreen());

			// Sized in display pixels and kept in Settings so other screens can reuse the same
			// full-screen params.
			Settings.SCREEN_RESOLUTION = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(display.getWidth(), display.getHeight()));
			findViewById(R.id.BG_Screen_Splash).setLayoutParams(Settings.SCREEN_RESOLUTION);

			progressBar = (ImageView) findViewById(R.id.loading_splash);
			float pivot = 137.5f;
			// Pivot values are absolute pixels from the view's top-left corner; one cycle turns
			// 360 * 7.5 = 2700 degrees, seven and a half turns.
			Animation rotate = new RotateAnimation(0, 360 * 7.5f, pivot, pivot);
			// With the accelerating interpolator, the 15-second cycle starts slowly, speeds up,
			// then restarts from 0 indefinitely.
			rotate.setDuration(15000);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new AccelerateInterpolator(0.7f));
			rotate.setFillBefore(true);
			rotate.setFillAfter(true);
			progressBar.startAnimation(rotate);

			Constants.Typefaces.REGULAR = Typeface.createFromAsset(getAssets(), "fonts/myriad.ttf");
			Constants.Typefaces.BOLD = Typeface.createFromAsset(getAssets(), "fonts/myriadb.ttf");

			txtSplashMessage = (TextView) findViewById(R.id.txtSplashMessage);
			txtSplashMessage.setTypeface(Constants.Typefaces.BOLD);
			txtSplashMessage.setTextSize(12.0f);
			txtSplashMessage.setText(getString(R.string.txt_loading) + " ...");

			// Get previously stored settings from device
			Settings.restoreSettings(this);

			// Identify device.
			TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Stored globally and sent as the imeiNumber login parameter.
			Constants.DEVICE_IDENTIFIER = telMgr.getDeviceId();

			Thread loadingThread = new Thread() {
				public void run() {
					try {
						login();
						// Posting moves continueWithResult onto the UI thread, where views can be
						// changed and dialogs shown.
						uiHandler.post(updateResults);
					} catch (Exception e) {
						finishSafely();
					}
				}
			};
			loadingThread.start();

			if (Settings.SOUNDS_ENABLED) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				Thread soundThread = new Thread() {
					public void run() {
						try {
							mediaPlayer = MediaPlayer.create(StartGame.this, Sounds.getSplashSound());
							int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							mediaPlayer.setVolume(volume, volume);
							mediaPlayer.setLooping(true);
							mediaPlayer.start();
						} catch (Exception e) {
						}
					}
				};
				soundThread.start();
			}
		} catch (Exception e) {
			finishSafely();
		}
	}
	
	private void login() throws Exception {
		try {
			// Keeps the splash visible for two seconds before signing in; an interrupt only
			// shortens the wait.
			Thread.sleep(2000);
		} catch (InterruptedException ex) {
		}

		try {
			// Guarded because this runs on the loading thread; a failure here must not stop the
			// login.
			txtSplashMessage.setText(getString(R.string.txt_signingin) + " ...");
		} catch (Exception e) {
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("imeiNumber", Constants.DEVICE_IDENTIFIER);
		params.put("appType", "1");
		// Stats left unsynced by the last run (a crash, a failed sync) go with the login, whose answer holds them.
		Constants.SYNCDATA = DataReaderWriter.readDataFromFile(this);
		params.put("syncRequestXML", XMLSyncRequestBuilder.xmlGenerator(true));

		String result = "";
		try {
			result = ConnectionManager.sendRequest("login.aspx", params);
		} catch (GWException e1) {
		}

		// The result is empty when the request threw, so results and gangInfo stay null and the UI
		// reports an unreachable server.
		if (!result.equals("")) {
			try {
				results = XMLResponseParser.login(result);
				gangInfo = Constants.GANG_INFO;
			} catch (GWException e) {
			}
		}

		// The sync file is reset only on a successful login with pending changes; otherwise it is
		// kept and resent on the next launch.
		if (gangInfo != null && results[0].equals("success") && Constants.SYNCDATA.getIsChanged()) {
			Constants.SYNCDATA = new SyncInfo();
			DataReaderWriter.writeDeltaInFile(this, Constants.SYNCDATA);
		}
	}
	
	final Runnable updateResults = new Runnable() {
		public void run() {
			try {
				continueWithResult();
			} catch (Exception ex) {
				finishSafely();
			}
		}
	};

	private void continueWithResult() throws Exception {
		String msg = "";
		// Known failure messages in results[1] are checked before the success status.
		if (results != null && results[1].equals("user doesn't exists")) {
			// False after the back key; the next screen is skipped but the activity is still
			// ended.
			if (loadNextScreen) {
				startActivity(new Intent(StartGame.this, Registration.class));
			}
			endActivity();
		} else if (results != null && results[1].equals("Invalid application version")) {
			msg = getString(R.string.msg_invalid_app_type);
		} else if (gangInfo != null && results[0].equals("success")) {
			// Store user information
			updateUserStats();
			if (loadNextScreen) {
				Intent dashboard = new Intent(StartGame.this, DashBoard.class);
				// Defaults to false when no application info was parsed.
				dashboard.putExtra("isUpdateAvailable", Constants.APPLICATION_INFO != null && Constants.APPLICATION_INFO.isUpdateAvailable());
				dashboard.putExtra("welcomeMessage", results[1]);
				dashboard.putExtra("showIntro", Settings.INTRODUCTION_COUNTER > 0);
				startActivity(dashboard);
			}
			endActivity();
		} else {
			// No usable response from server
			msg = getString(R.string.msg_unreachable_server);
		}
		if (!msg.equals("")) {
			try {
				// Stops the spinner and music before the dialog; pressing OK ends the activity and
				// releases the player.
				progressBar.setAnimation(null);
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(StartGame.this).setTitle(getString(R.string.dialog_title)).setMessage(msg).setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						endActivity();
					}
				});
				dialog.show();
			} catch (Exception e) {
			}
		}
	}

	private void updateUserStats() throws Exception {
		Constants.GANG_INFO = gangInfo;
		// Each stat below its maximum feeds its counter into the matching timer, e.g. energy 8 of
		// 10 with counter 120 calls ENERGY_TIMER.addTime(120); a full stat adds nothing.
		if (gangInfo.getCurrentEnergy() < gangInfo.getMaxEnergy()) {
			Constants.Timers.ENERGY_TIMER.addTime(gangInfo.getEnergyCounter());
		}
		if (gangInfo.getCurrentHealth() < gangInfo.getMaxHealth()) {
			Constants.Timers.HEALTH_TIMER.addTime(gangInfo.getHealthCounter());
		}
		if (gangInfo.getCurrentStamina() < gangInfo.getMaxStamina()) {
			Constants.Timers.STAMINA_TIMER.addTime(gangInfo.getStaminaCounter());
		}
	}
	
	private void finishSafely() {

		try {
			// The OK button has no listener, since finish() runs right after the dialog is shown.
			AlertDialog.Builder dialog = new AlertDialog.Builder(StartGame.this).setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.msg_app_lauch)).setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
			finish();
		} catch (Exception e) {
		}
	}
	
	private void endActivity() {
		try {
			// Stopped and released here so the looping splash sound ends with the activity.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			finish();
		} catch (Exception e) {
		}

	}

	/**
	 * If pressed back key, set boolean flag so that the loading started on
	 * this screen does not open the next screen, and finish the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadNextScreen = false;
			finish();
		}
		// The key event is still passed on, so other keys keep their default handling.
		return super.onKeyDown(keyCode, msg);
	}

	/** Rotating loading indicator */
	private ImageView progressBar;

	/** Whether the next screen may still be opened */
	private boolean loadNextScreen = true;

	/** Handler for UIThread to add code and for activity on UI */
	private final Handler uiHandler = new Handler();

}
