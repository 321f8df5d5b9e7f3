/*
 * Shows the gang's pending invitations and lets the player accept or reject them one at a time or
 * all at once, under a header of cash, energy, health, stamina, gang size, level and experience.
 * onCreate fetches the list on a background thread and posts displayUI, which renders it through
 * updateUIWithResults. Clicks go through prepareAndDoAction to doAction on another thread, and
 * then updateUIStats runs updateUI to edit the cached list and redraw it. A ticker thread posts
 * updateTimers about once a second to refresh countdowns and current stats, and the isPaused and
 * isStopped flags park posted results in pendingUI until onResume replays them.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.InvitationsView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.InvitationInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.CoreConstants.Typefaces;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own clicks: the back and bulk buttons, the header boxes, and per-invitation buttons
 * identified by numeric id with a tag holding the invitation id.
 */
public class Invitations extends Activity implements View.OnClickListener {
	
	/**
	 * Set in onPause and cleared in onResume. Together with isStopped it decides whether a posted
	 * result runs now or waits in pendingUI.
	 */
	private boolean isPaused = false;
	/**
	 * Set in onStop and on the back key. It is cleared by onRestart after the header reloads, or
	 * by onResume on the reportErr path.
	 */
	private boolean isStopped = false;
	/**
	 * Set only on the back key, so worker threads that finish after that point do not post to a
	 * finishing screen.
	 */
	private boolean avoidUIUpdation = false;
	/**
	 * The ticker thread. Null means none is running, which lets StartUiThread avoid starting a
	 * second one.
	 */
	private Thread myRefreshThread = null;
	/**
	 * Holds at most one parked runnable; a later park overwrites an earlier one.
	 */
	private Runnable pendingUI = null;

	/**
	 * Reused for both the initial load and each action. Every new show replaces the reference, and
	 * updateUIWithResults or updateUI dismisses it.
	 */
	private ProgressDialog waitDialog;
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	private ProgressBar progressBar;
	private Timer timer;
	/**
	 * Stays null until a load parses successfully. Null is reported as a load failure, and clicks
	 * other than back are ignored while it is null.
	 */
	private List<InvitationInfo> invitationsList;
	/**
	 * Written by doAction on a worker thread and read by updateUI on the main thread after the
	 * post.
	 */
	private String[] responseMsg;

