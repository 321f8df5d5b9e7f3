/*
 * Shows the player's gang challenges: the challenge list and the player's own challenge state are
 * fetched on a background thread and rendered on the main thread through a Handler. It lets the
 * player support either side of a listed challenge, view the results of a finished one, and jump
 * to other game screens. State is shared through static fields in CoreConstants (GANG_INFO,
 * MY_CHALLENGE, CHALLENGE_ID, SUPPORTED_ID), which the network methods update and the UI methods
 * read. Two ticker threads post once per second, one refreshing the stat timers and one counting
 * down the current challenge. Lifecycle flags keep finished background work from touching the UI
 * while the screen is paused or stopped.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.ChallengesView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.ChallengeInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;

public class Challenge extends Activity implements View.OnClickListener {

    /**
     * Set by getChallengeResults when the server reports a finished challenge; updateUIWithResults
     * shows the result panel once and resets it to false.
     */
    private boolean ChallengeOver;
    /**
     * True when there is no own challenge to show, which makes updateUIWithResults show the
     * invitation text and the watch list button.
     */
    private boolean noPriviousChallenge;
    private ChallengeInfo supportedChallenge;
    private ProgressDialog waitDialog;
    private final Handler challengeHandler;
    /**
     * Status string from the challenge list parser; only "success" lets the list be rendered,
     * anything else shows the failure dialog.
     */
    private String responseMsg;
    /**
     * Holds the status in index 0 and the message in index 1, from either the result request or
     * the support request.
     */
    private String[] resultMsg;
    HashMap<String, String> ChallengeResults;
    private boolean isPaused;
    private boolean isStopped;
    private Thread myRefreshThread;
    private Thread myChallengeTimmer;
    private final Handler timerViewsHandler;
    private final Handler challengeTimeHandler;
    /**
     * Remaining countdown seconds, loaded from MY_CHALLENGE when the timer starts and decremented
     * once per tick by countDownTime.
     */
    private int SECONDS;
    private TextView txtChallengeTime;
    private TextView txtCashTime;
    private TextView txtEnergyTime;
    private TextView txtHealthTime;
    private TextView txtStaminaTime;
    private ProgressBar progressBar;
    /**
     * Set by onClick just before LoadScreen, which switches on it to pick the next activity.
     */
    private int screenno;

    public Challenge() {

	ChallengeOver = false;
	noPriviousChallenge = false;

	// The no-argument Handler binds to the constructing thread's Looper, so posts from worker
	// threads run on the main thread where views may be touched.
	challengeHandler = new Handler();
	responseMsg = "";
	resultMsg = new String[2];
	isPaused = false;
	isStopped = false;
	myRefreshThread = null;
	myChallengeTimmer = null;
	timerViewsHandler = new Handler();
	challengeTimeHandler = new Handler();
	SECONDS = 0;
	screenno = 0;
    }

    /**
     * Does nothing if a refresh thread is already running, so repeated calls from onCreate and
     * onResume never start a second ticker.
     */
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
     * Acts only when no timer thread exists; callers that need a fresh count from new server data
     * must stop the timer first.
     */
    public void StartChallengeTimmerThread() {
	if (myChallengeTimmer == null) {
	    try {
		SECONDS = Integer.parseInt(CoreConstants.MY_CHALLENGE
			.getSeconds());
	    } catch (NumberFormatException e) {
		// A server value that is not a number falls back to one hour.
		SECONDS = 3600;
		e.printStackTrace();
	    }

	    if (SECONDS > 60) {
		Log.i("TIMER CHALLENGES", "GREater than 60 from Server");
	    }
	    myChallengeTimmer = new Thread(new ChallengeCountDown());
	    myChallengeTimmer.start();
	}
    }

    public void StopChallengeTimmerThread() {
	if (myChallengeTimmer != null) {
	    myChallengeTimmer.interrupt();
	    myChallengeTimmer = null;
	}
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// The layout comes from UIManager; everything after this relies on its view ids.
	setContentView(UIManager.getUserInterface().getChallengesScreen());
	findViewById(R.id.BG_Screen_challenges).setLayoutParams(
		Settings.SCREEN_RESOLUTION);

	prepareGameScreen();

	findViewById(R.id.btnBack).setOnClickListener(this);
	findViewById(R.id.txtCash).setOnClickListener(this);
	findViewById(R.id.EnergyBox).setOnClickListener(this);
	findViewById(R.id.StaminaBox).setOnClickListener(this);
	findViewById(R.id.HealthBox).setOnClickListener(this);
	findViewById(R.id.GangBox).setOnClickListener(this);
	findViewById(R.id.ExperienceBox).setOnClickListener(this);
	findViewById(R.id.btn_refresh).setOnClickListener(this);
	findViewById(R.id.btnWatchlist).setOnClickListener(this);
	findViewById(R.id.crossBtn).setOnClickListener(this);
	findViewById(R.id.btnResults).setOnClickListener(this);

	txtChallengeTime = (TextView) findViewById(R.id.timeLeft);
	txtCashTime = (TextView) findViewById(R.id.txtCashTime);
	txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
	txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
	txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

	// Without gang data nothing on this screen can be filled in, so the game is restarted and no
	// threads or requests are started.
	if (CoreConstants.GANG_INFO == null) {
	    restartGame();
	    return;
	} else {
	    StartUiThread();
	    loadAndDisplayUserData();
	    loadChallenges();
	}
    }

    /**
     * Returns to StartGame and closes this screen and, if one is registered, the dashboard as
     * well.
     */
    private void restartGame() {
	Intent restart = new Intent(Challenge.this, StartGame.class);
	startActivity(restart);
	finish();
	if (Constants.dashBoard != null)
		Constants.dashBoard.finish();
    }

    /**
     * Dismissing the previous wait dialog first leaves only one spinner on screen when a reload
     * starts before an earlier one has finished.
     */
    private void loadChallenges() {

	if (waitDialog != null) {
	    waitDialog.dismiss();
	}
	waitDialog = new ProgressDialog(this);
	waitDialog.setMessage(getString(R.string.msg_load_challenges) + "...");
	waitDialog.setIndeterminate(true);
	waitDialog.show();

	Thread t = new Thread() {

	    @Override
	    public void run() {
		loadChallengesFromServer();

		// If the screen was paused or stopped meanwhile, the result is not posted; onResume starts
		// a fresh load instead.
		if (!isPaused && !isStopped) {
		    challengeHandler.post(displayUI);
		}
	    }
	};
	t.start();
    }

    /**
     * Runs on a worker thread. A failed request is swallowed and leaves response empty, so
     * responseMsg keeps its previous value, which updateUIWithResults then reads.
     */
    private void loadChallengesFromServer() {

	String response = "";
	try {
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("gangId", "" + CoreConstants.GANG_INFO.getId());

	    response = ConnectionManager.sendRequest("getChallenges.aspx",
		    params);
	} catch (GWException e) {
	}

	try {
	    if (!response.equals("")) {
		responseMsg = XMLResponseParser.getChallengeList(response);
		// A stored CHALLENGE_ID with no current MY_CHALLENGE is the case where the result of that
		// challenge is fetched; every other case is treated as having no earlier challenge.
		if (CoreConstants.MY_CHALLENGE == null
			&& CoreConstants.CHALLENGE_ID != 0) {
		    getChallengeResults();
		} else {

		    noPriviousChallenge = true;

		}

	    }
	} catch (GWException e) {
	}
    }

    /**
     * Fetches the outcome of the challenge named by CHALLENGE_ID and SUPPORTED_ID and keeps the
     * whole parsed map for openResultPopUp.
     */
    private void getChallengeResults() {

	String response = "";
	try {
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("gangId", "" + CoreConstants.GANG_INFO.getId());
	    params.put("challengeId", "" + CoreConstants.CHALLENGE_ID);
	    params.put("supportedId", "" + CoreConstants.SUPPORTED_ID);

	    response = ConnectionManager.sendRequest("getChallengeResult.aspx",
		    params);
	} catch (GWException e) {
	}

	try {
	    if (!response.equals("")) {
		ChallengeResults = XMLResponseParser.getChallengeResults(response);
		resultMsg[0] = ChallengeResults.get("status");
		resultMsg[1] = ChallengeResults.get("message");
		// Both branches clear the stored ids, so the result is requested only once; success also
		// flags the result panel for display.
		if (ChallengeResults.get("status").equals("success")) {
		    ChallengeOver = true;
		    CoreConstants.CHALLENGE_ID = 0;
		    CoreConstants.SUPPORTED_ID = 0;
		} else {
		    if (!ChallengeOver) {
			noPriviousChallenge = true;
			CoreConstants.CHALLENGE_ID = 0;
			CoreConstants.SUPPORTED_ID = 0;
		    }
		}
	    }
	} catch (GWException e) {
	}
    }

    /**
     * Shows msg in a dialog whose OK button closes this activity.
     */
    private void showMsgDialog(String msg) {
	if (waitDialog != null) {
	    waitDialog.dismiss();
	}

	AlertDialog.Builder b = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.dialog_title))
		.setMessage(msg)
		.setPositiveButton(getString(R.string.txt_ok),
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
				    int which) {
				finish();
			    }
			});

	b.show();
    }

    /**
     * Posted to challengeHandler so the result is drawn on the main thread.
     */
    final Runnable displayUI = new Runnable() {

	public void run() {
	    updateUIWithResults();
	}
    };

    /**
     * Picks one of three states: a finished challenge with results, a running own challenge with
     * its countdown, or no challenge with an invitation. The list is rebuilt in every successful
     * case.
     */
    private void updateUIWithResults() {
	if (waitDialog != null) {
	    waitDialog.dismiss();
	}

	updateUserStats();
	if (responseMsg.equals("success")) {

	    if (ChallengeOver) {
		((RelativeLayout) findViewById(R.id.MyChallengeLayout))
			.setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.challengeResultLayout))
			.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.timeLeft)).setVisibility(View.GONE);
		((Button) findViewById(R.id.btnWatchlist))
			.setVisibility(View.GONE);
		((Button) findViewById(R.id.btnResults))
			.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.txtChallengeResults))
			.setText(resultMsg[1]);
		// Consumed here, so a later reload without a new result falls into the no-challenge state.
		ChallengeOver = false;
		noPriviousChallenge = true;

	    } else {
		if (CoreConstants.MY_CHALLENGE != null) {
		    // Stop before start so the countdown restarts from the seconds in the freshly loaded
		    // challenge.
		    StopChallengeTimmerThread();
		    StartChallengeTimmerThread();
		    Toast.makeText(
			    this,
			    "Get more and more supporters for yourself to win the fight",
			    Toast.LENGTH_SHORT).show();
		    ((RelativeLayout) findViewById(R.id.challengeResultLayout))
			    .setVisibility(View.GONE);
		    ((RelativeLayout) findViewById(R.id.MyChallengeLayout))
			    .setVisibility(View.VISIBLE);
		    ((TextView) findViewById(R.id.timeLeft))
			    .setVisibility(View.VISIBLE);
		    ((TextView) findViewById(R.id.Challenger_name))
			    .setText(CoreConstants.MY_CHALLENGE
				    .getChallengerName());
		    ((TextView) findViewById(R.id.Challenger_count))
			    .setText(""
				    + CoreConstants.MY_CHALLENGE
					    .getChallengerCount());
		    ((TextView) findViewById(R.id.target_name))
			    .setText(""
				    + CoreConstants.MY_CHALLENGE.getTargetName());
		    ((TextView) findViewById(R.id.target_count))
			    .setText(""
				    + CoreConstants.MY_CHALLENGE
					    .getTargetCount());
		} else {
		    if (noPriviousChallenge) {
			((RelativeLayout) findViewById(R.id.MyChallengeLayout))
				.setVisibility(View.GONE);
			((TextView) findViewById(R.id.timeLeft))
				.setVisibility(View.GONE);
			((Button) findViewById(R.id.btnResults))
				.setVisibility(View.GONE);
			((Button) findViewById(R.id.btnWatchlist))
				.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.challengeResultLayout))
				.setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.txtChallengeResults))
				.setText("Challenge people you cannot beat alone. Gather Support from your friends and lay them down. Visit Watch List to Challenge.");

		    }
		}

	    }

	    // Clearing Challenges_List before adding a new ChallengesView keeps reloads from stacking
	    // copies of the list.
	    try {
		((LinearLayout) findViewById(R.id.Challenges_List))
			.removeAllViews();
		ChallengesView cv = new ChallengesView(this);
		((LinearLayout) findViewById(R.id.Challenges_List))
			.addView(cv);

		// The prompt appears only when there are active challenges to support and the player is
		// not in one.
		if ((CoreConstants.ACTIVE_CHALLENGES != null)
			&& (CoreConstants.ACTIVE_CHALLENGES.size() > 0)
			&& (CoreConstants.MY_CHALLENGE == null)) {
		    Toast.makeText(this, "Support your friends.",
			    Toast.LENGTH_SHORT).show();

		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	} else {

	    // A load that did not report success shows an error whose OK button closes the screen.
	    AlertDialog.Builder b = new AlertDialog.Builder(this)
		    .setTitle(getString(R.string.dialog_title))
		    .setMessage(getString(R.string.msg_load_challenges_failed))
		    .setPositiveButton(getString(R.string.txt_ok),
			    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
					int which) {
				    finish();
				}
			    });

	    b.show();
	}

    }

    /**
     * Refreshes only cash and current energy, health and stamina; maximums, level and experience
     * are set by loadAndDisplayUserData.
     */
    private void updateUserStats() {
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
     * Applies fonts and sizes the four stat boxes on the top bar; it must run after
     * setContentView.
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
	((TextView) findViewById(R.id.labelJobs))
		.setTypeface(CoreConstants.Typefaces.BOLD);
	((TextView) findViewById(R.id.txtJobsExtraInfo))
		.setTypeface(CoreConstants.Typefaces.REGULAR);

	// LayoutParams sizes are in pixels; each of the first three boxes gets a quarter of the screen
	// width and a fixed 38 high.
	findViewById(R.id.EnergyBox).setLayoutParams(
		new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
			38));
	findViewById(R.id.HealthBox).setLayoutParams(
		new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
			38));
	findViewById(R.id.StaminaBox).setLayoutParams(
		new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
			38));
	// The gang box takes whatever the three quarter-width boxes leave, so rounding is absorbed
	// here: with WIDTH 482 the three get 120 each and this one 482 - 360 = 122.
	findViewById(R.id.GangBox).setLayoutParams(
		new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH
			- (Settings.ScreenSize.WIDTH / 4 * 3), 38));

    }

    /**
     * Fills the whole top bar from GANG_INFO; any exception while filling it is ignored and leaves
     * the views as they were.
     */
    private void loadAndDisplayUserData() {
	if (CoreConstants.GANG_INFO == null) {
	    restartGame();
	    return;
	} else {
	    try {
		String cash = Methods
			.getFormattedCash(CoreConstants.GANG_INFO
				.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtLevel)).setText("0");
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
			+ CoreConstants.GANG_INFO.getCurrentEnergy());
		((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
			+ CoreConstants.GANG_INFO.getMaxEnergy());
		((TextView) findViewById(R.id.txtCurrentHealth))
			.setText(""
				+ CoreConstants.GANG_INFO.getCurrentHealth());
		((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
			+ CoreConstants.GANG_INFO.getMaxHealth());
		((TextView) findViewById(R.id.txtCurrentStamina))
			.setText(""
				+ CoreConstants.GANG_INFO.getCurrentStamina());
		((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
			+ CoreConstants.GANG_INFO.getMaxStamina());
		((TextView) findViewById(R.id.txtGangSize)).setText(""
			+ CoreConstants.GANG_INFO.getGangSize());
		((TextView) findViewById(R.id.txtLevel)).setText(""
			+ CoreConstants.GANG_INFO.getLevel());
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);

		// The bar runs from zero to the experience needed for this level, and the text beside it
		// repeats the same pair, e.g. "(40/100)".
		progressBar.setMax(CoreConstants.GANG_INFO
			.getLevelMaxExperience());
		progressBar.setProgress(CoreConstants.GANG_INFO
			.getLevelExperience());
		TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
		txtExpPoints.setText("("
			+ CoreConstants.GANG_INFO.getLevelExperience() + "/"
			+ CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");

	    } catch (Exception e) {

	    }
	}
    }

    /**
     * Posted every second by updateUI; refreshes the regeneration timers and the current stat
     * values.
     */
    final Runnable updateTimers = new Runnable() {
	public void run() {
	    updateCounters();
	    updateTimelyStats();
	}
    };
    final Runnable updateChallengeTimers = new Runnable() {
	public void run() {
	    updateChallengeCounters();
	}
    };

    /**
     * Ticker loop: it posts updateTimers, then sleeps one second. sleep clears the interrupt flag
     * when it throws, so the catch sets it again to end the loop.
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
     * The array from Methods.updateCounters is read as cash, energy, health and stamina timer
     * texts, in that order.
     */
    private void updateCounters() {
	String[] values = Methods.updateCounters();

	txtCashTime.setText(values[0]);
	txtEnergyTime.setText(values[1]);
	txtHealthTime.setText(values[2]);
	txtStaminaTime.setText(values[3]);
    }

    private void updateChallengeCounters() {
	txtChallengeTime.setText(countDownTime());
    }

    /**
     * The array is read as current energy, health and stamina, in that order.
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

    /**
     * Dispatches every click on this screen: navigation buttons set screenno and call LoadScreen,
     * while the two numeric ids are the support buttons on list entries.
     */
    public void onClick(View v) {
	if (v.getId() == R.id.btnBack) {
	    finish();
	} else if (v.getId() == R.id.btn_refresh) {
	    loadChallenges();
	} else if (v.getId() == R.id.txtCash) {
	    screenno = 1;

	    LoadScreen();
	} else if (v.getId() == R.id.EnergyBox) {
	    screenno = 2;

	    LoadScreen();

	} else if (v.getId() == R.id.StaminaBox) {
	    screenno = 2;

	    LoadScreen();

	} else if (v.getId() == R.id.HealthBox) {
	    screenno = 3;

	    LoadScreen();

	} else if (v.getId() == R.id.GangBox) {
	    screenno = 4;

	    LoadScreen();

	} else if (v.getId() == R.id.ExperienceBox) {
	    screenno = 5;

	    LoadScreen();

	} else if (v.getId() == R.id.btnWatchlist) {
	    screenno = 6;

	    LoadScreen();

	} else if (v.getId() == 15010) {
	    // A nonzero CHALLENGE_ID means the player already supports a challenge, so a second one is
	    // refused.
	    if ((CoreConstants.CHALLENGE_ID == 0)) {
		supportedChallenge = new ChallengeInfo();
		supportedChallenge = (ChallengeInfo) v.getTag();
		support(supportedChallenge.getChallengerId(),
			supportedChallenge.getId());
		// support() shows the reply message once the request completes.
	    } else {
		Toast.makeText(this, "you already have an active challenge",
			Toast.LENGTH_SHORT).show();
	    }

	} else if (v.getId() == 16010) {
	    if ((CoreConstants.CHALLENGE_ID == 0)) {
		supportedChallenge = new ChallengeInfo();
		supportedChallenge = (ChallengeInfo) v.getTag();
		support(supportedChallenge.getTargetId(),
			supportedChallenge.getId());
	    } else {
		Toast.makeText(this, "you already have an active challenge",
			Toast.LENGTH_SHORT).show();
	    }

	} else if (v.getId() == R.id.btnResults) {
	    // Shows the result popup; it stays closed unless the last result request returned status
	    // success.
	    openResultPopUp();
	} else if (v.getId() == R.id.crossBtn) {
	    // Closing the popup brings the body back and reloads, because the result has already been
	    // consumed.
	    try {
		((RelativeLayout) findViewById(R.id.ResultPopUp))
			.setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.challenges_Body))
			.setVisibility(View.VISIBLE);
		loadChallenges();
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}

    }

    /**
     * Fills the popup from the last parsed result map and swaps it in for the body; INVISIBLE
     * keeps the body's space in the layout.
     */
    private void openResultPopUp() {
	HashMap<String, String> map = ChallengeResults;
	try {
	    if (map != null && ChallengeResults.get("status").equals("success")) {
		((TextView) findViewById(R.id.txtResult)).setText(ChallengeResults
			.get("message"));
		((TextView) findViewById(R.id.winnerName))
			.setText(ChallengeResults.get("winner"));
		((TextView) findViewById(R.id.totalWinners))
			.setText(ChallengeResults.get("winnerCount"));
		((TextView) findViewById(R.id.losserName))
			.setText(ChallengeResults.get("losser"));
		((TextView) findViewById(R.id.totalLossers))
			.setText(ChallengeResults.get("losserCount"));

		// The cash line shows "+" when "won" appears in the message after its first character,
		// otherwise "-".
		if (ChallengeResults.get("message").indexOf("won") > 0) {
		    ((TextView) findViewById(R.id.txtCashReceived))
			    .setText("+"
				    + ChallengeResults
					    .get("cashGained"));
		} else {
		    ((TextView) findViewById(R.id.txtCashReceived))
			    .setText("-"
				    + ChallengeResults
					    .get("cashGained"));
		}

		((TextView) findViewById(R.id.txtMyHealth)).setText("-"
			+ ChallengeResults.get("Health"));

		((TextView) findViewById(R.id.txtExperience)).setText("+"
			+ ChallengeResults.get("expGained"));

		((RelativeLayout) findViewById(R.id.ResultPopUp))
			.setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.challenges_Body))
			.setVisibility(View.INVISIBLE);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    /**
     * Sends the support request and records the chosen challenge locally, then reloads the list on
     * success.
     */
    private void support(final long supported_id, final long challenge_id) {

	// Network work runs off the main thread; the reply is shown through challengeHandler.
	Thread t = new Thread() {

	    @Override
	    public void run() {
		String response = "";
		try {
		    HashMap<String, String> params = new HashMap<String, String>();
		    params.put("gangId", "" + CoreConstants.GANG_INFO.getId());
		    params.put("supportedId", "" + supported_id);
		    params.put("challengeId", "" + challenge_id);

		    response = ConnectionManager.sendRequest(
			    "supportChallenge.aspx", params);
		    // The ids are stored as soon as the request returns without an exception, before the
		    // reply is parsed. parseInt of a long outside int range would throw
		    // NumberFormatException, which is not caught here.
		    CoreConstants.CHALLENGE_ID = Integer.parseInt(""
			    + challenge_id);
		    CoreConstants.SUPPORTED_ID = Integer.parseInt(""
			    + supported_id);
		} catch (GWException e) {
		}

		// Only a reply whose parsed status is "success" triggers a reload.
		boolean reload = false;
		if (!response.equals("")) {
		    try {
			resultMsg = XMLResponseParser.SupportChallenge(response);
			reload = "success".equals(resultMsg[0]);
		    } catch (GWException e) {
		    }
		}

		final boolean success = reload;
		// Copied into finals before posting so the main thread sees this request's values; if the
		// request failed, msg is whatever resultMsg[1] held before.
		final String msg = resultMsg[1];
		challengeHandler.post(new Runnable() {
		    public void run() {
			// The reload is skipped if the screen is paused or stopped, but the toast is still
			// shown.
			if (success && !isPaused && !isStopped) {
			    loadChallenges();
			}
			Toast.makeText(Challenge.this, msg, Toast.LENGTH_SHORT)
				.show();
		    }
		});
	    }
	};
	t.start();
    }

    /**
     * When CoreConstants.restart is set, no screen is opened. Each case opens its screen and then
     * finishes this one, so the back stack does not grow.
     */
    private void LoadScreen() {
	if (!CoreConstants.restart) {

	    switch (screenno) {
	    case 1:
		startActivity(new Intent(this, Bank.class));
		finish();
		break;
	    case 2:
		startActivity(new Intent(this, Godfather.class));
		finish();
		break;
	    case 3:
		startActivity(new Intent(this, Doctor.class));

		finish();
		break;
	    case 4:
		startActivity(new Intent(this, Recruit.class));

		finish();
		break;
	    case 5:
		Intent gangDialog = new Intent(this, GangInfoDialog.class);
		// The gang info is passed under the extra key "gang".
		gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
		startActivityForResult(gangDialog, 1901);
		finish();
		break;

	    case 6:
		startActivity(new Intent(this, MyGang.class));
		finish();

		break;
	    default:
		break;
	    }
	}
    }

    /**
     * Both ticker threads stop while the screen is hidden, and isPaused makes pending loads skip
     * their UI update.
     */
    @Override
    public void onPause() {

	StopUiThread();
	StopChallengeTimmerThread();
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

    /**
     * Only a resume after a pause reloads; the first resume follows onCreate, which has already
     * loaded. The countdown is not started here but by updateUIWithResults once the data arrives.
     */
    @Override
    public void onResume() {
	if (isPaused) {
	    String packageName = Settings.checkGameChoori(this);
	    // A non-empty name from Settings.checkGameChoori sends the player to ReportErr instead of
	    // reloading.
	    if (packageName != null && !packageName.equals("")) {
		reportErr(packageName);
		isStopped = false;
	    } else {
		loadChallenges();
		StartUiThread();
		loadAndDisplayUserData();
	    }
	    isPaused = false;
	}
	super.onResume();
    }

    /**
     * isStopped keeps background loads from posting and tells onRestart to refresh the stats.
     */
    @Override
    public void onStop() {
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

    /**
     * Same one-second loop as updateUI, but it drives the challenge countdown through
     * challengeTimeHandler.
     */
    class ChallengeCountDown implements Runnable {
	public void run() {
	    while (!Thread.currentThread().isInterrupted()) {
		challengeTimeHandler.post(updateChallengeTimers);
		try {
		    Thread.sleep(1000);
		} catch (InterruptedException e) {
		    Thread.currentThread().interrupt();
		}
	    }
	}
    }

    /**
     * Runs on the main thread once per tick. With SECONDS at 2 the ticks show 1, 0 and -1; the
     * fourth tick finds -1, returns an empty string, reloads the challenges and stops the timer.
     */
    public String countDownTime() {
	String time = "";

	if (SECONDS >= 0) {
	    SECONDS--;
	    time = "Time Left: " + Methods.getFormattedTime(SECONDS);
	} else {
	    loadChallenges();
	    StopChallengeTimmerThread();
	}
	return time;

    }

}
