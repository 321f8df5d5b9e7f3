/*
 * Shows the gang's stats and offers paid healing. onCreate fills the views from the shared
 * Constants.GANG_INFO and starts a one-second Timer. Each tick updates the shared timers and posts
 * a view refresh to the UI thread. Hospital info is fetched on a background thread behind a
 * progress dialog; displayUserHealth then shows the reply and sets the refill button's tag to "1"
 * when a nonzero healing amount is due. Tapping the button checks the bank balance, and a second
 * background request heals; updateUserHealth then resets the health timer and updates the balance
 * and views. Lifecycle callbacks cancel and restart the Timer and set flags that decide whether
 * background results reach the UI.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;
import com.melviren.gangwars.lite.utils.Settings;
import com.melviren.gangwars.lite.utils.Sounds;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Allows the user to heal his character
 */
public class Doctor extends Activity implements View.OnClickListener {
	/**
	 * Set by onPause and onStop and cleared by onResume and onRestart. A heal result is shown only
	 * while both are false.
	 */
	private boolean isPaused = false, isStopped = false;
	/**
	 * Set only by the back key and never cleared. It stops both background threads from posting to
	 * this screen after it closes.
	 */
	private boolean avoidUIUpdation = false;
	
	/**
	 * Cached once because updateCounters writes them on every one-second tick.
	 */
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	
	/**
	 * Replaced wholesale by the hospital-info reply and again by the heal reply; stays null if the
	 * first request or its parsing fails, and is cleared before each heal request.
	 */
	private HashMap<String, String> healthInfo;	// healthInfo = {status, reason, healingAmount}
	/**
	 * Parsed from the first reply in displayUserHealth. The refill button gets tag "1" only after
	 * this is set, so verifyAndHealUser, reached only through that tag, can read it.
	 */
	private Long healingAmount;
	
	/**
	 * Shared by the load and heal requests; prepareAndHealUser replaces it with a new dialog for
	 * each heal.
	 */
	private ProgressDialog waitDialog;
	
	/**
	 * Set to null whenever it is cancelled, so each callback can tell whether a Timer is running.
	 */
	private Timer timer;
	
	private ProgressBar progressBar;
	
