/*
 * Runs an Android game options screen. It shows the gang's cash, level, experience and energy,
 * health and stamina readouts from CoreConstants.GANG_INFO, and a background thread refreshes the
 * countdowns and current stats about once a second through a Handler. Sound and wake toggles are
 * saved locally at once, while notification and password choices are staged in
 * saveNotification/savePassword and sent to the server only on Save. On open, a worker thread may
 * fetch the server-side options and then applies all settings to the controls on the UI thread; if
 * the screen is paused or stopped, that step waits in pendingUI until onResume.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.dao.UserData;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Options extends Activity implements View.OnClickListener {
	private TextView txtCashTime, txtEnergyTime, txtHealthTime,
			txtStaminaTime;
	private Timer timer;
	private ProgressBar progressBar;
	private ProgressDialog waitDialog;
	/**
	 * Staged notification choice, "Enable" or "Disable" once toggled; compared with
	 * Settings.DISABLE_NOTIFICATION on Save to decide whether anything changed.
	 */
	private String saveNotification = "";
	/**
	 * Staged password text, or "" for no password; compared with Settings.PASSWORD_ENABLED on
	 * Save.
	 */
	private String savePassword = "";
	/**
	 * Parsed server reply, read by the notification (0) and password (1) indexes below.
	 */
	private String[] resultSet = new String[2];
	private final int notification = 0, password = 1;
	/**
	 * isPaused and isStopped track the lifecycle so results that arrive while hidden are deferred
	 * through pendingUI; avoidUIUpdation is set by the back key so the loader thread posts nothing
	 * after finish.
	 */
	private boolean isPasswordChk = false, isPaused = false, isStopped = false,
			avoidUIUpdation = false, pendingUI = false;
	/**
	 * At most one refresh thread is kept; null means none is running.
	 */
	private Thread myRefreshThread = null;

	/**
	 * Both Handlers are created while the activity is constructed, so runnables posted to them
	 * from worker threads run on the main thread and may touch views.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler optionsHandler = new Handler();

	/**
	 * The null check keeps onCreate and onResume from starting a second refresh loop.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * The interrupt ends the updateUI loop at its next check or during its sleep; clearing the
	 * reference lets StartUiThread start a fresh one later.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getOptionsScreen());
		findViewById(R.id.BG_Screen_Options).setLayoutParams(
				Settings.SCREEN_RESOLUTION);
		prepareGameScreen();
		// Staged values start equal to the saved settings, so pressing Save without toggling
		// anything sends no request.
		saveNotification = Settings.DISABLE_NOTIFICATION;
		savePassword = Settings.PASSWORD_ENABLED;
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
		
		// Without gang data nothing can be shown, so the game restarts and no listeners, thread or
		// dialog are set up.
		if (CoreConstants.GANG_INFO == null ) {
			restartGame();
		} else {
			StartUiThread();
			loadAndDisplayUserData();
			setClickListeners();
			
			// The wait dialog stays up until updateUIWithResults dismisses it.
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.txt_load) + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();
			Thread t = new Thread() {
				@Override
				public void run() {
		        	// Check saved settings if any. When application first time open.
		        	if (Settings.DISABLE_NOTIFICATION.equals("") ||	Settings.PASSWORD_ENABLED.equals("empty"))
					loadUserOptions();
					// The if above covers only loadUserOptions; this post happens whether or not
					// the fetch ran, unless the back key has set avoidUIUpdation.
					if (!avoidUIUpdation) {
						optionsHandler.post(new Runnable() {
							public void run() {
								// While the activity is paused or stopped the control update is
								// deferred; onResume applies it when pendingUI is set.
								if (isPaused || isStopped)
									pendingUI = true;
								else
									updateUIWithResults();
							}
						});
					}
				}
			};
			t.start();
			try {
				// The ad view is shown only when ADS_LEVEL exceeds the options threshold; any
				// exception here is swallowed so ad setup cannot stop the screen.
				if (Settings.ADS_LEVEL > AdsConfiguration.getOptionsConfig())
					findViewById(R.id.AdMob_Options).setVisibility(
						View.VISIBLE);
				else
					findViewById(R.id.AdMob_Options).setVisibility(
						View.GONE);
			} catch (Exception e) { }
		}
	}

	/**
	 * Starts StartGame, closes this screen and also closes the dashboard when one is registered in
	 * Constants.
	 */
	private void restartGame() {
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}
	
	private void prepareGameScreen() {
		((TextView) findViewById(R.id.txtCash)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(CoreConstants.Typefaces.REGULAR);

	    ((TextView) findViewById(R.id.labelOptions)).setTypeface(CoreConstants.Typefaces.BOLD);
	    ((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);
	    ((CheckBox) findViewById(R.id.chkSounds)).setTypeface(CoreConstants.Typefaces.REGULAR);
		
		// Each of the three stat boxes gets a quarter of the screen width and a fixed height of 38
		// pixels.
		findViewById(R.id.EnergyBox)
		.setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox)
		.setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox)
		.setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));		
		// The gang box takes the remainder, so integer rounding goes to it: with WIDTH 482, each
		// stat box is 482/4 = 120 and the gang box is 482 - 360 = 122.
		findViewById(R.id.GangBox)
				.setLayoutParams(
						new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH
								- Settings.ScreenSize.WIDTH / 4 * 3, 38));

	}

	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	/**
	 * Called from onCreate, from onResume after a pause, and from onRestart after a stop, so the
	 * readouts reflect GANG_INFO at each return to the screen.
	 */
	private void loadAndDisplayUserData() {
		
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			String cash = Methods.getFormattedCash(
					CoreConstants.GANG_INFO.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);
			((TextView) findViewById(R.id.txtLevel)).setText("0");

			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
					+ CoreConstants.GANG_INFO.getCurrentEnergy());
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxEnergy());

			((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
					+ CoreConstants.GANG_INFO.getCurrentHealth());
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxHealth());

			((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
					+ CoreConstants.GANG_INFO.getCurrentStamina());
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxStamina());

			((TextView) findViewById(R.id.txtGangSize)).setText(""
					+ CoreConstants.GANG_INFO.getGangSize());

			((TextView) findViewById(R.id.txtLevel)).setText(""
					+ CoreConstants.GANG_INFO.getLevel());

			// The bar spans the current level's experience: with 40 of 100 points it is 40% full,
			// and the label reads "(40/100)".
			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());

			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			txtExpPoints.setText("("
					+ CoreConstants.GANG_INFO.getLevelExperience() + "/"
					+ CoreConstants.GANG_INFO.getLevelMaxExperience()
					+ ")");	
		}
	}
	

	/**
	 * All listed views route to onClick below.
	 */
	private void setClickListeners() {
		findViewById(R.id.chkSounds).setOnClickListener(this);
		findViewById(R.id.chkGameWake).setOnClickListener(this);
		findViewById(R.id.chkNotification).setOnClickListener(this);
		findViewById(R.id.chkPassword).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);

		final EditText textMessage = (EditText) findViewById(R.id.txtPasssword);
		// Any edit unchecks the password box and stages the raw text, so the user must check the
		// box again to have the new text validated by togglePassword.
		textMessage.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						((CheckBox) findViewById(R.id.chkPassword)).setChecked(false);
						savePassword = ((EditText) findViewById(R.id.txtPasssword)).getText().toString();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
	}

	/**
	 * Runs on the loader thread; a GWException leaves response as "", and then no setting is
	 * touched.
	 */
	private void loadUserOptions(){
		String response = "";				
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			response = ConnectionManager.sendRequest("loadOptNotice.aspx",
					params);
		} catch (GWException e) { }
		boolean check = response.equals("");
		try {
			if (!check) {
				resultSet = XMLResponseParser.parseUserOptions(response);
				// Each accepted branch writes Settings, persists it and resyncs saveNotification;
				// a value that contains neither word leaves the notification setting unchanged.
				if (resultSet[notification].contains("true") ||
						resultSet[notification].contains("True")) {
					Settings.DISABLE_NOTIFICATION = "Enable";
					UserData.SaveDisableNotificationSettings(
							this,
							"md_userdata",
							Settings.DISABLE_NOTIFICATION);	
					saveNotification = Settings.DISABLE_NOTIFICATION;
				} else if (resultSet[notification].contains("false") ||
						resultSet[notification].contains("False")) {
					Settings.DISABLE_NOTIFICATION = "Disable";
					UserData.SaveDisableNotificationSettings(
							this,
							"md_userdata",
							Settings.DISABLE_NOTIFICATION);
					saveNotification = Settings.DISABLE_NOTIFICATION;
				}
				// The password is taken as-is from the reply, persisted, and copied to the staged
				// value so Save sees no pending change.
				Settings.PASSWORD_ENABLED = resultSet[password];
				UserData.SavePasswordSettings(this, "md_userdata",
						Settings.PASSWORD_ENABLED);
				savePassword = Settings.PASSWORD_ENABLED;
				}
		} catch (GWException e) { e.printStackTrace(); }	
	}


	/**
	 * Runs on the UI thread and mirrors Settings into the controls, with a checked notification
	 * box meaning "Disable". Order matters for the password: setText fires the text watcher, which
	 * unchecks the box and restages the text, so setChecked(true) must come after it.
	 */
	private void updateUIWithResults() {
		// Dismisses the latest dialog, because saveOptions replaces waitDialog with a new one.
		waitDialog.dismiss();
		// Set up sound settings
		if (Settings.SOUNDS_ENABLED) {
			((CheckBox) findViewById(R.id.chkSounds)).setChecked(true);
		} else {
			((CheckBox) findViewById(R.id.chkSounds)).setChecked(false);
		}
		// Set up wake settings
		if (Settings.GAME_WAKE_ENABLED) {
			((CheckBox) findViewById(R.id.chkGameWake)).setChecked(true);
		} else {
			((CheckBox) findViewById(R.id.chkGameWake)).setChecked(false);
		}
		// Set up notification settings
		if (Settings.DISABLE_NOTIFICATION.equals("Disable")) {
			((CheckBox) findViewById(R.id.chkNotification)).setChecked(true);
		} else {
			((CheckBox) findViewById(R.id.chkNotification)).setChecked(false);
		}
		// Set up password settings
		if (!Settings.PASSWORD_ENABLED.equals("")) {
			((EditText) findViewById(R.id.txtPasssword)).setText(Settings.PASSWORD_ENABLED);
			((CheckBox) findViewById(R.id.chkPassword)).setChecked(true);
		} else {
			((EditText) findViewById(R.id.txtPasssword)).setText("");
			((CheckBox) findViewById(R.id.chkPassword)).setChecked(false);
		}
	}
	

	@Override
	public void onClick(View v) {
		// Each navigation case starts its target and finishes this screen; EnergyBox and
		// StaminaBox both open Godfather.
		switch (v.getId()) {
		case R.id.txtCash:
			Intent i = new Intent(this, Bank.class);
			startActivity(i);
			finish();
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.ExperienceBox:
			Intent gangDialog = new Intent(this,
					com.melviren.gangwars.activities.GangInfoDialog.class);
			// GANG_INFO goes to GangInfoDialog as the "gang" extra, with request code 1901.
			gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
			startActivityForResult(gangDialog, 1901);
			finish();
			break;
		case R.id.EnergyBox:
			startActivity(new Intent(this, Godfather.class));
			finish();
			break;
		case R.id.HealthBox:
			startActivity(new Intent(this, Doctor.class));
			finish();
			break;
		case R.id.StaminaBox:
			startActivity(new Intent(this, Godfather.class));
			finish();
			break;
		case R.id.GangBox:
			startActivity(new Intent(this, Recruit.class));
			finish();
			break;
		// The checkbox cases read the state after the click has already flipped it.
		case R.id.chkSounds:
			boolean turnOn = ((CheckBox) findViewById(R.id.chkSounds)).isChecked();
			toggleSound(turnOn);
			break;
		case R.id.chkNotification:
			boolean disableNotification = ((CheckBox) findViewById(R.id.chkNotification)).isChecked();
			toggleNotification(disableNotification);
			break;
		case R.id.chkGameWake:
			boolean turnOnGameWake = ((CheckBox) findViewById(R.id.chkGameWake)).isChecked();
			toggleGameWake(turnOnGameWake);
			break;
		case R.id.chkPassword:
			boolean enablePassword = ((CheckBox) findViewById(R.id.chkPassword)).isChecked();
			togglePassword(enablePassword);
			break;
		case R.id.btnSave:
		   // The server is contacted only when the staged notification or password differs from
		   // the saved one; sound and wake need no Save because they are stored when toggled.
		   if ((!Settings.DISABLE_NOTIFICATION.equals(saveNotification))
		    		|| (!Settings.PASSWORD_ENABLED.equals(savePassword)))
			saveOptions();
			break;
		}
	}

	/**
	 * The worker thread sends the options and then posts displayUI, which dismisses the dialog and
	 * re-syncs the controls from Settings, so after a failed save the controls fall back to the
	 * last saved values.
	 */
	private void saveOptions() {
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.txt_load) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		Thread t = new Thread() {
			@Override
			public void run() {
				saveOptionsToServer();
				optionsHandler.post(displayUI);
			}
		};
		t.start();
	}

	/**
	 * Runs on the worker thread and reads chkPassword there to decide whether a password is sent.
	 */
	private void saveOptionsToServer() {
		String result = "";
		try {
			isPasswordChk = ((CheckBox) findViewById(R.id.chkPassword))
					.isChecked();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			// The notification flag is sent as "true" only for "Disable"; "Enable" or null sends
			// "false".
			if (saveNotification != null) {
				if (saveNotification.equals("Disable"))
					params.put("optNotice", "true");
				else
					params.put("optNotice", "false");
			} else
				params.put("optNotice", "false");
			// A password is sent only when it is non-null, non-empty and its box is checked;
			// otherwise "" is sent and the staged value is cleared, so a successful reply also
			// clears the saved password.
			if (savePassword != null && !(savePassword.equals(""))
					&& isPasswordChk)
				params.put("password", savePassword);
			else 
			{
				params.put("password", "");
				savePassword = "";
			}
			result = ConnectionManager.sendRequest("optNotice.aspx", params);
		} catch (GWException e) { }
		// Settings and local storage change only when the reply contains "Success"; after a
		// GWException, result stays "" and nothing is saved.
		if (!result.equals("") && result.contains("Success")) {
			Settings.DISABLE_NOTIFICATION = saveNotification;
			UserData.SaveDisableNotificationSettings(this, "md_userdata",
					Settings.DISABLE_NOTIFICATION);
			Settings.PASSWORD_ENABLED = savePassword;
			UserData.SavePasswordSettings(this, "md_userdata",
					Settings.PASSWORD_ENABLED);
		}
	}

	/**
	 * Persists first and updates Settings only on success; on failure the checkbox is flipped back
	 * so it matches the stored value.
	 */
	private void toggleSound(boolean turnOn) {
		// Save sounds settings.
		boolean success = UserData.SaveSoundSettings(this, "md_userdata", turnOn);
		if (success) {
			Settings.SOUNDS_ENABLED = turnOn;
		} else {
			((CheckBox) findViewById(R.id.chkSounds)).setChecked(!turnOn);
		}
	}
	
	/**
	 * A checked box releases the wake lock and an unchecked one acquires it, and any exception
	 * from the lock call is ignored. Settings changes only after a successful save; on failure the
	 * box is reverted.
	 */
	private void toggleGameWake(boolean turnOn) {
		// Save game wake settings.
		boolean success = UserData.SaveGameWakeSettings(this, "md_userdata", turnOn);
		if (success) {
			if (turnOn) {
				try {
					Constants.wakeLock.release();
				} catch(Exception e) { }	
			} else {
				try {
					Constants.wakeLock.acquire();
				} catch(Exception e) { } 	
			}
			Settings.GAME_WAKE_ENABLED = turnOn;
		} else {
			((CheckBox) findViewById(R.id.chkGameWake)).setChecked(!turnOn);
		}
	}

	/**
	 * Only stages the choice; nothing is stored or sent until Save.
	 */
	private void toggleNotification(boolean disable) {
		if (disable) {
			saveNotification = "Disable"; // Disable current notification settings.
		} else
			saveNotification = "Enable";
	}

	/**
	 * When checked, the typed text must pass Methods.validatePassword to be staged; invalid text
	 * shows an error dialog and unchecks the box, and savePassword keeps whatever the text watcher
	 * last staged. Unchecking stages "" for no password.
	 */
	private void togglePassword(boolean turnOn) {
		// Save password settings.
		if (turnOn) {
			String valPassword = ((EditText) findViewById(R.id.txtPasssword)).getText().toString();
			boolean checkPassword = Methods.validatePassword(valPassword);
				if (checkPassword) 
					savePassword = valPassword;
				else {
					AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_password_error))
					.setPositiveButton(getString(R.string.txt_ok), null);
				    errorDialog.show();
					((CheckBox) findViewById(R.id.chkPassword)).setChecked(false);
				}
			}
		 else savePassword = "";
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The timer may never have been created, so cancel errors are swallowed. isStopped and
		// avoidUIUpdation are set before finish so a late loader result neither posts nor updates
		// views.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				timer.cancel();
			} catch (Exception e) {}
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
    	// Stops the once-a-second refresh while hidden; isPaused tells onResume to restart it.
    	StopUiThread();
		isPaused = true;
		super.onPause();
	}
	
	/**
	 * Opens ReportErr with the given package name and closes this screen.
	 */
	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}

	@Override
	public void onResume() {
		// Skipped on the first resume after onCreate, because isPaused is still false and onCreate
		// has already done this setup.
		if (isPaused) {
			String packageName = Settings.checkGameChoori(this);
			// A null or empty result resumes the screen normally; any other package name hands off
			// to ReportErr instead.
			if (packageName == null || packageName.equals(""))
			{
				StartUiThread();
				loadAndDisplayUserData();
				// Applies the checkbox update that the loader deferred while the screen was paused
				// or stopped.
				if (pendingUI) {
					pendingUI = false;
					updateUIWithResults();
				}
			}
			else
			{
				reportErr(packageName);
				isStopped = false;
				
			}
			isPaused = false;
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Lets onRestart know to reload the stats, and makes loader results wait through
		// pendingUI.
		isStopped = true;
		super.onStop();
	}
	
	
	@Override
	public void onRestart() {
		// Refreshes the readouts after the screen was stopped, then clears the flag so later
		// restarts start from false.
		if (isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}
		super.onRestart();
	}

	/**
	 * Posted through timerViewsHandler, so both updates run on the UI thread.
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
	
	  /**
	   * Posts a refresh about once a second until interrupted. Sleep clears the interrupt flag
	   * when it throws, so the catch sets it again and the while condition then ends the loop.
	   */
	  class updateUI implements Runnable {
	    public void run() {
	      while (!Thread.currentThread().isInterrupted()) {
	    	  timerViewsHandler.post(updateTimers);
	        try {
	          Thread.sleep(1000);
	        } catch (InterruptedException e) {
	          Thread.currentThread().interrupt();
	        }
	      }
	    }
	}

	  /**
	   * Methods.updateCounters gives four strings, for the cash, energy, health and stamina
	   * countdowns in that order.
	   */
	  private void updateCounters() {
		  String[] values = Methods.updateCounters();
	    	txtCashTime.setText(values[0]);
	    	txtEnergyTime.setText(values[1]);
	    	txtHealthTime.setText(values[2]);
	    	txtStaminaTime.setText(values[3]);
	    }
	    
	    /**
	     * Indexes 0 to 2 hold the current energy, health and stamina, shown as plain numbers.
	     */
	    private void updateTimelyStats() {
	    	int[] stats = Methods.getUpdateTimelyStats();
	    	((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
					+ stats[0]);
	    	((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
					+ stats[1]);
	    	((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
					+ stats[2]);
	    }
}
