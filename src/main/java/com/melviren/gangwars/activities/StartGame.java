package com.melviren.gangwars.lite;

import java.util.Calendar;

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

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.bo.GangInfo;
import com.melviren.gangwars.lite.dao.UserData;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Settings;
import com.melviren.gangwars.lite.utils.Sounds;

public class StartGame extends Activity {

	private MediaPlayer mediaPlayer;
	private GangInfo gangInfo = null;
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

			Constants.SCREEN_RESOLUTION = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(display.getWidth(), display.getHeight()));
			findViewById(R.id.BG_Screen_Splash).setLayoutParams(Constants.SCREEN_RESOLUTION);

			progressBar = (ImageView) findViewById(R.id.loading_splash);
			float pivot = 137.5f;
			Animation rotate = new RotateAnimation(0, 360 * 7.5f, pivot, pivot);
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
			UserData.restoreSettings(this);

			// Identify device.
			TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			Constants.deviceIMEI = telMgr.getDeviceId();

			Thread loadingThread = new Thread() {
				public void run() {
					try {
						login();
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
			Thread.sleep(2000);
		} catch (InterruptedException ex) {
		}

		try {
			txtSplashMessage.setText(getString(R.string.txt_signingin) + " ...");
		} catch (Exception e) {
		}

		String reqURI = "login.aspx?";
		reqURI += "imeiNumber=" + Constants.deviceIMEI + "&appType=" + 1;

		String result = "";
		try {
			result = ConnectionManager.callAction(reqURI);
		} catch (GWException e1) {
		}

		if (!result.equals("")) {
			try {
				gangInfo = XMLResponseParser.login(result);
			} catch (GWException e) {
			}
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
		if (gangInfo != null && gangInfo.getErrorMessage().equals("user doesn't exists")) {
			if (loadNextScreen) {
				startActivity(new Intent(StartGame.this, Registration.class));
			}
			endActivity();
		} else if (gangInfo != null && gangInfo.getErrorMessage().equals("Invalid application version")) {
			msg = getString(R.string.msg_invalid_app_type);
		} else if (gangInfo != null && gangInfo.getErrorMessage().equals("")) {
			// Store user information
			updateUserStats();
			if (loadNextScreen) {
				startActivity(new Intent(StartGame.this, DashBoard.class));
			}
			endActivity();
		} else {
			// No usable response from server
			msg = getString(R.string.msg_unreachable_server);
		}
		if (!msg.equals("")) {
			try {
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
		if (gangInfo.getCurrentEnergy() < gangInfo.getMaxEnergy()) {
			Constants.Timers.ENERGY_TIMER.add(Calendar.SECOND, gangInfo.getEnergyCounter());
		}
		if (gangInfo.getCurrentHealth() < gangInfo.getMaxHealth()) {
			Constants.Timers.HEALTH_TIMER.add(Calendar.SECOND, gangInfo.getHealthCounter());
		}
		if (gangInfo.getCurrentStamina() < gangInfo.getMaxStamina()) {
			Constants.Timers.STAMINA_TIMER.add(Calendar.SECOND, gangInfo.getStaminaCounter());
		}
	}
	
	private void finishSafely() {

		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(StartGame.this).setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.msg_app_lauch)).setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
			finish();
		} catch (Exception e) {
		}
	}
	
	private void endActivity() {
		try {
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
		return super.onKeyDown(keyCode, msg);
	}

	/** Rotating loading indicator */
	private ImageView progressBar;

	/** Whether the next screen may still be opened */
	private boolean loadNextScreen = true;

	/** Handler for UIThread to add code and for activity on UI */
	private final Handler uiHandler = new Handler();

}