	// for playing healing sounds
	private AudioManager audioManager;
	/**
	 * Created on the sound thread and replaced on every successful heal.
	 */
	private MediaPlayer mediaPlayer;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getDoctorScreen());
		
		// Sizes the root background view with the shared screen-resolution layout parameters.
		findViewById(R.id.BG_Screen_Doctor).setLayoutParams(Constants.SCREEN_RESOLUTION);
		
		// Load things which almost never changes during the game
		prepareGameScreen();
		
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
		
		// start the timers
		startTimer();
		// required data
		loadAndDisplayUserData();
		
		setClickListeners();
		
		// The dialog is shown before the thread starts, and displayUserHealth dismisses it when
		// the result arrives.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_doctor) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		// Do remaining task in a separate thread
		Thread t = new Thread() {
			@Override
			public void run() {
				loadDoctorInfo();
				// Only a screen closed with the back key drops the result; a screen that was paused
				// or stopped still receives it so the dialog is dismissed and healing is offered.
				if(!avoidUIUpdation)
					doctorHandler.post(displayUI);
			}
		};
		t.start();
	}
	
	/**
	 * Load things which almost never changes
	 */
	private void prepareGameScreen() {
		((TextView) findViewById(R.id.txtCash)).setTypeface(Constants.Typefaces.BOLD);
		
		((TextView) findViewById(R.id.txtCashTime)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelExperience)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(Constants.Typefaces.BOLD);
		
		((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(Constants.Typefaces.BOLD);
		
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(Constants.Typefaces.BOLD);
		
		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(Constants.Typefaces.REGULAR);
		
		((TextView) findViewById(R.id.labelGang)).setTypeface(Constants.Typefaces.REGULAR);
		
		((TextView) findViewById(R.id.labelDoctor)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtHealingAmount)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.labelFor)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtDoctorMessage)).setTypeface(Constants.Typefaces.REGULAR);
		
		// Resizing view according to the current screen resolution
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		// The gang box takes whatever width remains. With WIDTH 482, the three boxes get 482/4 =
		// 120 each and the gang box gets 482 - 360 = 122, so the remainder from integer division
		// is not lost.
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH / 4) * 3)), 38));
	}
	
	// =========================================================================
	//             Timers By Application
	// =========================================================================
	
	/**
	 * Updates the timers and bar views
	 */
	private final Handler timerViewsHandler = new Handler();
	/**
	 * Posted through timerViewsHandler, which is created with the activity, so view updates run on
	 * the UI thread and not on the Timer thread.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};
	
	/**
	 * Sets the timer for the first time
	 */
	private void startTimer() {
		timer = new Timer();
		// Delay 0 and period 1000 ms, so the first tick runs at once. Every call creates a new
		// Timer, so the callers only call this after the previous Timer has been cancelled.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// update all timers
				Methods.updateAllTimers();
				// update views
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000 /*1 sec*/);
	}
	
	/**
	 * Updates user data for the first time
	 */
	private void loadAndDisplayUserData() {
		// Reads only the locally held GANG_INFO; this does no server request, so it is cheap
		// enough to rerun on resume or restart.
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtLevel)).setText("0");
		
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
		((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + Constants.GANG_INFO.getMaxEnergy());
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
		((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + Constants.GANG_INFO.getMaxHealth());
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
		((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + Constants.GANG_INFO.getMaxStamina());
		((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(Constants.GANG_INFO.getGangSize()));
		
		((TextView) findViewById(R.id.txtLevel)).setText(Constants.GANG_INFO.getLevel() + "");
		// For example, a level max of 400 and a level experience of 150 fill the bar to 150 of
		// 400.
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
	}
	
	/**
	 * Updates the counter for cash, energy, health and stamina
	 */
	private void updateCounters() {
		// Indices 0 to 3 hold the countdown text for cash, energy, health and stamina, in that
		// order.
		String[] values = Methods.updateCounters();
		
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}
	
	/**
	 * Updates all timely stats
	 */
	private void updateTimelyStats() {
		// Indices 0 to 2 hold the current energy, health and stamina.
		int[] stats = Methods.updateTimelyStats();
		
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));
	}
	
	// =========================================================================
	//             Load These Values From Server
	// =========================================================================
	
	/**
	 * Makes the connection to server and retrieves the doctor info
	 */
	private void loadDoctorInfo() {
		// The request path is built by concatenation; a gang id of 42 gives
		// "getHospitalInfo.aspx?gangId=42".
		String url = "getHospitalInfo.aspx?";
		url += "gangId=" + Constants.GANG_INFO.getId();
		
		// Stays "" if callAction throws, so parsing is skipped and healthInfo keeps its previous
		// value, which is null on the first load.
		String response = "";
		try {
			response = ConnectionManager.callAction(url);
		} catch (GWException e) {
		}
		
		if (!response.equals("")) {
			try {
				healthInfo = XMLResponseParser.getDoctorInfo(response);
			} catch (GWException e) {
			}
		}
	}
	
	// =========================================================================
	//             Update Screen With Doctor Info
	// =========================================================================
	
	private final Handler doctorHandler = new Handler();
	
	final Runnable displayUI = new Runnable() {
		public void run() {
			displayUserHealth();
		}
	};
	
	/**
	 * Updates the whole screen with doctor info
	 */
	private void displayUserHealth() {
		// The dialog is dismissed whether the request succeeded or not.
		if (waitDialog != null)
			waitDialog.dismiss();
		
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
		
		// If the server is not responding
		if(healthInfo == null) {
			((TextView) findViewById(R.id.txtDoctorMessage)).setText(getString(R.string.msg_load_doctor_failed));
			// Returns before any healing data is shown, so the refill button's tag stays
			// unchanged.
			return;
		}
		
		String status = healthInfo.get("status");
		String reason = healthInfo.get("reason");
		
		// This runs before the status check, so the reply must carry a numeric healingAmount for
		// every status. Otherwise parseLong throws NumberFormatException.
		healingAmount = Long.parseLong(healthInfo.get("healingAmount"));
		
		// On success, an amount of 0 means nothing needs healing and only the reason is shown. Any
		// other amount is shown as cash and enables the button.
		if (status.equals("success")) {
			// If the user does not need any healing
			if (healingAmount.longValue() == 0) {
				((TextView) findViewById(R.id.txtDoctorMessage)).setText(reason);
			} else {
				((TextView) findViewById(R.id.txtHealingAmount)).setText(Methods.getFormattedCash(healingAmount.longValue()));
				((Button) findViewById(R.id.btnRefillHealth)).setBackgroundResource(R.drawable.refill_health_button);
				((Button) findViewById(R.id.btnRefillHealth)).setTag("1");
			}
		} else {
			// Show the reason, or a dialog box and then exit
			if (!reason.equals("")) {
				((TextView) findViewById(R.id.txtDoctorMessage)).setText(reason);
			} else {
				// Reached when the request failed with an empty reason. The screen then closes.
				AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.msg_stats_load_failed)).setPositiveButton(getString(R.string.txt_ok), null);
				b.show();
				finish();
			}
		}
	}
	
	// =========================================================================
	//             Heal User
	// =========================================================================
	
	/**
	 * Verify either user can be healed or not
	 */
	private void verifyAndHealUser() {
		// Stays "" when every check passes, which is what sends the flow on to the heal request.
		String problem = "";
		
		// The checks run in order, so a zero balance gets its own message first. With a balance of
		// 10000, an amount of 7000 leaves 3000 and the heal goes ahead; an amount of 9000 leaves
		// 1000, which is under 2000, so the low-remaining-balance message is shown.
		if(Constants.GANG_INFO.getBankBalance() == 0.0) {
			problem = getString(R.string.msg_no_balance);
		} else if(Constants.GANG_INFO.getBankBalance() < healingAmount.longValue()) {
			problem = getString(R.string.msg_low_bank_balance);
		} else if((Constants.GANG_INFO.getBankBalance() - healingAmount.longValue()) < 2000.0) {
			problem = getString(R.string.msg_low_remaining_balance);
		}
		
		if(!problem.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title))
			.setMessage(problem)
			.setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
		} else {
			prepareAndHealUser();
		}
	}
	
	/**
	 * Prepares and calls the function for healing
	 */
	private void prepareAndHealUser() {
		// A new dialog for this request; updateUserHealth dismisses it.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.txt_healing) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		// Do remaining task in a separate thread
		Thread t = new Thread() {
			@Override
			public void run() {
				healUser();
				// Unlike the first load, the heal result is dropped if the screen was paused or
				// stopped while the request ran.
				if(!avoidUIUpdation && !isPaused && !isStopped)
					doctorHandler.post(updateUI);
			}
		};
		t.start();
	}
	
	/**
	 * Makes the connection to server and heals the character
	 */
	private void healUser() {
		String url = "healCharacter.aspx?";
		url += "gangId=" + Constants.GANG_INFO.getId();
		// Cleared first so that a failed call or parse leaves null. updateUserHealth reports that
		// as a failed heal instead of reading the old hospital-info map.
		healthInfo = null;
		
		String response = "";
		try {
			response = ConnectionManager.callAction(url);
		} catch (GWException e) {
		}
		
		if (!response.equals("")) {
			try {
				healthInfo = XMLResponseParser.healCharacter(response);
			} catch (GWException e) {
			}
		}
	}
	
	// =========================================================================
	//             Update Healed User
	// =========================================================================
	
	final Runnable updateUI = new Runnable() {
		public void run() {
			updateUserHealth();
		}
	};
	
	/**
	 * Updates health information after healing
	 */
	private void updateUserHealth() {
		// healthInfo is null when the heal call failed or its reply could not be parsed.
		if (healthInfo == null) {
			if (waitDialog != null)
				waitDialog.dismiss();
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.msg_healing_failed)).setPositiveButton(getString(R.string.txt_ok), null);
			b.show();
			return;
		}
		String status = healthInfo.get("status");
		String reason = healthInfo.get("reason");
		double balance = 0;
		try {
			// The key is read as "bankBanlance" exactly as spelled here. Any parse failure,
			// including a missing key, leaves balance at 0, and that is the value stored on
			// success.
			balance = Double.parseDouble(healthInfo.get("bankBanlance"));
		} catch(Exception e) {
		}
		
		if (waitDialog != null)
			waitDialog.dismiss();
		
		if (status.equals("success")) {
			// Reset health timer
			Constants.Timers.HEALTH_TIMER.set(Calendar.MINUTE, 0);
			Constants.Timers.HEALTH_TIMER.set(Calendar.SECOND, 0);
			Constants.HEALTH_UPDATE_REQUIRED = false;
			
			if (Settings.SOUNDS_ENABLED) {
				audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
				// play audio in a separate thread
				Thread soundThread = new Thread() {
					@Override
					public void run() {
						try {
							// Runs off the UI thread. If create fails and returns null, the
							// resulting exception is caught below, so the heal flow itself is
							// unaffected.
							mediaPlayer = MediaPlayer.create(Doctor.this, Sounds.getHealingSound());
							int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							mediaPlayer.setVolume(streamVolume, streamVolume);
							mediaPlayer.start();
						} catch (Exception e) {
							// playback failures are ignored
						}
					}
				};
				soundThread.start();
			}
			
			// Making sure that stats do not become negative
			Methods.avoidNegativeStats();
			
			// Update user data
			Constants.GANG_INFO.setBankBalance(balance);
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getMaxHealth()));
			((TextView) findViewById(R.id.txtHealingAmount)).setText("$0");
			((Button) findViewById(R.id.btnRefillHealth)).setBackgroundResource(R.drawable.refill_health_disabled_button);
			((Button) findViewById(R.id.btnRefillHealth)).setTag("0");
		} else {
			// Show the failure reason
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(reason).setPositiveButton(getString(R.string.txt_ok), null);
			b.show();
		}
	}
	
	private void setClickListeners() {
		findViewById(R.id.btnRefillHealth).setOnClickListener(this);
		findViewById(R.id.btnNoThanks).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefillHealth:
			Button btnRefillHealth = (Button) findViewById(R.id.btnRefillHealth);
			// Only a button that displayUserHealth tagged "1" starts a heal; otherwise the tap
			// does nothing.
			if(btnRefillHealth.getTag().equals("1")){
				verifyAndHealUser();
			}
			break;
			
		case R.id.btnNoThanks:
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The screen is resumed when the key arrives, so the Timer is running and non-null
			// here. Setting avoidUIUpdation keeps both background threads from posting to the
			// closing screen.
			timer.cancel();
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		// Returns super's result, so the platform's default back handling still runs after finish.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		// Stops the ticks while the screen is hidden so no view updates are posted.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isPaused = true;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Only after a pause is the Timer rebuilt and the stats reloaded, since the shared stats
		// may have changed meanwhile.
		if (isPaused) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// The same teardown as onPause, which usually has already run and left timer null.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isStopped = true;
		super.onStop();
	}
	
	@Override
	public void onRestart() {
		if (isStopped) {
			startTimer();
			loadAndDisplayUserData();
			// Clearing isPaused here stops the onResume that follows a restart from starting a
			// second Timer.
			isPaused = false;
			isStopped = false;
		}
		super.onRestart();
	}
	
}
