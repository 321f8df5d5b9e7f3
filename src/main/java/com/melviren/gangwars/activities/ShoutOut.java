/*
 * Shows the gang's stats next to a list of shout-out messages fetched from the server, and sends
 * taps on stats, messages and buttons to other screens. onCreate builds the screen, starts a
 * background loop that posts updateTimers to the main thread every second, and starts a worker
 * that calls loadShoutOutMessages and then posts displayUI to draw messageList. Refresh and the
 * hitlist action work the same way: show waitDialog, do the network call on a new thread, then
 * post a Runnable through messageHandler so that views are only touched on the main thread. The
 * lifecycle callbacks use isPaused and isStopped to stop and restart the loop and to reload the
 * stats.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.ShoutOutView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.ShoutOutInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShoutOut extends Activity implements View.OnClickListener {

	/**
	 * Replaced by a fresh list on each successful parse. It stays null until the first one
	 * succeeds, which updateUIWithResults reports as a failure, and a failed load keeps the
	 * previous list.
	 */
	private List<ShoutOutInfo> messageList;
	/**
	 * Sent as pageNumber with every message request.
	 */
	private int pageno = 0;
	/**
	 * Shared by all loaders. onCreate, loadNextMessages and verifyAndAddToHitlist each create a
	 * new dialog here, while RefreshShoutOut reuses whichever one is current.
	 */
	private ProgressDialog waitDialog;
	/**
	 * Written by loadBountyAmount on a worker thread and read by addToHitlist on the main thread.
	 * A failed request or parse leaves the previous value, which starts at 0.
	 */
	private double bountyAmount = 0;
	/**
	 * Together with targetName, set in onClick from the tapped message's sender and passed on to
	 * the fight screen.
	 */
	private long targetId;
	private String targetName = "";

	/**
	 * Set only by onPause, so onResume skips its checks on the first resume after onCreate.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set by the back key so that worker threads finishing later do not post results to a closing
	 * screen.
	 */
	private boolean avoidUIUpdation = false;

	private Timer timer;
	private String[] responseMsg;
	/**
	 * Non-null exactly while an updateUI loop is running. StartUiThread checks this, so repeated
	 * calls never start a second loop.
	 */
	private Thread myRefreshThread = null;
	/**
	 * Both handlers are created while the activity is constructed on the main thread, so anything
	 * posted to them runs on that thread.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler messageHandler = new Handler();
	private ProgressBar progressBar;
	private TextView txtCashTime, txtEnergyTime, txtHealthTime,
			txtStaminaTime;

	/**
	 * Does nothing if a loop is already running.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * The interrupt ends the loop at its next check or while it sleeps. Clearing the field lets
	 * StartUiThread create a fresh thread on resume.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(UIManager.getUserInterface().getShoutOutScreen());

		// Forces the root view to the stored screen resolution before child views are sized.
		findViewById(R.id.BG_Screen_ShoutOut).setLayoutParams(
				Settings.SCREEN_RESOLUTION);

		// Initializing Screen components
		prepareGameScreen();

		// Set Click Listeners
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnShout).setOnClickListener(this);
		findViewById(R.id.btnRefresh).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);

		// Initilizing Real Time Player Data
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		responseMsg = new String[2];

		// Without GANG_INFO nothing can be shown, so the game restarts and everything below is
		// skipped: the update loop, the wait dialog, the load and the ad layout.
		if (CoreConstants.GANG_INFO == null) {
			this.restartGame();
		} else {
			// starting UI Thread
			StartUiThread();

			loadAndDisplayUserData();
			this.waitDialog = new ProgressDialog(this);
			this.waitDialog.setMessage(this
					.getString(R.string.msg_load_shoutout)
					+ "...");
			this.waitDialog.setIndeterminate(true);
			this.waitDialog.show();

			Thread t = new Thread() {
				public void run() {

					loadShoutOutMessages(true);

					// The results are posted unless the screen was left with back; after a pause
					// or stop they are still shown, so the dialog closes when the screen returns.
					if (!avoidUIUpdation)
						messageHandler.post(displayUI);
				}
			};
			t.start();

			// AdMob Settings
			try {
				// With ads enabled for this screen, the message scroll area gets a 47 px bottom
				// margin so it ends above the ad view. Otherwise the ad is hidden and the margin
				// is 0. The top margin is 23 either way, and any exception leaves the layout as
				// inflated.
				RelativeLayout.LayoutParams mywallParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				if (Settings.ADS_LEVEL > AdsConfiguration.getShoutOutConfig()) {
					findViewById(R.id.AdMob_ShoutOut).setVisibility(View.VISIBLE);
					mywallParams.setMargins(0, 23, 0, 47);
				} else {
					findViewById(R.id.AdMob_ShoutOut).setVisibility(View.GONE);
					mywallParams.setMargins(0, 23, 0, 0);
				}
				findViewById(R.id.scrollMessages).setLayoutParams(
						mywallParams);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Also finishes the dashboard held in Constants, if there is one, so that back from StartGame
	 * cannot return to screens that need the missing gang data.
	 */
	private void restartGame() {
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		this.finish();

		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	// Formatting the Screen's Components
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
		((TextView) findViewById(R.id.labelShoutOut))
		.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtEnergyTime))
		.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime))
		.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime))
		.setTypeface(CoreConstants.Typefaces.REGULAR);
		
		((TextView) findViewById(R.id.labelGang))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		// Energy, Health and Stamina each get a quarter of the width, and GangBox gets whatever is
		// left, so the remainder from integer division is not lost. For a width of 481: 120 + 120
		// + 120, and 481 − 360 = 121 for GangBox.
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH
						- (Settings.ScreenSize.WIDTH / 4) * 3, 38));
	}

	// Updating all timers
	private void startTimer() {
		// Fires at once and then every 1000 ms. Timers advance on the timer thread, and the view
		// refresh is posted to the main thread. onKeyDown cancels it.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Methods.updateAllTimers();

				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	/**
	 * Sets every stat view from GANG_INFO, including the maximums, level and experience bar.
	 * updateUserStats refreshes only cash and current values. Example: 40 of 100 experience gives
	 * a bar at 40/100 and the label "(40/100)".
	 */
	private void loadAndDisplayUserData() {
		if (CoreConstants.GANG_INFO == null) {
			this.restartGame();
		} else {
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);
			((TextView) findViewById(R.id.txtLevel)).setText("0");

			// Load and display Information in Game Screen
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

			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO
					.getLevelExperience());

			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/" + CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
		}
	}

	/**
	 * Runs on the main thread, posted every second by the updateUI loop and by startTimer.
	 */
	final Runnable updateTimers = new Runnable() {
		@Override
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	private void updateCounters() {
		// Expects at least four strings, in the order cash, energy, health, stamina.
		String[] values = Methods.updateCounters();

		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	private void updateTimelyStats() {
		// Index 0 is energy, 1 is health and 2 is stamina. Only the current values change; the
		// "/max" labels stay as loadAndDisplayUserData set them.
		int[] stats = Methods.getUpdateTimelyStats();

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
				+ stats[0]);
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
				+ stats[1]);
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
				+ stats[2]);
	}

	// Load ShoutOut Messages
	private void loadShoutOutMessages(boolean isUpdate) {
		// A GWException from the request leaves response empty, so parsing is skipped and
		// messageList keeps its previous value.
		String response = "";
		try {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("gangId", "" + CoreConstants.GANG_INFO.getId());
			parameters.put("imeiNumber", "" + Constants.DEVICE_IDENTIFIER);
			parameters.put("pageNumber", "" + pageno);
			response = ConnectionManager.sendRequest("getShoutOutMessages.aspx", parameters, true);
		} catch (GWException ex) {
		}
		if (!response.equals("")) {
			try {
				List<ShoutOutInfo> tempList = new ArrayList<ShoutOutInfo>();
				// isUpdate is passed straight to the parser: true from onCreate and
				// loadNextMessages, false from RefreshShoutOut.
				tempList = XMLResponseParser.getShoutOutList(response, isUpdate);
				// A null result keeps the old list. Otherwise the items are copied into a new list
				// that replaces it.
				if (tempList != null) {
					messageList = new ArrayList<ShoutOutInfo>();
					for (int i = 0; i < tempList.size(); i++) {
						messageList.add(tempList.get(i));
					}
				}
			} catch (GWException ex) {
			}
		}
	}

	// Display all the ShoutOut messages in the UI
	final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults(true);
		}
	};

	/**
	 * Three outcomes: a null list shows the failure text, an empty list shows the no-messages
	 * text, and otherwise the list view is rebuilt from messageList. The result label is never
	 * hidden here; the refresh button hides it before reloading.
	 */
	private void updateUIWithResults(boolean downloadSuccess) {
		if (this.waitDialog != null) {
			this.waitDialog.dismiss();
		}

		updateUserStats();

		// check for no. of messages received
		String problem = "";
		if (messageList == null) {
			// error
			problem = this.getString(R.string.msg_load_shoutout_failed);
		} else if (messageList.size() == 0 && downloadSuccess) {
			// no messages found
			problem = this.getString(R.string.txt_no_shoutout);
		} else {
			// loading the messages in UI
			ShoutOutView messageView = new ShoutOutView(this, messageList);
			((LinearLayout) findViewById(R.id.Msg_List)).removeAllViews();
			((LinearLayout) findViewById(R.id.Msg_List)).addView(messageView,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
			if (!downloadSuccess) {
				findViewById(R.id.Msg_List).postInvalidate();
				findViewById(R.id.Msg_List).refreshDrawableState();
			}
		}

		// The message stays visible until the refresh button hides it again.
		if (!problem.equals("")) {
			((TextView) findViewById(R.id.txt_MessageResult)).setText(problem);
			findViewById(R.id.txt_MessageResult).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Refreshes cash and the current energy, health and stamina from GANG_INFO after each load.
	 * Maximums, level and experience are left as loadAndDisplayUserData set them.
	 */
	private void updateUserStats() {
		// loading player data on the screen
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
				.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentEnergy());
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentHealth());
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentStamina());
	}
	/**
	 * Works like the load in onCreate, but also checks isFinishing so that no results are posted
	 * to a screen closed by other navigation.
	 */
	private void loadNextMessages() {
		this.waitDialog = new ProgressDialog(this);
		this.waitDialog.setMessage(this
				.getString(R.string.msg_load_shoutout)
				+ "...");
		this.waitDialog.setIndeterminate(true);
		this.waitDialog.show();

		Thread t = new Thread() {
			public void run() {
				loadShoutOutMessages(true);

				if (!avoidUIUpdation && !isFinishing())
					messageHandler.post(displayUI);
			}
		};
		t.start();
	}

	/**
	 * Reuses the current dialog with the refresh message instead of creating a new one, and calls
	 * the parser with isUpdate false.
	 */
	private void RefreshShoutOut() {
		this.waitDialog.setMessage(this
				.getString(R.string.msg_refresh_hitlist));
		this.waitDialog.show();

		Thread t = new Thread() {
			public void run() {
				loadShoutOutMessages(false);

				if (!avoidUIUpdation && !isFinishing())
					messageHandler.post(displayUI);
			}
		};
		t.start();
	}

	/**
	 * 1950, 6060 and 6070 are matched as literal ids of views inside the message list. The tapped
	 * view's tag carries, in turn, the ShoutOutInfo, the sender's gang id as text, or the URL.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			this.finish();
		} else if (v.getId() == R.id.btnShout) {
			// Call Send ShoutOut Screen.
			startActivityForResult(new Intent(this, PostShoutOut.class), 2005);
		} else if (v.getId() == R.id.btnRefresh) {
			findViewById(R.id.txt_MessageResult).setVisibility(View.GONE);
			// Refresh is ignored while a dialog is showing, so two loads never overlap from this
			// button.
			if (!waitDialog.isShowing())
				RefreshShoutOut();
		} else if (v.getId() == 1950) {
			// hitlist button of a message
			try {
				ShoutOutInfo message = (ShoutOutInfo) v.getTag();
				this.targetId = message.getSenderId();
				this.targetName = message.getSenderName();
				// Tapping your own message does nothing. Any exception, such as a tag that is not
				// a ShoutOutInfo, is printed and ignored.
				if(targetId != CoreConstants.GANG_INFO.getId()) {
					verifyAndAddToHitlist();}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (v.getId() == 6060) {
			try {
			// begin mail
			long gangId = Long.parseLong(v.getTag().toString());
			if(gangId != CoreConstants.GANG_INFO.getId()) {
				Intent send_Message = new Intent(this, PostMessage.class);
				send_Message.putExtra("GANGMEMBER_ID", gangId);
				this.startActivityForResult(send_Message, 2004);}
			} catch (Exception ex) {
			}
			// end mail
		} else if (v.getId() == 6070) {
			// link in a message
			String url = v.getTag().toString();
			// Opens the tag text in whatever app handles ACTION_VIEW for that URI.
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browser);
		}  else if (v.getId() == R.id.txtCash) {
			// This and each stat box below start the target screen and then finish this one, so
			// back does not return here.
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
	
	/**
	 * Fetches the target's bounty behind a wait dialog, then opens the fight screen.
	 */
	private void verifyAndAddToHitlist() {
		this.waitDialog = new ProgressDialog(this);
		this.waitDialog.setMessage(this.getString(R.string.txt_loading_bountyamount) + "...");
		this.waitDialog.setIndeterminate(true);
		this.waitDialog.show();
		
		Thread t = new Thread() {
			public void run() {
				loadBountyAmount();
				// Posted whether or not the fetch succeeded, so the fight screen opens with the
				// last known bountyAmount.
				messageHandler.post(add_ToHitlist);
			}
		};
		t.start();
	}

	private void loadBountyAmount() {
		String response = "";
		try {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("gangId", "" + targetId);
			response = ConnectionManager.sendRequest("getBountyAmount.aspx", parameters);
		} catch (GWException ex) {
		}
		if (!response.equals("")) {
			try {
				bountyAmount = XMLResponseParser.getBountyAmount(response);
			} catch (GWException ex) {
			}
		}
	}

	final Runnable add_ToHitlist = new Runnable() {
		public void run() {
			addToHitlist();
		}
	};
	/**
	 * Closes the bounty dialog and opens FightActions with action byte 1 and request code 2001,
	 * which onActivityResult watches for.
	 */
	private void addToHitlist() {
		if (this.waitDialog != null) {
			this.waitDialog.dismiss();
		}
		Intent fightAction = new Intent(this, FightActions.class);
		fightAction.putExtra("targetId", targetId);
		fightAction.putExtra("targetName", targetName);
		fightAction.putExtra("action", (byte) 1);
		fightAction.putExtra("bountyAmount", bountyAmount);
		startActivityForResult(fightAction, 2001);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from other request codes are ignored. Returning from the fight screen clears its
		// static isInitialized flag.
		if (requestCode == 2001)
			FightActions.isInitialized = false;
	}
	
	/**
	 * Back cancels the one-second timer; if it was never started, the resulting exception is
	 * swallowed. It also sets the flags that stop pending loads from posting, finishes, and still
	 * passes the key to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				this.timer.cancel();
			} catch (Exception e) {

			}
			this.timer = null;

			this.isStopped = true;
			this.avoidUIUpdation = true;

			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the update loop while the screen is hidden. isPaused makes onResume restart it.
	 */
	public void onPause() {
		this.StopUiThread();

		this.isPaused = true;

		super.onPause();
	}

	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);

		this.finish();
	}

	/**
	 * Runs only after a real pause. A non-empty package name from Settings.checkGameChoori opens
	 * ReportErr and closes this screen. Otherwise the loop restarts and all stats are reloaded.
	 */
	public void onResume() {
		if (this.isPaused) {
			String packageName = Settings.checkGameChoori(this);
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				this.isStopped = false;
			} else {
				this.StartUiThread();
				loadAndDisplayUserData();
			}

			this.isPaused = false;
		}

		super.onResume();
	}

	/**
	 * Flags the stop so that onRestart reloads the stats once.
	 */
	public void onStop() {
		this.isStopped = true;

		super.onStop();
	}

	/**
	 * onResume runs after this and, since the screen was also paused, reloads the stats again.
	 */
	public void onRestart() {
		if (this.isStopped) {
			loadAndDisplayUserData();
			this.isStopped = false;
		}

		super.onRestart();
	}

	//Thread to update the UI
	class updateUI implements Runnable {
		public void run() {
			// Posts updateTimers about once per second until interrupted.
			while (!Thread.currentThread().isInterrupted()) {
				// update UI
				timerViewsHandler.post(updateTimers);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Catching the InterruptedException clears the interrupt flag. Setting it
					// again lets the while condition see it and end the loop; without this,
					// StopUiThread could not stop it while it sleeps.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
