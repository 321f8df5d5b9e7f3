/*
 * Shows the player's gang stats and a paged watch list of other gangs, and runs the watch-list
 * actions: add by friend code, remove, view details, message, transfer respect points and
 * challenge. Each server request runs on a short-lived worker thread that writes its outcome into
 * shared fields (errorMsg, status, responseMsg, resultMsg, gang) and then posts a Runnable to a
 * main-thread Handler, which reads those fields and updates views or shows dialogs. A background
 * loop posts a stat and counter refresh every second while the screen is in the foreground. The
 * pause, stop and back-key flags decide whether worker results are still shown and whether the
 * member detail screen waits for onResume.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.MyGangView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.ListContainer;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyGang extends Activity implements View.OnClickListener {

	/**
	 * One shared progress dialog: each request starter replaces it, and whichever result handler
	 * runs next dismisses it.
	 */
	private ProgressDialog waitDialog;
	/**
	 * target_gang is the watch-list entry the player tapped, taken from the view tag, and every
	 * action button reads its id; gang holds the detail loaded by getMemberDetail.
	 */
	private GangInfo gang, target_gang;
	/**
	 * Sent as pageNumber to the watch-list request; the view with id 2003 increments it before
	 * loading, and each page is appended to GANG_MEMBERS rather than replacing it.
	 */
	private int pageNo = 0;
	private ProgressBar progressBar;
	/**
	 * Result parsed from the add-to-watch-list response; updateWatchListUI treats "success" as
	 * done and any other non-empty value as the message to show.
	 */
	private String status = "";
	/**
	 * "success" is the sentinel for no failure; any other value is the failure message from the
	 * last request that set it.
	 */
	private String errorMsg = "success";
	/**
	 * isPaused is set in onPause and cleared in onResume, isStopped is set in onStop or on the
	 * back key, and avoidUIUpdation is set only on the back key, where it makes every worker
	 * thread drop its result.
	 */
	private boolean isPaused = false, isStopped = false,
			avoidUIUpdation = false;
	/**
	 * Set when member details arrive while the screen is paused or stopped, so onResume can open
	 * the detail screen then.
	 */
	private boolean memberDetailPending = false;
	private String page = "mygang";
	private List<Long> hospitalizedList = new ArrayList<Long>(), deadList = new ArrayList<Long>();
	private Timer timer;
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	/**
	 * Slot 0 holds the parsed delete result, or "" when the request failed; slot 1 holds the
	 * deleted member id as text and is written only when parsing succeeds.
	 */
	private String[] responseMsg ;
	/**
	 * Slot 0 is the challenge status and slot 1 its message; the parser's array replaces this one,
	 * so both slots stay null until a response has been parsed.
	 */
	private String[] resultMsg = new String[2];
	/**
	 * Holds the one-per-second refresh thread; null means none is running.
	 */
	private Thread myRefreshThread = null;
	
	/**
	 * Starts the refresh loop only when none is running, so repeated calls from onCreate and
	 * onResume never start a second loop.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}
	
	/**
	 * Interrupting ends the loop in updateUI, and clearing the field lets the next StartUiThread
	 * call start a fresh thread.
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
		// With no gang data the game restarts; otherwise the stats are shown, the refresh loop
		// starts and the first watch-list page loads in the background.
		super.onCreate(savedInstanceState);
		
		
		// method call to set the layout of the screen at run time
		setContentView(UIManager.getUserInterface().getMyGangScreen());
		View img = findViewById(R.id.BG_Screen_MyGang);
		// The background view takes its size from the layout params held in
		// Settings.SCREEN_RESOLUTION.
		img.setLayoutParams(Settings.SCREEN_RESOLUTION);
		
		
		prepareGameScreen();

		setClickListener();

		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		// Allocated before any delete can run, because updateUI reads slot 0.
		responseMsg = new String[2];
		// Without the logged-in gang's data nothing on this screen can be filled in.
		if (CoreConstants.GANG_INFO == null)
			restartGame();
		else {
			StartUiThread();
			loadAndDisplayUserData();

			// A new list on each creation, so the first page starts from empty and later pages
			// append to it.
			CoreConstants.GANG_MEMBERS = new ArrayList<GangInfo>();
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.msg_load_gm) + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();
			// The network call runs off the main thread, and the result goes to the main thread
			// through myGangHandler.
			Thread t = new Thread() {
				@Override
				public void run() {
					loadGangs();

					// Posting is skipped once the screen is being closed; a paused or stopped
					// screen still takes the result, so the wait dialog is dismissed.
					if (!avoidUIUpdation && !isFinishing()) {
						myGangHandler.post(displayUI);
					}
				}
			};
			t.start();
			// Replaces the scroll view's layout params with full-size params and a top margin; any
			// failure here is ignored and the layout keeps its defaults.
			try {
				// method call to prepare layout at run time.
				
				RelativeLayout.LayoutParams findViewByIDParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				findViewByIDParams.setMargins(0, 22, 0, 0);
				findViewById(R.id.scrollMyGang).setLayoutParams(
						findViewByIDParams);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so each Runnable posted to
	 * these handlers runs there and may touch views.
	 */
	private final Handler myGangHandler = new Handler();
	private final Handler myGangMemberHandler = new Handler();
	/**
	 * Passes true because the list is being built for the first time and needs no forced redraw.
	 */
	final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults(true);
		}
	};

	private final Handler myChallengeHandler = new Handler();

	/**
	 * Sends the player back to StartGame and closes this screen and, when it is open, the
	 * dashboard too.
	 */
	private void restartGame() {
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	/**
	 * Sets the fonts and sizes the four stat boxes. Energy, health and stamina each get a quarter
	 * of the screen width, and GangBox gets the rest: for a width of 482, each quarter is 120 and
	 * GangBox is 482 - 360 = 122, so it takes the remainder of the integer division.
	 */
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
		((TextView) findViewById(R.id.labelMyGang))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMyGangExtraInfo))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.GangBox)
				.setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH
						- Settings.ScreenSize.WIDTH / 4 * 3, 38));

	}

	/**
	 * Every listener is this activity, so onClick dispatches on view id; onClick also checks ids
	 * 2001, 2002, 2003 and 14010, which are not registered here.
	 */
	private void setClickListener() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnAddByFC).setOnClickListener(this);
		findViewById(R.id.addViewCloseButton).setOnClickListener(this);
		findViewById(R.id.btnAddToWL).setOnClickListener(this);
		findViewById(R.id.btnFight_WL).setOnClickListener(this);
		findViewById(R.id.btnAddToHitlist_WL).setOnClickListener(this);
		findViewById(R.id.btnPunch_WL).setOnClickListener(this);
		findViewById(R.id.btnMessage_WL).setOnClickListener(this);
		findViewById(R.id.btnRemove_WL).setOnClickListener(this);
		findViewById(R.id.btnclose_actionView).setOnClickListener(this);

		findViewById(R.id.actionViewPanel).setOnClickListener(this);

		findViewById(R.id.btnDetails_WL).setOnClickListener(this);
		findViewById(R.id.btnTransferRespectPoint).setOnClickListener(this);
		findViewById(R.id.btnAddToChallenge).setOnClickListener(this);

		findViewById(R.id.btn_suicide).setOnClickListener(this);

		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
	}

	/**
	 * Fills the stat bar from CoreConstants.GANG_INFO, and restarts the game if that is missing,
	 * which can happen when it is called again from onResume or onRestart.
	 */
	private void loadAndDisplayUserData() {
		if (CoreConstants.GANG_INFO == null)
			restartGame();
		else {

			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getCashInHand());

			((TextView) findViewById(R.id.txtCash)).setText(cash);

			((TextView) findViewById(R.id.txtLevel)).setText("0");

			/* ENERGY BOX */

			((TextView) findViewById(R.id.txtCurrentEnergy))
					.setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");
			((TextView) findViewById(R.id.txtMaxEnergy))
					.setText("/" + CoreConstants.GANG_INFO.getMaxEnergy());

			/* HEALTH BOX */

			((TextView) findViewById(R.id.txtCurrentHealth))
					.setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
			((TextView) findViewById(R.id.txtMaxHealth))
					.setText("/" + CoreConstants.GANG_INFO.getMaxHealth());

			/* STAMINA BOX */

			((TextView) findViewById(R.id.txtCurrentStamina))
					.setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
			((TextView) findViewById(R.id.txtMaxStamina))
					.setText("/" + CoreConstants.GANG_INFO.getMaxStamina());

			/* GANG SIZE */

			((TextView) findViewById(R.id.txtGangSize))
					.setText(CoreConstants.GANG_INFO.getGangSize() + "");

			((TextView) findViewById(R.id.txtLevel))
					.setText(CoreConstants.GANG_INFO.getLevel() + "");

			// The bar covers the current level only: with 30 of 100 points the bar is at 30 of 100
			// and the label reads "(30/100)".
			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO
					.getLevelExperience());

			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/"
					+ CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");

		}
	}

	private void startTimer() {
		// scheduling the task at interval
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
	 * Methods.updateCounters returns four strings, in the order cash, energy, health and stamina,
	 * matching the four time labels.
	 */
	private void updateCounters() {
		String[] values = Methods.updateCounters();

		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	/**
	 * The stats array is read in the order energy, health and stamina.
	 */
	private void updateTimelyStats() {
		int[] stats = Methods.getUpdateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setText(stats[2] + "");
	}

	/**
	 * Runs on a worker thread and resets errorMsg before the request, so only this request's
	 * failure reaches updateUIWithResults.
	 */
	private void loadGangs() {
		String response = "";
		List<GangInfo> tempList;
		errorMsg = "success";
		try {
			// Parameters to send
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId",
					CoreConstants.GANG_INFO.getId() + "");
			params.put("pageNumber", pageNo + "");
			response = ConnectionManager.sendRequest("getWatchList.aspx", params);

		} catch (GWException e) {
			errorMsg = e.getCustomMessage();
		}
		// response stays "" when sendRequest throws, so parsing is skipped and errorMsg keeps the
		// send failure.
		if (!response.equals("")) {
			try {
				tempList = new ArrayList<GangInfo>();
				tempList = XMLResponseParser.getMyGangMembers(response);
				// Appends rather than replaces, so after loading page 1 the list holds pages 0 and
				// 1 together.
				for (int i = 0; i < tempList.size(); i++) {
					CoreConstants.GANG_MEMBERS.add(tempList.get(i));
				}

			} catch (GWException e) {
				errorMsg = e.getCustomMessage();
			}
		}
	}

	/**
	 * Runs on the main thread. firstTime is true only for the initial load; after an add or delete
	 * it is false, and the list view is also invalidated and redrawn.
	 */
	private void updateUIWithResults(boolean firstTime) {

		if (waitDialog != null)
			waitDialog.dismiss();

		updateUserStats();

		// errorMsg is reset to "success" at the start of each request, so only a failure of the
		// latest request shows the failure dialog.
		if (errorMsg.equals("success")) {
			// An empty list shows the info text instead of the list; a null list goes on to build
			// the list view.
			if (CoreConstants.GANG_MEMBERS != null
					&& CoreConstants.GANG_MEMBERS.size() == 0)
				findViewById(R.id.txt_WatchListInfo).setVisibility(View.VISIBLE);
			else {
				try {
					// The list container is emptied before the new view is added, so each call
					// leaves exactly one MyGangView in it.
					MyGangView ui = new MyGangView(this);

					((LinearLayout) findViewById(R.id.MyGang_List))
							.removeAllViews();
					((LinearLayout) findViewById(R.id.MyGang_List)).addView(ui,
							new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));

					if (!firstTime) {
						findViewById(R.id.MyGang_List).postInvalidate();
						findViewById(R.id.MyGang_List).refreshDrawableState();
					}
				} catch (Exception ex) {
					// A failure while building the view shows the same dialog as a failed request.
					AlertDialog.Builder b = new AlertDialog.Builder(this)
							.setTitle(getString(R.string.dialog_title))
							.setMessage(getString(R.string.msg_load_gm_failed))
							.setPositiveButton(
									getString(R.string.txt_ok), null);
					b.show();
				}
			}
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_load_gm_failed))
					.setPositiveButton(getString(R.string.txt_ok), null);
			b.show();
		}
	}

	/**
	 * Refreshes only cash and the current energy, health and stamina; the maximums and level are
	 * left as they are.
	 */
	private void updateUserStats() {
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
				.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);

		/* ENERGY BOX */

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(
				CoreConstants.GANG_INFO.getCurrentEnergy() + "");

		/* HEALTH BOX */
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(
				CoreConstants.GANG_INFO.getCurrentHealth() + "");

		/* STAMINA BOX */
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(
				CoreConstants.GANG_INFO.getCurrentStamina() + "");

	}

	/**
	 * Same flow as the first load in onCreate, but without resetting GANG_MEMBERS, so the new page
	 * is added to the rows already shown.
	 */
	private void loadNextMembers() {
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_gm) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {
			@Override
			public void run() {
				loadGangs();
				if (!avoidUIUpdation && !isFinishing())
					myGangHandler.post(displayUI);
			}
		};

		t.start();
	}

	/**
	 * gang is replaced with an empty GangInfo before the request, so a failed request never leaves
	 * an earlier member's details in place; errorMsg then makes updateMemberStatsUI show the
	 * failure dialog.
	 */
	private void getMemberDetail(long gangMember_id) {
		String response = "";
		errorMsg = "success";
		gang = new GangInfo();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId",
					gangMember_id + "");
			response = ConnectionManager.sendRequest("getGangDetails.aspx", params);

		} catch (GWException e) {
			errorMsg = e.getCustomMessage();
		}
		if (!response.equals("")) {
			try {
				gang = XMLResponseParser.getMyGangMembersDetail(response);
			} catch (GWException e) {
				errorMsg = e.getCustomMessage();
			}
		}
	}
	final Runnable showChallengeRespone = new Runnable() {
		public void run() {
			displayResponseMsg();
		}
	};

	final Runnable showRespectPointResult = new Runnable() {
		public void run() {
			showMsgDialog(resultMsg[1]);
		}
	};

	/**
	 * Runs on the main thread after AddToChallenge. Success shows the server message; a message
	 * containing "limit exceeded." offers to retry using respect points; anything else shows the
	 * message as it is. While resultMsg still holds nulls, the exception is caught and printed and
	 * no dialog appears.
	 */
	private void displayResponseMsg() {
		if (waitDialog != null)
			waitDialog.dismiss();
		try {
			if ("success".equals(resultMsg[0])) {
				showMsgDialog(resultMsg[1]);
			}else if (resultMsg[1].contains("limit exceeded.")) {
				AlertDialog.Builder b = new AlertDialog.Builder(MyGang.this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(resultMsg[1])
						.setPositiveButton(getString(R.string.txt_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The dialog button runs on the main thread, so the retry
										// request needs its own thread; it posts its own result.
										new Thread() {
											@Override
											public void run() {
												AddToChllengeUsingRespectPoint();
											}
										}.start();
									}
								}).setNegativeButton(getString(R.string.txt_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancel closes the action panel, ending the challenge
										// flow for this member.
										findViewById(R.id.actionViewPanel)
										.setVisibility(View.GONE);
									}
								});
				b.show();
			}
			else {
				showMsgDialog(resultMsg[1]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opening the detail screen while paused or stopped is deferred; onResume posts this Runnable
	 * again once the flags are cleared.
	 */
	final Runnable displayMemberUI = new Runnable() {
		public void run() {
			// It opens the detail screen, so while paused or stopped it waits for onResume.
			if (isPaused || isStopped) {
				memberDetailPending = true;
				return;
			}
			updateMemberStatsUI();
		}
	};

	/**
	 * Opens GangInfoDialog with the loaded details under request code 1901 when the request
	 * succeeded; if the parser gave null, nothing opens.
	 */
	private void updateMemberStatsUI() {
		if (waitDialog != null)
			waitDialog.dismiss();

		if (errorMsg.equals("success")) {
			try {
				if (gang != null) {
					Intent gangDialog = new Intent(this, GangInfoDialog.class);
					gangDialog.putExtra("gang", gang);
					startActivityForResult(gangDialog, 1901);
				}
			} catch (Exception e) {
				AlertDialog.Builder b = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.msg_load_gm_failed))
						.setPositiveButton(getString(R.string.txt_ok),
								null);
				b.show();
			}
		} else
		{
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_load_gm_failed))
					.setPositiveButton(getString(R.string.txt_ok),
							null);
			b.show();
		}
		}

	/**
	 * With an empty watch list it returns without a request or a dialog.
	 */
	private void prepareAndDeleteMember(final long memberId) {
		if (CoreConstants.GANG_MEMBERS == null
				|| CoreConstants.GANG_MEMBERS.size() == 0)
			return;

		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_deleting_gangmember)
				+ "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {
			@Override
			public void run() {
				deleteMemberFromWatchList(memberId);
				if (!avoidUIUpdation && !isFinishing())
					myGangMemberHandler.post(updateUIStats);
			}
		};

		t.start();

	}

	/**
	 * Runs on a worker thread. Clearing responseMsg[0] first means a send or parse failure leaves
	 * "", which updateUI treats as failure.
	 */
	private void deleteMemberFromWatchList(long gangMember_id) {

		String response = "";
		errorMsg = "success";
		responseMsg[0] = "";
		gang = new GangInfo();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId",
					CoreConstants.GANG_INFO.getId() + "");
			params.put("memberId",gangMember_id + "");
			response = ConnectionManager.sendRequest("deleteWatchListMember.aspx", params);

		} catch (GWException e) {
			errorMsg = e.getCustomMessage();
		}
		if (!response.equals("")) {
			try {
				responseMsg[0] = XMLResponseParser.deleteGangMember(response);
				responseMsg[1] = gangMember_id+"";
			} catch (GWException e) {
				errorMsg = e.getCustomMessage();
			}
		}
	}

	/**
	 * Both Runnables are posted through myGangMemberHandler once a delete or an add finishes.
	 */
	final Runnable updateUIStats = new Runnable() {

		@Override
		public void run() {
			updateUI();

		}
	};
	final Runnable updateWatchList = new Runnable() {
		@Override
		public void run() {
			updateWatchListUI();
		}
	};

	/**
	 * On success, hides the action panel, removes the deleted member from the local list and
	 * rebuilds the list without reloading from the server.
	 */
	private void updateUI() {
		if (waitDialog != null)
			waitDialog.dismiss();
		// responseMsg[0] is cleared at the start of each delete request, so a failed request
		// leads to the failure dialog.
		if (responseMsg[0].equals("success")) {
			findViewById(R.id.actionViewPanel).setVisibility(View.GONE);

			// For a result of "1234", the first member with id 1234 is removed; a result of "0"
			// clears the whole list.
			long memberId = Long.parseLong(responseMsg[1]);
			if (memberId != 0)
				for (int i = 0; i < CoreConstants.GANG_MEMBERS.size(); i++) {
					if (CoreConstants.GANG_MEMBERS.get(i).getId() == memberId) {
						CoreConstants.GANG_MEMBERS.remove(i);
						break;
					}
				}
			else {
				CoreConstants.GANG_MEMBERS.clear();
			}
			try {
				((LinearLayout) findViewById(R.id.MyGang_List)).removeAllViews();
				updateUIWithResults(false);
			} catch (Exception ex) {

			}
		} else {
			// A server message replaces the generic failure text; an empty result keeps the
			// generic text.
			String message = getString(R.string.msg_action_failure);
			String serverErrorMsg = responseMsg[0];
			if (!serverErrorMsg.equals(""))
				message = serverErrorMsg;

			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		}

	}

	/**
	 * The empty check runs last, so an empty field shows the enter-code message; the own-code
	 * check ignores case.
	 */
	private void verifyAndAddToWatchList() {
		String problem = "";
		String friendCode = ((EditText) findViewById(R.id.edtFriendCode_WL))
				.getText().toString();

		if (friendCode.equalsIgnoreCase(CoreConstants.GANG_INFO.getFriendCode()))
			problem = getString(R.string.msg_own_fricode);

		if (friendCode.equals(""))
			problem = getString(R.string.msg_enter_fricode_wl);

		if (!problem.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.dialog_title)).setMessage(problem).setPositiveButton(
							getString(R.string.txt_ok), null);
			dialog.show();
		} else {
			prepareAndAddToWatchList(friendCode);
		}

	}

	/**
	 * Same worker-and-post pattern as the other requests; the result goes to updateWatchListUI.
	 */
	private void prepareAndAddToWatchList(final String friendCode) {

		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_adding) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {
			@Override
			public void run() {
				addToWatchList(friendCode);
				if (!avoidUIUpdation && !isFinishing())
					myGangMemberHandler.post(updateWatchList);
			}
		};
		t.start();

	}

	/**
	 * Runs on a worker thread; only the parsed status is what updateWatchListUI checks.
	 */
	private void addToWatchList(String friendCode) {
		String response = "";
		errorMsg = "success";

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId",
					CoreConstants.GANG_INFO.getId() + "");
			params.put("friendCode",friendCode+ "");
			response = ConnectionManager.sendRequest("addToWatchList.aspx", params);
		} catch (GWException e) {

		}
		if (!response.equals("")) {
			try {
				status = XMLResponseParser.addToWatchList(response);
			} catch (GWException e) {
				errorMsg = e.getCustomMessage();
			}
		}
	}

	/**
	 * Always closes the add view and shows the list again; on success the list view is rebuilt
	 * from the current GANG_MEMBERS.
	 */
	private void updateWatchListUI() {
		if (waitDialog != null)
			waitDialog.dismiss();

		findViewById(R.id.AddView).setVisibility(View.GONE);
		findViewById(R.id.scrollMyGang).setVisibility(View.VISIBLE);

		if (status.equals("success")) {
			try {
				findViewById(R.id.txt_WatchListInfo).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.MyGang_List)).removeAllViews();
				updateUIWithResults(false);
			} catch (Exception ex) {

			}
		} else {
			String message = getString(R.string.msg_action_failure);
			String serverErrorMsg = status;
			if (!serverErrorMsg.equals(""))
				message = serverErrorMsg;

			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2009 resets FightActions.isInitialized whatever the result.
		if (requestCode == 2009)
			FightActions.isInitialized = false;

		// onActivityResult runs before onResume, so clearing isPaused here after request code 2001
		// makes onResume skip its reload branch.
		if (requestCode == 2001)
			isPaused = false;

		else if (resultCode == Activity.RESULT_OK
				&& requestCode == 2009) {
			try {
				// A result for request code 2009 carries both lists in ListContainer extras;
				// missing data throws, and the exception is ignored, keeping the previous lists.
				ListContainer container1 = (ListContainer) data
						.getSerializableExtra("hospitalizedList");
				ListContainer container2 = (ListContainer) data
						.getSerializableExtra("deadList");

				this.hospitalizedList = container1.getList();
				this.deadList = container2.getList();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * The watch list counts as full at exactly 10 entries.
	 */
	private boolean isFull() {
		boolean isfull = false;
		if (CoreConstants.GANG_MEMBERS.size() == 10)
			isfull = true;

		return isfull;
	}

	/**
	 * Swaps the scroll view for the add view; at 10 entries it shows the limit message instead.
	 */
	private void openAddView() {
		if (!isFull()) {
			findViewById(R.id.AddView).setVisibility(View.VISIBLE);
			findViewById(R.id.scrollMyGang).setVisibility(View.GONE);
			findViewById(R.id.actionViewPanel).setVisibility(View.GONE);
			findViewById(R.id.txt_WatchListInfo).setVisibility(View.GONE);
		} else {
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_max_limit))
					.setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		}
	}

	/**
	 * Shows the action panel for target_gang, which must already be set from a tapped view's tag.
	 */
	private void openActionView() {
		findViewById(R.id.actionViewPanel).setVisibility(View.VISIBLE);
		findViewById(R.id.txt_WatchListInfo).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtGangName)).setText(""
				+ target_gang.getName());

	}

	/**
	 * Dispatches on view id. Most navigation buttons start the target screen and then finish this
	 * one; the message, transfer and detail buttons keep this screen open and open theirs for a
	 * result.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == 2001) {
			Intent gangDialog = new Intent(this, GangInfoDialog.class);
			gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
			startActivityForResult(gangDialog, 1901);
		} else if (v.getId() == R.id.btnAddToWL) {
			openAddView();
		} else if (v.getId() == R.id.btnAddByFC) {
			verifyAndAddToWatchList();
		} else if (v.getId() == R.id.addViewCloseButton) {
			findViewById(R.id.AddView).setVisibility(View.GONE);
			findViewById(R.id.scrollMyGang).setVisibility(View.VISIBLE);
			if (CoreConstants.GANG_MEMBERS.size() == 0)
				findViewById(R.id.txt_WatchListInfo).setVisibility(View.VISIBLE);
		} else if (v.getId() == 2003) {
			// The page number moves on before the load, so the request asks for the next page.
			pageNo++;
			loadNextMembers();
		} else if (v.getId() == R.id.btnMessage_WL) {
			try {
				long gangMember_ID = target_gang.getId();
				Intent send_Message = new Intent(this, PostMessage.class);
				send_Message.putExtra("GANGMEMBER_ID", gangMember_ID);
				startActivityForResult(send_Message, 2001);
			} catch (Exception ex) {

			}
		} else if (v.getId() == 14010) {
			try {
				// If the tag is not a GangInfo, the cast throws and target_gang stays the new
				// empty GangInfo rather than the previous member.
				target_gang = new GangInfo();
				target_gang = (GangInfo) v.getTag();
			} catch (Exception ex) {

			}
			openActionView();
		}

		else if (v.getId() == R.id.btnclose_actionView) {
			findViewById(R.id.actionViewPanel).setVisibility(View.GONE);
			if (CoreConstants.GANG_MEMBERS.size() == 0)
				findViewById(R.id.txt_WatchListInfo).setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.btnDetails_WL) {
			try {
				final long gangMember_ID = target_gang.getId();

				waitDialog = new ProgressDialog(this);
				waitDialog.setMessage(getString(R.string.msg_load_gmdetail)
						+ "...");
				waitDialog.setIndeterminate(true);
				waitDialog.show();
				// Loads the details on a worker thread; displayMemberUI then decides whether to
				// open the detail screen now or after resume.
				Thread t = new Thread() {
					@Override
					public void run() {
						getMemberDetail(gangMember_ID);
						if (!avoidUIUpdation && !isFinishing())
							myGangMemberHandler.post(displayMemberUI);
					}
				};
				t.start();
			} catch (Exception ex) {

			}
		} else if (v.getId() == R.id.btnRemove_WL) {
			try {
				long gangMember_ID = target_gang.getId();
				prepareAndDeleteMember(gangMember_ID);
			} catch (Exception ex) {

			}
		} else if (v.getId() == R.id.btnFight_WL
				|| v.getId() == R.id.btnPunch_WL
				|| v.getId() == R.id.btnAddToHitlist_WL
				|| v.getId() == R.id.btn_suicide) {

			// these actions are only available in the paid version
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(
					getString(R.string.dialog_title)).setMessage(
					getString(R.string.msg_paid_feature)).setPositiveButton(
					getString(R.string.txt_download),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							try {
								// Opens CoreConstants.MARKET_URL with ACTION_VIEW; if no activity
								// can handle it, the exception is ignored.
								Intent browser = new Intent(Intent.ACTION_VIEW,
										Uri.parse(CoreConstants.MARKET_URL));
								startActivity(browser);
							} catch (Exception ex) {

							}
						}
					});

			b.setNegativeButton(getString(R.string.txt_cancel), null);
			b.show();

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
		} else if (v.getId() == R.id.GangBox || v.getId() == 2002) {
			startActivity(new Intent(this, Recruit.class));
			finish();
		} else if (v.getId() == R.id.ExperienceBox) {
			Intent gangDialog = new Intent(this, GangInfoDialog.class);
			gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
			startActivityForResult(gangDialog, 1901);
			finish();
		}

		else if (v.getId() == R.id.btnTransferRespectPoint) {
			try {

				Intent respectPointIntent = new Intent(this,
						TransferRespectPoints.class);
				respectPointIntent.putExtra("targetId",
						String.valueOf(target_gang.getId()));
				startActivityForResult(respectPointIntent, 1971);
			} catch (Exception ex) {

			}
		} else if (v.getId() == R.id.btnAddToChallenge) {
			// A challenge starts only while CoreConstants.CHALLENGE_ID is 0 and the gang has
			// stamina above 0; otherwise only a message is shown.
			if (CoreConstants.CHALLENGE_ID == 0)
			{
				if (CoreConstants.GANG_INFO.getCurrentStamina()>0) {
					waitDialog = new ProgressDialog(this);
					waitDialog.setMessage("Initiating Challenge..");
					waitDialog.setIndeterminate(true);
					waitDialog.show();
					Thread t = new Thread() {
						@Override
						public void run() {
							AddToChallenge();
							if (!avoidUIUpdation && !isFinishing())
								myChallengeHandler.post(showChallengeRespone);
						}
					};
					t.start();
				}
				else
					showMsgDialog("You dont have enough Stamina to challenge");
			}
				else
				{
					showMsgDialog(getString(R.string.msg_challenges_active));
				}
			}

	}


	/**
	 * Runs on a worker thread; on success the local stamina drops by one so the stat bar agrees
	 * before the next server sync.
	 */
	private void AddToChallenge() {
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId",
					CoreConstants.GANG_INFO.getId() + "");
			params.put("targetId",target_gang.getId() + "");
			params.put("useRespectPoint","0");
			response = ConnectionManager.sendRequest("addToChallenge.aspx", params);
		} catch (GWException e) {
			errorMsg = e.getCustomMessage();
		}
		if (!response.equals("")) {
			try {
				resultMsg = XMLResponseParser.AddToChallenge(response);
				if ("success".equals(resultMsg[0]))
				{
					CoreConstants.GANG_INFO.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina()-1);
				}
			} catch (GWException e) {
				errorMsg = e.getCustomMessage();
			}
		}

	}
	/**
	 * Runs on a worker thread started from a dialog button; the result message is posted to the
	 * main thread.
	 */
	private void AddToChllengeUsingRespectPoint() {
		// Same request with useRespectPoint set to "1"; either outcome posts
		// showRespectPointResult, which shows resultMsg[1], unless the screen is finishing.
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId",
					CoreConstants.GANG_INFO.getId() + "");
			params.put("targetId",target_gang.getId() + "");
			params.put("useRespectPoint","1");
			response = ConnectionManager.sendRequest("addToChallenge.aspx", params);
		} catch (GWException e) {
			errorMsg = e.getCustomMessage();
		}
		if (!response.equals("")) {
			try {
				resultMsg = XMLResponseParser.AddToChallenge(response);
				if ("success".equals(resultMsg[0]))
				{
					CoreConstants.GANG_INFO.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina()-1);
					if (!isFinishing())
						myChallengeHandler.post(showRespectPointResult);
				}
				else
				{
					if (!isFinishing())
						myChallengeHandler.post(showRespectPointResult);
				}
			} catch (GWException e) {
				errorMsg = e.getCustomMessage();
			}
		}

	}
	/**
	 * Closing this dialog with OK also hides the action panel, so each action that reports through
	 * it ends with the panel closed.
	 */
	private void showMsgDialog(String msg)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(MyGang.this)
		.setTitle(getString(R.string.dialog_title))
		.setMessage(msg)
		.setPositiveButton(getString(R.string.txt_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

						findViewById(R.id.actionViewPanel)
						.setVisibility(View.GONE);
					}
				});
		b.show();
	}

	private void OpenSuiciderDialog() {
		String msg = getString(R.string.no_suicider_exists_text);
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title)).setMessage(msg)
				.setPositiveButton(getString(R.string.txt_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								startActivity(new Intent(MyGang.this,
										Godfather.class));
								finish();

							}
						})
				.setNegativeButton(getString(R.string.txt_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								return;
							}
						}).setCancelable(false);

		confirmDialog.show();
	}

	private byte getAction(int id) {
		byte action = 0;
		if (id == R.id.btnFight_WL) {
			action = 4;
		} else if (id == R.id.btnPunch_WL) {
			action = 2;
		} else if (id == R.id.btnAddToHitlist_WL) {
			action = 1;
		} else if (id == R.id.btn_suicide) {
			action = 5;
		}
		return action;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Besides finishing, the back key sets isStopped and avoidUIUpdation, so any worker thread
		// still running drops its result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				timer.cancel();
			} catch (Exception ex) {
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
		// Stops the refresh loop so no view updates are posted while the screen is in the
		// background.
		StopUiThread();
		isPaused = true;
		super.onPause();
	}

	/**
	 * Opens ReportErr with the package name and closes this screen.
	 */
	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}

	@Override
	public void onResume() {
		// Does the work only when resuming after a pause. If Settings.checkGameChoori returns a
		// non-empty package name, ReportErr opens instead of the stats being reloaded.
		if (isPaused) {
			String packageName = Settings.checkGameChoori(this);
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				isStopped = false;
			} else
			{
				StartUiThread();
				loadAndDisplayUserData();
				if (memberDetailPending) {
					memberDetailPending = false;
					// The posted Runnable runs after this method returns, when isPaused is already
					// false and onRestart has cleared isStopped, so it opens the detail screen.
					myGangMemberHandler.post(displayMemberUI);
				}
			}

			isPaused = false;
		}
		super.onResume();
	}

	class updateUI implements Runnable {
		@Override
		public void run() {
			// Posts one refresh per second. An interrupt during sleep clears the interrupt flag,
			// so it is set again to end the loop at the next check.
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
	 * Runs on the main thread through timerViewsHandler, updating the time labels and then the
	 * current stats.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};
	private final Handler timerViewsHandler = new Handler();

	@Override
	public void onStop() {
		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		// Reloads the stats only when the screen was really stopped, and clears the flag so
		// displayMemberUI can proceed after resume.
		if (isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}
		super.onRestart();
	}
}
