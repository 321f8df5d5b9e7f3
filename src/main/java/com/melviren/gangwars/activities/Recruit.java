/*
 * Shows the player's gang stats and lets them send a recruit invite by email address or by friend
 * code. After onCreate confirms a logged-in gang, it fills the stat views and starts a background
 * loop that posts updateTimers once a second to refresh the countdowns and the energy, health and
 * stamina values. An invite tap goes through verifyAndRecruit and prepareAndRecruit, which shows a
 * progress dialog and starts a thread. That thread runs recruitUser to send the request and parse
 * the reply into responseMsg, then posts updateUIStats. updateUIStats shows the result at once, or
 * parks it in resultPending for onResume if the screen is paused or stopped. Flags such as
 * isPaused, isStopped, avoidUIUpdation and isProcess are shared between the lifecycle callbacks,
 * the click handlers and the request thread.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.melviren.gangwars.preferences.InputController;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Recruit extends Activity implements View.OnClickListener {

	/**
	 * Assigned only by startTimer; onKeyDown cancels it and sets it to null.
	 */
	private Timer timer;
	private ProgressDialog waitDialog;
	private ProgressBar progressBar;
	/**
	 * Written by the request thread and read by updateUI on the UI thread: "success" means the
	 * invite went through, empty means no usable reply, and any other text is shown as the error.
	 */
	private String responseMsg = "";
	private TextView txtCashTime, txtEnergyTime, txtHealthTime,
			txtStaminaTime;
	/**
	 * avoidUIUpdation is set only by the back key and never cleared, so after back is pressed a
	 * finished request posts nothing.
	 */
	private boolean isPaused = false, isStopped = false, avoidUIUpdation = false;

	/**
	 * Null means no refresh loop is running, so StartUiThread called twice in a row starts only
	 * one thread.
	 */
	private Thread myRefreshThread = null;

	/**
	 * Both handlers are created with the activity on the main thread, so runnables posted to them
	 * from worker threads run on the UI thread.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler recruitHandler = new Handler();
	/**
	 * True from the moment an invite is attempted until its dialog is answered or its result
	 * shown; while true, both invite buttons do nothing.
	 */
	private boolean isProcess = false;
	/**
	 * Set when a request finishes while the screen is paused or stopped; onResume shows the result
	 * and clears it.
	 */
	private boolean resultPending = false;


	/**
	 * The thread runs the inner updateUI Runnable, not the updateUI method.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * The interrupt ends the loop whether it lands during the sleep or between iterations.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getRecruitScreen());

		// The root view is resized to the stored screen layout before anything else is laid out.
		findViewById(R.id.BG_Screen_Recruit).setLayoutParams(
				Settings.SCREEN_RESOLUTION);

		prepareGameScreen();

		findViewById(R.id.btnBack).setOnClickListener(this);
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

		// Check whether user has logged in or not
		// If user is not logged in,then display the game start screen
		if (CoreConstants.GANG_INFO == null)
			restartGame();
		else {
			// The refresh loop, stat display and invite buttons are set up only for a logged-in
			// gang.
			StartUiThread();
			loadAndDisplayUserData();
			setClickListeners();
			// Any exception from the ads configuration is swallowed so it cannot stop the screen
			// from opening.
			try{
				int adsLevel = Settings.ADS_LEVEL;
				AdsConfiguration.getRecruitConfig();
			}catch(Exception e)
			{}
		}

	}

	/**
	 * Finishes both this screen and the dashboard, if one is held, so back does not return to a
	 * screen with no gang data.
	 */
	private void restartGame() {
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		this.finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	private void prepareGameScreen() {
		// Apply Proper Fonts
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

		((TextView) findViewById(R.id.labelRecruit))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.labelGang))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.lblMyFriendCode))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtMyFriendCode))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.lblRecruitMsg))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.lblFriendCodeMsg))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.edtEmailAddress))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.edtFriendCode))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		// Resize the components
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		// The gang box takes whatever width is left after three quarter-widths, absorbing the
		// integer-division remainder. For example, with WIDTH 482: 482/4 is 120, and 482 - 360
		// gives 122.
		findViewById(R.id.GangBox)
				.setLayoutParams(
						new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH
								- (Settings.ScreenSize.WIDTH / 4 * 3), 38));
	}

	/**
	 * Runs on the UI thread and refreshes both the countdown texts and the current stat values.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	/**
	 * The pause check happens on the UI thread, so a result that arrives after onPause is deferred
	 * rather than shown over a hidden screen.
	 */
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			if (isPaused || isStopped)
				resultPending = true;
			else
				updateUI();
		}
	};

	/**
	 * Fixed-rate schedule with no delay: the first tick runs at once and then once a second. Each
	 * tick updates the shared timers off the UI thread and posts the view refresh.
	 */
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

	/**
	 * Repeats the login check because onResume and onRestart also call it.
	 */
	private void loadAndDisplayUserData() {
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
			return;
		} else {
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);
			((TextView) findViewById(R.id.txtLevel)).setText("0");
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO
					.getCurrentEnergy()
					+ "");
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxEnergy());

			((TextView) findViewById(R.id.txtCurrentHealth))
					.setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxHealth());

			((TextView) findViewById(R.id.txtCurrentStamina))
					.setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxStamina());
			((TextView) findViewById(R.id.txtGangSize))
					.setText(CoreConstants.GANG_INFO.getGangSize() + "");
			((TextView) findViewById(R.id.txtLevel))
					.setText(CoreConstants.GANG_INFO.getLevel() + "");
			((TextView) findViewById(R.id.txtMyFriendCode))
					.setText(CoreConstants.GANG_INFO.getFriendCode() );
			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			// Max is set before progress because ProgressBar clamps progress to the current max.
			// For example, an old max of 100 would cut a progress of 300 down to 100.
			progressBar.setMax(CoreConstants.GANG_INFO
					.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO
					.getLevelExperience());
			TextView txtExpPoints = ((TextView) findViewById(R.id.txtExpPoints));
			txtExpPoints.setText("("
					+ CoreConstants.GANG_INFO.getLevelExperience() + "/"
					+ CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
		}
	}

	private void updateCounters() {

		// Expects at least four strings ordered cash, energy, health, stamina.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	private void updateTimelyStats() {

		// Indexes 0 to 2 are read as energy, health and stamina.
		int[] stats = Methods.getUpdateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2]
				+ "");

	}


	private void setClickListeners() {

		// The invite buttons are wired here, not in onCreate's common block, so they only respond
		// when a gang is logged in.
		findViewById(R.id.btnInviteByEmail).setOnClickListener(this);
		findViewById(R.id.btnInviteByFC).setOnClickListener(this);
	}

	/**
	 * Called before verifyAndRecruit sets isProcess, so a bad address does not lock the buttons.
	 */
	private void LoadErrorDialog() {
		new AlertDialog.Builder(this).setTitle("Gang Wars")
				.setMessage("Invalid Email Address").setPositiveButton("OK",
						null).show();
	}

	/**
	 * Navigation cases start the target screen and finish this one. Energy and stamina both lead
	 * to the Godfather screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.txtCash:
			startActivity(new Intent(this, Bank.class));
			finish();
			break;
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
		case R.id.btnInviteByFC:
			if (!isProcess) {
				// No format check for friend codes; an empty code is caught in verifyAndRecruit.
				String friendCode = ((EditText)findViewById(R.id.edtFriendCode)).getText().toString();
				verifyAndRecruit(friendCode,(byte) 2);
				}
			
			break;
		
		case R.id.btnInviteByEmail:
			if (!isProcess) {
			String emailAddress = ((EditText)findViewById(R.id.edtEmailAddress)).getText().toString();
			if(InputController.isValidEmailAddress(emailAddress))
				verifyAndRecruit(emailAddress,(byte) 1);
			else
				LoadErrorDialog();
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Guards against empty input and either shows a dialog or starts the request. isProcess is set
	 * first so repeated taps on either invite button are ignored until the dialog's OK or cancel
	 * handler or updateUI clears it.
	 */
	private void verifyAndRecruit(String inviteValue,byte action)
	{
		// An empty problem means the input passed and the request may go ahead.
		String problem = "";
		isProcess = true;
		if(inviteValue.equals("")) {
			if(action == 1)
				problem = getString(R.string.msg_enter_email);
			else
				problem = getString(R.string.msg_enter_fricode);
		}
		
		// isProcess stays true until the dialog is answered with OK or cancelled.
		if(!problem.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					Recruit.this)
					.setTitle(
							getString(R.string.dialog_title))
					.setMessage(problem)
					.setPositiveButton(
							getString(R.string.txt_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									isProcess = false;
								}
							})
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								public void onCancel(
										DialogInterface dialog) {
									isProcess = false;
								}
							});
			dialog.show();
		} else {
			prepareAndRecruit(inviteValue,action);
		}
	}
	
	
	private void prepareAndRecruit(final String inviteValue,final byte action)
	{
		// A new dialog is made per request and kept in the field so updateUI can dismiss it.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_inviting)+"...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {
			public void run() {
				recruitUser(inviteValue,action);
				// Runs on the background thread. If the back key has set a flag by now, no post is
				// made. A result arriving while paused or stopped is kept for onResume.
				if (!avoidUIUpdation) {
					recruitHandler.post(updateUIStats);
				}
			}
		};
		t.start();

	}
	
	/**
	 * Runs on the background thread. Action 1 sends targetEmail to the email endpoint; any other
	 * value sends friendCode. Both also send the gang id. responseMsg is cleared first so an
	 * earlier result is never shown again.
	 */
	private void recruitUser(String inviteValue,byte action) {
	
		String response = "";
		responseMsg = "";
		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			String actionName;
			if(action == 1) {
				params.put("targetEmail", inviteValue + "");
				actionName = "inviteUserByEmail.aspx";
			} else {
				params.put("friendCode", inviteValue + "");
				actionName = "inviteMemberByFriendCode.aspx";
			}
			
			response = ConnectionManager.sendRequest(
					actionName, params);

		} catch (GWException e) {
			
		}

		// An empty or unparsable response leaves responseMsg empty.
		if(!response.equals("")) {
			// Tells the parser which kind of invite reply it is reading.
			boolean inviteByEmail = false;
			if(action == 1)
				inviteByEmail = true;
			try{
				responseMsg = XMLResponseParser.recruitUser(response,inviteByEmail);
			} catch (GWException e) {}
		}

	}

	/**
	 * Reached from updateUIStats, or from onResume for a deferred result. It dismisses the wait
	 * dialog before showing the outcome.
	 */
	private void updateUI() {
		if (waitDialog != null)
			waitDialog.dismiss();
		if (responseMsg.equals("success")) {
			AlertDialog.Builder successDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_invite_success))
					.setPositiveButton(getString(R.string.txt_ok), null);
			successDialog.show();
		} else {
			String message = getString(R.string.msg_invite_failed);
			// For example, an empty responseMsg shows msg_invite_failed, while any other
			// non-success text is shown word for word.
			if(!responseMsg.equals(""))
				message = responseMsg;
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		}
		// Re-enables both invite buttons. This runs only once the background thread's result has
		// reached the UI thread.
		isProcess = false;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Marks the screen stopped and blocks result posting before finishing, so a request still
		// in flight will not try to show a dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// The cancel is wrapped so any exception, including one from a timer that was
				// never started, is ignored.
				timer.cancel();
			} catch (Exception e) {
			}
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();

		}
		// Returning the default result lets the system handle the key as usual.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Stops the refresh loop and sets isPaused so a result arriving in the meantime is
		// deferred.
		StopUiThread();
		isPaused = true;
		super.onPause();
	}

	/**
	 * Shares its name with the updateUI method; this class is the once-a-second refresh loop run
	 * by myRefreshThread.
	 */
	class updateUI implements Runnable {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				timerViewsHandler.post(updateTimers);
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt flag, so it is set again
					// here. Without that, an interrupt during sleep would leave the loop running
					// forever.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Opens the error-report screen with the package name and closes this screen.
	 */
	private void reportErr(String packageName)
	{
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		
		finish();
	}
	
	@Override
	public void onResume() {
		// Only a resume that follows onPause reloads; the first resume after onCreate skips this
		// block.
		if (isPaused) {
			
			// A non-empty package name sends the player to the report screen instead of reloading
			// stats.
			String packageName = Settings.checkGameChoori(this);
			if(packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				isStopped = false;
			} else {
				StartUiThread();
				loadAndDisplayUserData();
				// Shows a result parked by updateUIStats exactly once.
				if (resultPending) {
					resultPending = false;
					updateUI();
				}
			}
			
			isPaused = false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Read by updateUIStats to defer results and by onRestart to trigger a reload.
		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		// Refreshes the stats when the screen comes back after being stopped.
		if (isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}
		super.onRestart();
	}

}
