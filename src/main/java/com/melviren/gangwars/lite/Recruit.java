/*
 * Shows the gang's live stats, refreshed every second, and lets the player invite someone by email
 * address or friend code. A background Timer calls Methods.updateAllTimers and posts updateTimers
 * to the main thread, which rewrites the countdown labels and the current energy, health and
 * stamina. An invite goes from onClick to verifyAndRecruit, which rejects an empty value, then to
 * prepareAndRecruit, which shows a wait dialog and runs recruitUser on a worker thread. The
 * worker's result, kept in responseMsg, is shown by updateUI through recruitHandler. The lifecycle
 * methods cancel the timer when the screen leaves view and start a new one with freshly loaded
 * data when it returns, and isPaused, isStopped and resultPending hold back a finished result
 * until the screen is visible again.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

import java.util.Timer;
import java.util.TimerTask;

public class Recruit extends Activity implements View.OnClickListener {

	/**
	 * A cancelled java.util.Timer cannot be rescheduled, so startTimer builds a new one each time;
	 * the field is null after onPause or onStop has cancelled it.
	 */
	private Timer timer;
	private ProgressDialog waitDialog;
	/**
	 * Holds "success" for an accepted invite, parsed text from the server to show as-is, or ""
	 * when nothing was parsed, which updateUI turns into a generic failure message.
	 */
	private String responseMsg = "";
	private ProgressBar progressBar;
	
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;

	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set only by the Back key, so a worker that finishes after that posts nothing.
	 */
	private boolean avoidUIUpdation = false;

	/**
	 * Both handlers are built while the activity is constructed on the main thread, so runnables
	 * posted from the timer or worker threads run on the main thread and may touch views.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler recruitHandler = new Handler();

	/**
	 * Posted once per timer tick; it reads values that Methods.updateAllTimers has just advanced
	 * on the timer thread.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	/**
	 * Set when a result arrives while the screen is paused or stopped; onResume clears it and
	 * posts the result again.
	 */
	private boolean resultPending = false;

	final Runnable updateUIStats = new Runnable() {
		public void run() {
			if (isPaused || isStopped) {
				resultPending = true;
				return;
			}
			updateUI();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getRecruitScreen());

		findViewById(R.id.BG_Screen_Recruit).setLayoutParams(
				Constants.SCREEN_RESOLUTION);

		prepareGameScreen();

		((View) findViewById(R.id.btnBack)).setOnClickListener(this);

		// Cached because updateCounters writes to these four views on every one-second tick.
		txtCashTime = ((TextView) findViewById(R.id.txtCashTime));
		txtEnergyTime = ((TextView) findViewById(R.id.txtEnergyTime));
		txtHealthTime = ((TextView) findViewById(R.id.txtHealthTime));
		txtStaminaTime = ((TextView) findViewById(R.id.txtStaminaTime));


		// Start the Timer
		startTimer();

		loadAndDisplayUserData();
		
		setClickListeners();

	}

	private void prepareGameScreen() {
		// Set typefaces
		((TextView) findViewById(R.id.txtCash))
				.setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(Constants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel))
				.setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(Constants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(Constants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelRecruit))
				.setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.labelGang))
				.setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.lblMyFriendCode))
				.setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtMyFriendCode))
				.setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblRecruitMsg))
				.setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.lblFriendCodeMsg))
				.setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.edtEmailAddress))
				.setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.edtFriendCode))
				.setTypeface(Constants.Typefaces.BOLD);

		// Energy, health and stamina each get a quarter of the screen width at a height of 38; for
		// a width of 480 each box is 120 wide.
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		// The gang box takes whatever width remains, so the four boxes fill the row even when the
		// width is not divisible by 4: with 482, the first three are 120 each and this one is 122.
		findViewById(R.id.GangBox)
				.setLayoutParams(
						new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH
								- ((Settings.ScreenSize.WIDTH / 4) * 3), 38));

	}

	private void startTimer() {
		timer = new Timer();// Define and start the timer.
		// The first tick runs at once (delay 0), then every 1000 ms; the view work is only posted
		// from here because this runs on the timer's own thread.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}

		}, 0, 1000);
	}

	private void loadAndDisplayUserData() {

		// Get and set formatted cash.
		String formatedCash = Methods.getFormattedCash(Constants.GANG_INFO
				.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(formatedCash);
		((TextView) findViewById(R.id.txtLevel)).setText("0");
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
				+ Constants.GANG_INFO.getCurrentEnergy());
		((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
				+ Constants.GANG_INFO.getMaxEnergy());
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
				+ Constants.GANG_INFO.getCurrentHealth());
		((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
				+ Constants.GANG_INFO.getMaxHealth());
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
				+ Constants.GANG_INFO.getCurrentStamina());
		((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
				+ Constants.GANG_INFO.getMaxStamina());
		((TextView) findViewById(R.id.txtGangSize)).setText(""
				+ Constants.GANG_INFO.getGangSize());
		((TextView) findViewById(R.id.txtLevel)).setText(""
				+ Constants.GANG_INFO.getLevel());
		((TextView) findViewById(R.id.txtMyFriendCode))
				.setText(Constants.GANG_INFO.getFriendCode());

		// Configure the Progress Bar.
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		// The maximum is set before the progress because ProgressBar clamps progress to its
		// current maximum.
		progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());

	}

	private void updateCounters() {
		// Index 0 is cash, 1 energy, 2 health and 3 stamina.
		String times[] = Methods.updateCounters();

		txtCashTime.setText(times[0]);
		txtEnergyTime.setText(times[1]);
		txtHealthTime.setText(times[2]);
		txtStaminaTime.setText(times[3]);
	}

	private void updateTimelyStats() {
		// Index 0 is energy, 1 health and 2 stamina; the maximum values shown beside them are not
		// rewritten here.
		int stats[] = Methods.updateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setText("" + stats[0]);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setText("" + stats[1]);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setText("" + stats[2]);
	}
	
	private void setClickListeners(){
		findViewById(R.id.btnInviteByEmail).setOnClickListener(this);
		findViewById(R.id.btnInviteByFC).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack: finish(); break;
		case R.id.btnInviteByFC:
				String friendCode = ((EditText)findViewById(R.id.edtFriendCode)).getText().toString();
				verifyAndRecruit(friendCode, (byte) 2);
				break;
		case R.id.btnInviteByEmail:
			String emailAddress = ((EditText)findViewById(R.id.edtEmailAddress)).getText().toString();
			verifyAndRecruit(emailAddress, (byte) 1);
			break;
		}
	}
	// action: 1 = invite by email, 2 = invite by friend code
	private void verifyAndRecruit(String inviteValue, byte action){
		String errMsg = "";
		
		// Only an exactly empty value is rejected; a value of spaces passes and goes to the
		// server.
		if(inviteValue.equals("")){
			if(action == 1)
				errMsg = "Please enter an email address to be invited as your gang member.";
			else
				errMsg = "Please enter friend code to recruit.";
		}
		
		if (!errMsg.equals("")) {
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
					.setTitle("Gang Wars").setMessage(errMsg)
					.setPositiveButton("OK", null);
			errorDialog.show();
		} else {
			prepareAndRecruit(inviteValue, action);
		}
	}
	
	private void prepareAndRecruit(final String inviteValue, final byte action){
		// Update ui with a wait screen
				waitDialog = new ProgressDialog(this);
				waitDialog.setMessage("inviting...");
				waitDialog.setIndeterminate(true);
				waitDialog.show();

				// The network call runs off the main thread; the main thread only shows the wait
				// dialog and later the result dialog.
				Thread t = new Thread() {
					public void run() {
						recruitUser(inviteValue, action);
						// Checked after the network call returns. If the screen was left with
						// Back meanwhile, the result dialog is never shown. A result arriving
						// while paused or stopped is held until the screen resumes.
						if (!avoidUIUpdation)
							recruitHandler.post(updateUIStats);
					}
				};
				t.start();	
	}
	
	private void recruitUser(String inviteValue, byte action){
		String url;
		if (action == 1)
			url = "inviteUserByEmail.aspx?gangId="
					+ Constants.GANG_INFO.getId() + "&targetEmail=" + Uri.encode(inviteValue);
		else
			url = "inviteMemberByFriendCode.aspx?gangId="
					+ Constants.GANG_INFO.getId() + "&friendCode="
					+ Uri.encode(inviteValue);

		responseMsg = "";
		String response = "";
		// A GWException is ignored, so response stays "" and updateUI shows the generic failure
		// message.
		try {
			response = ConnectionManager.callAction(url);
		} catch (GWException e) {
		}

		if (!response.equals("")) {
			boolean isInvitationByEmail;
			if (action == 1)
				isInvitationByEmail = true;
			else
				isInvitationByEmail = false;

			try {
				// Written from the worker thread and read by updateUI on the main thread. It is
				// reset at the start of each call, so an earlier result never carries over.
				responseMsg = XMLResponseParser.recruitUser(response,
						isInvitationByEmail);
			} catch (GWException e) {
			}
		}
	}

	private void updateUI() {
		// The null check covers updateUI running without prepareAndRecruit having created a
		// dialog.
		if (waitDialog != null)
			waitDialog.dismiss();

		// Only the exact string "success" counts as an accepted invite.
		if (responseMsg.equals("success")) {
			AlertDialog.Builder successDialog = new AlertDialog.Builder(this)
					.setTitle("Gang Wars")
					.setMessage(
							"Successfully invited user.")
					.setPositiveButton("OK", null);
			successDialog.show();
		} else {
			String msg = "Could not invite user. Please try again!";
			if (!responseMsg.equals(""))
				msg = responseMsg;

			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle("Gang Wars").setMessage(msg)
					.setPositiveButton("OK", null);
			failureDialog.show();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the timer and sets both flags before finishing, so neither the timer nor a
		// running invite updates this screen afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			timer.cancel();
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// The null check is needed because onPause and onStop both cancel the timer, and a second
		// cancel would find it already null.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Restarts only after a pause, so the first onResume after onCreate, whose timer is
		// already running, does not start a second timer.
		if (isPaused) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
		}

		// Posting here rather than calling updateUI directly lets updateUIStats recheck isPaused
		// and isStopped, which are both false by this point.
		if (resultPending) {
			resultPending = false;
			recruitHandler.post(updateUIStats);
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		// After a stop, onPause has already set isPaused, so it is cleared here too; otherwise the
		// following onResume would start a second timer and reload the data again.
		if (isStopped) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
			isStopped = false;
		}

		super.onRestart();
	}
}
