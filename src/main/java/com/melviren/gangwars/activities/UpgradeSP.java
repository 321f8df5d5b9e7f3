/*
 * Lets the player spend skill points on attack, defense, max energy, max health and max stamina,
 * then sends the increases to the server. onCreate copies the shared CoreConstants.GANG_INFO into
 * local counters, and addToSkill changes only those counters. prepareAndUpgradeSkills turns the
 * difference between the counters and GANG_INFO into deltas, sends them from a worker thread, and
 * on success commits the counters back with updateStats. Worker threads pass results to the main
 * thread through responseMsg and the Handler fields. A second thread posts header timer refreshes
 * every second, and the screen can also share the gang's level on Facebook or Twitter.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.bl.OAuthHelp;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.Sync;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;
import twitter4j.http.RequestToken;

public class UpgradeSP extends Activity implements View.OnClickListener {

    /**
     * Countdown labels rewritten on every tick by updateCounters, in the order cash, energy,
     * health, stamina.
     */
    private TextView txtCashTime;
    private TextView txtEnergyTime;
    private TextView txtHealthTime;
    private TextView txtStaminaTime;
    private Timer timer;

    /**
     * Staged copy of the player's points and stats. These values differ from GANG_INFO only until
     * updateStats commits them, and that difference is what gets sent as the upgrade.
     */
    private int totalSP;
    private int attackStrength;
    private int defenseStrength;
    private int maxEnergy;
    private int maxHealth;
    private int maxStamina;
    /**
     * Shared by the initial sync and the upgrade request; updateSP and updateUI dismiss whichever
     * one is showing.
     */
    private ProgressDialog waitDialog;
    /**
     * Written by worker threads ("success" or the text returned by the parser) and read, then
     * reset to empty, by updateSP or updateUI on the main thread. An empty value means no usable
     * reply arrived.
     */
    private String responseMsg = "";
    private String response = "";
    /**
     * Becomes true once any point is staged. It makes back ask for confirmation and lets the
     * upgrade button proceed, and it is cleared after a successful upgrade or a reload in
     * onResume.
     */
    private boolean skillsEnhaunced;
    private ProgressBar progressBar;
    /**
     * Result flag read only by updateUI__New and set by upgradeSkills__New.
     */
    private String status = "";

    /**
     * Lifecycle flags; avoidUIUpdation stops background threads from posting UI work to a screen
     * closed with back.
     */
    private boolean isPaused = false;
    /**
     * Set by onStop and by the back key; onRestart reloads the header only when it is true.
     */
    private boolean isStopped = false;
    private boolean avoidUIUpdation = false;

    /**
     * loadFromServer comes from the launching intent. isSyncing stays true while loadSkillPoints
     * runs so the back key is swallowed during the sync.
     */
    private boolean loadFromServer = false;
    private boolean isSyncing = false;

    /**
     * The per-second refresh thread; null means none is running, which keeps StartUiThread from
     * starting a second one.
     */
    private Thread myRefreshThread = null;


    /**
     * Starts the inner class updateUI, the ticker, not the Runnable field of the same name that
     * shows upgrade results. It is called from onCreate and again from onResume after a pause.
     */
    public void StartUiThread() {
        // Indicate we want the interface updated
        if (myRefreshThread == null) {
            myRefreshThread = new Thread(new updateUI());
            myRefreshThread.start();
        }
    }

    /**
     * Interrupting ends the ticker loop at its next check. Clearing the reference lets the next
     * StartUiThread create a fresh thread.
     */
    public void StopUiThread() {
        if (myRefreshThread != null) {
            myRefreshThread.interrupt();
            myRefreshThread = null;
        }
    }

    /**
     * Both handlers are created with the activity, on the main thread, so every Runnable posted to
     * them runs on the UI thread. Timer ticks go through timerViewsHandler and network results
     * through upgradeHandler.
     */
    private final Handler timerViewsHandler = new Handler();
    private final Handler upgradeHandler = new Handler();
    private WebView webView = null;
    /**
     * Twitter OAuth state. requestToken must survive from PostTweet until the PIN dialog exchanges
     * it, and message holds the tweet text set in onClick.
     */
    private AccessToken accessToken = null;
    private RequestToken requestToken = null;
    private Twitter twitter = null;
    private OAuthHelp oHelper = null;
    private String message = "";
    private String pin = "";

    private String result = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the layout, applies fonts and box sizes, and caches the timer labels before any
        // code that writes to them runs.
        super.onCreate(savedInstanceState);

        setContentView(UIManager.getUserInterface().getUpgradeSkillPointsScreen());
        findViewById(R.id.BG_Screen_Upgrade_SP).setLayoutParams(Settings.SCREEN_RESOLUTION);

        Bundle extras = this.getIntent().getExtras();
        // With no extras the Bundle is null and getBoolean throws, so the catch leaves
        // loadFromServer false.
        try {
            loadFromServer = extras.getBoolean("loadFromServer");
        } catch (Exception ex) {
        }

        prepareGameScreen();

        txtCashTime = (TextView) findViewById(R.id.txtCashTime);
        txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
        txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
        txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

        // Without loaded gang data nothing on this screen can be filled in, so control returns to
        // StartGame.
        if (CoreConstants.GANG_INFO == null) {
            restartGame();
        } else {

            StartUiThread();

            // Fills the local counters first, because displayUserStats only prints those counters.
            loadAndDisplayUserData();
            displayUserStats();
            setClickListeners();

            // Optional pre-sync. The dialog blocks input until updateSP dismisses it on the main
            // thread.
            if (loadFromServer) {
                waitDialog = new ProgressDialog(this);
                waitDialog.setMessage(getString(R.string.msg_load_skillpoints) + "...");
                waitDialog.setIndeterminate(true);
                waitDialog.show();

                // The sync is a network call, so it runs off the main thread. The result is posted
                // back unless this screen is being closed.
                Thread t = new Thread() {
                    public void run() {
                        loadSkillPoints();

                        // Once back has been handled or the activity is finishing, the result is
                        // dropped instead of touching a closed screen.
                        if (!avoidUIUpdation && !isFinishing()) {
                            upgradeHandler.post(updateSP);
                        }
                    }
                };
                t.start();
            }

            twitter = new TwitterFactory().getInstance();
            oHelper = new OAuthHelp(this);

            // The ad view is hidden when Settings.ADS_LEVEL is at or below the configured level
            // for this screen. Any failure while reading the configuration is ignored and leaves
            // the ad visible.
            try {
                if (Settings.ADS_LEVEL <= AdsConfiguration.getUpgradeSPConfig()) {
                    findViewById(R.id.AdMob_Upgrade_SP).setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens StartGame and closes both this screen and the activity held in Constants.dashBoard, if
     * there is one.
     */
    private void restartGame() {
        Intent restart = new Intent(this, StartGame.class);
        startActivity(restart);

        finish();
        if (Constants.dashBoard != null) {
            Constants.dashBoard.finish();
        }
    }

    /**
     * Applies bold fonts to values and regular fonts to labels, then sizes the four header boxes.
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

        ((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);

        ((TextView) findViewById(R.id.labelUpgrade_SP)).setTypeface(CoreConstants.Typefaces.BOLD);

        ((TextView) findViewById(R.id.lblAvailable_SP)).setTypeface(CoreConstants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtAvailable_SP)).setTypeface(CoreConstants.Typefaces.BOLD);

        ((TextView) findViewById(R.id.lblAttack)).setTypeface(CoreConstants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.txtAttack)).setTypeface(CoreConstants.Typefaces.BOLD);

        ((TextView) findViewById(R.id.lblDefense)).setTypeface(CoreConstants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.txtDefense)).setTypeface(CoreConstants.Typefaces.BOLD);

        ((TextView) findViewById(R.id.lblEnergy)).setTypeface(CoreConstants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.txtEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);

        ((TextView) findViewById(R.id.lblHealth)).setTypeface(CoreConstants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.txtHealth)).setTypeface(CoreConstants.Typefaces.BOLD);

        ((TextView) findViewById(R.id.lblStamina)).setTypeface(CoreConstants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.txtStamina)).setTypeface(CoreConstants.Typefaces.BOLD);

        ((TextView) findViewById(R.id.lbl2SPReq)).setTypeface(CoreConstants.Typefaces.REGULAR);

        findViewById(R.id.EnergyBox).setLayoutParams(
                new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
        findViewById(R.id.HealthBox).setLayoutParams(
                new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
        findViewById(R.id.StaminaBox).setLayoutParams(
                new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
        // The gang box takes whatever width the other three leave, so the row adds up to the full
        // width despite integer division. For example, WIDTH 481 gives boxes of 120 and a gang box
        // of 481 - 360 = 121.
        findViewById(R.id.GangBox).setLayoutParams(
                new LinearLayout.LayoutParams(
                        (Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH / 4) * 3)), 38));
    }

    /**
     * Ticks every 1000 ms with no initial delay. Methods.updateAllTimers runs on the Timer thread,
     * and only the view update is posted to the main thread.
     */
    private void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            public void run() {
                Methods.updateAllTimers();
                timerViewsHandler.post(updateTimers);
            }
        }, 0, 1000);
    }

    /**
     * Fills the header from GANG_INFO and then overwrites the staged counters with the stored
     * values, discarding any unsaved changes.
     */
    private void loadAndDisplayUserData() {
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
            // The bar's range is the experience needed for the current level, so progress and the
            // "(x/y)" text show the same pair.
            progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
            progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());

            TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
            txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/" + CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");

            // This is the baseline the staged counters start from; prepareAndUpgradeSkills later
            // subtracts the GANG_INFO values from the counters to get deltas.
            totalSP = CoreConstants.GANG_INFO.getSkillPoints();
            attackStrength = CoreConstants.GANG_INFO.getAttackStrength();
            defenseStrength = CoreConstants.GANG_INFO.getDefenceStrength();
            maxEnergy = CoreConstants.GANG_INFO.getMaxEnergy();
            maxHealth = CoreConstants.GANG_INFO.getMaxHealth();
            maxStamina = CoreConstants.GANG_INFO.getMaxStamina();
        }
    }

    /**
     * Prints the staged counters, not GANG_INFO, so pending increases are visible before they are
     * sent.
     */
    private void displayUserStats() {
        ((TextView) findViewById(R.id.txtAvailable_SP)).setText(totalSP + "");
        ((TextView) findViewById(R.id.txtAttack)).setText(attackStrength + "");
        ((TextView) findViewById(R.id.txtDefense)).setText(defenseStrength + "");
        ((TextView) findViewById(R.id.txtEnergy)).setText(maxEnergy + "");
        ((TextView) findViewById(R.id.txtHealth)).setText(maxHealth + "");
        ((TextView) findViewById(R.id.txtStamina)).setText(maxStamina + "");
    }

    private void updateCounters() {
        // Needs an array of at least four strings, in the order cash, energy, health, stamina.
        String[] values = Methods.updateCounters();

        txtCashTime.setText(values[0]);
        txtEnergyTime.setText(values[1]);
        txtHealthTime.setText(values[2]);
        txtStaminaTime.setText(values[3]);
    }

    private void updateTimelyStats() {
        // Returns current energy, health and stamina in that order, replacing the values
        // loadAndDisplayUserData showed.
        int[] stats = Methods.getUpdateTimelyStats();

        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2] + "");
    }

    /**
     * Posted once per second by the ticker thread, so both updates run on the UI thread.
     */
    final Runnable updateTimers = new Runnable() {
        public void run() {
            updateCounters();
            updateTimelyStats();
        }
    };

    /**
     * Every tappable view goes to onClick, which tells them apart by view id.
     */
    private void setClickListeners() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnUpgrade).setOnClickListener(this);

        findViewById(R.id.btnAddAttack).setOnClickListener(this);
        findViewById(R.id.btnAddDefense).setOnClickListener(this);
        findViewById(R.id.btnAddEnergy).setOnClickListener(this);
        findViewById(R.id.btnAddHealth).setOnClickListener(this);
        findViewById(R.id.btnAddStamina).setOnClickListener(this);

        findViewById(R.id.txtCash).setOnClickListener(this);
        findViewById(R.id.ExperienceBox).setOnClickListener(this);

        findViewById(R.id.EnergyBox).setOnClickListener(this);
        findViewById(R.id.HealthBox).setOnClickListener(this);
        findViewById(R.id.StaminaBox).setOnClickListener(this);
        findViewById(R.id.GangBox).setOnClickListener(this);

        findViewById(R.id.BtnFacebook).setOnClickListener(this);
        findViewById(R.id.BtnTwitter).setOnClickListener(this);
    }

    /**
     * Runs on a worker thread and is synchronized with updateStats, so the two never touch the
     * shared data at the same time. It copies current energy, stamina, upkeep and income into
     * SYNCDATA and sends them with the device identifier.
     */
    private synchronized void loadSkillPoints() {
        isSyncing = true;

        CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy());
        CoreConstants.SYNCDATA.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina());
        CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO.getUpkeep());
        CoreConstants.SYNCDATA.setIncome(CoreConstants.GANG_INFO.getIncome());

        boolean response = Sync.syncDataToServer(
                "gw_syncRequest.aspx",
                Constants.DEVICE_IDENTIFIER);

        // A successful sync starts a fresh SyncInfo, so the data just sent is not carried into the
        // next request.
        if (response) {
            responseMsg = "success";
            CoreConstants.SYNCDATA = new SyncInfo();
        }

        // When CoreConstants.restart is set, the dashboard and this screen are closed and
        // StartGame is opened. isSyncing is left true here, so the back key stays blocked while
        // the screen closes.
        if (CoreConstants.restart) {
            CoreConstants.SYNCDATA = new SyncInfo();

            Constants.dashBoard.finish();
            Constants.dashBoard = null;

            Intent startGame = new Intent(this.getApplicationContext(), StartGame.class);
            startActivity(startGame);

            finish();
        } else {
            isSyncing = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Navigation cases clear the cached lists and finish this screen, so it is not left on the
        // back stack behind the new one.
        switch (v.getId()) {
            case R.id.txtCash:
                startActivity(new Intent(this, Bank.class));
                resetAllLists();
                finish();
                break;

            case R.id.btnBack:
                // Staged points exist only in this screen, so leaving asks for confirmation first.
                // "No" just closes the dialog.
                if (skillsEnhaunced) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(UpgradeSP.this)
                            .setTitle(getString(R.string.dialog_title))
                            .setMessage(getString(R.string.msg_discared_changes))
                            .setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    resetAllLists();
                                    finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.txt_no), null);
                    dialog.show();
                } else {
                    resetAllLists();
                    finish();
                }
                break;

            case R.id.ExperienceBox:
                resetAllLists();

                // Passes the whole gang object to the info dialog, then closes this screen right
                // away.
                Intent gangDialog = new Intent(this, GangInfoDialog.class);
                gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
                startActivityForResult(gangDialog, 1901);
                finish();
                break;

            // The energy and stamina boxes both open Godfather; health opens Doctor and gang size
            // opens Recruit.
            case R.id.EnergyBox:
                startActivity(new Intent(this, Godfather.class));
                resetAllLists();
                finish();
                break;

            case R.id.HealthBox:
                startActivity(new Intent(this, Doctor.class));
                resetAllLists();
                finish();
                break;

            case R.id.StaminaBox:
                startActivity(new Intent(this, Godfather.class));
                resetAllLists();
                finish();
                break;

            case R.id.GangBox:
                startActivity(new Intent(this, Recruit.class));
                resetAllLists();
                finish();
                break;

            case R.id.BtnFacebook:
                // Builds the share text from the gang's name and level.
                String facebookmsg =
                        CoreConstants.GANG_INFO.getName() + " just reached to Level " + CoreConstants.GANG_INFO.getLevel() + " in Gang Wars";
                Intent connectDialog = new Intent(this, FacebookDialog.class);
                connectDialog.putExtra("message", facebookmsg);
                startActivity(connectDialog);
                break;

            case R.id.BtnTwitter:
                // Any failure during the Twitter flow, network errors included, is shown as its
                // exception message in a dialog.
                try {
                    message =
                            CoreConstants.GANG_INFO.getName() + " just reached to Level " + CoreConstants.GANG_INFO.getLevel() + " in Gang Wars";
                    PostTweet();
                } catch (Exception e) {
                    OpenDialogBox(false, e.getMessage());
                }
                break;

            case R.id.btnUpgrade:
                prepareAndUpgradeSkills();
                break;

            // The byte codes match the skill codes addToSkill switches on.
            case R.id.btnAddAttack:
                addToSkill((byte) 1);
                break;

            case R.id.btnAddDefense:
                addToSkill((byte) 2);
                break;

            case R.id.btnAddEnergy:
                addToSkill((byte) 3);
                break;

            case R.id.btnAddHealth:
                addToSkill((byte) 4);
                break;

            case R.id.btnAddStamina:
                addToSkill((byte) 5);
                break;

            default:
                break;
        }
    }

    /**
     * Drops the cached job, property and weapon lists, both the global copies and the ones held by
     * GANG_INFO, which therefore must not be null here.
     */
    private void resetAllLists() {
        CoreConstants.JOBS = null;

        CoreConstants.PROPERTIES = null;
        CoreConstants.GANG_INFO.setPropertiesList(null);

        CoreConstants.WEAPONS = null;
        CoreConstants.GANG_INFO.setWeaponsList(null);
    }

    // skillType: 1 attack, 2 defense, 3 energy, 4 health, 5 stamina (costs two points)
    private void addToSkill(byte skillType) {
        // Finds a problem before changing anything. At 0 points the message depends on whether
        // points were already spent on this screen, and at 1 point only stamina, which costs two,
        // is refused.
        String problem = "";

        if (totalSP == 0) {
            if (skillsEnhaunced) {
                problem = getString(R.string.msg_nomore_skillpoint);
            } else {
                problem = getString(R.string.msg_no_skillpoint);
            }
        } else if (totalSP == 1) {
            if (skillType == 5) {
                problem = getString(R.string.msg_two_skillpoints_required);
            }
        }

        // When there is a problem, an alert is shown and no counter changes.
        if (!problem.equals("")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(UpgradeSP.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(problem)
                    .setPositiveButton(getString(R.string.txt_ok), null);
            dialog.show();
        } else {
            switch (skillType) {
                case 1:
                    attackStrength++;
                    break;

                case 2:
                    defenseStrength++;
                    break;

                case 3:
                    maxEnergy++;
                    break;

                case 4:
                    // Each point adds 10 to max health, and prepareAndUpgradeSkills divides by 10
                    // to get the point count back. For example, maxHealth 100 becomes 120 after
                    // two taps, which is sent as 2.
                    maxHealth += 10;
                    break;

                case 5:
                    maxStamina++;
                    break;

                default:
                    break;
            }

            // Because of the checks above, a zero balance, or stamina at a balance of one, never
            // gets this far. For example, 3 points minus one stamina purchase leaves 1.
            if (skillType == 5) {
                totalSP -= 2;
            } else {
                totalSP--;
            }

            // Marks unsaved changes, which enables the upgrade button and the discard prompt on
            // back.
            skillsEnhaunced = true;

            displayUserStats();
        }
    }

    /**
     * Refuses to send when nothing is staged. Otherwise it computes per-skill point deltas on the
     * main thread and sends them from a worker thread.
     */
    private void prepareAndUpgradeSkills() {
        if (!skillsEnhaunced) {
            AlertDialog.Builder error = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_update_skillpoints))
                    .setPositiveButton(getString(R.string.txt_ok), null);
            error.show();
        } else {
            try {
                // The deltas are point counts, not new totals. For example, attack 12 staged over
                // a stored 10 sends 2.
                final int addedAttack = attackStrength - CoreConstants.GANG_INFO.getAttackStrength();

                final int addedDefense = defenseStrength - CoreConstants.GANG_INFO.getDefenceStrength();

                final int addedEnergy = maxEnergy - CoreConstants.GANG_INFO.getMaxEnergy();

                final int addedHealth = (maxHealth - CoreConstants.GANG_INFO.getMaxHealth()) / 10;

                final int addedStamina = maxStamina - CoreConstants.GANG_INFO.getMaxStamina();

                waitDialog = new ProgressDialog(this);
                waitDialog.setMessage(getString(R.string.msg_upgrading_skills) + "...");
                waitDialog.setIndeterminate(true);
                waitDialog.show();


                Thread t = new Thread() {
                    public void run() {
                        upgradeSkills(addedAttack, addedDefense, addedEnergy, addedHealth, addedStamina);

                        // Same guard as the sync path; updateUI is posted only while the screen is
                        // still live.
                        if (!avoidUIUpdation && !isFinishing()) {
                            upgradeHandler.post(updateUI);
                        }
                    }
                };
                t.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records the deltas and the remaining points in SYNCDATA, marked as changed, for a later
     * sync, then commits the counters at once and reports through status, which updateUI__New
     * reads.
     */
    private void upgradeSkills__New(final int addedAttack, final int addedDefense, final int addedEnergy, final int addedHealth, final int addedStamina) {
        if (CoreConstants.SYNCDATA != null) {
            CoreConstants.SYNCDATA.setIsChanged(true);

            CoreConstants.SYNCDATA.setAttackStrength(addedAttack);
            CoreConstants.SYNCDATA.setDefenceStrength(addedDefense);
            CoreConstants.SYNCDATA.setMaxEnergy(addedEnergy);
            CoreConstants.SYNCDATA.setMaxHealth(addedHealth);
            CoreConstants.SYNCDATA.setMaxStamina(addedStamina);

            CoreConstants.SYNCDATA.setSkillPoints(totalSP);
        }

        updateStats();

        status = "success";
    }

    /**
     * Writes the stored totals from GANG_INFO back into SYNCDATA, overwriting any staged deltas
     * there.
     */
    private void revertBack() {
        CoreConstants.SYNCDATA.setAttackStrength(CoreConstants.GANG_INFO.getAttackStrength());
        CoreConstants.SYNCDATA.setDefenceStrength(CoreConstants.GANG_INFO.getDefenceStrength());
        CoreConstants.SYNCDATA.setMaxEnergy(CoreConstants.GANG_INFO.getMaxEnergy());
        CoreConstants.SYNCDATA.setMaxHealth(CoreConstants.GANG_INFO.getMaxHealth());
        CoreConstants.SYNCDATA.setMaxStamina(CoreConstants.GANG_INFO.getMaxStamina());

        CoreConstants.SYNCDATA.setSkillPoints(CoreConstants.GANG_INFO.getSkillPoints());
    }

    /**
     * Sends the deltas as request parameters to consumeSkillPoints.aspx. A GWException leaves the
     * response empty, which updateUI later reports as a failure.
     */
    private void upgradeSkills(int addedAttack, int addedDefense, int addedEnergy, int addedHealth, int addedStamina) {
        String url = "consumeSkillPoints.aspx";

        url += "gangId=" + CoreConstants.GANG_INFO.getId() +
                "&attack=" + addedAttack +
                "&defense=" + addedDefense +
                "&maxEnergy=" + addedEnergy +
                "&maxHealth=" + addedHealth +
                "&maxStamina=" + addedStamina;

        String response = "";
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
            params.put("attack", addedAttack + "");
            params.put("defense", addedDefense + "");
            params.put("maxEnergy", addedEnergy + "");
            params.put("maxHealth", addedHealth + "");
            params.put("maxStamina", addedStamina + "");

            response = ConnectionManager.sendRequest("consumeSkillPoints.aspx", params);
        } catch (GWException e) {
        }

        if (!response.equals("")) {
            try {
                // The parser's text becomes responseMsg. Anything other than "success" is shown to
                // the player as it is.
                responseMsg = XMLResponseParser.consumeSkillPoints(response);
            } catch (GWException e) {
            }
        }

        // Only a confirmed success copies the staged counters into GANG_INFO, and that copy resets
        // every future delta to zero.
        if (responseMsg.equals("success")) {
            updateStats();
        }
    }

    /**
     * Makes the staged counters the new stored values. It shares the activity's lock with
     * loadSkillPoints, so a commit cannot run during a sync.
     */
    private synchronized void updateStats() {
        CoreConstants.GANG_INFO.setAttackStrength(attackStrength);
        CoreConstants.GANG_INFO.setDefenceStrength(defenseStrength);
        CoreConstants.GANG_INFO.setMaxEnergy(maxEnergy);
        CoreConstants.GANG_INFO.setMaxHealth(maxHealth);
        CoreConstants.GANG_INFO.setMaxStamina(maxStamina);

        CoreConstants.GANG_INFO.setSkillPoints(totalSP);
    }


    /**
     * Posted to upgradeHandler after the initial sync finishes.
     */
    final Runnable updateSP = new Runnable() {
        public void run() {
            updateSP();
        }
    };

    /**
     * Skips everything when the sync triggered a restart, since the screen is already closing. On
     * success it refreshes the points and cash from GANG_INFO; otherwise it shows a load-failed
     * alert.
     */
    private void updateSP() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }

        if (!CoreConstants.restart) {
            if (responseMsg.equals("success")) {

                totalSP = CoreConstants.GANG_INFO.getSkillPoints();

                ((TextView) findViewById(R.id.txtAvailable_SP)).setText(totalSP + "");

                String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
                ((TextView) findViewById(R.id.txtCash)).setText(cash);
            } else {
                responseMsg = getString(R.string.msg_load_skills_failed);

                AlertDialog.Builder dialog = new AlertDialog.Builder(UpgradeSP.this)
                        .setTitle(getString(R.string.msg_upgrad_skillpoints_title))
                        .setMessage(responseMsg)
                        .setPositiveButton(getString(R.string.txt_ok), null);

                dialog.show();
            }

            // Clearing matters because updateUI also checks for "success", and a value left over
            // from the sync would be taken as a successful upgrade.
            responseMsg = "";
        }
    }

    /**
     * Posted after the upgrade request; it runs the method updateUI, not the ticker class of the
     * same name.
     */
    final Runnable updateUI = new Runnable() {
        public void run() {
            updateUI();
        }
    };

    /**
     * Same flow as updateUI, but driven by status. Any non-empty status other than "success"
     * leaves responseMsg unchanged as the dialog text.
     */
    private void updateUI__New() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }

        if (status.equals("success")) {
            skillsEnhaunced = false;

            responseMsg = getString(R.string.msg_upgrad_skills_success);

            ((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + CoreConstants.GANG_INFO.getMaxEnergy());
            ((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + CoreConstants.GANG_INFO.getMaxHealth());
            ((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + CoreConstants.GANG_INFO.getMaxStamina());

        } else if (status.equals("")) {
            responseMsg = getString(R.string.msg_upgrad_skills_failed);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(UpgradeSP.this)
                .setTitle(getString(R.string.msg_upgrad_skillpoints_title))
                .setMessage(responseMsg)
                .setPositiveButton(getString(R.string.txt_ok), null);

        dialog.show();
        status = "";
    }

    /**
     * There are three outcomes. "success" clears the staged flag and refreshes the max values in
     * the header; an empty value shows the generic failure text; any other text from the server is
     * shown as it is.
     */
    private void updateUI() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }

        if (responseMsg.equals("success")) {
            skillsEnhaunced = false;

            responseMsg = getString(R.string.msg_upgrad_skills_success);

            ((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + CoreConstants.GANG_INFO.getMaxEnergy());
            ((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + CoreConstants.GANG_INFO.getMaxHealth());
            ((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + CoreConstants.GANG_INFO.getMaxStamina());

        } else if (responseMsg.equals("")) {
            responseMsg = getString(R.string.msg_upgrad_skills_failed);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(UpgradeSP.this)
                .setTitle(getString(R.string.msg_upgrad_skillpoints_title))
                .setMessage(responseMsg)
                .setPositiveButton(getString(R.string.txt_ok), null);

        dialog.show();
        // Reset so the next request starts without a leftover result.
        responseMsg = "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while a sync runs. Otherwise the timer is cancelled, where a timer
        // that never started is caught as an exception, and worker results are dropped before the
        // screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSyncing) {
                return true;
            }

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
        // Stops the ticker so no refreshes are posted while the screen is not in front.
        StopUiThread();
        isPaused = true;
        super.onPause();
    }

    /**
     * Opens the report screen with the package name Settings.checkGameChoori returned, then closes
     * this screen.
     */
    private void reportErr(String packageName) {
        Intent reportErrIntent = new Intent(this, ReportErr.class);
        reportErrIntent.putExtra("packageName", packageName);
        startActivity(reportErrIntent);

        finish();
    }

    @Override
    public void onResume() {
        // Runs only after a pause. A non-empty package name from Settings.checkGameChoori sends
        // the player to ReportErr; otherwise the ticker restarts and the data is reloaded. That
        // reload discards staged points, so skillsEnhaunced is cleared to match.
        if (isPaused) {
            String packageName = Settings.checkGameChoori(this);

            if (packageName != null && !packageName.equals("")) {
                reportErr(packageName);
                isStopped = false;
            } else {
                StartUiThread();
                loadAndDisplayUserData();
                displayUserStats();
                skillsEnhaunced = false;
            }

            isPaused = false;
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        // Tells onRestart that the header needs reloading when the screen comes back.
        isStopped = true;
        super.onStop();
    }

    @Override
    public void onRestart() {
        // Refreshes the header and staged counters after the activity was stopped.
        if (isStopped) {
            loadAndDisplayUserData();
            isStopped = false;
        }

        super.onRestart();
    }

    class updateUI implements Runnable {
        public void run() {
            // Posts a timer refresh, then sleeps one second. An interrupt during sleep clears the
            // thread's interrupted flag, so it is set again to make the loop condition exit.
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

    private void PostTweet() throws TwitterException {
        // With a stored token, the tweet is posted right away. Otherwise a request token is
        // fetched, the PIN dialog is shown, and the authorization page is opened in a browser on
        // top of it, so the dialog is waiting when the player returns with the PIN.
        if (oHelper.hasAccessToken()) {
            oHelper.configureOAuth(twitter);
            twitter.updateStatus(message);
            OpenDialogBox(true, "");

        } else {

            twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            requestToken = twitter.getOAuthRequestToken();

            twitterPinCodeDialog();

            Intent often = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL()));
            startActivity(often);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 2014 from another screen reopens the PIN entry dialog.
        if (resultCode == 2014) {
            twitterPinCodeDialog();

        }

    }


    private void webViewDialog(String authorizationURL, final int type) {

        // Shows the authorization URL in an embedded WebView with JavaScript enabled. For type 0,
        // pressing OK moves on to the PIN dialog.
        LinearLayout container = new LinearLayout(this);
        container.setMinimumWidth(200);
        container.setMinimumHeight(320);
        webView = new WebView(this);
        webView.setMinimumWidth(200);
        webView.setMinimumHeight(380);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(authorizationURL);

        webView.setOnClickListener(this);

        container.addView(webView);
        AlertDialog.Builder webDialog = new AlertDialog.Builder(UpgradeSP.this);

        webDialog.setView(container)
                .setTitle("Allow this application to use your twitter account and please note down pin number")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 0) {
                            twitterPinCodeDialog();
                            dialog.dismiss();
                        }

                    }
                })
                .show();

    }

    /**
     * To input twitter pin and update the status
     */
    public void twitterPinCodeDialog() {

        // On OK with a non-empty PIN, the request token and PIN are exchanged for an access token,
        // which is stored through oHelper so later PostTweet calls skip this step; then the tweet
        // is posted. An empty PIN just closes the dialog.
        LinearLayout pinHolder = new LinearLayout(this);
        pinHolder.setGravity(Gravity.CENTER);
        final EditText editPinCode = new EditText(this);
        editPinCode.setGravity(Gravity.CENTER);
        editPinCode.setHint("Pin Code");
        editPinCode.setWidth(200);
        pinHolder.addView(editPinCode);

        AlertDialog.Builder pinBuilder = new AlertDialog.Builder(UpgradeSP.this);
        pinBuilder.setView(pinHolder).setTitle("Twitter Pin Code Entry").setMessage("Please enter displayed twitter code into the field").setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if (!(editPinCode.getText().toString() == null) && !editPinCode.getText().toString().equals("")) {
                    pin = editPinCode.getText().toString();
                    try {

                        accessToken = twitter.getOAuthAccessToken(requestToken, pin);

                        oHelper.storeAccessToken(accessToken);

                        twitter.updateStatus(message);

                        OpenDialogBox(true, "");
                        dialog.dismiss();
                    } catch (Exception e) {
                        // A failed exchange or post is shown with the exception's message, and no
                        // token is stored when the exchange itself fails.
                        OpenDialogBox(false, e.getMessage());
                        dialog.dismiss();
                    }


                }

            }

        });

        pinBuilder.show();
    }

    private void OpenDialogBox(boolean isSuccess, String msg) {

        // On success the title is fixed text; on failure it is the message passed in, which may be
        // an exception message.
        String title;
        if (isSuccess == true) title = "tweet posted successfully";
        else title = msg;
        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title))
                .setMessage(title)
                .setPositiveButton(getString(R.string.txt_ok), null);
        b.show();

    }
}
