/*
 * Activity where the player writes a message to one gang member, sends it to the server on a
 * background thread and reports the outcome as a toast. While the screen is in front, a refresh
 * thread posts an update of the stat countdowns and the current energy, health and stamina to the
 * main thread about once a second. The flags isPaused, isStopped, avoidUIUpdation and
 * resultPending are shared between the lifecycle callbacks and the send thread. A reply that
 * arrives while the screen is paused or stopped is parked until onResume, and a hardware Back
 * press drops it entirely. It needs CoreConstants.GANG_INFO loaded; without it the game is
 * restarted from StartGame.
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

public class PostMessage extends Activity implements View.OnClickListener {

	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	private Timer timer;
	private ProgressBar progressBar;
	/**
	 * Id of the member the message goes to. It is read from the "GANGMEMBER_ID" intent extra and
	 * sent as targetId.
	 */
	private long gang_Member_ID;
	private ProgressDialog waitDialog;
	/**
	 * Written by the send thread in postMessage and read on the main thread in updateUI. It stays
	 * null if no reply was parsed.
	 */
	private String responseMsg;
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set only by the hardware Back key. Once it is true, the send result is never shown.
	 */
	private boolean avoidUIUpdation = false;
	/**
	 * Set when a reply arrives while paused or stopped. onResume clears it and shows the reply.
	 */
	private boolean resultPending = false;

	/**
	 * At most one refresh thread exists at a time; null means none is running.
	 */
	private Thread myRefreshThread = null;
	/**
	 * Both handlers are created with the activity on the main thread, so the runnables posted to
	 * them run there and may touch views.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler postHandler = new Handler();

	/**
	 * Interrupting wakes the thread from sleep. Its catch block restores the flag, so the loop
	 * ends.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	/**
	 * The null check keeps a second refresh thread from starting if this is called again while one
	 * is running.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	class updateUI implements Runnable {
		public void run() {
			// Only posts the work rather than doing it, so view updates stay on the main thread.
			while (!Thread.currentThread().isInterrupted()) {
				timerViewsHandler.post(updateTimers);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt flag. Setting it again is
					// what lets the while condition see it; otherwise the loop would run on after
					// StopUiThread.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	// Create runnable for posting
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	// Create runnable for posting
	final Runnable updateUIStats = new Runnable() {
		// Runs on the main thread after a send finishes. It defers the result while the screen is
		// not visible instead of touching a hidden activity.
		public void run() {
			if (isPaused || isStopped) {
				resultPending = true;
			} else {
				updateUI();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getPostMessageScreen());
		findViewById(R.id.BG_Screen_PostMessage).setLayoutParams(Settings.SCREEN_RESOLUTION);
		// Bundle.getLong returns 0 when the key is absent, but getExtras() must be non-null.
		gang_Member_ID = getIntent().getExtras().getLong("GANGMEMBER_ID");
		prepareGameScreen();
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnPost).setOnClickListener(this);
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

		// A null GANG_INFO means no game state is loaded, so nothing here can be shown.
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			StartUiThread();
			loadAndDisplayUserData();

			try {
				RelativeLayout.LayoutParams postmessageParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				// The ad view is shown only when ADS_LEVEL is strictly greater than the screen's
				// configured value. For example, a level of 2 against a config of 1 shows it,
				// while equal values hide it.
				if (Settings.ADS_LEVEL > AdsConfiguration.getPostMessageConfig()) {
					findViewById(R.id.AdMob_PostMessage).setVisibility(View.VISIBLE);
					postmessageParams.setMargins(0, 5, 0, 47);
				} else {
					findViewById(R.id.AdMob_PostMessage).setVisibility(View.GONE);
					postmessageParams.setMargins(0, 5, 0, 0);
				}
			} catch (Exception e) {}
		}

	}

	/**
	 * Also finishes the dashboard when Constants.dashBoard holds one, so the restart begins from a
	 * fresh stack.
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

		((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelPostMessage)).setTypeface(CoreConstants.Typefaces.BOLD);

		///Set Sizes, Layout Params
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		// GangBox takes the remainder so the four boxes fill the width exactly. With WIDTH 482,
		// the other boxes get 120 each (360 in total) and GangBox gets 122.
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (((Settings.ScreenSize.WIDTH / 4) * 3)), 38));
	}

	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	private void loadAndDisplayUserData() {
		// Checked again because onResume and onRestart also call this, and the shared state may
		// have been cleared meanwhile.
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {

			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);
			((TextView) findViewById(R.id.txtLevel)).setText("0");
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + CoreConstants.GANG_INFO.getMaxEnergy());
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + CoreConstants.GANG_INFO.getMaxHealth());
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + CoreConstants.GANG_INFO.getMaxStamina());
			((TextView) findViewById(R.id.txtGangSize)).setText(CoreConstants.GANG_INFO.getGangSize() + "");
			((TextView) findViewById(R.id.txtLevel)).setText(CoreConstants.GANG_INFO.getLevel() + "");

			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			// Max must be set before progress, or the progress value could be clamped to the old
			// max.
			progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());

			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/"
					+ CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");

		}
	}

	private void updateCounters() {
		// Expects at least four strings in the order cash, energy, health, stamina.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	private void updateTimelyStats() {
		// Uses indices 0 to 2 as energy, health and stamina.
		int[] stats = Methods.getUpdateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2] + "");
	}

	private void verifyAndPostMessage(String message) {
		String problem = "";

		// Trimming first makes a whitespace-only message count as empty.
		message = message.trim();
		if (message.equals(""))
			problem = getString(R.string.msg_enter_message);

		// An empty problem string means the message passed validation.
		if (!problem.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(problem).setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
		} else {
			prepareAndPostMessage(message);
		}

	}

	private void prepareAndPostMessage(final String message) {
		// Shown before the thread starts and dismissed in updateUI, so the user sees progress for
		// the whole round trip.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_sending) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		// The network call runs off the main thread, and its result comes back through
		// postHandler.
		Thread t = new Thread() {
			@Override
			public void run() {
				postMessage(message);
				// The result is shown only if Back has not been pressed. If the screen is not in
				// the foreground, it is held until the screen resumes.
				if (!avoidUIUpdation) {
					postHandler.post(updateUIStats);
				}
			}
		};
		t.start();
	}

	private void postMessage(String txtmessage) {
		txtmessage = txtmessage.trim();
		String message = txtmessage;
		try {
			// Form-encodes the text, so "hi there" is sent as "hi+there". If encoding throws, the
			// trimmed text is sent unchanged.
			message = URLEncoder.encode(txtmessage, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		String response = "";

		try {
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			params.put("targetId", gang_Member_ID + "");
			params.put("message", message);

			// If the request throws GWException, response stays "" and the parse step below is
			// skipped.
			response = ConnectionManager.sendRequest("sendMessage.aspx", params);
		} catch (GWException e) {}

		if (!response.equals("")) {
			try {
				responseMsg = XMLResponseParser.sendMessage(response, (byte) 0);
			} catch (GWException e) {}
		}

	}

	private void updateUI() {

		if (waitDialog != null) {
			waitDialog.dismiss();
		}

		// Only the exact reply "success" closes the screen. Any other non-empty reply is shown as
		// the error text, and a null or empty one falls back to the generic failure string.
		if (responseMsg != null && responseMsg.equals("success")) {
			String message = getString(R.string.msg_sent_success);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			finish();
		} else {
			String errormessage = getString(R.string.msg_sent_failed);
			if ((responseMsg != null) && (!responseMsg.equals("")))
				errormessage = responseMsg;
			Toast.makeText(this, errormessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The try block covers a timer that was never created. Setting avoidUIUpdation stops a
		// send still in flight from posting its result after finish.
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
	public void onClick(View v) {
		// Each stat box opens its related screen and closes this one. Energy and Stamina both open
		// Godfather.
		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == R.id.btnPost) {
			String message_body = ((EditText) findViewById(R.id.Message)).getText().toString();
			verifyAndPostMessage(message_body);
		} else if (v.getId() == R.id.txtCash) {
			startActivity(new Intent(this, Bank.class));
			finish();
		} else if (v.getId() == R.id.EnergyBox) {
			startActivity(new Intent(this, Godfather.class));
			finish();
		} else if (v.getId() == R.id.StaminaBox) {
			startActivity(new Intent(this, Godfather.class));
			finish();
		} else if (v.getId() == R.id.HealthBox) {
			startActivity(new Intent(this, Doctor.class));
			finish();
		} else if (v.getId() == R.id.GangBox) {
			startActivity(new Intent(this, Recruit.class));
			finish();
		} else if (v.getId() == R.id.ExperienceBox) {
			// Passes the whole GANG_INFO object as the "gang" extra, with request code 1901.
			Intent gangDialog = new Intent(this, GangInfoDialog.class);
			gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
			startActivityForResult(gangDialog, 1901);
			finish();
		}
	}

	/**
	 * Stops the refresh thread and marks the screen paused, so a reply arriving now is deferred
	 * rather than shown.
	 */
	public void onPause() {
		StopUiThread();
		isPaused = true;
		super.onPause();
	}

	private void reportErr(String packageName) {
		// Hands packageName to ReportErr and closes this screen.
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}

	@Override
	public void onResume() {
		// Runs only when coming back from a pause. A non-empty name from checkGameChoori sends the
		// user to ReportErr; otherwise refreshing restarts and the stats are reloaded.
		if (isPaused) {
			String packageName = Settings.checkGameChoori(this);
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				isStopped = false;
			} else {
				StartUiThread();
				loadAndDisplayUserData();
			}
			isPaused = false;
		}
		// Delivers a reply parked while the screen was hidden. It is posted, not called directly,
		// so it runs after this callback returns.
		if (resultPending && !avoidUIUpdation) {
			resultPending = false;
			postHandler.post(updateUIStats);
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Makes updateUIStats defer any result until the screen comes back.
		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		// Reloads the stats shown, since they may have changed while the screen was stopped.
		if (isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}
		super.onRestart();
	}
}
