/*
 * Lets the player write a shout-out message and send it to the game server, while a stat header
 * (cash, energy, health, stamina, gang size, level and experience) refreshes once a second.
 * Tapping the shout-out button trims and checks the text. A background thread then URL-encodes it,
 * sends it through ConnectionManager, parses the reply into responseMsg, and hands control back to
 * the main thread through postHandler. The flags isPaused, isStopped and avoidUIUpdation decide
 * whether that result is shown at once, held until onResume, or dropped. The header reads
 * CoreConstants.GANG_INFO, and when that is null the screen sends the player back to StartGame.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PostShoutOut extends Activity implements View.OnClickListener {

	/**
	 * Countdown labels written by updateCounters on every tick; they are bound in onCreate before
	 * the refresh thread starts, because updateCounters writes to them directly.
	 */
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	private Timer timer;
	private ProgressBar progressBar;
	/**
	 * Set by postMessage on the worker thread and read by updateUI on the main thread; it keeps
	 * its earlier value when the request or the parse throws.
	 */
	private String responseMsg;
	/**
	 * These flags gate the result callback: a result arriving after back is dropped, and one
	 * arriving during pause or stop is held until the screen resumes.
	 */
	private boolean isPaused = false, isStopped = false,
			avoidUIUpdation = false;
	/**
	 * Set when a result arrives while the screen is paused or stopped; onResume clears it and
	 * shows the held result once.
	 */
	private boolean resultPending = false;

	private ProgressDialog waitDialog;

	/**
	 * At most one refresh thread is kept here: StartUiThread starts one only when this is null,
	 * and StopUiThread clears it so a later resume can start a fresh one.
	 */
	private Thread myRefreshThread = null;
	/**
	 * Created on the main thread, so runnables posted to it run where views may be touched.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler postHandler = new Handler();

	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * The interrupt ends the loop in updateUI.run at its next check; the field is cleared at once
	 * so StartUiThread can start another thread.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	/**
	 * Posts updateTimers once per second. An interrupt during sleep clears the thread's flag and
	 * throws; setting the flag again in the catch is what lets the while test see it and end the
	 * loop.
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

	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};
	/**
	 * Posted by the worker thread after postMessage. Once back has been pressed the result is
	 * dropped; while paused or stopped it is marked pending for onResume; otherwise it is shown at
	 * once.
	 */
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			if (avoidUIUpdation)
				return;
			if (isPaused || isStopped)
				resultPending = true;
			else
				updateUI();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getShoutOutMessageScreen());
		findViewById(R.id.BG_Screen_PostMessage).setLayoutParams(
				Settings.SCREEN_RESOLUTION);
		prepareGameScreen();
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btn_ShoutOut).setOnClickListener(this);

		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);

		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		// Without GANG_INFO the header cannot be filled, so the game is restarted instead of
		// starting the refresh thread.
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			StartUiThread();
			loadAndDisplayUserData();
			try {
				RelativeLayout.LayoutParams postmessageParams;
				postmessageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				// The ad view is shown only when Settings.ADS_LEVEL is above this screen's
				// configured threshold, with a bottom margin of 47 instead of 0.
				if (Settings.ADS_LEVEL > AdsConfiguration
						.getShoutOutMessageConfig()) {
					findViewById(R.id.AdMob_PostMessage).setVisibility(
							View.VISIBLE);
					postmessageParams.setMargins(0, 5, 0, 47);
				} else {
					findViewById(R.id.AdMob_PostMessage).setVisibility(
							View.GONE);
					postmessageParams.setMargins(0, 5, 0, 0);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Opens StartGame and finishes both this screen and any dashboard held in Constants.dashBoard,
	 * so neither stays on the back stack.
	 */
	private void restartGame() {
		Intent restart = new Intent(PostShoutOut.this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	private void prepareGameScreen() {
		((TextView) findViewById(R.id.txtCash))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtExpPoints))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelGang))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelShoutOut))
		.setTypeface(CoreConstants.Typefaces.BOLD);
		// Energy, health and stamina each get a quarter of the width and the gang box gets what is
		// left, so integer division leaves no gap: width 481 gives 120 each and 481 - 360 = 121
		// for the gang box.
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH / 4 * 3), 38));
	}

	/**
	 * Runs Methods.updateAllTimers every 1000 ms with no initial delay on the Timer's own thread,
	 * and posts the view refresh to timerViewsHandler so it runs on the main thread.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);// (initial delay, period in milliseconds)
	}

	/**
	 * Called from onCreate, from onResume after a pause and from onRestart after a stop. The
	 * progress bar's max is the level's max experience and its progress is the experience within
	 * the level: 40 of 100 shows "(40/100)".
	 */
	private void loadAndDisplayUserData() {

		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);
			((TextView) findViewById(R.id.txtLevel)).setText("0");
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + CoreConstants.GANG_INFO.getMaxEnergy());

			((TextView) findViewById(R.id.txtCurrentHealth))
					.setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + CoreConstants.GANG_INFO.getMaxHealth());

			((TextView) findViewById(R.id.txtCurrentStamina))
					.setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + CoreConstants.GANG_INFO.getMaxStamina());
			((TextView) findViewById(R.id.txtGangSize)).setText(CoreConstants.GANG_INFO.getGangSize() + "");
			((TextView) findViewById(R.id.txtLevel)).setText(CoreConstants.GANG_INFO.getLevel() + "");
			
			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());

			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/"
					+ CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
		}

	}

	/**
	 * Expects at least four strings in the order cash, energy, health, stamina; the indexes here
	 * must stay in step with Methods.updateCounters.
	 */
	private void updateCounters() {
		String[] values = Methods.updateCounters();

		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	/**
	 * Only current values change on each tick, in the order energy, health, stamina; the max
	 * labels keep what loadAndDisplayUserData wrote.
	 */
	private void updateTimelyStats() {
		int[] stats = Methods.getUpdateTimelyStats();

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2] + "");
	}

	/**
	 * Returns true at the first of the seven listed characters found: "hi <3" is rejected on "<",
	 * while "hi!" passes.
	 */
	private boolean isSpecialChar(final String message) {
		boolean retVal = false;

		String[] spCharacters = { ">", "<", "&", "\"", "%", "[", "]" };
		for (String c : spCharacters) {
			if (message.contains(c)) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * An empty trimmed string holds none of the rejected characters, so at most one problem
	 * applies. For example, "   " trims to "" and shows the enter-message alert, while valid text
	 * is posted in its trimmed form.
	 */
	private void verifyAndPostMessage(final String message) {
		String problem = "";
		String s = message.trim();

		if (s.equals(""))
			problem = getString(R.string.msg_enter_message);
		if (isSpecialChar(s)) {
			problem = getString(R.string.msg_invalid_message);
		}
		if (!problem.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title)).setMessage(problem)
					.setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
		} else {
			prepareAndPostMessage(s);
		}
	}

	private void prepareAndPostMessage(String message) {
		// The indeterminate dialog stays up until updateUI dismisses it; the field always holds
		// the latest dialog.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_shouting) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		// posts the message on a background thread
		final String msg = message;
		// The network call runs off the main thread; its result comes back only through
		// postHandler.
		Thread t = new Thread() {
			public void run() {
				postMessage(msg);
				// Skipped if the screen is closing; while paused or stopped the result is held and
				// shown on resume.
				if (!avoidUIUpdation)
					postHandler.post(updateUIStats);
			}
		};
		t.start();
	}

	/**
	 * URL-encodes the trimmed text as UTF-8, so "hi there" becomes "hi+there", and sends it with
	 * gangId, imeiNumber and message parameters. If sendRequest throws, response stays "" and
	 * parsing is skipped.
	 */
	private void postMessage(String txtmessage) {
		String message = txtmessage.trim();
		try {
			message = URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "sendShoutOutMessages.aspx";

		String uri = url + "gangId=" + CoreConstants.GANG_INFO.getId()
				+ "&message=" + message;
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			params.put("imeiNumber", Constants.DEVICE_IDENTIFIER + "");
			params.put("message", message);

			response = ConnectionManager.sendRequest(url, params, true);

		} catch (GWException e) {
		}
		// Only a non-empty reply is parsed; a parse exception leaves responseMsg unchanged.
		if (!response.equals("")) {
			try {
				responseMsg = XMLResponseParser.sendMessage(response,
						(byte) 1);
			} catch (GWException e) {
			}
		}
	}

	/**
	 * Dismisses the wait dialog. A reply of exactly "success" toasts and closes the screen;
	 * otherwise the server text is toasted if non-empty, else the generic failure text. Any
	 * exception falls back to the generic failure toast.
	 */
	private void updateUI() {
		try {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			if (responseMsg != null && responseMsg.equals("success")) {
				String message = getString(R.string.msg_sent_success);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				finish();
			} else {
				String errormessage = getString(R.string.msg_sent_failed);
				if (responseMsg != null && !responseMsg.equals(""))
					errormessage = responseMsg;
				Toast.makeText(this, errormessage, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			String errormessage = getString(R.string.msg_sent_failed);
			Toast.makeText(this, errormessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Setting isStopped and avoidUIUpdation before finishing means a late worker result is
		// neither shown nor held; the key still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Energy and stamina both open Godfather. The experience box passes GANG_INFO as the "gang"
	 * extra with request code 1901. Every navigating branch finishes this screen.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == R.id.btn_ShoutOut) {
			String message_body = ((EditText) findViewById(R.id.Message_ShoutOut))
					.getText().toString();
			verifyAndPostMessage(message_body);
		} else if (v.getId() == R.id.txtCash) {
			startActivity(new Intent(this, Bank.class));
			finish();
		}
		else if (v.getId() == R.id.EnergyBox) {
			startActivity(new Intent(this, Godfather.class));
			finish();
		}
		else if (v.getId() == R.id.StaminaBox) {
			startActivity(new Intent(this, Godfather.class));
			finish();
		}
		else if (v.getId() == R.id.HealthBox) {
			startActivity(new Intent(this, Doctor.class));
			finish();
		} else if (v.getId() == R.id.GangBox) {
			startActivity(new Intent(this, Recruit.class));
			finish();
		} else if (v.getId() == R.id.ExperienceBox) {
			Intent gangDialog = new Intent(PostShoutOut.this,
					GangInfoDialog.class);
			gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
			startActivityForResult(gangDialog, 1901);
			finish();
		} 

	}

	@Override
	public void onPause() {
		// Stopping the refresh thread first means no header updates run while hidden; isPaused
		// makes later results pending.
		StopUiThread();
		isPaused = true;
		super.onPause();
	}

	/**
	 * Opens ReportErr with the given package name and closes this screen.
	 */
	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(PostShoutOut.this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}

	@Override
	public void onResume() {
		// Only after a pause: a null or empty result from Settings.checkGameChoori restarts the
		// refresh and reloads the header, while any other value opens ReportErr.
		if (isPaused) {
			String packageName = Settings.checkGameChoori(PostShoutOut.this);
			if (packageName == null || packageName.equals("")) {
				StartUiThread();
				loadAndDisplayUserData();
			} else {
				reportErr(packageName);
				isStopped = false;
			}
			isPaused = false;
		}
		// The flag is cleared before updateUI, so a held result is shown only once.
		if (resultPending) {
			resultPending = false;
			updateUI();
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Makes results that arrive from now on wait for onResume, and lets onRestart reload the
		// header.
		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		if (isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}
		super.onRestart();
	}

}