	/**
	 * Both handlers are created while the activity is constructed on the main thread, so
	 * everything posted to them runs there.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler invitationsHandler = new Handler();

	/**
	 * Called from onCreate and from onResume after a pause, so countdowns tick only while the
	 * screen is in front.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * The interrupt either ends the loop at its next check or wakes the sleep, whose catch
	 * restores the flag. Clearing the reference lets StartUiThread start a fresh thread on resume.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(UIManager.getUserInterface().getInvitationsScreen());

		this.findViewById(R.id.BG_Screen_Invitations).setLayoutParams(
				Settings.SCREEN_RESOLUTION);

		prepareGameScreen();

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnAcceptAll).setOnClickListener(this);
		findViewById(R.id.btnRejectAll).setOnClickListener(this);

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

		responseMsg = new String[3];

		// Nothing on this screen can be shown without loaded gang data, so control goes back to
		// StartGame instead.
		if (CoreConstants.GANG_INFO == null)
			restartGame();
		else {

			StartUiThread();

			loadAndDisplayUserData();

			// The dialog is shown before the load thread starts, so it is already up by the time
			// displayUI can dismiss it.
			waitDialog = new ProgressDialog(this);
			waitDialog
					.setMessage(getString(R.string.msg_load_invitation) + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();

			// Invitations load off the main thread, and the wait dialog stays up until displayUI
			// dismisses it. Results are not posted if the screen is closing, and are held until
			// resume while it is paused or stopped.
			Thread t = new Thread() {
				public void run() {
					loadInvitations();
					if (!avoidUIUpdation)
						invitationsHandler.post(displayUI);
				}
			};
			t.start();

			// Adding AdMob Code
			try {
				RelativeLayout.LayoutParams invitationsParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// When ads are enabled for this screen, the ad view shows and the list gets a 47
				// px bottom margin to keep clear of it; the 22 px top margin applies in both
				// cases.
				if (Settings.ADS_LEVEL > AdsConfiguration
						.getInvitationsConfig()) {
					findViewById(R.id.AdMob_Invitations).setVisibility(
							View.VISIBLE);
					invitationsParams.setMargins(0, 22, 0, 47);
				} else {
					findViewById(R.id.AdMob_Invitations).setVisibility(
							View.GONE);
					invitationsParams.setMargins(0, 22, 0, 0);
				}
				findViewById(R.id.scrollInvitations).setLayoutParams(
						invitationsParams);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Also finishes the dashboard if it is still referenced, so back navigation cannot return to a
	 * screen that has no gang data.
	 */
	private void restartGame() {
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	private void prepareGameScreen() {
		// Text Fields Initializations
		((TextView) findViewById(R.id.txtCash)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtExpPoints))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(Typefaces.BOLD);

		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(Typefaces.BOLD);

		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(Typefaces.BOLD);

		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(Typefaces.REGULAR);

		((TextView) findViewById(R.id.labelGang)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelInvitations))
				.setTypeface(Typefaces.BOLD);

		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH / 4),
						38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH / 4),
						38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH / 4),
						38));
		// Energy, Health and Stamina each get WIDTH/4 with integer division, and the gang box
		// takes the remainder so the row sums to exactly WIDTH. For example, a WIDTH of 481 gives
		// three boxes of 120 and a gang box of 481 - 360 = 121.
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(
						Settings.ScreenSize.WIDTH
								- ((Settings.ScreenSize.WIDTH / 4) * 3), 38));
	}

	/**
	 * Runs on the Timer's own thread from time zero every 1000 ms. View changes are posted through
	 * timerViewsHandler because they must happen on the main thread.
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
	 * Re-run on resume and restart so the header shows changes made on other screens. The bar's
	 * max is the level's experience cap and its progress the current level experience, labelled
	 * for example "(40/100)".
	 */
	private void loadAndDisplayUserData() {
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {

			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);
			((TextView) findViewById(R.id.txtLevel)).setText("0");
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxEnergy());
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxHealth());
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxStamina());
			((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(CoreConstants.GANG_INFO.getGangSize()));
			((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(CoreConstants.GANG_INFO.getLevel()));
			

			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			progressBar
					.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());

			TextView txtExpPoints = ((TextView) findViewById(R.id.txtExpPoints));
			txtExpPoints.setText("("
					+ CoreConstants.GANG_INFO.getLevelExperience() + "/"
					+ CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
		}
	}

	private void updateCounters() {
		// The returned array is read in the order cash, energy, health, stamina.
		String[] values = Methods.updateCounters();

		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	private void updateTimelyStats() {
		// The returned array is read in the order energy, health, stamina.
		int[] stats = Methods.getUpdateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));
	}

	/**
	 * Runs on the worker thread. A failed request leaves response empty, and a failed parse leaves
	 * invitationsList as it was, so on the first load it stays null and is reported as a failure.
	 */
	private void loadInvitations() {
		String response = "";

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId",
					String.valueOf(CoreConstants.GANG_INFO.getId()));
			response = ConnectionManager.sendRequest("getInvitations.aspx",
					params);
		} catch (GWException e) {
		}

		if (!response.equals("")) {
			try {
				invitationsList = XMLResponseParser.getInvitations(response);
			} catch (GWException e) {
			}
		}
	}

	/**
	 * firstTime is true from displayUI and false from updateUI. The "no invitations" message
	 * appears only on the first load; after an action empties the list, an empty InvitationsView
	 * is built instead.
	 */
	private void updateUIWithResults(boolean firstTime) {
		if (waitDialog != null)
			waitDialog.dismiss();

		String problem = "";

		if (invitationsList == null) {
			problem = getString(R.string.msg_load_invitation_failed);
		} else if (invitationsList.size() == 0 && firstTime) {
			problem = getString(R.string.msg_invitation_empty);
		} else {
			// A fresh view is appended each time, and updateUI removes the old children first so
			// the lists do not stack.
			InvitationsView invitationsView = new InvitationsView(this,
					invitationsList);
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.Invitations_List);
			mainLayout
					.addView(invitationsView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			if(!firstTime){
				findViewById(R.id.Invitations_List).postInvalidate();
				findViewById(R.id.Invitations_List).refreshDrawableState();
			}	
		}

		// The result text is only ever set and made visible here, never hidden again.
		if (!problem.equals("")) {
			((TextView) findViewById(R.id.txt_InvitationsResult)).setText(problem);
			findViewById(R.id.txt_InvitationsResult).setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {

		// Back always works. Every other click needs invitationsList, which is non-null only after
		// a successful load.
		if (v.getId() == R.id.btnBack)
			finish();
		else if (invitationsList != null) {
			long invitationId = 0;

			try {
				// If the view has no tag or the tag is not a number, invitationId stays 0. Only
				// the per-invitation buttons use it.
				invitationId = Long.parseLong(v.getTag().toString());
			} catch (Exception e) {
			}

			// 1020 and 1010 are the ids of the per-invitation accept and reject buttons
			if (v.getId() == 1020)
				prepareAndDoAction(invitationId, (byte) 1);
			else if (v.getId() == 1010)
				prepareAndDoAction(invitationId, (byte) 2);
			else if (v.getId() == R.id.btnAcceptAll)
				prepareAndDoAction(0, (byte) 3);
			else if (v.getId() == R.id.btnRejectAll)
				prepareAndDoAction(0, (byte) 4);
			else if (v.getId() == R.id.txtCash) {
				// The header boxes open another screen and close this one.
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
				Intent gangDialog = new Intent(this, GangInfoDialog.class);
				gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
				startActivityForResult(gangDialog, 1901);
				finish();
			}
		}
	}

	/**
	 * Lets only one action run at a time. prepareAndDoAction sets it and updateUI clears it at the
	 * end.
	 */
	private boolean isProcessed = false;

	/**
	 * actionKey 1 accepts one invitation, 2 rejects one, 3 accepts all and 4 rejects all.
	 */
	private void prepareAndDoAction(final long invitationId,
			final byte actionKey) {
		if (!isProcessed)
			isProcessed = true;
		else
			return;

		// A bulk action on an empty list returns here without sending any request.
		if ((actionKey == 3 || actionKey == 4) && invitationsList.size() == 0)
			return;

		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_action_perform) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		// The network call runs off the main thread. The result is posted back unless the screen
		// is closing, and is held until resume while the screen is not visible, because updateUI
		// touches views and shows dialogs.
		Thread t = new Thread() {
			public void run() {
				doAction(invitationId, actionKey);
				if (!avoidUIUpdation)
					invitationsHandler.post(updateUIStats);
			}
		};
		t.start();
	}

	/**
	 * Single actions send the invitation id and bulk actions send "*". For example, key 2 with id
	 * 57 calls rejectInvitationById.aspx with invitationIds=57, while key 4 calls
	 * rejectInvitations.aspx with "*".
	 */
	private void doAction(long invitationId, byte actionKey) {
		String response = "";
		// Cleared first so that a stale success from an earlier action cannot be read as this
		// one's result.
		responseMsg[0] = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gangId",
				String.valueOf(CoreConstants.GANG_INFO.getId()));
		if (actionKey == 1 || actionKey == 2)
			params.put("invitationIds",
					String.valueOf(invitationId));
		else
			params.put("invitationIds", "*");

		String actionName;

		if (actionKey == 1 || actionKey == 3)
			actionName = "acceptInvitations.aspx";
		else if (actionKey == 2)
			actionName = "rejectInvitationById.aspx";
		else
			actionName = "rejectInvitations.aspx";

		try {
			response = ConnectionManager.sendRequest(actionName, params);
		} catch (GWException e) {
		}
		if (!response.equals("")) {
			try {
				// Odd keys are accepts and even keys are rejections. For example, 3 % 2 = 1 gives
				// accept, while 4 % 2 = 0 gives reject.
				boolean isAcceptAction = (actionKey % 2) == 0 ? false : true;
				responseMsg[0] = XMLResponseParser.reactToInvitationResult(
						response, isAcceptAction);
				// The key and id are stored only once parsing succeeds, which lets updateUI use
				// them to edit the cached list.
				responseMsg[1] = String.valueOf(actionKey);
				responseMsg[2] = String.valueOf(invitationId);
			} catch (GWException e) {
			}
		}
	}

	private void updateUI() {
		if (waitDialog != null)
			waitDialog.dismiss();

		// responseMsg is filled by doAction. Slot 0 holds the parser result, slot 1 the action key
		// and slot 2 the invitation id. doAction clears slot 0 first, so if the request or parse
		// failed it is null and the failure branch shows the generic message.
		if ("success".equals(responseMsg[0])) {
			byte responseKey = Byte.parseByte(responseMsg[1]);
			int invitationId = Integer.parseInt(responseMsg[2]);

			// A bulk success empties the cached list. A single success removes the first entry
			// whose id matches.
			if (responseKey == 3 || responseKey == 4)
				invitationsList.clear();
			else if (invitationsList != null) {
				for (int i = 0; i < invitationsList.size(); i++) {
					if (invitationsList.get(i).getId() == invitationId) {
						invitationsList.remove(i);
						break;
					}
				}
			}

			// The container is emptied before updateUIWithResults adds the rebuilt view.
			try {
				((LinearLayout) findViewById(R.id.Invitations_List))
						.removeAllViews();
				updateUIWithResults(false);
			} catch (Exception e) {
			}

			// Only bulk actions get a confirmation dialog. Single actions show their result only
			// through the redrawn list.
			if (responseKey == 3 || responseKey == 4) {
				String message = "";
				if (responseKey == 3)
					message = getString(R.string.msg_invitation_allaccepted);
				else
					message = getString(R.string.msg_invitation_allrejected);

				AlertDialog.Builder successDialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(message)
						.setPositiveButton(getString(R.string.txt_ok), null);
				successDialog.show();
			}

			((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(CoreConstants.GANG_INFO.getGangSize()));
		} else {
			// Shows the server's text when the parser returned a non-empty message, and the
			// generic failure string otherwise.
			String message = getString(R.string.msg_action_failure);
			String serverErrorMsg = responseMsg[0];
			if (serverErrorMsg != null && !serverErrorMsg.equals(""))
				message = serverErrorMsg;

			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.dialog_title)).setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		}

		// Cleared on both paths so the next click can start a new action.
		isProcessed = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The try absorbs the NullPointerException when no timer was ever started. Setting
		// avoidUIUpdation keeps threads that are still running from posting after finish.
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

	@Override
	public void onPause() {
		// The ticker stops so no views update while hidden, and isPaused makes later results park
		// in pendingUI.
		StopUiThread();
		isPaused = true;
		super.onPause();
	}

	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}

	@Override
	public void onResume() {
		// The first resume after onCreate is skipped because isPaused is still false and onCreate
		// has already started the ticker.
		if (isPaused) {
			String packageName = Settings.checkGameChoori(this);
			// A non-empty package name from checkGameChoori sends the player to ReportErr and
			// closes this screen.
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				isStopped = false;
			} else {

				StartUiThread();

				loadAndDisplayUserData();

				if (pendingUI != null) {
					invitationsHandler.post(pendingUI);
					// Cleared after posting so the parked result runs only once.
					pendingUI = null;
				}
			}
			isPaused = false;
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		isStopped = true;

		super.onStop();
	}

	@Override
	public void onRestart() {
		// onRestart runs before onResume, so the header is reloaded and the flag cleared before
		// resumed results are replayed.
		if (isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}

		super.onRestart();
	}

	/**
	 * Posted by the ticker and run on the main thread; it refreshes both the countdown texts and
	 * the current stat values.
	 */
	final Runnable updateTimers = new Runnable() {
		@Override
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	/**
	 * Posted when the initial load ends. It parks itself while the screen is paused or stopped,
	 * and onResume posts it again.
	 */
	final Runnable displayUI = new Runnable() {
		@Override
		public void run() {
			if (isPaused || isStopped)
				pendingUI = this;
			else
				updateUIWithResults(true);
		}
	};

	/**
	 * Posted when an action ends. It parks in the same single slot as displayUI, so whichever
	 * posts last is the one replayed.
	 */
	final Runnable updateUIStats = new Runnable() {
		@Override
		public void run() {
			if (isPaused || isStopped)
				pendingUI = this;
			else
				updateUI();
		}
	};

	/**
	 * The ticker body, separate from the updateUI method despite the shared name. Restoring the
	 * interrupt flag in the catch makes the while check fail, so the loop ends.
	 */
	class updateUI implements Runnable {
		@Override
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
