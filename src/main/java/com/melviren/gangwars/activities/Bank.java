/*
 * Runs the bank screen. It shows the gang's cash, stats and bank balance from
 * CoreConstants.GANG_INFO and lets the player deposit or withdraw cash. onCreate draws the stored
 * stats, then loads the balance on a worker thread and posts displayUI to the main thread through
 * bankHandler. Deposits and withdrawals follow the same path: verifyAndDoTransaction or
 * verifyDirectTransaction, then prepareAndDoTransaction, doTransaction on a worker, and updateUI
 * on the main thread. A background thread posts updateTimers once a second to refresh the
 * countdowns and current stats. The flags isPaused, isStopped and avoidUIUpdation, set in the
 * lifecycle callbacks, decide whether a result is drawn now or held until onResume.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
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
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Enums;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Bank extends Activity implements View.OnClickListener {

	/**
	 * Result of loadBankInfo. Entry 0 is the status, "success" when the load worked, and entry 1
	 * is the balance as a number string. An error message may be appended at the end.
	 */
	private List<String> bankInfo;
	/**
	 * Written by the transaction worker thread in doTransaction and read on the main thread by
	 * updateUI after updateUIStats is posted.
	 */
	private List<String> transactionResults = null;
	private ProgressBar progressBar;
	private ProgressDialog waitDialog;
	private Timer timer;
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set only when the back key is pressed, so that results arriving later are not drawn on a
	 * closing screen.
	 */
	private boolean avoidUIUpdation = false;
	/**
	 * Set when displayUI runs while the screen is paused or stopped; onResume clears it and posts
	 * displayUI again.
	 */
	private boolean bankInfoPending = false;

	private MediaPlayer mMediaPlayer;
	private AudioManager mAudioManager;
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	/**
	 * At most one refresh thread exists: StartUiThread creates one only when this is null, and
	 * StopUiThread clears it so a later resume can start a new one.
	 */
	private Thread myRefreshThread = null;

	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	/**
	 * Both handlers are created while the activity is constructed, so they post to the main
	 * thread's looper; that lets worker threads hand view updates to it.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler bankHandler = new Handler();

	/**
	 * Touches views, so it must run on the main thread; both the refresh thread and startTimer's
	 * task post it through timerViewsHandler.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	final Runnable displayUI = new Runnable() {
		public void run() {
			if (!avoidUIUpdation && !isPaused && !isStopped) {
				updateUIWithResults();
			} else {
				bankInfoPending = true;
			}
		}
	};

	/**
	 * Posted after a deposit or withdrawal finishes, so that updateUI runs on the main thread.
	 */
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	/**
	 * The layout must be set before prepareGameScreen and the findViewById lookups, because they
	 * read views from it. The refresh thread starts even when GANG_INFO is null and restartGame
	 * then closes the screen.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getBankScreen());
		findViewById(R.id.BG_Screen_Bank).setLayoutParams(Settings.SCREEN_RESOLUTION);
		prepareGameScreen();

		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime= (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime= (TextView) findViewById(R.id.txtStaminaTime);

		StartUiThread();
		
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {

			loadAndDisplayUserData();

			setClickListeners();

			// Stays up until updateUIWithResults dismisses it when the bank info is drawn.
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.msg_load_bank) + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();

			// The network request runs off the main thread. Any exception thrown here is
			// swallowed, and in that case displayUI is not posted.
			Thread t = new Thread() {

				public void run() {
					try {
						loadBankInfo();

						// displayUI draws only while the screen is visible; otherwise the results
						// are kept and drawn when the screen resumes.
						bankHandler.post(displayUI);
					} catch (Exception e) {

					}
				}
			};

			t.start();
			
			try {
				// The ad view is shown only when Settings.ADS_LEVEL is greater than the bank's
				// configured level. If anything here throws, the ad view keeps its layout
				// visibility.
				if(Settings.ADS_LEVEL > AdsConfiguration.getBankConfig()){
					findViewById(R.id.AdMob_Bank).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.AdMob_Bank).setVisibility(View.GONE);
				}
			}catch(Exception e){
				
			}
			
		}
	}

	/**
	 * Sends the player back to StartGame and closes this screen, and also the dashboard when one
	 * is held in Constants.dashBoard.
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
		((TextView) findViewById(R.id.txtCashTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelExperience)).setTypeface(CoreConstants.Typefaces.REGULAR);		
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(CoreConstants.Typefaces.BOLD);		
		((TextView) findViewById(R.id.labelLevel)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(CoreConstants.Typefaces.BOLD);		
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(CoreConstants.Typefaces.REGULAR);		
		((TextView) findViewById(R.id.labelBank)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.lblBankBalance)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtBankBalance)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.edtAmount)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtRule1)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblEditDollar)).setTypeface(CoreConstants.Typefaces.BOLD);
		
		// The three stat boxes each take a quarter of the screen width. The gang box gets whatever
		// remains, which also absorbs the integer-division remainder: with WIDTH 481, each quarter
		// is 120 and the gang box is 481 - 360 = 121.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH-((Settings.ScreenSize.WIDTH/4)*3), 38));
		
	}

	/**
	 * A java.util.Timer task runs every 1000 ms starting at once. Methods.updateAllTimers runs on
	 * the Timer thread, while the view refresh is posted to the main thread.
	 */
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
	 * Draws every stat straight from GANG_INFO without a network call. It is used at creation and
	 * again on resume and restart, so returning to the screen shows values changed elsewhere.
	 */
	private void loadAndDisplayUserData() {
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);

			((TextView) findViewById(R.id.txtLevel)).setText("0");
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxEnergy());
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxHealth());
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxStamina());
			((TextView) findViewById(R.id.txtGangSize)).setText(CoreConstants.GANG_INFO.getGangSize() + "");
			((TextView) findViewById(R.id.txtLevel)).setText(CoreConstants.GANG_INFO.getLevel() + "");
			
			// The bar's maximum is the experience needed for the level and its progress is the
			// experience gained so far, e.g. 40 of 100 fills 40%.
			progressBar = (ProgressBar)findViewById(R.id.levelProgress);
			progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
			
			// Shown as "(gained/needed)", e.g. "(40/100)".
			TextView txtExpPoints =	(TextView) findViewById(R.id.txtExpPoints);			
			txtExpPoints.setText("("+ CoreConstants.GANG_INFO.getLevelExperience() 
					+ "/" + CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
		}
	}

	/**
	 * Methods.updateCounters returns at least four strings, in the order cash, energy, health and
	 * stamina countdown.
	 */
	private void updateCounters() {
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	private void updateTimelyStats() {
		// The array holds current energy, health and stamina at indexes 0, 1 and 2.
		int[] stats = Methods.getUpdateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2] + "");
	}

	/**
	 * All these views route to onClick, which dispatches on the view id.
	 */
	private void setClickListeners() {
		findViewById(R.id.btnDeposit).setOnClickListener(this);
		findViewById(R.id.btnWithdraw).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnDepositAll).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
	}

	/**
	 * Runs on a worker thread. A request failure leaves the response empty, so parsing is skipped
	 * and the list holds only the error message. Because its first entry is not "success",
	 * updateUIWithResults then shows the failure dialog.
	 */
	private void loadBankInfo() {
		String response = "";
		String errorMsg = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			response = ConnectionManager.sendRequest("getBankInfo.aspx", params);

		} catch (GWException exp) {
			errorMsg = exp.getMessage();
		}

		// Starts from a fresh list so the error can still be added when parsing never ran.
		bankInfo = new ArrayList<String>();
		if (!response.equals("")) {
			try {
				bankInfo = XMLResponseParser.getBankInfo(response);
			} catch (GWException exp) {
				errorMsg = exp.getMessage();
			}
		}

		if (!errorMsg.equals("")) {
			bankInfo.add(errorMsg);
		}
	}

	/**
	 * Runs on the main thread via displayUI. It refreshes cash and stats, then either reports a
	 * failed load or shows the balance. For example, ["success", "1500.5"] shows the formatted
	 * value of 1500.5.
	 */
	private void updateUIWithResults() {
		if (waitDialog != null)
			waitDialog.dismiss();

		updateUserStats();

		if (bankInfo == null || bankInfo.size() == 0 || !bankInfo.get(0).equals("success")) {
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_load_bank_failed))
					.setPositiveButton(getString(R.string.txt_ok), null);
			b.show();
		}

		else {
			if (bankInfo.size() > 1) {
				// The balance is only drawn here, not stored in GANG_INFO.
				double balance = Double.parseDouble(bankInfo.get(1));
				((TextView) findViewById(R.id.txtBankBalance)).setText(Methods.getFormattedCash(balance));
			}
		}
	}

	private void updateUserStats() {
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
	}

	/**
	 * Deposit and withdraw read the typed amount and pass action 1 or 2. Deposit-all instead uses
	 * all cash in hand and asks for confirmation first. Each navigation case starts another screen
	 * and closes this one.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.ExperienceBox:
			Intent gangDialog = new Intent(this, GangInfoDialog.class);
			gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
			startActivityForResult(gangDialog, 1901);
			finish();
			break;
		case R.id.EnergyBox:
			startActivity(new Intent(this,Godfather.class));
			finish();
			break;
		case R.id.HealthBox:
			startActivity(new Intent(this,Doctor.class));
			finish();
			break;
		case R.id.StaminaBox:
			startActivity(new Intent(this,Godfather.class));
			finish();
			break;
		case R.id.GangBox:
			startActivity(new Intent(this,Recruit.class));
			finish();
			break;

		case R.id.btnDeposit:
			String depositAmount = ((EditText) findViewById(R.id.edtAmount))
					.getText().toString();
			verifyAndDoTransaction(depositAmount, (byte) 1);
			break;

		case R.id.btnWithdraw:
			String withdrawnAmount = ((EditText) findViewById(R.id.edtAmount))
					.getText().toString();
			verifyAndDoTransaction(withdrawnAmount, (byte) 2);
			break;

		case R.id.btnDepositAll:
			verifyDirectTransaction(CoreConstants.GANG_INFO.getCashInHand(),
					(byte) 1);
			break;

		default:
			break;
		}
	}

	/**
	 * Cash below 1, e.g. 0.5, is reported as insufficient. Otherwise the amount captured at click
	 * time is sent only after the player confirms.
	 */
	private void verifyDirectTransaction(final double amount, final byte action) {
		if (CoreConstants.GANG_INFO.getCashInHand() < 1) {
			AlertDialog.Builder errorDG = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_insufficient_cash))
					.setPositiveButton(getString(R.string.txt_ok), null);
			errorDG.show();
		} else {
			AlertDialog.Builder newDG = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage("Are you sure you want to transfer all of your Cash to Bank Account")
					.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							prepareAndDoTransaction(amount, action);
						}
					}).setNegativeButton("Cancel", null);

			newDG.show();
		}
	}

	/**
	 * An unparseable amount, including an empty field, sets action to 0, which skips both balance
	 * checks and reports an invalid amount. With cash 30, a deposit of "50" fails the first check
	 * and reports insufficient cash.
	 */
	private void verifyAndDoTransaction(String amountEntered, byte action) {
		String problem = "";
		double amount = 0.0;
		try {
			amount = Double.parseDouble(amountEntered);
		} catch (Exception exp) {
			action = 0;
			problem = getString(R.string.msg_invalid_amount);
		}

		if (action == 1 && CoreConstants.GANG_INFO.getCashInHand() < amount) {
			problem = getString(R.string.msg_insufficient_cash);
		}
		// Compares against the balance held in GANG_INFO, which this class updates in updateStats
		// after a successful transaction.
		if (action == 2 && CoreConstants.GANG_INFO.getBankBalance() < amount) {
			problem = getString(R.string.msg_insufficient_balance);
		}

		if (!problem.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(problem)
					.setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
		} else {
			prepareAndDoTransaction(amount, action);
		}
	}

	/**
	 * The wait dialog is replaced for each transaction; updateUI dismisses it once the result is
	 * posted.
	 */
	private void prepareAndDoTransaction(final double amount, final byte action) {
		String s = action == 1 ? getString(R.string.txt_depositing) : getString(R.string.txt_withdrawing);
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(s + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {
			public void run() {
				doTransaction(amount, action);

				// The result is drawn unless the screen is being closed, so the wait dialog is
				// dismissed even if the screen was paused or stopped meanwhile.
				if (!avoidUIUpdation && !isFinishing()) {
					bankHandler.post(updateUIStats);
				}

				// When the energy timer reads exactly 0 minutes and 0 seconds, the worker waits
				// one second before setting the flag. An interruption only cuts that wait short.
				if (CoreConstants.Timers.ENERGY_TIMER.getTime(Enums.Time.MINUTES) == 0 &&
						CoreConstants.Timers.ENERGY_TIMER.getTime(Enums.Time.SECONDS) == 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException exp) {
					}
				}

				CoreConstants.ENERGY_UPDATE_REQUIRED = true;

			}
		};

		t.start();
	}

	/**
	 * Action 1 sends cashToDeposit to depositCash.aspx, and any other action sends cashToWithdraw
	 * to withdrawCash.aspx. The amount goes as Java's double text, e.g. 250.0 becomes "250.0". A
	 * failed request or parse leaves [""], and stats are applied only when entry 0 is "success".
	 */
	private void doTransaction(double amount, byte action) {
		String response = "";
		transactionResults = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			if (action == 1) {
				params.put("cashToDeposit", amount + "");
			} else {
				params.put("cashToWithdraw", amount + "");
			}

			String actionName = "";
			if (action == 1) {
				actionName = "depositCash.aspx";
			} else {
				actionName = "withdrawCash.aspx";
			}
			response = ConnectionManager.sendRequest(actionName, params);
		} catch (GWException exp) {
		}

		if (!response.equals("")) {
			try {
				transactionResults = XMLResponseParser.getTransactionResult(response, action);
			} catch (GWException exp) {
			}
		}

		if (transactionResults == null) {
			transactionResults = new ArrayList<String>();
			transactionResults.add("");
		}

		if (transactionResults != null && transactionResults.size() != 0
				&& transactionResults.get(0).equals("success")) {
			updateStats(transactionResults);
		}
	}

	/**
	 * Entry 1 becomes the new bank balance and entry 2 the new cash in hand; a missing entry
	 * leaves that value as it was. Because this runs on the worker thread, it writes GANG_INFO
	 * before updateUI reads it.
	 */
	private void updateStats(List<String> results) {

		if (results.size() > 1) {
			double amount = Double.parseDouble(results.get(1));
			CoreConstants.GANG_INFO.setBankBalance(amount);
		}

		if (results.size() > 2) {
			double amount = Double.parseDouble(results.get(2));
			CoreConstants.GANG_INFO.setCashInHand(amount);
		}

		Methods.avoidNegativeStats();
	}

	/**
	 * A null or empty result list falls to the success branch and simply redraws the stored
	 * values.
	 */
	private void updateUI() {
		if (waitDialog != null)
			waitDialog.dismiss();

		// Any first entry other than "success" shows the failure dialog; a failed request or parse
		// leaves a single empty entry, which gives the generic failure message.
		if (transactionResults != null && transactionResults.size() != 0
				&& !transactionResults.get(0).equals("success")) {
			String message = getString(R.string.msg_transaction_failed);
			if (!transactionResults.get(0).equals("")) {
				message = transactionResults.get(0);
			}

			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(message).setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();

		} else {
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getBankBalance());
			((TextView) findViewById(R.id.txtBankBalance)).setText(cash);

			cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);

			((TextView) findViewById(R.id.edtAmount)).setText("");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the timer is cancelled and both flags are set before finishing, so that posts
		// still pending do not draw. The event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				timer.cancel();
			} catch (Exception exp) {

			}

			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Interrupting the refresh thread here ends its posting loop while the screen is hidden.
	 */
	public void onPause() {
		isPaused = true;
		StopUiThread();
		super.onPause();
	}

	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}

	/**
	 * The checks run only when returning from a pause, not on the first resume after onCreate. A
	 * non-empty package name from Settings.checkGameChoori opens ReportErr and closes this screen.
	 * Otherwise the refresh thread restarts, stats are redrawn, and any bank info held back while
	 * hidden is drawn.
	 */
	public void onResume() {
		if (isPaused) {
			String packageName = Settings.checkGameChoori(this);
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				isStopped = false;
			} else {
				StartUiThread();
				loadAndDisplayUserData();
				if (bankInfoPending) {
					bankInfoPending = false;
					bankHandler.post(displayUI);
				}
			}
			isPaused = false;
		}
		
		super.onResume();
	}

	/**
	 * Android pauses an activity before stopping it, so isPaused is also set by then.
	 */
	public void onStop() {
		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		// Redraws the stats from GANG_INFO when coming back from a stop.
		if (isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}

		super.onRestart();
	}
	
	// Posts the timer view refresh once per second until interrupted
	class updateUI implements Runnable {
		/**
		 * InterruptedException clears the interrupt flag, so the catch sets it again to make the
		 * loop condition see it and end the thread.
		 */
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
}
