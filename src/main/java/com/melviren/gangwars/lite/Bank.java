/*
 * Runs the bank screen: it shows the gang's stats and bank balance and lets the player deposit or
 * withdraw cash. onCreate builds the views, starts a one-second Timer that advances the shared
 * countdowns and posts view refreshes, and loads the balance on a worker thread that posts
 * displayUI back to the UI thread. A deposit or withdrawal is validated on the UI thread, sent to
 * the server on another worker thread, written into the shared Constants.GANG_INFO, and then shown
 * by updateUI. The lifecycle callbacks cancel and restart the timer and set flags that the worker
 * threads check before posting.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;
import com.melviren.gangwars.lite.utils.Settings;
import com.melviren.gangwars.lite.utils.Sounds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Bank extends Activity implements View.OnClickListener {

    /**
     * Filled by loadBankInfo on the worker thread and read by updateUIWithResults. On success the
     * first element is "success" and the second holds the balance; after a failed call or parse it
     * holds just the error message.
     */
    private List<String> bankInfo;
    /**
     * Written by doTransaction on a worker thread and read by updateUI on the UI thread. It is
     * null when the call or the parse failed.
     */
    private List<String> transactionResults = null;
    /**
     * Countdown labels, rewritten once a second through updateCounters.
     */
    private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
    /**
     * Replaced by each startTimer call and cancelled and nulled on pause, stop and back key, so at
     * most one instance ticks while the screen is in front.
     */
    private Timer timer;
    /**
     * Lifecycle flags. Background threads read them before posting to the UI, so results that
     * arrive after the screen is stopped or left are dropped, and transaction results also while
     * it is paused.
     */
    private boolean isPaused = false, isStopped = false, avoidUIUpdation = false;
    /**
     * Reused for the initial load and for every transaction; whichever posted runnable runs next
     * dismisses the current instance.
     */
    private ProgressDialog waitDialog;
    private ProgressBar progressBar;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * Both handlers are created with the activity, so runnables posted from the Timer thread and
     * the worker threads run on the UI thread, the only thread allowed to touch views.
     */
    private final Handler timerViewsHandler = new Handler();
    private final Handler bankHandler = new Handler();
    /**
     * Posted by the timer task every second; it only reads values the task has already advanced.
     */
    final Runnable updateTimers = new Runnable() {

        public void run() {
            updateCounters();
            updateTimelyStats();
        }
    };
    /**
     * Posted once, after loadBankInfo finishes.
     */
    final Runnable displayUI = new Runnable() {

        public void run() {
            updateUIWithResults();
        }
    };
    /**
     * Posted after each transaction finishes, unless the screen is paused, stopped or left.
     */
    final Runnable updateUIStats = new Runnable() {

        public void run() {
            updateUI();
        }
    };

    /**
     * Call super's onCreate and prepare the UI
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getUserInterface().getBankScreen());
        this.findViewById(R.id.BG_Screen_Bank).setLayoutParams(Constants.SCREEN_RESOLUTION);
        prepareGameScreen();
        // The countdown labels are looked up before startTimer, so the first posted updateTimers
        // finds its fields set.
        txtCashTime = (TextView) findViewById(R.id.txtCashTime);
        txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
        txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
        txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
        startTimer();
        loadAndDisplayUserData();
        setClickListeners();
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(this.getString(R.string.msg_load_bank) + "...");
        waitDialog.setIndeterminate(true);
        waitDialog.show();
        // The network load runs off the UI thread. Unlike the transaction thread, it still posts
        // while paused and skips the post only once the screen is stopped or left.
        Thread t = new Thread() {

            @Override
            public void run() {
                loadBankInfo();
                if (!avoidUIUpdation && !isStopped) {
                    bankHandler.post(displayUI);
                }
            }
        };
        t.start();
    }

    /**
     * Set typefaces of all textviews and layout parameters of their containing
     * linear layouts to display UI properly on current device
     */
    private void prepareGameScreen() {
        ((TextView) findViewById(R.id.txtCash)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtCashTime)).setTypeface(Constants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.labelExperience)).setTypeface(Constants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.labelLevel)).setTypeface(Constants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.txtLevel)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtGangSize)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(Constants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.txtHealthTime)).setTypeface(Constants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(Constants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.labelBank)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.labelGang)).setTypeface(Constants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.lblBankBalance)).setTypeface(Constants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.txtBankBalance)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.edtAmount)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.txtRule1)).setTypeface(Constants.Typefaces.BOLD);
        ((TextView) findViewById(R.id.lblEditDollar)).setTypeface(Constants.Typefaces.BOLD);
        // Energy, health and stamina each get a quarter of the width. GangBox takes the rest, so
        // the remainder of the integer division is not lost: with WIDTH 481 the first three get
        // 120 each and GangBox gets 481 - 360 = 121.
        this.findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
        this.findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
        this.findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
        this.findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH / 4) * 3, 38));
    }

    /**
     * Initialize the timer for updating counters
     */
    private void startTimer() {
        timer = new Timer();
        // There is no initial delay, so the first tick fires at once, followed by one every 1000
        // ms. The shared timers advance on the Timer thread, and the view work is posted to the UI
        // thread.
        timer.scheduleAtFixedRate(new TimerTask() {

            public void run() {
                Methods.updateAllTimers();
                timerViewsHandler.post(updateTimers);
            }
        }, 0, 1000);
    }

    /**
     * Load all the stats of user and show them to the user
     */
    private void loadAndDisplayUserData() {
        String cash;
        // Every value shown here comes from the shared GANG_INFO object, not from the server.
        cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
        ((TextView) findViewById(R.id.txtCash)).setText(cash);
        ((TextView) findViewById(R.id.txtLevel)).setText("0");
        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
        ((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + Constants.GANG_INFO.getMaxEnergy());
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
        ((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + Constants.GANG_INFO.getMaxHealth());
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
        ((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + Constants.GANG_INFO.getMaxStamina());
        ((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(Constants.GANG_INFO.getGangSize()));
        ((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(Constants.GANG_INFO.getLevel()));
        // The bar spans the current level's experience: its maximum is the experience the level
        // needs, and its progress is the experience gained so far.
        progressBar = (ProgressBar) findViewById(R.id.levelProgress);
        progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
        progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
    }

    /**
     * Update the timer text fields on UI
     */
    private void updateCounters() {
        // Methods.updateCounters returns the texts in the order cash, energy, health, stamina.
        String[] values = Methods.updateCounters();
        txtCashTime.setText(values[0]);
        txtEnergyTime.setText(values[1]);
        txtHealthTime.setText(values[2]);
        txtStaminaTime.setText(values[3]);
    }

    /**
     * Update time-based stats and show them on UI
     */
    private void updateTimelyStats() {
        // Methods.updateTimelyStats returns the current values in the order energy, health,
        // stamina.
        int[] stats = Methods.updateTimelyStats();
        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));
    }

    /**
     * Sets click listeners of all the clickable items on the screen
     */
    private void setClickListeners() {
        findViewById(R.id.btnDeposit).setOnClickListener(this);
        findViewById(R.id.btnWithdraw).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    /**
     * Load the bank information from the server
     */
    private void loadBankInfo() {
        String errorMsg = "";
        String gangXML = "";
        // Builds the relative action path, for example "getBankInfo.aspx?gangId=42", which
        // ConnectionManager resolves.
        String url = "getBankInfo.aspx?";
        url += "gangId=" + Constants.GANG_INFO.getId();
        // A failed call leaves gangXML empty, so the parse below is skipped and only the error
        // message ends up in the list.
        try {
            gangXML = ConnectionManager.callAction(url);
        } catch (GWException ex) {
            errorMsg = ex.getMessage();
        }
        // A fresh non-null list is assigned before parsing, so updateUIWithResults never meets
        // null from this path.
        bankInfo = new ArrayList<String>();
        if (!gangXML.equals("")) {
            try {
                bankInfo = XMLResponseParser.getBankInfo(gangXML);
            } catch (GWException ex) {
                errorMsg = ex.getMessage();
            }
        }
        // updateUIWithResults checks only the first element, so an appended error leads to the
        // fixed failure alert rather than this text.
        if (!errorMsg.equals("")) {
            bankInfo.add(errorMsg);
        }
    }

    /**
     * Update the UI with the bank information fetched from the server
     */
    private void updateUIWithResults() {
        // Closes the loading dialog opened in onCreate before the fields are refreshed.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        String cash;
        cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
        ((TextView) findViewById(R.id.txtCash)).setText(cash);
        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
        // The balance is parsed as a long from the second element. A list holding only "success"
        // leaves the balance label unchanged.
        if (bankInfo != null && bankInfo.size() != 0 && bankInfo.get(0).equals("success")) {
            long balance;
            if (bankInfo.size() > 1) {
                balance = Long.parseLong(bankInfo.get(1));
                ((TextView) findViewById(R.id.txtBankBalance)).setText(Methods.getFormattedCash(balance));
            }
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(getString(R.string.dialog_title));
            b.setMessage(getString(R.string.msg_load_bank_failed));
            b.setPositiveButton(getString(R.string.txt_ok), null);
            b.show();
        }
    }

    /**
     * Implements the OnClickListeners of the items on UI
     *
     * @param v The view which was clicked
     */
    @Override
    public void onClick(View v) {
        // Both buttons read the same amount field and differ only in the action code: 1 for
        // deposit, 2 for withdraw.
        switch (v.getId()) {
            case R.id.btnDeposit:
                String depositAmount = ((EditText) findViewById(R.id.edtAmount)).getText().toString();
                verifyAndDoTransaction(depositAmount, (byte) 1);
                break;
            case R.id.btnWithdraw:
                String withdrawnAmount = ((EditText) findViewById(R.id.edtAmount)).getText().toString();
                verifyAndDoTransaction(withdrawnAmount, (byte) 2);
                break;
            case R.id.btnBack:
                this.finish();
                break;
        }
    }

    /**
     * Verify the amount entered as input and do transaction according to the
     * action specified
     *
     * @param amountEntered The amount specified as input
     * @param action Type of action, deposit or withdrawal
     */
    private void verifyAndDoTransaction(String amountEntered, byte action) {
        String problem = "";
        long amount = 0;
        // An empty or non-numeric entry such as "12a" throws here. The action is then set to 0, so
        // neither balance check below runs, and the invalid-amount message stands.
        try {
            amount = Long.parseLong(amountEntered);
        } catch (Exception e) {
            action = 0;
            problem = getString(R.string.msg_invalid_amount);
        }

        // For example, depositing 500 with 300 cash in hand selects the insufficient-cash message.
        if (action == 1 && Constants.GANG_INFO.getCashInHand() < amount) {
            problem = getString(R.string.msg_insufficient_cash);
        }
        // Withdrawals are checked against the bank balance held in GANG_INFO, which updateStats
        // refreshes after each successful transaction.
        if (action == 2 && Constants.GANG_INFO.getBankBalance() < amount) {
            problem = getString(R.string.msg_insufficient_balance);
        }

        if (!problem.equals("")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.dialog_title));
            dialog.setMessage(problem);
            dialog.setPositiveButton(getString(R.string.txt_ok), null);
            dialog.show();
        } else {
            // Only actions 1 and 2 reach this point, because action 0 always comes with a problem
            // message.
            prepareAndDoTransaction(amount, action);
        }
    }

    /**
     * Show progress dialog and perform transaction according to the specified
     * action
     *
     * @param amount The amount
     * @param action Action type - deposit or withdrawal
     */
    private void prepareAndDoTransaction(final long amount, final byte action) {
        String s = (action == 1) ? getString(R.string.txt_depositing) : getString(R.string.txt_withdrawing);
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(s + "...");
        waitDialog.setIndeterminate(true);
        waitDialog.show();
        // The server call runs off the UI thread while the dialog stays up.
        Thread t = new Thread() {

            @Override
            public void run() {
                doTransaction(amount, action);
                // Results are posted only while the screen is in front, so updateUI never runs
                // against a paused, stopped or finished activity.
                if (!avoidUIUpdation && !isPaused && !isStopped) {
                    bankHandler.post(updateUIStats);
                }
                // When the energy countdown reads exactly 0:00, the thread waits one second before
                // raising the flag.
                if ((Constants.Timers.ENERGY_TIMER.get(Calendar.MINUTE) == 0 && Constants.Timers.ENERGY_TIMER.get(Calendar.SECOND) == 0)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                // The flag is raised after every transaction, whatever its outcome.
                Constants.ENERGY_UPDATE_REQUIRED = true;
            }
        };
        t.start();
    }

    /**
     * Perform cash transactions according to the specified action
     *
     * @param amount The amount
     * @param action Action type - deposit or withdrawal
     */
    private void doTransaction(final long amount, final byte action) {
        String actionDescription, url = "";

        // Any action other than 1 is treated as a withdrawal. Depositing 250 for gang 7 builds
        // "depositCash.aspx?gangId=7&cashToDeposit=250".
        if (action == 1) {
            actionDescription = "cashToDeposit";
            url = "depositCash.aspx?";
        } else {
            actionDescription = "cashToWithdraw";
            url = "withdrawCash.aspx?";
        }

        url += "gangId=" + Constants.GANG_INFO.getId() + "&";
        url += actionDescription + "=" + amount;

        String response = "";
        // Cleared first, so a failed call cannot leave the previous transaction's result for
        // updateUI to show.
        transactionResults = null;
        // Failures are swallowed here: the response stays empty, the results stay null, and
        // updateUI falls back to the generic failure message.
        try {
            response = ConnectionManager.callAction(url);
        } catch (GWException ex) {
        }

        if (!response.equals("")) {
            try {
                transactionResults = XMLResponseParser.getTransactionResult(response, action);
            } catch (GWException ex) {
            }
        }
        // Only a response whose first element is "success" changes the shared stats.
        if (transactionResults != null && transactionResults.size() != 0 && transactionResults.get(0).equals("success")) {
            updateStats(transactionResults);
        }
    }

    /**
     * Update certain stats if the transaction is successful
     *
     * @param results The updated user stats as list of strings
     */
    private void updateStats(List<String> results) {
        // The second element is the new bank balance and the third the new cash in hand. Both are
        // parsed as doubles and either may be absent.
        if (results.size() > 1) {
            double amount = Double.parseDouble(results.get(1));
            Constants.GANG_INFO.setBankBalance(amount);
        }
        if (results.size() > 2) {
            double amount = Double.parseDouble(results.get(2));
            Constants.GANG_INFO.setCashInHand(amount);
        }
        // The shared stats are adjusted through Methods.avoidNegativeStats after being
        // overwritten.
        Methods.avoidNegativeStats();
    }

    /**
     * Update the UI according to the transaction results fetched from the
     * server
     */
    private void updateUI() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // Any outcome other than "success" counts as a failure. If the first element holds some
        // other non-empty text, that text becomes the alert message; otherwise the generic one is
        // used.
        if (transactionResults == null || transactionResults.size() == 0 || !transactionResults.get(0).equals("success")) {
            String message = getString(R.string.msg_transaction_failed);
            if (transactionResults != null && transactionResults.size() != 0 && !transactionResults.get(0).equals("")) {
                message = transactionResults.get(0);
            }
            AlertDialog.Builder failureDialog = new AlertDialog.Builder(this);
            failureDialog.setTitle(getString(R.string.dialog_title));
            failureDialog.setMessage(message);
            failureDialog.setPositiveButton(getString(R.string.txt_ok), null);
            failureDialog.show();
        } else {
            /*
             * Play the money sound when transaction is successful
             */
            if (Settings.SOUNDS_ENABLED) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The sound is loaded and played on its own thread, and any exception is
                // discarded, so a sound problem never blocks or breaks the UI update.
                Thread soundThread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            mediaPlayer = MediaPlayer.create(Bank.this, Sounds.getMoneySound());
                            int streamVolume = audioManager.getStreamVolume(
                                    AudioManager.STREAM_MUSIC);
                            mediaPlayer.setVolume(streamVolume, streamVolume);
                            mediaPlayer.start();
                        } catch (Exception e) {
                        }
                    }
                };
                soundThread.start();
            }
            // The labels are refreshed from GANG_INFO, which updateStats has already set from the
            // server's numbers. The input field is then cleared.
            String cash;
            cash = Methods.getFormattedCash(Constants.GANG_INFO.getBankBalance());
            ((TextView) findViewById(R.id.txtBankBalance)).setText(cash);
            cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
            ((TextView) findViewById(R.id.txtCash)).setText(cash);
            ((TextView) findViewById(R.id.edtAmount)).setText("");
        }
    }

    /**
     * Cancel timers, stop UI updates and finish on back key press
     *
     * @param keyCode The key code
     * @param event The key press event
     * @return The result of the default key handling
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both flags are set before finishing, so worker threads still running drop their results
        // instead of posting to a finished screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            timer.cancel();
            timer = null;
            isStopped = true;
            avoidUIUpdation = true;
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancel the timers on pause
     */
    @Override
    public void onPause() {
        // Cancelling stops the Timer thread from posting while the screen is hidden; nulling the
        // field marks that a restart is needed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isPaused = true;
        super.onPause();
    }

    /**
     * On resume, restart timers and load data
     */
    @Override
    public void onResume() {
        // On first launch isPaused is false, so this skips the restart and avoids a second timer
        // alongside the one onCreate started.
        if (isPaused) {
            startTimer();
            loadAndDisplayUserData();
            isPaused = false;
        }
        super.onResume();
    }

    /**
     * Cancel the timers on stop
     */
    @Override
    public void onStop() {
        // The timer is usually already cancelled by onPause; the null check makes a second cancel
        // harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isStopped = true;
        super.onStop();
    }

    /**
     * On restart, restart timers and load data
     */
    @Override
    public void onRestart() {
        // onStop always follows onPause, so both flags are set here. Clearing isPaused lets the
        // onResume that follows skip a second startTimer.
        if (isStopped) {
            startTimer();
            loadAndDisplayUserData();
            isPaused = false;
            isStopped = false;
        }
        super.onRestart();
    }
}
