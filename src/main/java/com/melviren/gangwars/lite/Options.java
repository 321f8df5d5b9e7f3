/*
 * Runs the options screen. It shows the gang's cash, level, energy, health, stamina and gang size
 * from Constants.GANG_INFO, refreshes the countdown labels and current stats once a second, and
 * lets the player toggle sound or go back. A java.util.Timer ticks on its own thread, advances the
 * shared timers through Methods and posts updateTimers to the main thread, because views may only
 * be touched there. A background thread started in onCreate posts displayUI, which closes the
 * loading dialog and sets the checkbox from Settings.SOUNDS_ENABLED, unless the screen was paused,
 * stopped or left with the back key first. The lifecycle callbacks cancel the timer on pause and
 * stop, and start a new one with a fresh data load on resume or restart.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.dao.UserData;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;
import com.melviren.gangwars.lite.utils.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class Options extends Activity implements View.OnClickListener {

	private Timer timer;
	private TextView txtCashTime, txtEnergyTime, txtHealthTime,
			txtStaminaTime;

	private ProgressBar progressBar;
	private boolean isPaused = false, isStopped = false; // Used by onResume() and onRestart() to restart the timer only after a pause or stop

	/**
	 * Set when the back key closes the screen, so the loader thread does not post displayUI to a
	 * finishing activity.
	 */
	private boolean avoidUIUpdation = false;

	/**
	 * Both handlers are created while the activity is constructed on the main thread, so runnables
	 * posted from the timer and loader threads run there.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler optionsHandler = new Handler();
	private ProgressDialog waitDialog;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getOptionsScreen());

		findViewById(R.id.BG_Screen_Options).setLayoutParams(Constants.SCREEN_RESOLUTION);
		
		prepareGameScreen();

		// These four labels are kept in fields because updateCounters rewrites them every second.
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		// The first tick runs at once on the timer thread but only posts, so the labels are filled
		// on the main thread after onCreate returns.
		startTimer();
		loadAndDisplayUserData();

		setClickListeners();

		waitDialog = new ProgressDialog(Options.this);
		waitDialog.setMessage("loading...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		// Options load off the main thread, and the flags are read afterwards because the user may
		// have paused, stopped or backed out while it ran.
		Thread t = new Thread() {
			@Override
			public void run() {
				loadUserOptions();

				if (!avoidUIUpdation && !isPaused && !isStopped)
					optionsHandler.post(displayUI);
			}
		};

		t.start();
	}

	private void prepareGameScreen() {

		((TextView)findViewById(R.id.txtCash)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtCashTime)).setTypeface(Constants.Typefaces.REGULAR);

		((TextView)findViewById(R.id.labelExperience)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.labelLevel)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtLevel)).setTypeface(Constants.Typefaces.BOLD);

		((TextView)findViewById(R.id.txtCurrentEnergy)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtCurrentHealth)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtCurrentStamina)).setTypeface(Constants.Typefaces.BOLD);

		((TextView)findViewById(R.id.txtGangSize)).setTypeface(Constants.Typefaces.BOLD);

		((TextView)findViewById(R.id.txtMaxEnergy)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtMaxHealth)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtMaxStamina)).setTypeface(Constants.Typefaces.BOLD);

		((TextView)findViewById(R.id.txtEnergyTime)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtHealthTime)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtStaminaTime)).setTypeface(Constants.Typefaces.REGULAR);

		((TextView)findViewById(R.id.labelOptions)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.labelGang)).setTypeface(Constants.Typefaces.REGULAR);
		((CheckBox)findViewById(R.id.chkSounds)).setTypeface(Constants.Typefaces.REGULAR);

		// Energy, health and stamina each take a quarter of the screen width at a fixed height of
		// 38.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		// The gang box takes whatever remains, so integer division loses no pixels: with a width
		// of 481 the three boxes get 120 each (360 in all) and the gang box gets 121.
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH / 4) * 3), 38));
	}

	private void startTimer() {
		timer = new Timer();
		// A delay of 0 and a period of 1000 ms give one tick per second, starting immediately. A
		// cancelled Timer cannot be scheduled again, so every restart creates a new one.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, and only the view update is posted to the main thread.
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	private void loadAndDisplayUserData() {
		// Reads the shared Constants.GANG_INFO. This also runs on resume and restart, so changes
		// made while the screen was hidden are shown.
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
		((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(Constants.GANG_INFO.getLevel()));
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		// The maximum is set before the progress because ProgressBar clamps progress to its
		// current maximum.
		progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
	}

	// To update the timers every one second
	private void updateCounters() {
		// The four strings arrive in the order cash, energy, health, stamina, matching the labels
		// below.
		String[] values = Methods.updateCounters();

		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	// To update the Timely received stats
	private void updateTimelyStats() {
		// Indices 0 to 2 hold the current energy, health and stamina.
		int[] stats = Methods.updateTimelyStats();

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));
	}

	private void setClickListeners() {
		findViewById(R.id.chkSounds).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	// To load user options
	private void loadUserOptions() {
		
	}

	// To repaint the UI controls using latest data
	private void updateUIWithResults() {

		// Closes the loading dialog opened in onCreate. This runs on the main thread through
		// displayUI.
		waitDialog.dismiss();

		// setChecked does not fire the click listener, so restoring the stored state here does not
		// save the setting again.
		if (Settings.SOUNDS_ENABLED)
			((CheckBox) findViewById(R.id.chkSounds)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.chkSounds)).setChecked(false);
	}

	@Override
	public void onClick(View v) {
		boolean turnOn;
		switch (v.getId()) {

		case R.id.chkSounds:
			// A click on a CheckBox has already toggled it, so isChecked is the new state the user
			// asked for.
			turnOn = ((CheckBox) findViewById(R.id.chkSounds)).isChecked();			
			toggleSound(turnOn);

			break;

		case R.id.btnBack:
			finish();
			break;
		}
	}

	private void toggleSound(boolean turnOn) {

		boolean success = UserData.SaveSoundSettings(this, turnOn);

		if (success) { // Apply the sound setting only when it was saved, otherwise revert the checkbox
			Settings.SOUNDS_ENABLED = turnOn;
		} else {
			((CheckBox) findViewById(R.id.chkSounds)).setChecked(!turnOn);
		}
	}

	// Trapping special key-presses and redirecting the event to some other function (if necessary)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			/*
			 * Clean up any dangling resources before the screen is closed
			 */

			timer.cancel();
			// With the timer set to null, the null checks in onPause and onStop, which follow
			// finish, skip a second cancel.
			timer = null;
			
			isStopped = true;
			// Stops the loader thread from posting displayUI once the screen is closing.
			avoidUIUpdation = true;
			
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {

		// To stop the timer from updating
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {

		if (isPaused) { // To avoid the triggering of onResume() on initial
			// creation of screen
			startTimer();
			// The stats are reloaded because they may have changed while the screen was hidden.
			loadAndDisplayUserData();

			isPaused = false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// To stop the timer from updating
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {

		if (isStopped) { // Restart the timer when coming back after the screen was stopped
			startTimer();
			loadAndDisplayUserData();

			// Clearing isPaused keeps the following onResume from starting a second timer, since
			// onRestart always runs before onResume.
			isPaused = false;
		}
		super.onRestart();
	}

	/**
	 * Posted by every timer tick. Both updates touch views, so they must run on the main thread.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults();
		}
	};
}
