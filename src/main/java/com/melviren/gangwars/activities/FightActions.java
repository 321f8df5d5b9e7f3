/*
 * Runs one gang action against a target and reports the outcome: adding it to a hitlist, punching,
 * fighting, fighting back or a suicide attack, chosen by the byte extra "action" (1 to 5).
 * onCreate reads the target and the caller's hospitalized and dead id lists, then
 * verifyAndPerformAction checks stamina, health and the target's state before
 * prepareAndPerformAction starts a background thread. That thread sends the request in
 * performAction, which parses the reply and updates the global gang stats through updateStats.
 * updateUI then runs on the UI thread via fightsHandler; for fights it runs only after the last
 * bullet animation has cleared isAnimating. A dialog, the FightResult screen, CustomDialog or
 * UpgradeSP follows, and endActivity returns the updated id lists to the caller as the activity
 * result.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.gangwars.preferences.Sounds;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.ListContainer;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Enums;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to animations so that the end of the sixth bullet's fade can tell the waiting timer that
 * the fight animation is over.
 */
public class FightActions extends Activity implements
        Animation.AnimationListener {
    /**
     * Static across instances: onCreate sets it to true, and a later onCreate that finds it
     * already true calls finish() on the new instance.
     */
    public static boolean isInitialized = false;
    private AudioManager audioManager;
    AlertDialog.Builder confirmDialog;
    private ImageView imgBullet01;
    private ImageView imgBullet02;
    private ImageView imgBullet03;
    private ImageView imgBullet04;
    private ImageView imgBullet05;
    private ImageView imgBullet06;
    /**
     * Set on the action thread when the server returned an empty string, and read by updateUI to
     * show the unreachable-server dialog instead of any result.
     */
    private boolean isResponseEmpty;

    private MediaPlayer mediaPlayer;
    /**
     * Id of the gang the action targets, taken from the "targetId" extra.
     */
    private long targetID;

    private ProgressDialog waitDialog;
    /**
     * Created on the action thread for fights. It cancels itself and sets itself to null once the
     * animation has ended and the UI update has been posted.
     */
    private Timer waitTimer;
    /**
     * Parsed server reply keyed by names such as "status", "result", "level" and "targetStatus".
     * It stays null if no reply has been parsed yet.
     */
    private HashMap<String, String> actionResults = null;
    /**
     * True only while an add-to-hitlist request is pending: performAction sets it and updateStats
     * clears it on success. While it is true, the back key is swallowed.
     */
    private boolean working = false;
    private String targetName = "";
    private double bountyAmount = 0;
    /**
     * "death" when the reply raised the user's death count, "kill" when it raised the kill count
     * instead, and "" otherwise. Only the "death" value changes the fight result text.
     */
    private String wonLostStatus = "";
    /**
     * Ids of targets known to be hospitalized. The list is filled from the caller's extras,
     * appended to on a successful hit, and returned to the caller by endActivity.
     */
    private List<Long> hospitalizedList = new ArrayList<Long>();
    private List<Long> deadList = new ArrayList<Long>();
    /**
     * Set when the server reports a level other than the local one. It routes the user to
     * UpgradeSP after a punch or after the fight result screen.
     */
    private boolean levelIncreased = false;
    /**
     * Set by endActivity and before leaving for UpgradeSP. While it is set, the problem, success
     * and failure dialogs that would otherwise be posted are suppressed.
     */
    private boolean isStopped = false;
    private boolean fightResult = true;
    /**
     * Action code: 1 adds to hitlist, 2 punches, 3 fights, 4 fights back, 5 is a suicide attack,
     * as mapped to server pages in performAction.
     */
    private byte action = 0;
    /**
     * True from the start of the fight animation until onAnimationEnd. The fight timer waits on
     * it, and the back key is swallowed while it is set.
     */
    private boolean isAnimating = false;
    /**
     * Only read for action 1. The value "news" makes the request carry isBack=Yes.
     */
    private String page = "";
    /**
     * Raw reply of the last request. It is reset to "" after parsing, so a failed sendRequest
     * leaves it empty and marks the response as empty.
     */
    private String serverResponse = "";
    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it is
     * bound to the UI thread's Looper and runs updateUIStats there.
     */
    private final Handler fightsHandler = new Handler();
    /**
     * Posts the problem, success and failure dialogs, all of which are shown on the UI thread.
     */
    private final Handler displayMessageHandler = new Handler();
    /**
     * Empty when the action may proceed. The text "cancelled add to hitlist" is a marker that
     * blocks the automatic request without showing a dialog; any other text is shown to the user.
     */
    private String problem = "";
    private String failureMessage = "";
    /**
     * Text for the success dialog, built in updateUI and read later by the posted Runnable.
     */
    private String msg = "";

    final Runnable updateUIStats = new Runnable() {
        @Override
        public void run() {
            updateUI();
        }
    }; // This is the runnable code block which will be run by the Handler
        // "fightsHandler"

    @Override
    protected void onDestroy() {
        // The player may have been created by one of the sound threads; releasing it here frees it
        // when the screen goes away.
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getUserInterface().getFightActionScreen());
        // finish() does not return early, so the rest of onCreate still runs on this instance.
        if (isInitialized) {
            finish();
        }
        isInitialized = true;
        // Resizing BG
        findViewById(R.id.BG_Screen_Fight).setLayoutParams(
                Settings.SCREEN_RESOLUTION);

        Bundle extras = getIntent().getExtras();
        targetName = extras.getString("targetName");
        action = extras.getByte("action");
        targetID = extras.getLong("targetId");
        bountyAmount = extras.getDouble("bountyAmount");

        // Only the hitlist action carries a "page" extra; other actions leave page empty.
        if (action == 1) {
            page = extras.getString("page");
        }

        // If either list extra is missing or not a ListContainer, the exception is swallowed and
        // the lists keep their current values; with no extras at all they stay empty.
        try {
            ListContainer container01 = (ListContainer) extras
                    .getSerializable("hospitalizedList");
            ListContainer container02 = (ListContainer) extras
                    .getSerializable("deadList");
            hospitalizedList = container01.getList();
            deadList = container02.getList();
        } catch (Exception ex) {
        }
        // Publishes this instance through a static field of Constants so that other code can reach
        // it.
        Constants.FIGHT_ACTION = this;

        // The bullet views must be looked up and hidden before verifyAndPerformAction, because a
        // fight starts the bullet animation on them right away.
        prepareGameScreen();

        prepareAnimationViews();

        verifyAndPerformAction(targetID, action, bountyAmount);
    }

    private void prepareGameScreen() {
        imgBullet01 = ((ImageView) findViewById(R.id.imgBullet01));
        imgBullet02 = ((ImageView) findViewById(R.id.imgBullet02));
        imgBullet03 = ((ImageView) findViewById(R.id.imgBullet03));
        imgBullet04 = ((ImageView) findViewById(R.id.imgBullet04));
        imgBullet05 = ((ImageView) findViewById(R.id.imgBullet05));
        imgBullet06 = ((ImageView) findViewById(R.id.imgBullet06));
    }

    /**
     * Starts every bullet fully transparent and GONE, so that nothing shows until
     * runBulletsAnimation fades the bullets in.
     */
    private void prepareAnimationViews() {
        // Preparing views for animation

        imgBullet01.setAlpha(0);
        imgBullet02.setAlpha(0);
        imgBullet03.setAlpha(0);
        imgBullet04.setAlpha(0);
        imgBullet05.setAlpha(0);
        imgBullet06.setAlpha(0);
        imgBullet01.setVisibility(View.GONE);
        imgBullet02.setVisibility(View.GONE);
        imgBullet03.setVisibility(View.GONE);
        imgBullet04.setVisibility(View.GONE);
        imgBullet05.setVisibility(View.GONE);
        imgBullet06.setVisibility(View.GONE);
    }

    /**
     * Decides whether the action may run. Action 1 asks for confirmation first. Actions 2 to 5
     * need stamina (except the suicide attack) and a target that is not dead; actions 3 to 5 also
     * need a target that is not hospitalized. Fights also need the user to be alive. A failed
     * check shows its message and ends the activity. Any exception thrown here is swallowed and
     * nothing further happens.
     */
    private void verifyAndPerformAction(final long gangId, final byte action,
                                        double bountyAmount) {
        this.action = action;

        try {
            if (action == 1) {
                // Marks the problem as non-empty so that the automatic request below is skipped.
                // Only the Yes button of the confirmation dialog starts the hitlist request.
                problem="cancelled add to hitlist";
                String hitlistMsg = getString(R.string.msg_add_to_hitlist,
                        targetName, Methods.getFormattedCash(bountyAmount));
                confirmDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title))
                        .setMessage(hitlistMsg)
                        .setPositiveButton(getString(R.string.txt_yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        prepareAndPerformAction(gangId, action);
                                    }
                                })
                        .setNegativeButton(getString(R.string.txt_cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        endActivity();
                                    }
                                }).setCancelable(false);
                // Cancel ends the activity and returns the unchanged lists. The dialog cannot be
                // dismissed any other way.
                confirmDialog.show();
            } else if ((action == 2) || (action == 3) || (action == 4)
                    || (action == 5)) {
                // A suicide attack passes this check even at zero stamina. Punches and fights need
                // non-zero stamina.
                if (CoreConstants.GANG_INFO.getCurrentStamina() != 0
                        || (action == 5)) {
                    String actionString = "";
                    if (action == 2) {
                        actionString = getString(R.string.txt_punch);
                    } else if ((action == 3) || (action == 4)) {
                        actionString = getString(R.string.txt_fight);
                    } else if (action == 5) {
                        actionString = getString(R.string.txt_suicide);
                    }

                    // Punches skip this check, so a hospitalized target can still be punched.
                    if ((action == 3) || (action == 4) || (action == 5)) {
                        // Checking whether the target is hospitalized
                        for (int h = 0; h < hospitalizedList.size(); h++) {
                            if (gangId == hospitalizedList.get(h)) {
                                problem = getString(
                                        R.string.msg_fighter_hospitalized,
                                        actionString, targetName);
                                break;
                            }
                        }
                    }

                    // Checking whether the target is dead
                    for (int d = 0; d < deadList.size(); d++) {
                        // This loop runs after the hospitalized check, so a target in both lists
                        // gets the dead message.
                        if (gangId == deadList.get(d)) {
                            problem = getString(R.string.msg_fighter_dead,
                                    actionString, targetName);
                            break;
                        }
                    }
                } else {
                    // Only actions 2, 3 and 4 reach this branch. A punch names the punch text, and
                    // a fight names the fight-with text.
                    problem = getString(R.string.msg_insufficient_stamina,
                            (action == 2) ? getString(R.string.txt_punch)
                                    : getString(R.string.txt_fight_with));
                }
            }

            // The user-dead message is set last, so it replaces any stamina or target message for
            // fights.
            if ((action == 3) || (action == 4)) {
                if (CoreConstants.GANG_INFO.getCurrentHealth() == 0) {
                    problem = getString(R.string.msg_user_dead);
                }
            }

            // With a problem, the action never reaches the server, and the dialog's OK calls
            // endActivity.
            if (!problem.equals("")) // if any problem exists, it cannot
            // proceed
            {
                // The hitlist marker has its own confirmation dialog already shown, so no problem
                // dialog is added here.
                if (!problem.equals("cancelled add to hitlist")) {
                    if (!isStopped) {
                        // The dialog is posted rather than shown inline. Its Runnable reads the
                        // problem field when it runs.
                        displayMessageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog.Builder problemDialog = new AlertDialog.Builder(
                                        FightActions.this)
                                        .setTitle(
                                                getString(R.string.dialog_title))
                                        .setMessage(problem)
                                        .setPositiveButton(
                                                getString(R.string.txt_ok),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        endActivity();
                                                    }
                                                }).setCancelable(false);
                                problemDialog.show();
                            }
                        });
                    }
                    // No animation has started yet, so clearing the flag keeps the back key
                    // working.
                    if ((action == 3) || (action == 4)) {
                        isAnimating = false;
                    }
                }
            } else {
                // Always true here, since action 1 always leaves a problem set. The hitlist
                // request runs only from its dialog.
                if (action != 1) {
                    // Fights show the animation panel instead of a progress dialog; punches and
                    // suicide attacks show the spinner until updateUI dismisses it.
                    if ((action == 3) || (action == 4)) {

                    } else {
                        waitDialog = new ProgressDialog(this);
                        waitDialog.setMessage("Performing Action...");
                        waitDialog.setIndeterminate(true);
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                    }
                    prepareAndPerformAction(gangId, action);
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Starts the fight animation and sound for actions 3 and 4, then runs performAction on a new
     * thread so that the network call stays off the UI thread. That thread hands the result back
     * to the UI thread through fightsHandler. Afterwards it raises the stamina and health refresh
     * flags, pausing a second first when the timer condition checked before each flag holds.
     */
    private void prepareAndPerformAction(final long gangId, final byte action) {
        switch (action) {
            case 1:
                getString(R.string.txt_adding_to_hitlist);
                break;
            case 2:
                getString(R.string.txt_punching);
                break;
            case 3:
                getString(R.string.txt_fighting);
                break;
            case 4:
                getString(R.string.txt_fighting);
                break;
            case 5:
                getString(R.string.txt_suicideAttacking);
                break;
        }

        // isAnimating must be set before the action thread starts, or the timer could post the
        // result before the bullets' end event clears it.
        if ((action == 3) || (action == 4)) {
            isAnimating = true;
            runFightAnimation();
            runBulletsAnimation(true); // shoot bullets...
            if (Settings.SOUNDS_ENABLED) {
                // Stored in the field because the won/lost sound thread in updateUI reads the same
                // AudioManager.
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

                // The player is created and started off the UI thread. Any failure, such as a
                // missing sound, is swallowed and the fight simply runs silently.
                Thread soundThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            mediaPlayer = MediaPlayer.create(FightActions.this,
                                    Sounds.getFightAnimationSound());
                            int streamVolume = audioManager
                                    .getStreamVolume(AudioManager.STREAM_MUSIC);
                            mediaPlayer
                                    .setVolume(streamVolume, streamVolume);
                            mediaPlayer.start();
                        } catch (Exception e) {
                        }
                    }
                };
                soundThread.start();
            }
        }
        // Runs the blocking request and then decides when updateUI may run.
        Thread actionThread = new Thread() {
            @Override
            public void run() {
                performAction(gangId, action);
                // Fights must not show their result before the bullet animation ends, so they poll
                // instead of posting directly.
                if ((action == 3) || (action == 4) || isStopped) {
                    waitTimer = new Timer();
                    // Checks isAnimating every 400 ms, starting at once. Example: if the reply
                    // arrives at 1 s and the sixth bullet ends at about 4.5 s, the update is
                    // posted at the first tick after that, near 4.8 s.
                    waitTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (!isAnimating) {
                                fightsHandler.post(updateUIStats);

                                waitTimer.cancel();
                                waitTimer = null;
                            }
                        }
                    }, 0, 400);
                } else {
                    fightsHandler.post(updateUIStats);
                }
                // When the stamina timer reads 0:00, waits a second before asking for a stamina
                // refresh.
                if ((CoreConstants.Timers.STAMINA_TIMER
                        .getTime(Enums.Time.MINUTES) == 0)
                        && (CoreConstants.Timers.STAMINA_TIMER
                        .getTime(Enums.Time.SECONDS) == 0)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                CoreConstants.STAMINA_UPDATE_REQUIRED = true; // to update
                // stamina
                // immediately once
                // an action is
                // performed.
                if ((action == 3)
                        || (action == 4)
                        && (CoreConstants.Timers.HEALTH_TIMER
                        .getTime(Enums.Time.MINUTES) == 0)
                        && (CoreConstants.Timers.HEALTH_TIMER
                        .getTime(Enums.Time.SECONDS) == 0)) {
                    // The same one-second pause before the health refresh flag, under the
                    // condition above.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                CoreConstants.HEALTH_UPDATE_REQUIRED = true; // to update
                // health
                // immediately once an
                // action is performed.
            }
        };
        actionThread.start();
    }

    /**
     * Sends the request for the given action with the user's id, target id, health delta and
     * current stamina, then parses the reply with the parser for that action. On a "success"
     * status it applies the stats through updateStats. Runs on the action thread, not the UI
     * thread.
     */
    private void performAction(long gangId, byte action) {
        String actionName = "";
        Boolean Shoutout_server = false;

        HashMap<String, String> params = new HashMap<String, String>();
        // All values are sent as strings, built by concatenating with "".
        params.put("gangId", "" + CoreConstants.GANG_INFO.getId());
        params.put("targetId", "" + gangId);
        params.put("healthDelta",
                "" + CoreConstants.SYNCDATA.getHealthDelta());
        params.put("currentStamina", ""
                + CoreConstants.GANG_INFO.getCurrentStamina());

        // Set the actionName
        switch (action) {
            // Only the hitlist request blocks the back key while it is pending.
            case 1:
                working = true;
                actionName = "addToHitlist.aspx";
                // Only the hitlist request passes true as the third argument of sendRequest.
                Shoutout_server = true;

                // "news" is the only page value that makes the request send isBack=Yes; every
                // other page sends No.
                if ("news".equals(page)) {
                    params.put("isBack", "Yes");
                } else {
                    params.put("isBack", "No");
                }
                break;
            case 2:
                actionName = "punchOnFace.aspx";
                break;
            case 3:
                actionName = "doFights.aspx";
                break;
            case 4:
                actionName = "fightBack.aspx";
                break;
            case 5:
                actionName = "suicideAttack.aspx";
                break;
        }

        // Get the server response
        try {
            // A GWException is swallowed. serverResponse then stays "", which the next check
            // treats as an unreachable server.
            serverResponse = ConnectionManager.sendRequest(actionName, params,
                    Shoutout_server );

        } catch (GWException exception) {
        }

        // Any non-empty reply counts as reached, even if parsing it fails below.
        if (!serverResponse.equals("")) {
            try {
                isResponseEmpty = false;
                // Fight and fight-back replies use the same fight parser with the same flag.
                switch (action) {
                    case 1:
                        actionResults = XMLResponseParser
                                .addToHistlistResult(serverResponse);
                        break;
                    case 2:
                        actionResults = XMLResponseParser
                                .getPunchResult(serverResponse);
                        break;
                    case 3:
                        actionResults = XMLResponseParser
                                .getFightAttackResult(serverResponse, true);
                        break;
                    case 4:
                        actionResults = XMLResponseParser
                                .getFightAttackResult(serverResponse, true);
                        break;
                    case 5:
                        actionResults = XMLResponseParser
                                .getSuicideAttackResult(serverResponse);
                        break;
                }
            } catch (GWException exception) {
                // On a parse error, actionResults keeps its earlier value, which on the first
                // request is null.
                Log.e("performAction:", exception.getMessage());
            }

            // Cleared so that a later failed request cannot reuse this reply.
            serverResponse = "";

            // Stats are changed only on a "success" status; any other status is left for updateUI
            // to report as a failure.
            if (actionResults != null) {
                if (actionResults.get("status").equals("success")) {
                    updateStats(gangId, action);
                }
            }
        } else {
            isResponseEmpty = true;
        }
    }

    /**
     * Applies a successful reply to CoreConstants.GANG_INFO. Hitlist replies replace the cash.
     * Fights add to the total experience and copy the server's death and kill totals. Punches and
     * fights update the level experience or the level data, and record the target as hospitalized
     * or dead. Runs on the action thread.
     */
    private void updateStats(long gangId, byte action) {
        if (action == 1) {
            // If "result" is not a number, the current cash is kept.
            double cash = CoreConstants.GANG_INFO.getCashInHand();
            try {
                cash = Double.parseDouble(actionResults.get("result"));
            } catch (NumberFormatException exception) {
            }
            CoreConstants.GANG_INFO.setCashInHand(cash);
            // The hitlist request is finished here, which lets the back key work again.
            working = false;
        } else if ((action == 3) || (action == 4)) {
            // Fight Actions

            int experienceGained = Integer.parseInt(actionResults
                    .get("experienceGained"));
            CoreConstants.GANG_INFO.setExperiencePoints(CoreConstants.GANG_INFO
                    .getExperiencePoints() + experienceGained);
            // The server sends totals, not deltas, so the change is found by comparing them with
            // the stored values before overwriting. Example: stored deaths 4 and reply 5 gives
            // "death", even if kills also rose.
            int deathCount = Integer
                    .parseInt(actionResults.get("deathCount"));
            int killCount = Integer.parseInt(actionResults.get("killCount"));
            if (deathCount > CoreConstants.GANG_INFO.getDeathCount()) {
                wonLostStatus = "death";
            } else {
                if (killCount > CoreConstants.GANG_INFO.getKillCount()) {
                    wonLostStatus = "kill";
                }
            }
            CoreConstants.GANG_INFO.setDeathCount(deathCount);
            CoreConstants.GANG_INFO.setKillCount(killCount);
        }

        // Punches update level data here but not the total experience points, which only fights
        // add to above.
        if ((action == 2) || (action == 3) || (action == 4)) {
            // Punch, fight Actions
            int level = Integer.parseInt(actionResults.get("level"));
            // Same level: the gain is added and capped at the level maximum. Example: 90 of 100
            // plus 20 gives 100, not 110.
            if (CoreConstants.GANG_INFO.getLevel() == level) {
                int experienceGained = Integer.parseInt(actionResults
                        .get("experienceGained"));
                int exp = CoreConstants.GANG_INFO.getLevelExperience()
                        + experienceGained;
                if (exp > CoreConstants.GANG_INFO.getLevelMaxExperience()) {
                    exp = CoreConstants.GANG_INFO.getLevelMaxExperience();
                }
                CoreConstants.GANG_INFO.setLevelExperience(exp);
            } else {
                // A new level takes its experience, maximum and skill points straight from the
                // reply instead of adding to the local values.
                int myExp = Integer.parseInt(actionResults.get("myExperience"));
                int maxExp = Integer.parseInt(actionResults
                        .get("maxExperience"));
                int skillPoints = Integer.parseInt(actionResults
                        .get("skillPoints"));

                CoreConstants.GANG_INFO.setLevel(level);
                CoreConstants.GANG_INFO.setLevelExperience(myExp);
                CoreConstants.GANG_INFO.setLevelMaxExperience(maxExp);
                CoreConstants.GANG_INFO.setSkillPoints(skillPoints);

                levelIncreased = true;
            }
            // "1" means the target was hospitalized and "2" means killed. These lists are checked
            // by later actions and returned to the caller.
            String targetStatus = actionResults.get("targetStatus");
            if (targetStatus.equals("1")) {
                hospitalizedList.add(gangId);
            } else if (targetStatus.equals("2")) {
                deadList.add(gangId);
            }
        }
        Methods.avoidNegativeStats();
    }

    /**
     * Runs on the UI thread via fightsHandler. For fights it retracts the animation and opens
     * FightResult. For the other actions it builds the success or failure message and shows it in
     * a dialog, in CustomDialog for the suicide attack, or moves on to UpgradeSP after a punch
     * that raised the level. An unreachable server gets its own dialog.
     */
    private void updateUI() {
        // The bullets fade out and the bars slide away before any result screen opens.
        if ((action == 3) || (action == 4)) {
            runBulletsAnimation(false);
            animateBack();
        }

        // Only punches and suicide attacks create the progress dialog; for the other actions this
        // field is null.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        if (isResponseEmpty) {
            new AlertDialog.Builder(FightActions.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_unreachable_server))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.txt_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    isResponseEmpty = false;
                                    // Leaves with finish() instead of endActivity, so no result
                                    // intent with the lists is set.
                                    finish();
                                }
                            }).show();
        } else {
            // When no reply was ever parsed, no result or failure is shown.
            if (actionResults != null) {
                if (actionResults.get("status").equals("success")) {
                    if ((action == 3) || (action == 4)) {
                        Intent fightResult = new Intent(this, FightResult.class);
                        // The "damageToUser" and "damageToTarget" values are passed under the
                        // "myHealth" and "enemyHealth" extras of FightResult.
                        int myHealth = Integer.parseInt(actionResults
                                .get("damageToUser"));
                        int enemyHealth = Integer.parseInt(actionResults
                                .get("damageToTarget"));
                        int experienceGained = Integer
                                .parseInt(actionResults
                                        .get("experienceGained"));
                        String extraInfo = "";
                        String targetStatus = actionResults.get("targetStatus");
                        if (targetStatus.equals("1")) {
                            extraInfo = getString(
                                    R.string.msg_fight_and_hospitalized,
                                    targetName);
                        } else if (targetStatus.equals("2")) {
                            extraInfo = getString(R.string.msg_fight_and_killed);
                        }
                        // The user's own death replaces any hospitalized or killed text about the
                        // target.
                        if (wonLostStatus.equals("death")) {
                            extraInfo = getString(R.string.msg_user_died);
                        }
                        fightResult.putExtra("myHealth", myHealth);
                        fightResult.putExtra("enemyHealth", enemyHealth);
                        fightResult.putExtra("experience", experienceGained);
                        try {

                            // A cash value that is not a number is logged, and the string "0" is
                            // put under "cash" instead.
                            long cashGained = Long.parseLong(actionResults
                                    .get("cashGained"));
                            fightResult.putExtra("cash", cashGained);
                        } catch (NumberFormatException exception) {
                            Log.e("cashGained :", exception.getMessage());
                            fightResult.putExtra("cash", "0");
                        }

                        fightResult
                                .putExtra("result", actionResults.get("result"));
                        fightResult.putExtra("extraInfo", extraInfo);
                        // Request code 1901 is what onActivityResult matches to close this screen,
                        // or to move on to UpgradeSP, when FightResult returns RESULT_OK.
                        startActivityForResult(fightResult, 1901);

                        // Releases the fight animation player before creating the won or lost
                        // sound. Any "result" other than "lost", in any letter case, plays the won
                        // sound.
                        if (Settings.SOUNDS_ENABLED) {
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        if (mediaPlayer != null)
                                            mediaPlayer.release();
                                        if (actionResults.get("result")
                                                .toLowerCase().equals("lost")) {
                                            mediaPlayer = MediaPlayer.create(
                                                    FightActions.this,
                                                    Sounds.getFightLostSound());
                                        } else {
                                            mediaPlayer = MediaPlayer.create(
                                                    FightActions.this,
                                                    Sounds.getFightWonSound());
                                        }
                                        int streamVolume = audioManager
                                                .getStreamVolume(AudioManager.STREAM_MUSIC);
                                        mediaPlayer.setVolume(streamVolume,
                                                streamVolume);
                                        mediaPlayer.start();
                                    } catch (Exception e) {
                                    }
                                }
                            }.start();
                        }
                    }

                    // Fights already opened FightResult above; only hitlist, punch and suicide
                    // attack replies build a message here.
                    if ((action == 3) || (action == 4)) {
                    } else {
                        // audioManager is fetched here because for a punch it was not set in
                        // prepareAndPerformAction.
                        if (action == 2) {
                            if (Settings.SOUNDS_ENABLED) {
                                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

                                Thread soundThread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (mediaPlayer != null)
                                                mediaPlayer.release();
                                            mediaPlayer = MediaPlayer.create(
                                                    FightActions.this,
                                                    Sounds.getPunchSound());
                                            int streamVolume = audioManager
                                                    .getStreamVolume(AudioManager.STREAM_MUSIC);
                                            mediaPlayer.setVolume(streamVolume,
                                                    streamVolume);
                                            mediaPlayer.start();
                                        } catch (Exception e) {
                                        }
                                    }
                                };
                                soundThread.start();
                            }
                        }
                        // The server's result text is the default message and is kept only when no
                        // branch below replaces it.
                        msg = actionResults.get("result");
                        if (action == 1) {
                            msg = getString(R.string.msg_added_to_hitlist,
                                    targetName);
                        } else if (action == 2) {
                            String targetStatus = actionResults
                                    .get("targetStatus");
                            if (targetStatus.equals("1")) {
                                msg = getString(
                                        R.string.msg_punched_and_hospitalized,
                                        targetName);
                            } else if (targetStatus.equals("2")) {
                                msg = getString(R.string.msg_punched_and_killed,
                                        targetName);
                                // A punch that kills raises the local kill count by one here,
                                // since updateStats copies kill totals only for fights.
                                CoreConstants.GANG_INFO
                                        .setKillCount(CoreConstants.GANG_INFO
                                                .getKillCount() + 1);

                            } else {
                                msg = getString(R.string.msg_punched, targetName);
                            }
                            // On a level-up after a punch, UpgradeSP opens instead of the success
                            // dialog. isStopped is set first so that the check below skips the
                            // dialog.
                            if (levelIncreased) {
                                try {
                                    levelIncreased = false;
                                    isStopped = true;
                                    startActivity(new Intent(FightActions.this,
                                            UpgradeSP.class));
                                    endActivity();
                                } catch (Exception exception) {
                                }
                            }
                        }
                        // The suicide attack always reports through CustomDialog with the user's
                        // name before the message, never through an AlertDialog.
                        if (action == 5) {
                            msg = CoreConstants.GANG_INFO.getName() + " "
                                    + getString(R.string.msg_Suicide_and_killed, targetName);
                            LoadBomberDialog(msg);
                        } else {
                            if (!isStopped) {
                                displayMessageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder successDialog = new AlertDialog.Builder(
                                                FightActions.this)
                                                .setTitle(
                                                        getString(R.string.dialog_title))
                                                .setMessage(msg)
                                                .setPositiveButton(
                                                        getString(R.string.txt_ok),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                endActivity();
                                                            }
                                                        }).setCancelable(false);
                                        successDialog.show();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }

                    // The generic failure text is used only when the server's "result" is empty.
                    failureMessage = getString(R.string.msg_action_failure);
                    String serverErrorMsg = actionResults.get("result");
                    // The server's own error text is preferred over the generic failure message.
                    if (!serverErrorMsg.equals("")) {
                        failureMessage = serverErrorMsg;
                    }

                    // Skipped once the activity has ended, so no dialog is posted for a finished
                    // screen.
                    if (!isStopped) {
                        displayMessageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog.Builder failureDialog = new AlertDialog.Builder(
                                        FightActions.this)
                                        .setTitle(
                                                getString(R.string.dialog_title))
                                        .setMessage(failureMessage)
                                        .setPositiveButton(
                                                getString(R.string.txt_ok),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        endActivity();
                                                    }
                                                }).setCancelable(false);
                                failureDialog.show();
                            }
                        });
                    }
                }
            }
            // Cleared after every reply, including ones where actionResults is null; every message
            // above has already been built from it.
            targetName = "";
        }
    }

    /**
     * Only handles FightResult returning RESULT_OK. Any other result code leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1901) {
                // After a fight that raised the level, this screen closes and UpgradeSP opens with
                // loadFromServer set to false.
                if (levelIncreased) {
                    try {

                        // endActivity sets the result and calls finish() first; starting UpgradeSP
                        // afterwards still works from the finishing activity.
                        endActivity();
                        // Flag telling the upgrade page not to load from the server
                        boolean loadFromServer = false;
                        Intent upgradeSP = new Intent(this, UpgradeSP.class);
                        upgradeSP.putExtra("loadFromServer", loadFromServer);
                        startActivity(upgradeSP);
                    } catch (Exception exception) {
                    }
                } else {
                    endActivity();
                }
            }
        }
    }

    /**
     * The exit path for all actions except the unreachable-server case. It stops the progress
     * dialog and sound, returns the lists, marks the activity stopped and finishes it. It may run
     * more than once, for example from a dialog and from onActivityResult.
     */
    private void endActivity() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

        // The lists travel back wrapped in ListContainer, the same type that onCreate reads from
        // the caller.
        Intent listData = new Intent(FightActions.this, Fight.class);
        ListContainer hospitalizedContainer = new ListContainer();
        hospitalizedContainer.setList(hospitalizedList);
        ListContainer deadContainer = new ListContainer();
        deadContainer.setList(deadList);
        listData.putExtra("hospitalizedList", hospitalizedContainer);
        listData.putExtra("deadList", deadContainer);
        // The caller gets RESULT_OK with both lists whether or not the action succeeded.
        setResult(RESULT_OK, listData);

        // Set before finish() so that dialog Runnables still queued, and the action thread, see
        // that the screen is ending.
        isStopped = true;
        finish();
    }

    /**
     * Shows the "versus" panel. The two name bars slide in from opposite sides and the VS mark
     * shrinks into place. Any exception, such as a missing view, is swallowed and the fight goes
     * on without this animation.
     */
    private void runFightAnimation() {
        try {
            findViewById(R.id.AnimationPanel).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtFighter1)).setText(CoreConstants.GANG_INFO.getName());
            ((TextView) findViewById(R.id.txtFighter2)).setText(targetName);
            ((FrameLayout) findViewById(R.id.AnimBarTop))
                    .setVisibility(View.VISIBLE);

            // Animation for the top bar where the fighter name will be shown
            Animation animToRight = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, -1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            // The top bar starts one of its own widths to the left and slides to its place in 400
            // ms. Fill-after keeps it there.
            animToRight.setDuration(400);
            animToRight.setFillAfter(true);
            animToRight.setInterpolator(new AccelerateInterpolator(0.5f));

            // Bottom bar animation where opponent name will be shown

            ((FrameLayout) findViewById(R.id.AnimBarBottom))
                    .setVisibility(View.VISIBLE);
            // The bottom bar mirrors the top one, starting one of its own widths to the right.
            Animation animToLeft = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animToLeft.setDuration(400);
            animToLeft.setFillAfter(true);
            animToLeft.setInterpolator(new AccelerateInterpolator(0.5f));

            // VS symbol's animation

            RelativeLayout vsView = (RelativeLayout) findViewById(R.id.AnimText);
            // Scales the VS mark from 1.5x to 1x around the fixed pixel point (184, 23) over one
            // second.
            Animation animAppear = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, 184,
                    23);
            animAppear.setDuration(1000);
            animAppear.setFillAfter(true);
            // The VS mark starts 500 ms in, after the 400 ms bar slides have finished.
            animAppear.setStartOffset(500);

            // Begin animations
            findViewById(R.id.AnimBarTop).startAnimation(animToRight);
            findViewById(R.id.AnimBarBottom).startAnimation(animToLeft);
            findViewById(R.id.AnimText).startAnimation(animAppear);

            // Made visible after its animation starts, so the first frame it draws is already
            // scaled.
            vsView.setVisibility(View.VISIBLE);

        } catch (Exception exception) {
        }
    }

    /**
     * Fades the six bullets in one after another when appear is true, or out all together when it
     * is false. A listener on the sixth bullet marks the end of the animation. Fading out uses 200
     * ms with no delays; fading in uses 500 ms per bullet.
     */
    private void runBulletsAnimation(boolean appear) {
        int visibility = View.VISIBLE;
        int startAlpha = 0;
        int endAlpha = 255;
        int duration = 500;

        // The views are set GONE at once when hiding, so the 200 ms fade-out may not be seen.
        if (!appear) {
            visibility = View.GONE;
            startAlpha = 255;
            endAlpha = 0;
            duration = 200;
        }

        // The bullets and their panel become visible before their fade-in begins; each bullet
        // stays transparent until its delay passes.
        imgBullet01.setVisibility(visibility);
        imgBullet02.setVisibility(visibility);
        imgBullet03.setVisibility(visibility);
        imgBullet04.setVisibility(visibility);
        imgBullet05.setVisibility(visibility);
        imgBullet06.setVisibility(visibility);
        findViewById(R.id.BulletsPanel).setVisibility(visibility);

        try {
            AlphaAnimation animBullet1 = new AlphaAnimation(startAlpha,
                    endAlpha);
            animBullet1.setDuration(duration);
            animBullet1.setFillAfter(appear);
            if (appear) {
                // Delays step by 400 ms: 2000, 2400, 2800, 3200, 3600 and 4000 ms. With 500 ms
                // each, the sixth bullet ends at 4500 ms, about 2.5 s after the 2 s start.
                animBullet1.setStartOffset(2000);
            }
            imgBullet01.setAnimation(animBullet1);

            AlphaAnimation animBullet2 = new AlphaAnimation(startAlpha,
                    endAlpha);
            animBullet2.setDuration(duration);
            animBullet2.setFillAfter(true);
            if (appear) {
                animBullet2.setStartOffset(2400);
            }
            imgBullet02.setAnimation(animBullet2);

            AlphaAnimation animBullet3 = new AlphaAnimation(startAlpha,
                    endAlpha);
            animBullet3.setDuration(duration);
            animBullet3.setFillAfter(true);
            if (appear) {
                animBullet3.setStartOffset(2800);
            }
            imgBullet03.setAnimation(animBullet3);

            AlphaAnimation animBullet4 = new AlphaAnimation(startAlpha,
                    endAlpha);
            animBullet4.setDuration(duration);
            animBullet4.setFillAfter(true);
            if (appear) {
                animBullet4.setStartOffset(3200);
            }
            imgBullet04.setAnimation(animBullet4);

            AlphaAnimation animBullet5 = new AlphaAnimation(startAlpha,
                    endAlpha);
            animBullet5.setDuration(duration);
            animBullet5.setFillAfter(true);
            if (appear) {
                animBullet5.setStartOffset(3600);
            }
            imgBullet05.setAnimation(animBullet5);

            AlphaAnimation animBullet6 = new AlphaAnimation(startAlpha,
                    endAlpha);
            animBullet6.setDuration(duration);
            animBullet6.setFillAfter(true);
            if (appear) {
                animBullet6.setStartOffset(4000);
            }
            imgBullet06.setAnimation(animBullet6);

            // Only the sixth bullet reports to this activity, and its end clears isAnimating so
            // the fight result can be shown.
            animBullet6.setAnimationListener(this);
        } catch (Exception exception) {
        }
    }

    /**
     * Slides the top bar out to the left and the bottom bar out to the right in 200 ms, and
     * briefly scales up the VS mark. It then hides the bars, the mark and the whole panel.
     */
    private void animateBack() {
        // Top bar animations
        Animation animToLeft = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animToLeft.setDuration(200);
        animToLeft.setFillAfter(true);
        animToLeft.setInterpolator(new AccelerateInterpolator(0.5f));

        // Bottom bar animation
        Animation animToRight = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animToRight.setDuration(200);
        animToRight.setFillAfter(true);
        animToRight.setInterpolator(new AccelerateInterpolator(0.5f));

        // Grows the VS mark by 10 percent around the same (184, 23) point in 50 ms. It is not kept
        // afterwards.
        Animation animDisappear = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                184, 23);
        animDisappear.setDuration(50);
        animDisappear.setFillAfter(false);

        // Begin out animations
        findViewById(R.id.AnimText).startAnimation(animDisappear);
        findViewById(R.id.AnimBarTop).startAnimation(animToLeft);
        findViewById(R.id.AnimBarBottom).startAnimation(animToRight);

        // Visibility is set to GONE right after the out animations start.
        findViewById(R.id.AnimBarTop).setVisibility(View.GONE);
        findViewById(R.id.AnimBarBottom).setVisibility(View.GONE);
        findViewById(R.id.AnimText).setVisibility(View.GONE);
        findViewById(R.id.AnimationPanel).setVisibility(View.GONE);
    }

    /**
     * Called for the sixth bullet's animation, both after the fade-in and after the fade-out. Only
     * the first call changes the flag.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (isAnimating) {
            isAnimating = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * The back key is swallowed during the fight animation and during a pending hitlist request.
     * Otherwise it gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // if BACK button is pressed when an action is being performed,
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // if the fight animation is running,
            if (isAnimating) {
                return true;
            }
            // if the server is responding,
            if (working) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens CustomDialog with the message, then ends this screen so that the caller still receives
     * the updated lists.
     */
    private void LoadBomberDialog(String message) {
        Intent custom = new Intent(this, CustomDialog.class);
        custom.putExtra("message", message );
        startActivity(custom);
        endActivity();

    }
}
