/*
 * Runs a leaderboard screen with five tabs, each ranking up to ten gangs from the server, under a
 * header of the player's own gang stats that refreshes once a second. A tab click clears the rows
 * and calls loadLeaders, which either reuses that tab's cached list or starts a thread; the thread
 * calls loadTopGangsters and then posts updateUIViews to the main thread, which calls updateUI to
 * fill the rows. The cached lists, the type field and the isPaused, isStopped and avoidUIUpdation
 * flags are shared between those steps. The lifecycle methods set the flags and start and stop the
 * ticker thread, so a result that arrives while the screen is hidden is held until onResume. Every
 * path reads CoreConstants.GANG_INFO, and onCreate sends the player back to StartGame when it is
 * null.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Enums.Leaders;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LeaderBoard extends Activity implements View.OnClickListener {
    /**
     * Per-tab caches filled by loadTopGangsters. A null list means that tab has not loaded yet, or
     * its last load failed, so loadLeaders fetches it again on the next click.
     */
    private List<GangInfo> gameLeaders = null;
    private List<GangInfo> fightLeaders = null;
    private List<GangInfo> challengeLeaders = null;
    private List<GangInfo> jobsLeaders = null;
    private List<GangInfo> bountyLeaders = null;
    private List<GangInfo> richLeaders = null;
    private List<GangInfo> gangSizeLeaders = null;
    /**
     * Tab currently shown. It is set before the loader thread starts, because getAppropriateStat
     * reads this field rather than its parameter.
     */
    private Leaders type;
    private ProgressBar progressBar;
    private TextView txtCashTime;
    private TextView txtEnergyTime;
    private TextView txtHealthTime;
    private TextView txtStaminaTime;
    /**
     * Assigned only by startTimer, so it can still be null when onKeyDown cancels it.
     */
    private Timer timer;
    /**
     * Opened by loadLeaders before a fetch and dismissed by updateUI.
     */
    private ProgressDialog waitDialog;

    /**
     * The three flags are read by updateUIViews and refreshAdd to decide whether the screen may be
     * touched now.
     */
    private boolean isPaused = false;
    private boolean isStopped = false;
    private boolean avoidUIUpdation = false;

    /**
     * Holds the one running ticker thread. A null value lets StartUiThread create a new one.
     */
    private Thread myRefreshThread = null;

    /**
     * Set on the main thread when a finished load could not be shown; onResume shows it.
     */
    private boolean pendingUIUpdate = false;

    /**
     * Starts the ticker only when none is running, so calling this from both onCreate and onResume
     * never leaves two threads posting updates.
     */
    public void StartUiThread() {
	if (myRefreshThread == null) {
	    myRefreshThread = new Thread(new updateUI());
	    myRefreshThread.start();
	}
    }

    /**
     * Interrupting the thread ends its loop. Clearing the reference lets the next onResume start a
     * fresh thread, because a finished Thread cannot be restarted.
     */
    public void StopUiThread() {
	if (myRefreshThread != null) {
	    myRefreshThread.interrupt();
	    myRefreshThread = null;
	}
    }

    /**
     * Ticker body. Once a second it posts updateTimers to the main-thread handler, because the
     * views may only be changed on that thread.
     */
    class updateUI implements Runnable {
	@Override
	public void run() {
	    while (!Thread.currentThread().isInterrupted()) {
		timerViewsHandler.post(updateTimers);
		try {
		    Thread.sleep(1000);
		} catch (InterruptedException e) {
		    // allow thread to exit
		    Thread.currentThread().interrupt();
		}
	    }
	}
    }

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that creates the
     * activity, which is the main thread.
     */
    private final Handler timerViewsHandler = new Handler();
    final Runnable updateTimers = new Runnable() {
	public void run() {
	    updateCounters();
	    updateTimelyStats();
	}
    };

    /**
     * Receives the loader thread's result so that updateUI runs on the main thread.
     */
    private final Handler lBoardHandler = new Handler();
    /**
     * Shows a finished load at once when the screen is active. Otherwise it sets pendingUIUpdate
     * so that onResume can show the result later.
     */
    final Runnable updateUIViews = new Runnable() {
	public void run() {
	    if (avoidUIUpdation == false && !isPaused && !isStopped)
		updateUI();
	    else
		pendingUIUpdate = true;
	}
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	// The layout has to be set before prepareGameScreen and the findViewById calls below, or those
	// lookups would find no views.
	super.onCreate(savedInstanceState);
	setContentView(UIManager.getUserInterface().getLeadersBoardScreen());
	findViewById(R.id.BG_Screen_LBoard).setLayoutParams(Settings.SCREEN_RESOLUTION);
	prepareGameScreen();
	findViewById(R.id.btnBack).setOnClickListener(this);
	// These four views are cached because updateCounters writes to them every second.
	txtCashTime = (TextView) findViewById(R.id.txtCashTime);
	txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
	txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
	txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
	// Without the shared gang data none of the header or request code can run, so the screen hands
	// control back to StartGame.
	if (CoreConstants.GANG_INFO == null) {
	    restartGame();
	} else {
	    StartUiThread();
	    loadAndDisplayUserData();
	    setClickListeners();
	    // The level tab is the one loaded first.
	    loadLeaders(Leaders.GameLevel);
	}
    }

    /**
     * Opens StartGame and closes this screen. It also closes the dashboard screen when
     * Constants.dashBoard holds one.
     */
    private void restartGame() {
	Intent restart = new Intent(this, StartGame.class);
	startActivity(restart);
	finish();
	if (Constants.dashBoard != null)
		Constants.dashBoard.finish();
    }

    /**
     * Applies the bold and regular typefaces to every label, then sizes the four header boxes to
     * share the full screen width.
     */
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
	((TextView) findViewById(R.id.labelLBoard)).setTypeface(CoreConstants.Typefaces.BOLD);
	((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.lblRank01)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.lblRank02)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.lblRank03)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.lblRank04)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.lblRank05)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.lblRank06)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.lblRank07)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.lblRank08)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.lblRank09)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.lblRank10)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.txtPlayerName01)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.txtPlayerName02)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.txtPlayerName03)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.txtPlayerName04)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.txtPlayerName05)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.txtPlayerName06)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.txtPlayerName07)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.txtPlayerName08)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.txtPlayerName09)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.txtPlayerName10)).setTypeface(CoreConstants.Typefaces.REGULAR);
	((TextView) findViewById(R.id.txtStats01)).setTypeface(CoreConstants.Typefaces.BOLD);
	((TextView) findViewById(R.id.txtStats02)).setTypeface(CoreConstants.Typefaces.BOLD);
	((TextView) findViewById(R.id.txtStats03)).setTypeface(CoreConstants.Typefaces.BOLD);
	((TextView) findViewById(R.id.txtStats04)).setTypeface(CoreConstants.Typefaces.BOLD);
	((TextView) findViewById(R.id.txtStats05)).setTypeface(CoreConstants.Typefaces.BOLD);
	((TextView) findViewById(R.id.txtStats06)).setTypeface(CoreConstants.Typefaces.BOLD);
	((TextView) findViewById(R.id.txtStats07)).setTypeface(CoreConstants.Typefaces.BOLD);
	((TextView) findViewById(R.id.txtStats08)).setTypeface(CoreConstants.Typefaces.BOLD);
	((TextView) findViewById(R.id.txtStats09)).setTypeface(CoreConstants.Typefaces.BOLD);
	((TextView) findViewById(R.id.txtStats10)).setTypeface(CoreConstants.Typefaces.BOLD);
	findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
	findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
	findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
	// The gang box takes whatever width is left after the three quarter-width boxes. For example,
	// with a width of 482 each box gets 120 and the gang box gets 482 - 360 = 122, so no pixel is
	// lost to integer division.
	findViewById(R.id.GangBox).setLayoutParams(
		new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH / 4) * 3), 38));
    }

    @SuppressWarnings("unused")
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
     * Fills the header from CoreConstants.GANG_INFO and restarts the game if that data has become
     * null.
     */
    private void loadAndDisplayUserData() {
	// get data and load game....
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
	    // The maximum is set before the progress because ProgressBar clamps progress to its
	    // current maximum. For example, with 150 of 200 experience the bar is three quarters full
	    // and the text reads "(150/200)".
	    progressBar = (ProgressBar) findViewById(R.id.levelProgress);
	    progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
	    progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
	    TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
	    txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/"
		    + CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
	}
    }

    /**
     * Methods.updateCounters returns four strings in this order: cash, energy, health, stamina.
     */
    private void updateCounters() {
	String[] values = Methods.updateCounters();
	txtCashTime.setText(values[0]);
	txtEnergyTime.setText(values[1]);
	txtHealthTime.setText(values[2]);
	txtStaminaTime.setText(values[3]);
    }

    /**
     * Refreshes only the current energy, health and stamina values, taken in that order from
     * indexes 0 to 2. The maximum values stay as loadAndDisplayUserData set them.
     */
    private void updateTimelyStats() {
	int[] stats = Methods.getUpdateTimelyStats();
	((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
	((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
	((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2] + "");
    }

    /**
     * All tabs and header boxes are sent to onClick, which tells them apart by view id.
     */
    private void setClickListeners() {
	findViewById(R.id.tabLevel).setOnClickListener(this);
	findViewById(R.id.tabFights).setOnClickListener(this);
	findViewById(R.id.tabKills).setOnClickListener(this);
	findViewById(R.id.tabChallenges).setOnClickListener(this);
	findViewById(R.id.tabGangSize).setOnClickListener(this);
	findViewById(R.id.btnBack).setOnClickListener(this);
	findViewById(R.id.txtCash).setOnClickListener(this);
	findViewById(R.id.EnergyBox).setOnClickListener(this);
	findViewById(R.id.StaminaBox).setOnClickListener(this);
	findViewById(R.id.HealthBox).setOnClickListener(this);
	findViewById(R.id.GangBox).setOnClickListener(this);
	findViewById(R.id.ExperienceBox).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.txtCash:
	    startActivity(new Intent(this, Bank.class));
	    finish();
	    break;
	case R.id.btnBack:
	    finish();
	    break;
	case R.id.ExperienceBox: {
	    Intent gangDialog = new Intent(this, GangInfoDialog.class);
	    gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
	    startActivityForResult(gangDialog, 1901);
	    finish();
	    break;
	}
	// The energy box and the stamina box both open Godfather.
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
	case R.id.GangBox:
	    startActivity(new Intent(this, Recruit.class));
	    finish();
	    break;
	case R.id.tabLevel:
	    resetTabsAndData(true);
	    findViewById(R.id.tabLevel).setBackgroundResource(R.drawable.game_level_pressed);
	    loadLeaders(Leaders.GameLevel);
	    break;
	case R.id.tabFights:
	    resetTabsAndData(true);
	    findViewById(R.id.tabFights).setBackgroundResource(R.drawable.fights_won_pressed);
	    loadLeaders(Leaders.FightsWon);
	    break;
	case R.id.tabChallenges:
	    resetTabsAndData(true);
	    findViewById(R.id.tabChallenges).setBackgroundResource(R.drawable.challenges_won_pressed);
	    loadLeaders(Leaders.ChallengesWon);
	    break;
	case R.id.tabKills:
	    resetTabsAndData(true);
	    findViewById(R.id.tabKills).setBackgroundResource(R.drawable.bounty_kills_pressed);
	    loadLeaders(Leaders.BountyKills);
	    break;
	case R.id.tabGangSize:
	    resetTabsAndData(true);
	    findViewById(R.id.tabGangSize).setBackgroundResource(R.drawable.gang_size_pressed);
	    loadLeaders(Leaders.GangSize);
	    break;

	}
    }

    /**
     * Puts placeholders in all ten rows, so that rows beyond a short list still show "---" and
     * "--". updateUI passes false to clear the rows without changing the tab images.
     */
    private void resetTabsAndData(boolean resetTabs) {
	if (resetTabs) {
	    findViewById(R.id.tabLevel).setBackgroundResource(R.drawable.game_level_up);
	    findViewById(R.id.tabFights).setBackgroundResource(R.drawable.fights_won_up);
	    findViewById(R.id.tabChallenges).setBackgroundResource(R.drawable.challenges_won_up);
	    findViewById(R.id.tabKills).setBackgroundResource(R.drawable.bounty_kills_up);
	    findViewById(R.id.tabGangSize).setBackgroundResource(R.drawable.gang_size_up);
	}
	((TextView) findViewById(R.id.txtPlayerName01)).setText("---");
	((TextView) findViewById(R.id.txtPlayerName02)).setText("---");
	((TextView) findViewById(R.id.txtPlayerName03)).setText("---");
	((TextView) findViewById(R.id.txtPlayerName04)).setText("---");
	((TextView) findViewById(R.id.txtPlayerName05)).setText("---");
	((TextView) findViewById(R.id.txtPlayerName06)).setText("---");
	((TextView) findViewById(R.id.txtPlayerName07)).setText("---");
	((TextView) findViewById(R.id.txtPlayerName08)).setText("---");
	((TextView) findViewById(R.id.txtPlayerName09)).setText("---");
	((TextView) findViewById(R.id.txtPlayerName10)).setText("---");
	((TextView) findViewById(R.id.txtStats01)).setText("--");
	((TextView) findViewById(R.id.txtStats02)).setText("--");
	((TextView) findViewById(R.id.txtStats03)).setText("--");
	((TextView) findViewById(R.id.txtStats04)).setText("--");
	((TextView) findViewById(R.id.txtStats05)).setText("--");
	((TextView) findViewById(R.id.txtStats06)).setText("--");
	((TextView) findViewById(R.id.txtStats07)).setText("--");
	((TextView) findViewById(R.id.txtStats08)).setText("--");
	((TextView) findViewById(R.id.txtStats09)).setText("--");
	((TextView) findViewById(R.id.txtStats10)).setText("--");
    }

    /**
     * Scrolls the list to the top, then chooses between a background fetch and showing the cached
     * list at once.
     */
    private void loadLeaders(Leaders type) {
	boolean needToLoad = false;
	((ScrollView) findViewById(R.id.scrollLBoard)).scrollTo(0, 0);

	if (type == Leaders.GameLevel && gameLeaders == null)
	    needToLoad = true;
	else if (type == Leaders.FightsWon && fightLeaders == null)
	    needToLoad = true;
	else if (type == Leaders.ChallengesWon && challengeLeaders == null)
	    needToLoad = true;
	else if (type == Leaders.BountyKills && bountyLeaders == null)
	    needToLoad = true;
	else if (type == Leaders.GangSize && gangSizeLeaders == null)
	    needToLoad = true;

	// this.type is set before the thread starts because updateUI and getAppropriateStat read the
	// field, not the parameter.
	if (needToLoad) {
	    this.type = type;
	    waitDialog = new ProgressDialog(this);
	    waitDialog.setMessage(getString(R.string.txt_load) + "...");
	    waitDialog.setIndeterminate(true);
	    waitDialog.show();
	    Thread t = new Thread() {
		public void run() {
		    loadTopGangsters(type);
		    // The result is only shown while the screen is active. Otherwise the list is still
		    // cached, and it is shown when the screen resumes.
		    lBoardHandler.post(updateUIViews);
		}
	    };
	    t.start();
	} else {
	    this.type = type;
	    updateUI();
	}
    }

    /**
     * Runs on the loader thread. It asks LeadersBoard.aspx for ten gangs of one leader type and
     * stores the parsed list in that type's cache.
     */
    private void loadTopGangsters(Leaders type) {
	String response = "";
	try {
	    HashMap<String, String> params = new HashMap<String, String>();
	    // The request asks for ten gangs, which matches the ten rows updateUI can fill.
	    params.put("GangLimitSize", "10");
	    params.put("GangID", CoreConstants.GANG_INFO.getId() + "");
	    if (type == Leaders.GameLevel)
		params.put("LeaderType", "Levels");
	    else if (type == Leaders.FightsWon)
		params.put("LeaderType", "Fighters");
	    else if (type == Leaders.ChallengesWon)
		params.put("LeaderType", "ChallangeWon");
	    else if (type == Leaders.BountyKills)
		params.put("LeaderType", "Bounty");
	    else if (type == Leaders.GangSize)
		params.put("LeaderType", "GangSize");

	    // When the request throws GWException, response stays "", the check below fails, and the
	    // cache for this type stays null.
	    response = ConnectionManager.sendRequest("LeadersBoard.aspx", params);
	} catch (GWException e) {

	}
	// An empty reply or one that contains an <Exception> element is treated as a failure and
	// nothing is cached. A parse error also leaves the cache unchanged.
	if (!response.equals("") && !response.contains("<Exception>")) {
	    try {
		List<GangInfo> leaders = XMLResponseParser.getGameLeaders(response, type);
		if (type == Leaders.GameLevel)
		    gameLeaders = leaders;
		else if (type == Leaders.FightsWon)
		    fightLeaders = leaders;
		else if (type == Leaders.ChallengesWon)
		    challengeLeaders = leaders;
		else if (type == Leaders.BountyKills)
		    bountyLeaders = leaders;
		else if (type == Leaders.GangSize)
		    gangSizeLeaders = leaders;
	    } catch (GWException e) {

	    }
	}
    }

    /**
     * Runs on the main thread. It dismisses the wait dialog, clears the rows and fills them from
     * the cache for the current type.
     */
    private void updateUI() {

	if (waitDialog != null)
	    waitDialog.dismiss();

	List<GangInfo> leaders = null;
	if (type == Leaders.GameLevel)
	    leaders = gameLeaders;
	else if (type == Leaders.FightsWon)
	    leaders = fightLeaders;
	else if (type == Leaders.ChallengesWon)
	    leaders = challengeLeaders;
	else if (type == Leaders.BountyKills)
	    leaders = bountyLeaders;
	else if (type == Leaders.GangSize)
	    leaders = gangSizeLeaders;

	resetTabsAndData(false);
	// A null cache means the fetch or the parse failed, so the user sees a failure dialog and the
	// rows keep their placeholders.
	if (leaders == null) {
	    AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
		    .setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.msg_load_lb_failed))
		    .setPositiveButton(getString(R.string.txt_ok), null);
	    failureDialog.show();

	} else {
	    // Each row is filled only when the list is long enough. For example, a list of three fills
	    // rows 1 to 3, and rows 4 to 10 keep the placeholders that resetTabsAndData set. Entries
	    // past the tenth are ignored.
	    if (leaders.size() > 0) {
		((TextView) findViewById(R.id.txtPlayerName01)).setText(leaders.get(0).getName());
		((TextView) findViewById(R.id.txtStats01)).setText(getAppropriateStat(leaders.get(0), type));
	    }

	    if (leaders.size() > 1) {
		((TextView) findViewById(R.id.txtPlayerName02)).setText(leaders.get(1).getName());
		((TextView) findViewById(R.id.txtStats02)).setText(getAppropriateStat(leaders.get(1), type));
	    }

	    if (leaders.size() > 2) {
		((TextView) findViewById(R.id.txtPlayerName03)).setText(leaders.get(2).getName());
		((TextView) findViewById(R.id.txtStats03)).setText(getAppropriateStat(leaders.get(2), type));
	    }

	    if (leaders.size() > 3) {
		((TextView) findViewById(R.id.txtPlayerName04)).setText(leaders.get(3).getName());
		((TextView) findViewById(R.id.txtStats04)).setText(getAppropriateStat(leaders.get(3), type));
	    }

	    if (leaders.size() > 4) {
		((TextView) findViewById(R.id.txtPlayerName05)).setText(leaders.get(4).getName());
		((TextView) findViewById(R.id.txtStats05)).setText(getAppropriateStat(leaders.get(4), type));
	    }

	    if (leaders.size() > 5) {
		((TextView) findViewById(R.id.txtPlayerName06)).setText(leaders.get(5).getName());
		((TextView) findViewById(R.id.txtStats06)).setText(getAppropriateStat(leaders.get(5), type));
	    }

	    if (leaders.size() > 6) {
		((TextView) findViewById(R.id.txtPlayerName07)).setText(leaders.get(6).getName());
		((TextView) findViewById(R.id.txtStats07)).setText(getAppropriateStat(leaders.get(6), type));
	    }

	    if (leaders.size() > 7) {
		((TextView) findViewById(R.id.txtPlayerName08)).setText(leaders.get(7).getName());
		((TextView) findViewById(R.id.txtStats08)).setText(getAppropriateStat(leaders.get(7), type));
	    }

	    if (leaders.size() > 8) {
		((TextView) findViewById(R.id.txtPlayerName09)).setText(leaders.get(8).getName());
		((TextView) findViewById(R.id.txtStats09)).setText(getAppropriateStat(leaders.get(8), type));
	    }

	    if (leaders.size() > 9) {
		((TextView) findViewById(R.id.txtPlayerName10)).setText(leaders.get(9).getName());
		((TextView) findViewById(R.id.txtStats10)).setText(getAppropriateStat(leaders.get(9), type));
	    }
	}
	// Refreshes the header as well, in case the gang data changed while the load ran.
	updateUserStats();
    }

    /**
     * Returns the stat that matches the current tab: level, fights won, challenges won, bounty
     * kills or gang size. When the type matches none of these it returns "???".
     */
    private String getAppropriateStat(GangInfo gang, Leaders type) {
	String statValue = "???";
	if (this.type == Leaders.GameLevel)
	    statValue = gang.getLevel() + "";
	else if (this.type == Leaders.FightsWon)
	    statValue = gang.getFightsWon() + "";
	else if (this.type == Leaders.ChallengesWon)
	    statValue = gang.getChallengesWon() + "";
	else if (this.type == Leaders.BountyKills)
	    statValue = gang.getBountykills() + "";
	else if (this.type == Leaders.GangSize)
	    statValue = gang.getGangSize() + "";
	return statValue;
    }

    /**
     * Acts only while the screen is active. It removes the last child of PlayersList when that
     * child is tagged "admob_lboard", then calls AdsConfiguration.getLeaderBoardConfig. Any
     * exception, such as an empty list, is ignored.
     */
    private void refreshAdd() {
	try {
	    if (avoidUIUpdation == false && !isPaused && !isStopped) {
		int childCount = ((LinearLayout) findViewById(R.id.PlayersList)).getChildCount();
		// When the list has no children, childCount - 1 is -1 and getChildAt returns null. The
		// getTag call then throws, and the catch below ignores it.
		View parentView = ((LinearLayout) findViewById(R.id.PlayersList)).getChildAt(childCount - 1);
		if (parentView.getTag() != null && parentView.getTag().toString().equals("admob_lboard"))
		    ((LinearLayout) findViewById(R.id.PlayersList)).removeViewAt(childCount - 1);

		AdsConfiguration.getLeaderBoardConfig();
	    }
	} catch (Exception e) {

	}
    }

    /**
     * Refreshes cash and the current energy, health and stamina values from the shared gang data.
     */
    private void updateUserStats() {
	String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
	((TextView) findViewById(R.id.txtCash)).setText(cash);
	((TextView) findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");
	((TextView) findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
	((TextView) findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The cancel call sits inside a try because timer is null unless startTimer ran. The flags are
	// set before finish so that a load finishing afterwards is deferred rather than drawn.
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
	// The super call still runs, so the framework's own back handling takes place as well.
	return super.onKeyDown(keyCode, event);
    }

    /**
     * Stopping the ticker avoids posting view updates while the screen is paused. isPaused makes a
     * finished load wait for onResume.
     */
    public void onPause() {
	StopUiThread();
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
     * Acts only when a pause happened, which skips the first resume because onCreate has already
     * started the ticker. A non-empty result from Settings.checkGameChoori sends the user to
     * ReportErr. Otherwise the screen restarts the ticker, refreshes the header and shows any
     * deferred load.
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
		// isStopped has already been cleared by onRestart, which runs before onResume after a
		// stop, so updateUI can draw here.
		if (pendingUIUpdate) {
		    pendingUIUpdate = false;
		    updateUI();
		}
	    }
	    isPaused = false;
	}
	super.onResume();
    }

    /**
     * Tells updateUIViews and refreshAdd that the screen is no longer visible.
     */
    public void onStop() {
	isStopped = true;
	super.onStop();
    }

    /**
     * Refreshes the header and clears isStopped before the activity becomes visible again.
     */
    public void onRestart() {
	if (isStopped) {
	    loadAndDisplayUserData();
	    isStopped = false;
	}
	super.onRestart();
    }

}
