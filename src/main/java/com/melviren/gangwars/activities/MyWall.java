/*
 * Shows the player's message wall: a stat bar filled from the shared CoreConstants.GANG_INFO and a
 * message list fetched from the server, merged into the local database and drawn with MyWallView.
 * onCreate either restarts the game when no gang info exists, or starts a one-second refresh
 * thread and a background load that ends by posting displayUI. Background threads for loading and
 * deleting only change messageList and lastMessageId, then post a Runnable through messageHandler,
 * so views are touched only on the main thread. The flags isPaused, isStopped and avoidUIUpdation
 * decide whether resume and restart reload the stats and whether finished background work still
 * posts its results.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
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
import com.melviren.gangwars.UI.Views.MyWallView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplaying.dto.DBManager;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.MessageInfo;
import com.melviren.roleplayinggame.dao.UserData;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyWall extends Activity implements View.OnClickListener {

	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	private Timer timer;
	private int pageno = 0;
	/**
	 * Stays zero until a fetch returns at least one message; updateUIWithResults sends the server
	 * delete request only when it is non-zero.
	 */
	private long lastMessageId = 0;
	/**
	 * Written by background threads, and replaced wholesale with the database contents after each
	 * load or delete. A null value is shown as a failed load.
	 */
	private List<MessageInfo> messageList;
	private ProgressDialog waitDialog;
	private String[] responseMsg;
	private boolean isPaused = false, isStopped = false;
	/**
	 * Set only when the back key is pressed, so that background loads and deletes finishing
	 * afterwards post nothing to the closing screen.
	 */
	private boolean avoidUIUpdation = false;
	private ProgressBar progressBar;
	/**
	 * Null means no refresh thread is running; StartUiThread and StopUiThread keep that rule.
	 */
	private Thread myRefreshThread = null;

	class updateUI implements Runnable {
		public updateUI() {
		}

		/**
		 * Posts updateTimers to the main thread once a second until interrupted. An interrupt
		 * during sleep clears the flag as it throws, so the catch sets it again, otherwise the
		 * while test would never see it and the loop would run on.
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

	/**
	 * Does nothing while a thread already exists, so repeated calls from onCreate, onResume and
	 * onActivityResult never leave two threads posting double updates.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * The reference is cleared after the interrupt because a finished Thread cannot be started
	 * again; the next StartUiThread builds a new one.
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
		setContentView(UIManager.getUserInterface().getMyWallScreen());
		this.messageList = new ArrayList<MessageInfo>();
		findViewById(R.id.BG_Screen_MyWall)
				.setLayoutParams(Settings.SCREEN_RESOLUTION);

		// Typefaces and box widths are set before the listeners and text fields are looked up; all
		// of these read views from the content set just above.
		prepareGameScreen();
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);

		this.txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		this.txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		this.txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		this.txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		this.responseMsg = new String[2];
		// Without gang info the activity restarts the game and finishes, skipping the refresh
		// thread, the load and the ad layout.
		if (CoreConstants.GANG_INFO == null)
			restartGame();
		else {
			// start the timer
			StartUiThread();
			// update the user data
			loadAndDisplayUserData();
			this.waitDialog = new ProgressDialog(this);
			this.waitDialog
					.setMessage(this.getString(R.string.msg_load_msg) + "...");
			this.waitDialog.setIndeterminate(true);
			this.waitDialog.show();
			// Network and database work runs off the main thread; any exception is dropped, in
			// which case displayUI is never posted and the wait dialog stays until onDestroy.
			Thread t = new Thread() {
				public void run() {
					try {
						loadMessages();
						// The result is posted unless the screen is closing, so the wait dialog
						// is dismissed even if the screen was paused or stopped meanwhile.
						if (!avoidUIUpdation && !isFinishing()) {
							messageHandler.post(displayUI);
						}
					} catch (Exception e) {

					}
				}
			};
			t.start();

			try {
				RelativeLayout.LayoutParams mywallParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				// The ad view shows only when Settings.ADS_LEVEL is above the wall's ad
				// configuration. The message scroll area keeps a top margin of 23 in both cases,
				// with a bottom margin of 47 when the ad is visible and 0 when it is gone.
				if (Settings.ADS_LEVEL > AdsConfiguration.getMyWallConfig()) {
					findViewById(R.id.AdMob_MyWall)
					.setVisibility(View.VISIBLE);
					mywallParams.setMargins(0, 23, 0, 47);
				}
				else {
					findViewById(R.id.AdMob_MyWall)
						.setVisibility(View.GONE);
					mywallParams.setMargins(0, 23, 0, 0);
				}
				findViewById(R.id.scrollMessages).setLayoutParams(mywallParams);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Starts StartGame, then finishes this screen and also the dashboard activity when Constants
	 * holds one.
	 */
	private void restartGame() {
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	private void prepareGameScreen() {
		((TextView) this.findViewById(R.id.txtCash))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.txtCashTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) this.findViewById(R.id.labelExperience))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) this.findViewById(R.id.txtExpPoints))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.labelLevel))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) this.findViewById(R.id.txtLevel))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.txtCurrentEnergy))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.txtCurrentHealth))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.txtCurrentStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.txtGangSize))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		
		((TextView) this.findViewById(R.id.txtMaxEnergy))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.txtMaxHealth))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.txtMaxStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.labelMyWall))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) this.findViewById(R.id.txtEnergyTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) this.findViewById(R.id.txtHealthTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) this.findViewById(R.id.txtStaminaTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) this.findViewById(R.id.labelGang))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		
		// Energy, Health and Stamina each get WIDTH/4, and GangBox gets the rest so the four add
		// up to the full width. For WIDTH 481, three boxes of 120 take 360 and GangBox gets 121.
		this.findViewById(R.id.EnergyBox)
				.setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		this.findViewById(R.id.HealthBox)
				.setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		this.findViewById(R.id.StaminaBox)
				.setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		this.findViewById(R.id.GangBox)
				.setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH/4)*3), 38));
	}

	/** Methods relavant to the Timer **/

	private final Handler timerViewsHandler = new Handler();

	private void startTimer() {
		this.timer = new Timer();
		this.timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// update all the timers
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	/**
	 * Runs on the main thread through timerViewsHandler; the counters are refreshed before the
	 * current stat values.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	/****** Methods for UI updation ******/

	private void loadAndDisplayUserData() {
		// The null check repeats here because onResume and onRestart call this too, long after
		// onCreate's check.
		if (CoreConstants.GANG_INFO == null)
			restartGame();
		else {
			// Cash in hand
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);

			((TextView) findViewById(R.id.txtLevel))
					.setText("" + "0");

			// Current Energy
			((TextView) findViewById(R.id.txtCurrentEnergy))
					.setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");
			((TextView) findViewById(R.id.txtMaxEnergy))
					.setText("/" + CoreConstants.GANG_INFO.getMaxEnergy());

			// Current Health
			((TextView) findViewById(R.id.txtCurrentHealth))
					.setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
			((TextView) findViewById(R.id.txtMaxHealth))
					.setText("/" + CoreConstants.GANG_INFO.getMaxHealth());

			// Current Stamina
			((TextView) findViewById(R.id.txtCurrentStamina))
					.setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
			((TextView) findViewById(R.id.txtMaxStamina))
					.setText("/" + CoreConstants.GANG_INFO.getMaxStamina());

			((TextView) findViewById(R.id.txtGangSize))
					.setText(CoreConstants.GANG_INFO.getGangSize() + "");

			// Level
			((TextView) findViewById(R.id.txtLevel))
					.setText(CoreConstants.GANG_INFO.getLevel() + "");
			// The maximum is set before the progress, so the new experience value is not clamped
			// against an older maximum.
			this.progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			this.progressBar.setMax(CoreConstants.GANG_INFO
					.getLevelMaxExperience());
			this.progressBar.setProgress(CoreConstants.GANG_INFO
					.getLevelExperience());
			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			txtExpPoints
					.setText("("
							+ CoreConstants.GANG_INFO.getLevelExperience()
							+ "/"
							+ CoreConstants.GANG_INFO.getLevelMaxExperience()
							+ ")");
		}
	}

	/**
	 * Methods.updateCounters must return at least four strings, in the order cash, energy, health,
	 * stamina.
	 */
	private void updateCounters() {
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	private void updateTimelyStats() {
		// Indices 0 to 2 hold the current energy, health and stamina.
		int[] stats = Methods.getUpdateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setText(stats[2] + "");
	}

	/****** Communication with the servers ******/

	private void loadMessages() {
		// The response starts empty, so a swallowed GWException falls to the else branch, which
		// just reads the stored messages.
		String response = "";
		try {
			// get the last message id and use that to fetch the messages
			long lastMesgeId = UserData.getLastMessageId(this,"md_userdata");
			
			// create the parameters
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			// The id stored by an earlier fetch is sent as messageId, together with the gang id.
			params.put("messageId", lastMesgeId + "");
			response = ConnectionManager
					.sendRequest("getMessages.aspx", params);
		} catch (GWException e) {

		}
		// if the response is not empty handle the data
		if (!response.equals("")) {
			try {
				// New messages are appended to the list already held, the whole list is saved, and
				// then the list is replaced by what the database returns. After this the screen
				// shows the database contents, not the raw fetch.
				List<MessageInfo> tempList = new ArrayList<MessageInfo>();
				tempList = XMLResponseParser.getMessageList(response);
				for (int i = 0; i < tempList.size(); i++)
					this.messageList.add(tempList.get(i));

				// An empty fetch leaves the stored last id unchanged.
				if (tempList.size() != 0) {
					// The server lists the fetched messages newest first; the first one's id is
					// stored and later sent with the delete request to the server.
					this.lastMessageId = tempList.get(0).getId();
					UserData.saveLastMessageId(this, "md_userdata", this.lastMessageId);
				}
				// A GWException from parsing or saving skips both the save and the reload, leaving
				// messageList as it was before this load.
				DBManager.saveMessages(this.messageList, this);
				this.messageList = DBManager.getMessages(this);
			} catch (GWException e) {

			}
		} else {
			this.messageList = DBManager.getMessages(this);
		}
	}

	final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults(true);
		}
	};

	/**
	 * Runs on the main thread. firstTime is true after a load and false after a local delete. With
	 * firstTime false and an empty list the else branch still runs: after the last message is
	 * deleted, an empty MyWallView replaces the old one and no text is shown.
	 */
	private void updateUIWithResults(boolean firstTime) {
		if (this.waitDialog != null)
			this.waitDialog.dismiss();

		updateUserStats();
		String problem = "";
		// lastMessageId is never reset, so once a fetch has returned messages, every later call,
		// including refreshes after local deletes, sends the same server delete again on its own
		// thread.
		if (this.lastMessageId != 0) {
			Thread t = new Thread() {
				public void run() {
					deleteMessagesFromServer(lastMessageId);
				}
			};
			t.start();
		}
		if (messageList == null) {
			problem = getString(R.string.msg_load_msg_failed);
		} else if (messageList.size() == 0 && firstTime)
			problem = getString(R.string.txt_no_msg);
		else {
			// The old list view is removed before the new one is added, so Msg_List always holds a
			// single MyWallView.
			MyWallView messageView = new MyWallView(this, messageList);
			((LinearLayout) findViewById(R.id.Msg_List)).removeAllViews();
			((LinearLayout) findViewById(R.id.Msg_List)).addView(messageView,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
			// Only refreshes after a delete ask for a redraw; the first display is drawn by the
			// normal layout pass.
			if (!firstTime) {
				findViewById(R.id.Msg_List).postInvalidate();
				findViewById(R.id.Msg_List).refreshDrawableState();
			}
		}

		if (!problem.equals("")) {
			((TextView) findViewById(R.id.txt_MessageResult)).setText(problem);
			findViewById(R.id.txt_MessageResult).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes only the cash and current values; the maximums, level and experience stay as
	 * loadAndDisplayUserData set them.
	 */
	private void updateUserStats() {
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
				.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);

		// Current Energy
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");

		// Current Health
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");

		// Current Stamina
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
	}

	/**
	 * Called on a worker thread. The server response is ignored and a GWException is dropped.
	 */
	private void deleteMessagesFromServer(long messageId) {
		try {
			// create the parameters
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			params.put("messageId", messageId + "");
			ConnectionManager.sendRequest("deleteMessages.aspx", params);
		} catch (GWException e) {

		}
	}

	/**
	 * Replaces the waitDialog reference with a new dialog, which updateUIWithResults dismisses
	 * when the load is posted back.
	 */
	private void loadNextMessages() {
		this.waitDialog = new ProgressDialog(this);
		this.waitDialog
				.setMessage(this.getString(R.string.msg_load_msg) + "...");
		this.waitDialog.setIndeterminate(true);
		this.waitDialog.show();
		Thread t = new Thread() {
			public void run() {
				loadMessages();
				// Same check as the first load; a load finishing while paused or stopped is
				// still displayed.
				if (!avoidUIUpdation && !isFinishing()) {
					messageHandler.post(displayUI);
				}
			}
		};
		t.start();
	}

	private final Handler messageHandler = new Handler();

	public void onClick(View v) {
		// The value -1 means no delete was asked for; 0 is used for delete all, and a message id
		// for a single delete.
		long messageId = -1;
		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == 2020) { // case of the reply button
			// The reply button's tag must hold the member id as decimal text, or parseLong throws
			// NumberFormatException.
			long gangMember_ID = Long.parseLong(v.getTag().toString());
			Intent send_Message = new Intent(this, PostMessage.class);
			send_Message.putExtra("GANGMEMBER_ID", gangMember_ID);
			startActivityForResult(send_Message, 2002);
		} else if (v.getId() == 2003) { // case of the next messages button
			this.pageno++;
			loadNextMessages();
			return;
		} else if (v.getId() == R.id.txtCash) {
			startActivity(new Intent(this, Bank.class));
			finish();
		} else if(v.getId() == R.id.EnergyBox) {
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
			// The gang info object itself is put in the Intent as an extra; this screen finishes
			// straight after starting the dialog.
			Intent gangDialog = new Intent(this, GangInfoDialog.class);
			gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
			startActivityForResult(gangDialog, 1901);
			finish();
		} else if (v.getId() == R.id.btnDeleteAll)
			messageId = 0;
		else if (v.getId() == 3030) // case of the delete button
			messageId = Long.parseLong(v.getTag().toString());

		// Only the delete-all and single-delete branches leave messageId at 0 or above.
		if (messageId > -1) {
			this.prepareAndDelete(messageId);
			return;
		}
	}

	private void prepareAndDelete(long messageId) {
		// With no messages loaded, nothing is deleted and the screen is not refreshed.
		if (messageList == null || messageList.size() == 0)
			return;
		// A final copy lets the anonymous Thread read the id.
		final long temp = messageId;
		Thread t = new Thread() {
			public void run() {
				deleteMessage(temp);
				// The refreshed list is shown unless the activity is closing when the delete
				// finishes.
				if (!avoidUIUpdation && !isFinishing()) {
					messageHandler.post(updateUIStats);
				}
			}
		};
		t.start();
	}

	/**
	 * Deletes from the "message" table by the given id (0 for delete all), then rereads the whole
	 * list, so the refresh shows what the database now holds.
	 */
	private void deleteMessage(long messageId) {
		DBManager.deleteMessage(this, "message", messageId);
		messageList = DBManager.getMessages(this);

	}

	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	/**
	 * Exceptions from rebuilding the list are dropped, so a failed refresh leaves Msg_List empty.
	 */
	private void updateUI() {
		try {
			((LinearLayout) findViewById(R.id.Msg_List)).removeAllViews();
			updateUIWithResults(false);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from the reply screen is handled, whatever its result code; other request
		// codes are ignored.
		if (requestCode == 2002) // message is sent
		{
			this.isPaused = false;
			// onResume skips its work now, so the refresh thread stopped in onPause starts here.
			StartUiThread();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Timer may be null here; the empty catch absorbs the exception that cancel would
				// then throw.
				timer.cancel();
			} catch (Exception e) {
			}
			timer = null;
			isStopped = true;
			// Blocks any load or delete still running from posting to this closing screen. The key
			// event is still passed on to the superclass.
			avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// The refresh thread stops while the screen is hidden, and isPaused tells onResume to
		// restart it.
		StopUiThread();
		isPaused = true;
		super.onPause();
	}

	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		this.finish();
	}

	@Override
	public void onResume() {
		// The first onResume after onCreate does nothing, since onCreate has already started the
		// thread and filled the stats. Later resumes run Settings.checkGameChoori; a non-empty
		// package name opens ReportErr and finishes this screen instead of restarting the thread.
		if (this.isPaused) {
			String packageName = Settings.checkGameChoori(this);
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				this.isStopped = false;
			} else {
				StartUiThread();
				this.loadAndDisplayUserData();
			}
			this.isPaused = false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// onPause always comes before onStop, so after a stop both onRestart and the following
		// onResume reload the stats.
		this.isStopped = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A load still running when the screen goes would leave its wait dialog showing.
		if (this.waitDialog != null)
			this.waitDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		// Runs before onStart and onResume, reloading the stats from the gang info that other
		// screens may have changed.
		if (this.isStopped) {
			loadAndDisplayUserData();
			this.isStopped = false;
		}
		super.onRestart();
	}
}
