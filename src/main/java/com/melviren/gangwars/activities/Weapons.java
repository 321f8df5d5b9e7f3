/*
 * Runs the weapons shop screen. It shows the gang's cash, energy, health, stamina, level and
 * experience from CoreConstants.GANG_INFO, files items by type into the CoreConstants.WEAPONS map,
 * and buys or sells items chosen through ItemDialog. Items come from the cached GANG_INFO list or,
 * when that is empty, from a server request on a worker thread whose result is posted back through
 * a Handler. Each trade is checked on the UI thread, applied on a worker thread to GANG_INFO and
 * to the pending delta in CoreConstants.SYNCDATA, and then redrawn. Tapping a stat box first syncs
 * any pending delta, then opens the matching screen.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.WeaponsView;
import com.melviren.gangwars.bl.DataReaderWriter;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.Sync;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.bo.SyncWeaponInfo;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Weapons extends Activity implements View.OnClickListener {

    /**
     * Level progress bar; its max and progress are set from the gang's level experience each time
     * loadAndDisplayUserData runs.
     */
    private ProgressBar progressBar;
    private TextView txtCashTime;
    private TextView txtEnergyTime;
    private TextView txtHealthTime;
    private TextView txtStaminaTime;
    /**
     * Only startTimer assigns this, so it can still be null when the back key tries to cancel it.
     */
    private Timer timer;
    /**
     * Shared by every background operation (load, sync, invalid-count report); each new operation
     * replaces it, and the posted Runnable dismisses whichever dialog is current.
     */
    private ProgressDialog waitDialog;
    /**
     * An empty string means the item load succeeded; updateUIWithResults shows the failure dialog
     * for any other value.
     */
    private String errorMsg = "";
    /**
     * Set by tradeWeapon and read by updateUI; any value other than "success" produces the failure
     * dialog.
     */
    private String tradeResult = "";
    /**
     * Hand-off from prepareAndTradeWeapon to the updateUIStats Runnable, which has no parameters
     * of its own.
     */
    private WeaponInfo weaponForUIUpdation = null;
    /**
     * isPaused and isStopped make displayUI hold back server results, setting weaponsPending so
     * onResume can show them later.
     */
    private boolean isPaused = false;
    private boolean isStopped = false;
    /**
     * Set once the back key closes the screen, so background threads stop posting view updates to
     * an activity that is finishing.
     */
    private boolean avoidUIUpdation = false;
    /**
     * True while a trade is being checked or applied; onKeyDown swallows the back key during that
     * time.
     */
    private boolean isInprocess = false;
    private boolean weaponsPending = false;
    /**
     * Set when AddsDialog is opened from an item click and cleared only when its 2011 result
     * returns, so item clicks do nothing in between.
     */
    private boolean purchaseWeaponLock;
    private int action;//1=Buy,2=sell

    /**
     * Starts at most one refresh thread; the null check keeps repeated onResume calls from
     * stacking threads that each post once a second.
     */
    public void StartUiThread() {
        if (myRefreshThread == null) {
            myRefreshThread = new Thread(new updateUI());
            myRefreshThread.start();
        }
    }

    /**
     * Interrupting ends the updateUI loop; clearing the field lets the next StartUiThread create a
     * new thread.
     */
    public void StopUiThread() {
        if (myRefreshThread != null) {
            myRefreshThread.interrupt();
            myRefreshThread = null;
        }
    }

    /**
     * Background loop that posts updateTimers to the main-thread handler about once a second,
     * because views can only be changed on the UI thread.
     */
    class updateUI implements Runnable {

        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                timerViewsHandler.post(updateTimers);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws, so the flag is set
                    // again here; without this the while condition would stay true and the loop
                    // would never end.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private Thread myRefreshThread = null;
    private LinearLayout weaponBox = null;
    /**
     * Handlers built during field initialisation are bound to the looper of the thread
     * constructing the activity, the main thread, so every Runnable posted to them runs on the UI
     * thread.
     */
    private final Handler timerViewsHandler = new Handler();
    private final Handler weaponsHandler = new Handler();
    private String status = "";
    /**
     * Chooses the destination for LoadScreen: 1 Bank, 2 Godfather, 3 Doctor, 4 Recruit, 5
     * GangInfoDialog; 0 leads nowhere.
     */
    private int screenno = 0;
    /**
     * Stops CallToServer from starting a second sync thread while syncToServer is still running.
     */
    private boolean isSyncing = false;
    private final Handler uiHandler = new Handler();
    private final Handler errorHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from the UIManager's current user interface rather than a fixed
        // resource, and the root is then sized to Settings.SCREEN_RESOLUTION.
        setContentView(UIManager.getUserInterface().getWeaponsScreen());
        findViewById(R.id.BG_Screen_Weapons).setLayoutParams(Settings.SCREEN_RESOLUTION);
        prepareGameScreen();
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.txtCash).setOnClickListener(this);
        findViewById(R.id.EnergyBox).setOnClickListener(this);
        findViewById(R.id.StaminaBox).setOnClickListener(this);
        findViewById(R.id.HealthBox).setOnClickListener(this);
        findViewById(R.id.GangBox).setOnClickListener(this);
        findViewById(R.id.ExperienceBox).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        txtCashTime = (TextView) findViewById(R.id.txtCashTime);
        txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
        txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
        txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
        // Stores this activity in the static Constants.WEAPONS field, which is separate from the
        // CoreConstants.WEAPONS item map.
        Constants.WEAPONS = this;
        // Every view update here reads GANG_INFO, so without it the game is restarted from
        // StartGame instead of drawing the screen.
        if (CoreConstants.GANG_INFO == null) {
            restartGame();
        } else {
            // Starting the refresh thread before loading means the timer labels begin updating at
            // once; getWeaponsList runs last because it may start a server request and show a wait
            // dialog.
            StartUiThread();
            loadAndDisplayUserData();
            getWeaponsList();
        }
    }

    /**
     * Opens StartGame and closes both this screen and the dashboard, when one is recorded, so back
     * navigation does not return to screens that have no gang data.
     */
    private void restartGame() {
        Intent restart = new Intent(this, StartGame.class);
        startActivity(restart);
        this.finish();
        if (Constants.dashBoard != null)
            Constants.dashBoard.finish();
    }

    /**
     * Applies bold fonts to values and regular fonts to labels and timers, then sizes the stat
     * boxes to the screen width.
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
        ((TextView) findViewById(R.id.labelWeapons)).setTypeface(CoreConstants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtWeaponsExtraInfo)).setTypeface(CoreConstants.Typefaces.REGULAR);
        // Energy, health and stamina each take a quarter of the width (integer division), all 38
        // pixels tall.
        findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH / 4), 38));
        findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH / 4), 38));
        findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH / 4), 38));
        // The gang box gets whatever is left so the four widths add up to the full screen; for a
        // width of 483, three boxes get 120 each (360) and the gang box gets 123.
        findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH / 4) * 3)), 38));
    }

    /**
     * Load user components and assigns displays it in UI
     */
    private void loadAndDisplayUserData() {
        // Repeats the GANG_INFO check because onResume and onRestart also call this method.
        if (CoreConstants.GANG_INFO == null) {
            restartGame();
        } else {
            // Cash is shown through Methods.getFormattedCash, the same formatting used for cash
            // after trades and in updateUserStats.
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
            progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
            progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());

            TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
            // Shown as "(current/max)", matching the progress bar's progress and max; for example
            // 45 of 120 appears as "(45/120)".
            txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/" + CoreConstants.GANG_INFO.getLevelMaxExperience()
                    + ")");
        }
    }

    /**
     * Methods timer schedule start
     */
    private void startTimer() {
        // A fixed-rate schedule with no initial delay and a 1000 ms period; the TimerTask runs on
        // the Timer's own thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // The timer values are advanced on the Timer thread, but the view refresh is
                // posted to the main-thread handler, since views may only be touched there.
                Methods.updateAllTimers();
                timerViewsHandler.post(updateTimers);
            }
        }, 0, 1000);
    }

    /**
     * Update the counters
     */
    private void updateCounters() {
        // Methods.updateCounters returns four display strings, in the order cash, energy, health,
        // stamina, matching the four timer labels.
        String[] values = Methods.updateCounters();
        this.txtCashTime.setText(values[0]);
        this.txtEnergyTime.setText(values[1]);
        this.txtHealthTime.setText(values[2]);
        this.txtStaminaTime.setText(values[3]);
    }

    private void updateTimelyStats() {
        // Returns three values in the order energy, health, stamina; only the current amounts are
        // redrawn, because the maximums do not change on the timer.
        int[] stats = Methods.getUpdateTimelyStats();
        // Update Energy
        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
        // Update Health
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
        // Update Stamina
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2] + "");
    }

    /**
     * Posted about once a second by the updateUI thread and by the timer task, always through
     * timerViewsHandler, so it runs on the UI thread.
     */
    final Runnable updateTimers = new Runnable() {

        public void run() {
            updateCounters();
            updateTimelyStats();
        }
    };

    final Runnable displayUI = new Runnable() {

        public void run() {
            // While the screen is paused or stopped the results are kept for onResume.
            if (isPaused || isStopped) {
                weaponsPending = true;
            } else {
                updateUIWithResults();
            }
        }
    };

    /**
     * Closes the "Loading..." dialog from GenerateLog and then tells the user why the trade did
     * not go ahead.
     */
    final Runnable showError = new Runnable() {

        public void run() {
            if (waitDialog != null)
                waitDialog.dismiss();
            ShowDialogBox();
        }
    };

    /**
     * Posted after tradeWeapon finishes on its worker thread; it redraws the traded item's count
     * and the cash.
     */
    final Runnable updateUIStats = new Runnable() {

        public void run() {
            updateUI(weaponForUIUpdation);
        }
    };
    /**
     * Posted after a background sync so the navigation in LoadScreen runs on the UI thread.
     */
    final Runnable displayNextScreen = new Runnable() {

        public void run() {
            LoadScreen();
        }
    };

    /**
     * Uses the weapons list cached in GANG_INFO when it has items; otherwise it starts a server
     * load and the screen is drawn later through displayUI.
     */
    private void getWeaponsList() {

        List<WeaponInfo> weaponsList = CoreConstants.GANG_INFO.getWeaponsList();

        if (weaponsList == null || weaponsList.size() == 0)
            loadWeaponsFromServer();
        else {

            CoreConstants.GANG_INFO.setWeaponsList(weaponsList);
            // Rebuilt on every call, so the map always matches the current cached list.
            CoreConstants.WEAPONS = new HashMap();

            // The type codes are 0 weapons, 1 armor, 2 vehicles and 3 special; for example an item
            // with type 2 goes only into the "vehicles" list.
            extractWeaponsFromList(weaponsList, "weapons", 0);
            extractWeaponsFromList(weaponsList, "armor", 1);
            extractWeaponsFromList(weaponsList, "vehicles", 2);
            extractWeaponsFromList(weaponsList, "special", 3);

            // With a cached list there is no worker thread, so the items are drawn right away.
            updateUIWithResults();
        }
    }

    /**
     * Divides the received items list with respect to their type.
     * 
     * @param weaponsList
     * @param weaponName
     * @param weaponType
     */
    private void extractWeaponsFromList(List<WeaponInfo> weaponsList, String weaponName, int weaponType) {
        // A linear scan that keeps list order; a type with no matching items still gets an empty
        // list under its key, so later lookups by name find a list.
        List<WeaponInfo> list = new ArrayList<WeaponInfo>();
        for (int i = 0; i < weaponsList.size(); i++) {
            if (weaponsList.get(i).getType() == weaponType) {
                list.add(weaponsList.get(i));
            }
        }
        // Replaces any earlier list stored under the same key.
        CoreConstants.WEAPONS.put(weaponName, list);
    }

    /**
     * Loads the weapons list from the server on a background thread.
     */

    private void loadWeaponsFromServer() {
        // The wait dialog is shown before the thread starts, and updateUIWithResults dismisses it
        // once results are displayed.
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(getString(R.string.msg_load_weapons) + "...");
        waitDialog.setIndeterminate(true);
        waitDialog.show();
        Thread t = new Thread() {

            @Override
            public void run() {
                loadWeapons();
                // Results are shown only while the screen is visible. If the user paused or left,
                // they are kept and shown when the screen resumes.
                if (!avoidUIUpdation) {
                    // displayUI decides, on the UI thread, whether to draw now or leave the
                    // results for onResume.
                    weaponsHandler.post(displayUI);
                }
            }
        };
        t.start();
    }

    private void loadWeapons() {
        String response = "";
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
            // The type parameter is always "1" for this screen.
            params.put("type", "1");
            response = ConnectionManager.sendRequest("getWeaponsList.aspx", params);

        } catch (GWException e) {
            // On a request failure the response stays empty, so the parse step is skipped and this
            // message is what marks the load as failed.
            errorMsg = getString(R.string.msg_load_weapons_unable);
        }
        if (!response.equals("")) {
            try {
                // The parser's return value becomes errorMsg, and an empty string is treated as
                // success. If parsing throws, errorMsg keeps its previous value.
                errorMsg = XMLResponseParser.getWeaponsList(response);
            } catch (GWException e) {

            }
        }
    }

    /**
     * Runs on the UI thread, either from displayUI, from getWeaponsList when the list is cached,
     * or from onResume when results were held back.
     */
    private void updateUIWithResults() {
        if (waitDialog != null)
            waitDialog.dismiss();
        // Synchronizing on the activity uses the same monitor as the synchronized syncToServer, so
        // this stats refresh waits until a running sync has finished.
        synchronized (this) {
            updateUserStats();
        }
        if (errorMsg.equals("")) {
            // The WeaponsView is created with this activity as its context and added to fill the
            // Weapons_List container.
            WeaponsView weaponsUI = new WeaponsView(this);
            ((LinearLayout) findViewById(R.id.Weapons_List)).addView(weaponsUI, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        } else {
            // A load failure leaves nothing to trade, so the dialog's OK button closes the screen.
            AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_load_weapons_failed))
                    .setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            b.show();
        }
    }

    /**
     * Redraws only cash and the three current stats from GANG_INFO; maximums, level and experience
     * are left to loadAndDisplayUserData.
     */
    private void updateUserStats() {
        String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());

        ((TextView) findViewById(R.id.txtCash)).setText(cash);

        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");

    }

    /**
     * Time of the last accepted click, in epoch milliseconds, used for the 600 ms debounce in
     * onClick.
     */
    private long clickedTime = 0;

    public void onClick(View v) {
        // Clicks within 600 ms of the last accepted one are ignored. For example, with one
        // accepted at 1000, a click at 1400 is dropped and one at 1700 is handled.
        long cr = System.currentTimeMillis();
        if (cr >= clickedTime + 600) {
            clickedTime = System.currentTimeMillis();
            if (v.getId() == R.id.btnBack) {
                finish();
            } else if (v.getId() >= 1000) {
                if (v.getId() == R.id.txtCash) {
                    screenno = 1;
                    CallToServer();
                } else if (v.getId() == R.id.EnergyBox) {
                    screenno = 2;
                    CallToServer();
                } else if (v.getId() == R.id.StaminaBox) {
                    screenno = 2;
                    CallToServer();
                } else if (v.getId() == R.id.HealthBox) {
                    screenno = 3;
                    CallToServer();
                } else if (v.getId() == R.id.GangBox) {
                    screenno = 4;
                    CallToServer();
                } else if (v.getId() == R.id.ExperienceBox) {
                    screenno = 5;
                    CallToServer();
                } else if (v.getId() == R.id.btnSave) {
                    // btnSave
                    CallToServer();
                } else {
                    // Item boxes are expected to be LinearLayouts whose second child is an
                    // ImageView and whose tag holds the item id; any exception from these casts or
                    // lookups is only logged.
                    try {
                        weaponBox = (LinearLayout) v;
                        // The item's picture is kept in Constants.ITEM_IMAGE before the dialog
                        // opens.
                        Constants.ITEM_IMAGE = ((ImageView) weaponBox.getChildAt(1)).getBackground();
                        // To extract the weapon type we first remove 1000.
                        // 1- weapons, 2- armor, 3- vehicle
                        int weaponCategoryId = v.getId() - 1000;

                        List<WeaponInfo> weaponsList;
                        // Category 1, 2 and 3 pick the weapons, armor and vehicles lists; any
                        // other category gets an empty list, so no item can match.
                        weaponsList = weaponCategoryId == 1 ? CoreConstants.WEAPONS.get("weapons")
                                : weaponCategoryId == 2 ? CoreConstants.WEAPONS.get("armor")
                                        : weaponCategoryId == 3 ? CoreConstants.WEAPONS.get("vehicles")
                                                : new ArrayList<WeaponInfo>();

                        // The tag holds the item id. For example, a box with id 1002 and tag "15"
                        // makes this method search the armor list for id 15.
                        long weaponId = Long.parseLong(v.getTag().toString());
                        WeaponInfo weapon = null;
                        for (int i = 0; i < weaponsList.size(); i++) {
                            if (weaponsList.get(i).getId() == weaponId) {
                                weapon = weaponsList.get(i);
                                break;
                            }
                        }
                        if (weapon != null && !purchaseWeaponLock) {
                            // The confirmation dialog opens only while Constants.tadadedhathair,
                            // which tradeWeapon raises by one per trade, is below the value
                            // Methods.calculateDialogBoxShowValue gives for the gang's level;
                            // otherwise AddsDialog opens and item clicks are locked.
                            if ((Constants.tadadedhathair < Methods
                                    .calculateDialogBoxShowValue(CoreConstants.GANG_INFO.getLevel()))) {
                                // Go for the confirmation.
                                Intent weaponDialog = new Intent(this, ItemDialog.class);
                                // These extras go to ItemDialog. itemId and typeId come back in
                                // its result and are used to find the same item again in
                                // onActivityResult.
                                weaponDialog.putExtra("itemId", weapon.getId());
                                weaponDialog.putExtra("itemName", weapon.getName());
                                weaponDialog.putExtra("typeId", weaponCategoryId);
                                weaponDialog.putExtra("builtOn", "");
                                weaponDialog.putExtra("upkeep", Methods.getFormattedCash(weapon.getUpkeepAmount()));
                                weaponDialog.putExtra("page", "weapons");
                                weaponDialog.putExtra("isActive", weapon.isActive());

                                // Request code 1801 tells onActivityResult that this result comes
                                // from the item dialog.
                                startActivityForResult(weaponDialog, 1801);
                            } else {
                                purchaseWeaponLock = true;
                                Intent addsDialog = new Intent(this, AddsDialog.class);
                                addsDialog.putExtra("page", "weapons");
                                startActivityForResult(addsDialog, 2011);

                            }
                        }

                    } catch (Exception e) {
                        Log.d("Loc1", "ClickEvent");
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1901 is the request code of the GangInfoDialog opened by LoadScreen.
        if (requestCode == 1901) {
            this.finish();
        } else if (requestCode == 1801) {
            // Resets a static flag on ItemDialog once its result arrives.
            ItemDialog.isInitialized = false;
            if (resultCode == Activity.RESULT_OK) {

                Bundle b = data.getExtras();
                int action = b.getInt("action");
                // Action 0 means the dialog ended without a trade.
                if (action == 0)
                    return;
                int weaponCount = b.getInt("count");

                long weaponId = b.getLong("itemId");
                WeaponInfo weapon = null;
                // Only counts from 0 to 100 are accepted. Any other count, for example 150 or -3,
                // is reported through GenerateLog and no trade is made.
                if (weaponCount > 100 || weaponCount < 0) {
                    this.GenerateLog(weaponCount);
                    return;
                }
                List<WeaponInfo> weaponsList;
                // typeId uses the same 1/2/3 category mapping as onClick, so the item is looked up
                // in the same list it was clicked from.
                weaponsList = b.getInt("typeId") == 1 ? CoreConstants.WEAPONS.get("weapons")
                        : b.getInt("typeId") == 2 ? CoreConstants.WEAPONS.get("armor")
                                : b.getInt("typeId") == 3 ? CoreConstants.WEAPONS.get("vehicles")
                                        : new ArrayList<WeaponInfo>();

                for (int i = 0; i < weaponsList.size(); i++) {
                    if (weaponsList.get(i).getId() == weaponId) {
                        weapon = weaponsList.get(i);
                        break;
                    }
                }

                // Actions other than 1 or 2 are ignored.
                if (action == 1 || action == 2) {
                    // (1-Purchase Action, 2- Sell Action)
                    this.verifyWeaponTrade(weapon, weaponCount, action);
                }
            }
        }
        // Checked separately from the 1801 branch; the AddsDialog result unlocks item clicks
        // whatever its result code.
        if (requestCode == 2011) {
            purchaseWeaponLock = false;
        }

    }

    /**
     * Shows a non-cancelable "Loading..." dialog, reports the invalid count on a worker thread,
     * then posts showError unless the screen is closing.
     */
    private void GenerateLog(final int weaponCount) {
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage("Loading...");
        waitDialog.setIndeterminate(true);
        waitDialog.setCancelable(false);
        waitDialog.show();
        Thread t = new Thread() {

            @Override
            public void run() {
                try {
                    SendError(weaponCount);
                    if (!avoidUIUpdation && !isFinishing()) {
                        errorHandler.post(showError);
                    }

                } catch (Exception e) {

                }
            }
        };
        t.start();
    }

    /**
     * Shows the same fixed message string for every invalid count reported through GenerateLog.
     */
    private void ShowDialogBox() {
        String msg = getString(R.string.msg_insufficient_memory);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(msg)
                .setPositiveButton(getString(R.string.txt_ok), null);
        dialog.show();
    }

    /**
     * A GWException from the request is only printed; the caller still goes on to show its dialog.
     */
    private void SendError(int weaponCount) throws Exception {
        // Reports an invalid purchase count to the server
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
            params.put("weaponCount", weaponCount + "");
            params.put("page", "Weapon");
            ConnectionManager.sendRequest("logInvalidPurchase.aspx", params);
        } catch (GWException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the UI thread. It checks the trade against local state and either shows a dialog
     * explaining the refusal or starts the trade on a worker thread.
     */
    private void verifyWeaponTrade(WeaponInfo weapon, int weaponCount, int action) {
        this.isInprocess = true;
        try {
            boolean success = true;
            if (action == 1) {
                String problem = "";

                // Buying needs the full cost in hand, and the new total upkeep must not exceed
                // income. For example, with upkeep 50, item upkeep 5 and a count of 4, the total
                // upkeep is 70; with an income of 60 the buy is refused, and the message shows the
                // formatted 20.
                double totalCost = weapon.getBuyingAmount() * weaponCount;
                double totalUpkeep = (CoreConstants.GANG_INFO.getUpkeep() + (weapon.getUpkeepAmount() * weaponCount));
                if (CoreConstants.GANG_INFO.getCashInHand() < totalCost) {
                    problem = this.getString(R.string.msg_insufficient_cash_weapons);
                } else if ((CoreConstants.GANG_INFO.getIncome() - totalUpkeep) < 0) {
                    problem = this.getString(R.string.msg_insufficient_income,
                            Methods.getFormattedCash((weapon.getUpkeepAmount() * weaponCount)));
                }
                if (!problem.equals("")) {
                    success = false;
                    this.isInprocess = false;
                    new AlertDialog.Builder(this).setTitle(this.getString(R.string.dialog_title)).setMessage(problem)
                            .setPositiveButton(this.getString(R.string.txt_ok), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing
                                }
                            }).show();
                }
            } else { // action =2 means sell
                // A sale is refused when the count asked for is more than the gang owns; owning 0
                // gets its own message, and otherwise the message names the owned count and the
                // item.
                if (weapon.getCount() < weaponCount) {
                    success = false;
                    this.isInprocess = false;
                    String msg;
                    if (weapon.getCount() == 0) {
                        msg = this.getString(R.string.msg_not_own_weapons);
                    } else {
                        msg = this.getString(R.string.msg_cant_sell_weapons, weapon.getCount(), weapon.getName());
                    }
                    new AlertDialog.Builder(this).setTitle(this.getString(R.string.dialog_title)).setMessage(msg)
                            .setPositiveButton(this.getString(R.string.txt_ok), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing
                                }
                            }).show();
                }
            }
            if (success) {
                // Stored in the field so updateUI can tell whether a failure message should say
                // buy or sell.
                this.action = action;
                prepareAndTradeWeapon(weapon, weaponCount, action);
            }
        } catch (Exception e) {
            Log.d("Loc2", "verifyWeaponTrade");
        }
    }

    /**
     * The worker thread applies the trade to shared state, then posts updateUIStats so the views
     * change on the UI thread.
     */
    private void prepareAndTradeWeapon(final WeaponInfo weapon, final int weaponCount, final int action) {
        this.weaponForUIUpdation = weapon;
        Thread t = new Thread() {

            @Override
            public void run() {
                tradeWeapon(weapon, weaponCount, action);
                weaponsHandler.post(updateUIStats);
            }
        };
        t.start();
    }

    private void tradeWeapon(final WeaponInfo weapon, final int weaponCount, final int action) {
        // Counts this trade toward the threshold that onClick compares with
        // calculateDialogBoxShowValue.
        Constants.tadadedhathair++;
        // Marks the delta as changed so CallToServer will send it before leaving the screen.
        CoreConstants.SYNCDATA.setIsChanged(true);

        SyncWeaponInfo tradWeapon = new SyncWeaponInfo();
        tradWeapon.setId(weapon.getId());
        // Buying costs the full buying amount times the count, while selling returns half of it.
        // For example, selling 3 items priced 200 gives totalCost 600 and adds 300 to cash.
        double totalCost = weapon.getBuyingAmount() * weaponCount;
        double updatedUpkep = CoreConstants.GANG_INFO.getUpkeep();

        if (action == 1) {// Buy
            updatedUpkep = CoreConstants.GANG_INFO.getUpkeep() + (weapon.getUpkeepAmount() * weaponCount);
        } else {
            updatedUpkep = CoreConstants.GANG_INFO.getUpkeep() - (weapon.getUpkeepAmount() * weaponCount);
        }
        if (action == 1) {
            // The delta records a signed item count: positive for a buy and negative for a sell,
            // as in the else branch.
            tradWeapon.setCount(weaponCount);
            CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA.getCashInHand() - totalCost);
            // WeaponCashDelta tracks the cash change caused by trading separately from the
            // cash-in-hand figure in the same delta.
            CoreConstants.SYNCDATA.setWeaponCashDelta(CoreConstants.SYNCDATA.getWeaponCashDelta() - totalCost);
            CoreConstants.SYNCDATA.setUpkeep(updatedUpkep);
            CoreConstants.SYNCDATA.setWeaponGained(tradWeapon);
            // Copies the current income, energy and stamina from GANG_INFO so the delta carries
            // the latest values.
            CoreConstants.SYNCDATA.setIncome(CoreConstants.GANG_INFO.getIncome());
            CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy());
            CoreConstants.SYNCDATA.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina());
        } else {
            tradWeapon.setCount(-1 * weaponCount);// Inorder for decrement the
                                                  // weapons
            CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA.getCashInHand() + (totalCost / 2.0f));
            CoreConstants.SYNCDATA.setWeaponCashDelta(CoreConstants.SYNCDATA.getWeaponCashDelta() + (totalCost / 2.0f));
            CoreConstants.SYNCDATA.setUpkeep(updatedUpkep);
            CoreConstants.SYNCDATA.setWeaponGained(tradWeapon);
            CoreConstants.SYNCDATA.setIncome(CoreConstants.GANG_INFO.getIncome());
            CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy());
            CoreConstants.SYNCDATA.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina());
        }

        if (action == 1) {// Buy
            // The local cash changes by the same amounts as the delta, so the screen agrees with
            // what will be synced.
            CoreConstants.GANG_INFO.setCashInHand(CoreConstants.GANG_INFO.getCashInHand() - totalCost);
        } else {
            CoreConstants.GANG_INFO.setCashInHand(CoreConstants.GANG_INFO.getCashInHand() + (totalCost / 2.0f));
        }

        tradeResult = "success";
        CoreConstants.GANG_INFO.setUpkeep(updatedUpkep);
        // Updates the item's owned count and the jobs that need it, after cash and upkeep have
        // been applied.
        updateStats(weapon, weaponCount, action);

        // Clearing this lets the back key close the screen again.
        this.isInprocess = false;
    }

    /**
     * Does the opposite of tradeWeapon's changes to the sync delta. For a buy it records a
     * negative count and adds the cost back; for a sell it records a positive count and takes back
     * half the cost. Upkeep in the delta is reset from GANG_INFO.
     */
    private void revertBack(final WeaponInfo weapon, final int weaponCount, final int action) {
        double totalCost = weapon.getBuyingAmount() * weaponCount;

        SyncWeaponInfo tradWeapon = new SyncWeaponInfo();
        tradWeapon.setId(weapon.getId());
        if (action == 1) {
            tradWeapon.setCount(-1 * weaponCount);// Negative count undoes the
                                                  // purchase
            CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA.getCashInHand() + totalCost);
            CoreConstants.SYNCDATA.setWeaponCashDelta(CoreConstants.SYNCDATA.getWeaponCashDelta() + totalCost);
            CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO.getUpkeep());
            CoreConstants.SYNCDATA.setWeaponGained(tradWeapon);
        } else {
            tradWeapon.setCount(weaponCount);
            CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA.getCashInHand() - (totalCost / 2.0f));
            CoreConstants.SYNCDATA.setWeaponCashDelta(CoreConstants.SYNCDATA.getWeaponCashDelta() - (totalCost / 2.0f));
            CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO.getUpkeep());
            CoreConstants.SYNCDATA.setWeaponGained(tradWeapon);
        }
    }

    /**
     * Changes the owned count by the traded amount, then updates every job whose required-weapons
     * list includes this item.
     */
    private void updateStats(WeaponInfo weapon, int weaponCount, int action) {
        if (action == 1) {// Buy
            weapon.addToCount(weaponCount);
        } else {
            weapon.addToCount(-1 * weaponCount);
        }
        if (CoreConstants.JOBS != null && CoreConstants.JOBS.size() != 0) {
            /*
             * Update the required-weapon state of every job that uses the traded weapon.
             */
            for (int i = 0; i < CoreConstants.JOBS.size(); i++) {
                for (int j = 0; j < CoreConstants.JOBS.get(i).getWeaponsRequired().size(); j++) {
                    WeaponInfo wep = CoreConstants.JOBS.get(i).getWeaponsRequired().get(j);
                    if (wep.getId() == weapon.getId()) {
                        if (action == 1) {// Buy//Purchase item
                            wep.setUserWeaponCount(weapon.getCount());
                            // After a buy, a job is marked ready once the owned count reaches the
                            // amount it needs; the flag is never cleared on a buy.
                            if (wep.getUserWeaponCount() >= wep.getCount()) {
                                CoreConstants.JOBS.get(i).setHasRequiredWeapons(true);
                            }
                        } else {
                            // On a sale the job entry is updated only if its stored count covers
                            // the sold amount. For example, a job needs 3, the stored count is 4
                            // and 2 are sold: 4 >= 2, the new count is 2, and 2 < 3 marks the job
                            // as lacking weapons.
                            if (wep.getUserWeaponCount() >= weaponCount) {// the job loses its
                                                                          // required weapons if
                                                                          // too few are left
                                wep.setUserWeaponCount(weapon.getCount());
                                if (wep.getUserWeaponCount() < wep.getCount()) {
                                    CoreConstants.JOBS.get(i).setHasRequiredWeapons(false);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs after the item and job counts have been updated.
        Methods.avoidNegativeStats();
    }

    /**
     * Runs on the UI thread after a trade. It refreshes the stats and either shows a failure
     * message or redraws the item's count and the cash.
     */
    private void updateUI(WeaponInfo weapon) {
        try {
            updateUserStats();
            if (!tradeResult.equals("success")) {
                String str = action == 1 ? "buy" : "sell";
                String message = "Unable to " + str + " item. Please try again!";
                AlertDialog.Builder failureDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
                        .setMessage(message).setPositiveButton("OK", null);
                failureDialog.show();
            } else {
                ((TextView) findViewById((int) (1050L + weapon.getId()))).setText(weapon.getCount() + "");

                String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());

                ((TextView) findViewById(R.id.txtCash)).setText(cash);
            }
        } catch (Exception e) {
            Log.d("Loc3", "UpdateUI");
        }
    }

    /**
     * Sends the pending delta before leaving, so the next screen starts from synced data. If
     * nothing changed, it navigates at once.
     */
    private void CallToServer() {

        if (CoreConstants.SYNCDATA.getIsChanged()) {
            waitDialog = new ProgressDialog(this);
            waitDialog.setMessage(getString(R.string.msg_syncing_stats) + "...");
            waitDialog.setIndeterminate(true);
            waitDialog.show();
            // If a sync is already running, only the dialog is shown here and no new thread
            // starts.
            if (!isSyncing) {
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        syncToServer();
                        // Navigation is posted after the sync returns, whether or not the sync
                        // succeeded; LoadScreen then checks the failure flag.
                        uiHandler.post(displayNextScreen);
                    }
                };
                t.start();
            }
        } else {
            LoadScreen();
        }
    }

    /**
     * Closes the wait dialog and, unless a restart was requested during the sync, opens the screen
     * chosen by screenno, then checks whether the sync failed.
     */
    private void LoadScreen() {
        if (waitDialog != null)
            waitDialog.dismiss();
        // When CoreConstants.restart is set, syncToServer has already sent the user to StartGame,
        // so nothing is opened here.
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
            // Case 5 opens the gang info dialog with request code 1901 and closes this screen; it
            // then runs on into the empty default case.
            case 5:
                Intent gangDialog = new Intent(this, GangInfoDialog.class);
                gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
                startActivityForResult(gangDialog, 1901);
                finish();
            default:

                break;
            }
            // Runs after any navigation, so a sync failure still shows its dialog.
            this.syncFailDialog();
        }
    }

    /**
     * Retry runs CallToServer again with the same screenno. Cancel writes the pending delta to a
     * file through DataReaderWriter and clears the failure flag.
     */
    private void syncFailDialog() {
        if (CoreConstants.IS_SYNC_FAIL) {
            AlertDialog.Builder syncFailDialog = new AlertDialog.Builder(this).setTitle(this.getString(R.string.dialog_title))
                    .setMessage(this.getString(R.string.msg_sync_fail))
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            CallToServer();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            DataReaderWriter.writeDeltaInFile(Weapons.this, CoreConstants.SYNCDATA);
                            CoreConstants.IS_SYNC_FAIL = false;
                        }
                    });
            syncFailDialog.show();

        }
    }

    /**
     * Runs on a worker thread and is synchronized on the activity, the same monitor
     * updateUIWithResults uses. It copies the live stats into the delta and sends it.
     */
    private synchronized void syncToServer() {
        boolean isChanged = CoreConstants.SYNCDATA.getIsChanged();
        if (isChanged) {
            this.isSyncing = true;
            CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy());
            CoreConstants.SYNCDATA.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina());
            CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO.getUpkeep());
            CoreConstants.SYNCDATA.setIncome(CoreConstants.GANG_INFO.getIncome());
            if (Sync.syncDataToServer("gw_syncRequest.aspx", Constants.DEVICE_IDENTIFIER)) {
                // Sync Successfull
                status = ("success");
                Log.d("Status", status);
                // A fresh SyncInfo after a successful send keeps the same changes from being sent
                // again.
                CoreConstants.SYNCDATA = new SyncInfo();
            }
            // On a restart the delta is emptied and that empty delta is written to the file, then
            // the dashboard and this screen close and StartGame opens. isSyncing is left set on
            // this path.
            if (CoreConstants.restart) {
                CoreConstants.SYNCDATA = new SyncInfo();
                DataReaderWriter.writeDeltaInFile(this, CoreConstants.SYNCDATA);
                Constants.dashBoard.finish();
                Constants.dashBoard = null;
                startActivity(new Intent(getApplicationContext(), StartGame.class));
                this.finish();
            } else {
                this.isSyncing = false;
            }
        }
    }

    /**
     * While a trade is in progress the back key is consumed by returning true. Otherwise the timer
     * is cancelled, the flags stop later UI posts, and the screen finishes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isInprocess) {
                return true;
            } else {
                try {
                    // The catch covers a timer that was never started.
                    timer.cancel();
                } catch (Exception e) {
                }
                timer = null;
                isStopped = true;
                avoidUIUpdation = true;
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the once-a-second refresh while the screen is hidden; isPaused makes displayUI hold
     * back results for onResume.
     */
    public void onPause() {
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

    public void onResume() {
        // The first resume after onCreate is skipped because isPaused is still false; later
        // resumes recheck, reload and show held-back results.
        if (isPaused) {

            // A non-empty package name from Settings.checkGameChoori sends the user to ReportErr
            // instead of restarting the refresh thread.
            String packageName = Settings.checkGameChoori(this);
            if (packageName != null && !packageName.equals("")) {
                reportErr(packageName);
                isStopped = false;
            } else {
                StartUiThread();
                loadAndDisplayUserData();
                // Shows weapon results that displayUI held back while the screen was paused or
                // stopped.
                if (weaponsPending) {
                    weaponsPending = false;
                    updateUIWithResults();
                }
            }

            isPaused = false;
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Together with isPaused, this makes displayUI hold back results until the screen is
        // visible again.
        isStopped = true;
        super.onStop();
    }

    public void onRestart() {
        // Refreshes the stat views when the screen comes back after being stopped; onResume runs
        // its own checks afterward.
        if (isStopped) {
            loadAndDisplayUserData();
            isStopped = false;
        }

        super.onRestart();
    }

}
