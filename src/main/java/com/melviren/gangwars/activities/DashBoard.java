/*
 * Home screen of the game. It shows the gang's stats from CoreConstants.GANG_INFO, refreshes
 * countdowns and current stats about once a second, and sends each button tap to another screen.
 * Screens that depend on server data first check CoreConstants.SYNCDATA. If it has pending
 * changes, a progress dialog opens, syncToServer runs on a worker thread, and the worker posts
 * back to uiHandler so the screen chosen in screenNumber opens once status reads "success". The
 * fields loadNextScreen, screenNumber, status, isSyncing and waitDialog pass that state between
 * the worker and the UI thread. The activity also starts ad, analytics, push and featured-app
 * SDKs, and calls Settings.checkGameChoori on a two-minute timer.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.flurry.android.FlurryAgent;
import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.bl.DataReaderWriter;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.gangwars.services.updateTimer;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.Sync;
import com.melviren.roleplayinggame.bo.OfferInfo;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.bo.TapjoyFeaturedInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;
import com.google.android.c2dm.C2DMessaging;
import com.heyzap.sdk.HeyzapLib;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DashBoard extends Activity implements View.OnClickListener, TapjoyFeaturedAppNotifier {

	/**
	 * Holds the Timer made by startGameChooriCheck, or by startTimer, which replaces it. The exit
	 * paths cancel it and then set it to null, so onDestroy checks for null before cancelling.
	 */
	private Timer timer = null;
	/**
	 * Countdown labels filled by updateCounters from indices 0 to 3 of Methods.updateCounters, in
	 * the order cash, energy, health, stamina.
	 */
	private TextView txtCashTime, txtEnergyTime, txtHealthTime,
			txtStaminaTime;
	/**
	 * The most recent progress dialog. Each sync path replaces this reference with a new dialog,
	 * and displayUI and updateUIAfterSync dismiss only the one it currently points to.
	 */
	private ProgressDialog waitDialog;
	private List<OfferInfo> offersList;
	/**
	 * screenNumber is the code, 1 to 14, of the screen waiting behind a sync; 0 means none.
	 * loadNextScreen and updateUIAfterSync both map the codes the same way: 1 Fight, 2 Weapons, 3
	 * Properties, 4 Jobs, 5 Hitlist, 6 Bank, 7 Godfather, 8 Doctor, 9 LeaderBoard, 10 News, 11
	 * Invitations, 12 ShoutOut, 13 MyWall, 14 Challenge.
	 */
	private int offerIndex, screenNumber = 0;
	private ProgressBar progressBar;
	/**
	 * Set in onPause. onResume does its check and refresh only while this is true, so the onResume
	 * that follows onCreate skips that work.
	 */
	private boolean isPaused = false;
	/**
	 * Set by onStop and the exit paths, cleared by onRestart. createAdMobView adds an ad only
	 * while this flag and isPaused are both false.
	 */
	private boolean isStopped = false;
	/**
	 * True while syncToServer is inside its changed branch. The sync launchers start no second
	 * worker while it is set, and the Back key shows a wait dialog instead of finishing.
	 */
	private boolean isSyncing = false;
	/**
	 * True when a tap asked for a screen that must wait for a sync. Sync workers read it to decide
	 * between posting displayNextScreen and displayUI. It is cleared once the screen is opened or
	 * updateUIAfterSync consumes it.
	 */
	private boolean loadNextScreen = false;
	@SuppressWarnings("unused")
	private boolean isSomethingClicked = false;
	/**
	 * The single updateUI worker. A null value means no worker is running; StartUiThread and
	 * StopUiThread keep it that way.
	 */
	private Thread myRefreshThread = null;
	/**
	 * Set to "success" by syncToServer when the server call succeeds. updateUIAfterSync opens the
	 * waiting screen only on that value and resets it to an empty string.
	 */
	private String status = "";

	/**
	 * Full wake lock created in onCreate and also published through Constants.wakeLock. onDestroy
	 * releases it if it is held.
	 */
	PowerManager.WakeLock wl;

	/**
	 * A Handler built with no arguments binds to the looper of the thread constructing the
	 * activity, which is the main thread. Runnables posted here from background threads therefore
	 * touch views safely on that thread.
	 */
	private final Handler timerViewsHandler = new Handler();
	/**
	 * Used by the sync workers to post displayNextScreen or displayUI back to the main thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Notifies the User-interface for Timers and counters
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			// Runs on the main thread. It first writes the countdown texts, then the current
			// energy, health and stamina.
			updateCounters();
			updateTimelyStats();
		}
	};

	/**
	 * Notifies the UI for displaying next screen
	 */
	final Runnable displayNextScreen = new Runnable() {
		public void run() {

			// Posted by a sync worker when a screen was requested. It dismisses the wait dialog
			// and opens that screen.
			updateUIAfterSync();
		}
	};

	/**
	 * Shows the sync fail dialog and dismisses the wait dialog
	 */
	final Runnable displayUI = new Runnable() {
		public void run() {
			// Posted when no screen is waiting. It shows the failure dialog only if
			// CoreConstants.IS_SYNC_FAIL is set.
			syncFailDialog();
			if (waitDialog != null)
				waitDialog.dismiss();
		}
	};

	public void StartUiThread() {
		// The null guard keeps repeated onResume calls from starting a second refresh thread.
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	public void StopUiThread() {
		if (myRefreshThread != null) {
			// The interrupt ends the updateUI loop, which checks the interrupted flag. Clearing
			// the reference lets a later StartUiThread create a fresh thread.
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The home layout comes from UIManager rather than a fixed resource.
		setContentView(UIManager.getUserInterface().getHomeScreen());

		// Initialising Heyzap

		HeyzapLib.load(this);

		try {
			// Failure to create the wake lock is only printed, and onCreate carries on. The lock
			// is acquired only when Settings.GAME_WAKE_ENABLED is false.
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
			Constants.wakeLock = wl;

			if (!Settings.GAME_WAKE_ENABLED)
				Constants.wakeLock.acquire();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Tapjoy featured app
		try {
			// The gang id, turned into a string, becomes the featured-app user id. The reply
			// arrives at getFeaturedAppResponse. If GANG_INFO is still null here, the exception is
			// swallowed by the catches below, as are any errors from the SDK itself.
			TapjoyConnect.getTapjoyConnectInstance().setUserID(
					"" + CoreConstants.GANG_INFO.getId());
			TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(this);
		} catch (VerifyError error) {

		} catch (Exception ex) {
		} catch (Throwable ex) {
		}

		// Push Notification for C2DM
		try {
			// Registers for push messages, passing a registration endpoint under
			// CoreConstants.URL, the app icon, StartGame as the target activity, and the device
			// identifiers. Errors are only logged.
			C2DMessaging.register(DashBoard.this, "push-sender@mail.example",
					CoreConstants.URL + "client/updateRigistationId.aspx",
					R.drawable.app_icon, StartGame.class,
					Constants.PUSHNOTIFICATION_IDENTIFIER,
					Constants.DEVICE_IDENTIFIER);
		} catch (Exception ex1) {
			Log.e("C2DMessaging.register:", ex1.getMessage());
		} catch (VerifyError ex2) {
			Log.e("C2DMessaging.register:", ex2.getMessage());
		}

		// Settings.SCREEN_RESOLUTION is static, so the display size is measured only when it is
		// still unset.
		if (Settings.SCREEN_RESOLUTION == null)
			setResolution();
		// If the full-screen layout params cannot be applied, finish() is called. finish() only
		// schedules the close, so the rest of onCreate still runs.
		try {
			findViewById(R.id.BG_Screen_Home).setLayoutParams(
					Settings.SCREEN_RESOLUTION);
		} catch (Exception e) {
			finish();
		}

		// Setting the Font Styles
		prepareGameScreen();

		// These views are kept so the once-a-second updateCounters does not look them up every
		// time.
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		// Without loaded gang data the dashboard cannot render, so StartGame is launched to reload
		// everything.
		if (CoreConstants.GANG_INFO == null)
			restartGame();
		else {
			loadAndDisplayUserData();
			Methods.updateStatsAndTimers(CoreConstants.GANG_INFO);

			// The updateTimer service is stopped again in onDestroy.
			startService(new Intent(this, updateTimer.class));

			StartUiThread();

			// This assigns the timer field that the exit paths later cancel.
			startGameChooriCheck();

			setClickListeners();
			createAdMobView();

			try {
				// If the intent has no extras, or welcomeMessage is missing, a
				// NullPointerException is swallowed below. That skips the intro choice, the
				// welcome dialog and the daily gift together.
				Bundle b = getIntent().getExtras();
				boolean isUpdateAvailable = b.getBoolean("isUpdateAvailable");
				String welcomeMessage = b.getString("welcomeMessage");

				boolean showIntro = b.getBoolean("showIntro");
				// Which intro panel shows: showIntro false hides both panels. Otherwise a level
				// below 5 shows only intro_text_layout, and an ads level above NONE shows only
				// gamebossRPG_layout. For example, showIntro true, level 7 and ads enabled hides
				// the intro text and keeps the other panel.
				if (!showIntro) {
					// Hiding Intro
					findViewById(R.id.intro_text_layout).setVisibility(
							View.GONE);
					findViewById(R.id.gamebossRPG_layout).setVisibility(
							View.GONE);

				} else if (CoreConstants.GANG_INFO.getLevel() < 5) {
					findViewById(R.id.gamebossRPG_layout).setVisibility(
							View.GONE);
				} else if (Settings.ADS_LEVEL > CoreConstants.Ads.NONE) {
					findViewById(R.id.intro_text_layout).setVisibility(
							View.GONE);
				} else {
					findViewById(R.id.gamebossRPG_layout).setVisibility(
							View.GONE);
				}

				// The dialog appears only when a welcome message is present.
				if (!welcomeMessage.equals(""))
					showOnLoadNotification(isUpdateAvailable, welcomeMessage);

				// A pending CoreConstants.DAILY_GIFT opens the DailyGift screen on top of the
				// dashboard.
				if (CoreConstants.DAILY_GIFT != null) {
					Intent gift = new Intent(this, DailyGift.class);
					startActivity(gift);
				}

			} catch (Exception e) {
			}

			// Other code can reach this instance through Constants.dashBoard. It is set only on
			// the path where gang data exists.
			Constants.dashBoard = this;

		}
	}

	/**
	 * Restarts the Game and load all information from server
	 */
	private void restartGame() {
		// Finishing after starting StartGame keeps an empty dashboard from staying on the back
		// stack.
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();
	}

	/**
	 * Applies different Styles after UI is initialized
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
		((TextView) findViewById(R.id.txtGangName))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		// Stats Layout Settings
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		// Energy, health and stamina boxes are each a quarter of the stored screen width and 38
		// pixels tall. This relies on Settings.ScreenSize.WIDTH, which setResolution fills.
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		// The gang box takes whatever width remains, so the four boxes fill the width despite
		// integer division. For WIDTH 481: 481 / 4 = 120, and 120 * 3 = 360, so the gang box gets
		// 481 − 360 = 121.
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH)
						- (Settings.ScreenSize.WIDTH / 4 * 3), 38));

	}

	/**
	 * Copies each GANG_INFO value into its view. Each view is null-checked, so a layout without
	 * that view is skipped. Any exception is only printed.
	 */
	private void loadAndDisplayUserData() {
		try {
			if (CoreConstants.GANG_INFO != null) {

				// cash
				String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
						.getCashInHand());
				TextView txtcash = (TextView) findViewById(R.id.txtCash);
				if (txtcash != null)
					txtcash.setText(cash);

				// Level
				TextView txtLevel = (TextView) findViewById(R.id.txtLevel);
				// The level is first set to "0" and then overwritten further down with the real
				// level.
				if (txtLevel != null)
					txtLevel.setText("0");

				// energy
				TextView txtCurrenyEnergy = (TextView) findViewById(R.id.txtCurrentEnergy);
				if (txtCurrenyEnergy != null)
					txtCurrenyEnergy.setText(Integer
							.toString(CoreConstants.GANG_INFO
									.getCurrentEnergy()));

				// maxenergy
				TextView txtMaxEnergy = (TextView) findViewById(R.id.txtMaxEnergy);
				if (txtMaxEnergy != null)
					txtMaxEnergy.setText("/"
							+ Integer.toString(CoreConstants.GANG_INFO
									.getMaxEnergy()));

				// Stamina
				TextView txtCurrentStamina = (TextView) findViewById(R.id.txtCurrentStamina);
				if (txtCurrentStamina != null)
					txtCurrentStamina.setText(Integer
							.toString(CoreConstants.GANG_INFO
									.getCurrentStamina()));

				// MaxStamina
				TextView txtMaxStamina = (TextView) findViewById(R.id.txtMaxStamina);
				if (txtMaxStamina != null)
					txtMaxStamina.setText("/"
							+ Integer.toString(CoreConstants.GANG_INFO
									.getMaxStamina()));

				// Health
				TextView txtCurrentHealth = (TextView) findViewById(R.id.txtCurrentHealth);
				if (txtCurrentHealth != null)
					txtCurrentHealth.setText(Integer
							.toString(CoreConstants.GANG_INFO
									.getCurrentHealth()));

				// Max Health
				TextView txtMaxHealth = (TextView) findViewById(R.id.txtMaxHealth);
				if (txtMaxHealth != null)
					txtMaxHealth.setText("/"
							+ Integer.toString(CoreConstants.GANG_INFO
									.getMaxHealth()));

				// Gang Size
				TextView txtGangSize = (TextView) findViewById(R.id.txtGangSize);
				if (txtGangSize != null)
					txtGangSize.setText(Integer
							.toString(CoreConstants.GANG_INFO.getGangSize()));

				// Gang Name
				TextView txtGangName = (TextView) findViewById(R.id.txtGangName);
				if (txtGangName != null)
					txtGangName.setText(CoreConstants.GANG_INFO.getName());

				// Level
				TextView txtLevel1 = (TextView) findViewById(R.id.txtLevel);
				if (txtLevel1 != null)
					txtLevel1.setText(Integer.toString(CoreConstants.GANG_INFO
							.getLevel()));

				// Experience Points
				progressBar = (ProgressBar) findViewById(R.id.levelProgress);
				// The bar's maximum is the level's experience cap and its progress is the
				// experience gained. The label reads, for example, "(30/100)". txtExpPoints is not
				// null-checked; any exception lands in the outer catch.
				if (progressBar != null) {
					// Maximum value
					progressBar.setMax(CoreConstants.GANG_INFO
							.getLevelMaxExperience());
					// set the already achieved progress
					progressBar.setProgress(CoreConstants.GANG_INFO
							.getLevelExperience());

					TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
					txtExpPoints.setText("("
							+ CoreConstants.GANG_INFO.getLevelExperience()
							+ "/"
							+ CoreConstants.GANG_INFO.getLevelMaxExperience()
							+ ")");
				}

			} else
				restartGame();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClickListeners() {
		// This activity is the listener for every control, so each tap lands in onClick and is
		// routed by view id.
		findViewById(R.id.btnJobs).setOnClickListener(this);
		findViewById(R.id.btnWeapons).setOnClickListener(this);
		findViewById(R.id.btnMyGang).setOnClickListener(this);
		findViewById(R.id.btnDoctor).setOnClickListener(this);
		findViewById(R.id.btnMyStats).setOnClickListener(this);
		findViewById(R.id.btnProperties).setOnClickListener(this);
		findViewById(R.id.btnFight).setOnClickListener(this);
		findViewById(R.id.btnHitlist).setOnClickListener(this);
		findViewById(R.id.btnBank).setOnClickListener(this);
		findViewById(R.id.btnGodfather).setOnClickListener(this);
		findViewById(R.id.btnRecruit).setOnClickListener(this);
		findViewById(R.id.btnNews).setOnClickListener(this);
		findViewById(R.id.btnInvitations).setOnClickListener(this);
		findViewById(R.id.btnOptions).setOnClickListener(this);
		findViewById(R.id.btnHelp).setOnClickListener(this);
		findViewById(R.id.btnLeaderBoard).setOnClickListener(this);
		findViewById(R.id.btnMyWall).setOnClickListener(this);
		findViewById(R.id.btnShoutOut).setOnClickListener(this);
		findViewById(R.id.btnArmy).setOnClickListener(this);
		findViewById(R.id.btnTips).setOnClickListener(this);
		findViewById(R.id.btnMoreGames).setOnClickListener(this);

		// Intro text
		findViewById(R.id.btn_close_intro).setOnClickListener(this);
		findViewById(R.id.intro_text_layout).setOnClickListener(this);

		// Challenges
		findViewById(R.id.btnChallenges).setOnClickListener(this);

		// Stats Layout
		findViewById(R.id.txtCash).setOnClickListener(this); // cash
		findViewById(R.id.EnergyBox).setOnClickListener(this);// energy
		findViewById(R.id.StaminaBox).setOnClickListener(this);// stamina
		findViewById(R.id.HealthBox).setOnClickListener(this);// health
		findViewById(R.id.GangBox).setOnClickListener(this);// gang
		findViewById(R.id.ExperienceBox).setOnClickListener(this);

		// Other games layout
		findViewById(R.id.ImgGame1).setOnClickListener(this);
		findViewById(R.id.ImgGame2).setOnClickListener(this);
		findViewById(R.id.ImgGame3).setOnClickListener(this);
		findViewById(R.id.ImgGame4).setOnClickListener(this);
		findViewById(R.id.btn_close_gamescreen).setOnClickListener(this);

		// Hidden Games
		findViewById(R.id.btnUnderWorld).setOnClickListener(this);

	}

	/**
	 * After a period of time, updates the timers on screen.
	 */
	private void startTimer() {
		// Runs immediately and then every 1000 ms. Methods.updateAllTimers runs on the Timer
		// thread, and the view update is posted to the main thread. This replaces any Timer
		// already held in the field.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	/**
	 * Updates the timers on UI.
	 */
	private void updateCounters() {
		// Expects at least four strings, in the order cash, energy, health, stamina.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	/**
	 * After a period of time, updates the game stats on screen.
	 */
	private void updateTimelyStats() {

		// Indices 0, 1 and 2 hold energy, health and stamina.
		int[] stats = Methods.getUpdateTimelyStats();

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2] + "");

	}

	/**
	 * Shows a Dialog with a msg on load.
	 */
	private void showOnLoadNotification(boolean isUpdateAvailable, String message) {

		// Without an update the dialog has only an OK button. With one, Download opens
		// CoreConstants.MARKET_URL and finishes the dashboard, while Skip just closes the dialog.
		if (!isUpdateAvailable) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.txt_download),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Opening the market page to download
									// the update
									try {
										Intent browser = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(CoreConstants.MARKET_URL));
										startActivity(browser);
										finish();
									} catch (Exception ex) {

									}
								}
							})
					.setNegativeButton(getString(R.string.txt_skip), null);
			dialog.show();
		}

	}

	public void onClick(View v) {

		// To check whether game choori or not
		final String packageName = Settings.checkGameChoori(this);
		// Runs the Settings.checkGameChoori check before every tap; an empty string lets
		// navigation go ahead. Any other result drops the cached sync, property, weapon and job
		// data, and shows a dialog whose OK opens ReportErr with that package name.
		if (!packageName.equals("")) {
			// if yes report game stole error
			CoreConstants.SYNCDATA = null;
			CoreConstants.PROPERTIES = null;
			CoreConstants.WEAPONS = null;
			CoreConstants.JOBS = null;
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_confilict_software))
					.setPositiveButton(getString(R.string.txt_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// open a screen to report the package name
									if (packageName != null
											&& !packageName.equals("")) {
										reportErr(packageName);
									}
								}
							});
			errorDialog.show();
		} else {
			if (v.getId() == R.id.btnJobs) {
				FlurryAgent.onEvent(Constants.FlurryEvents.JOB_SCREEN);
				// Jobs, Weapons and Properties go through their load methods, which set screen
				// codes 4, 2 and 3.
				loadJobs();
			} else if (v.getId() == R.id.btnWeapons) {
				FlurryAgent.onEvent(Constants.FlurryEvents.WEAPON_SCREEN);
				loadWeapons();
			} else if (v.getId() == R.id.btnMyGang) {
				FlurryAgent.onEvent(Constants.FlurryEvents.WATCHLIST_SCREEN);
				startActivity(new Intent(this, MyGang.class));
			} else if (v.getId() == R.id.btnDoctor) {
				// synchronizing data before loading Doctor service
				FlurryAgent.onEvent(Constants.FlurryEvents.DOCTOR_SCREEN);
				// Screens that must wait for a sync set loadNextScreen and a screen code, then
				// call loadNextScreen. If changes are pending, the screen opens only after the
				// sync succeeds.
				loadNextScreen = true;
				screenNumber = 8;
				loadNextScreen(screenNumber);

			} else if (v.getId() == R.id.btnMyStats) {
				FlurryAgent.onEvent(Constants.FlurryEvents.MYSTATS_SCREEN);
				Intent gangDialog = new Intent(this, GangInfoDialog.class);
				gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
				// Request code 1901 lets onActivityResult read a possible resetAccount flag from
				// GangInfoDialog.
				startActivityForResult(gangDialog, 1901);
			} else if (v.getId() == R.id.btnProperties) {
				FlurryAgent.onEvent(Constants.FlurryEvents.PROPERTIES_SCREEN);
				loadProperties();
			} else if (v.getId() == R.id.btnFight) {
				FlurryAgent.onEvent(Constants.FlurryEvents.FIGHT_SCREEN);
				loadNextScreen = true;
				screenNumber = 1;
				loadNextScreen(screenNumber);
			} else if (v.getId() == R.id.btnBank) {
				FlurryAgent.onEvent(Constants.FlurryEvents.BANK_SCREEN);
				// synchronizing data before loading Bank service
				loadNextScreen = true;
				screenNumber = 6;
				loadNextScreen(screenNumber);
			} else if (v.getId() == R.id.btnChallenges) {
				// synchronizing data before loading Challenges service
				loadNextScreen = true;
				screenNumber = 14;
				loadNextScreen(screenNumber);
			} else if (v.getId() == R.id.btnGodfather) {
				FlurryAgent.onEvent(Constants.FlurryEvents.GODFATHER_SCREEN);
				// synchronizing data before loading Godfather service
				loadNextScreen = true;
				screenNumber = 7;
				loadNextScreen(screenNumber);
			} else if (v.getId() == R.id.btnHitlist) {
				FlurryAgent.onEvent(Constants.FlurryEvents.HITLIST_SCREEN);
				loadNextScreen = true;
				screenNumber = 5;
				loadNextScreen(screenNumber);
			} else if (v.getId() == R.id.btnNews) {
				// synchronizing data before loading News service
				FlurryAgent.onEvent(Constants.FlurryEvents.NEWS_SCREEN);
				loadNextScreen = true;
				screenNumber = 10;
				loadNextScreen(screenNumber);
			} else if (v.getId() == R.id.btnInvitations) {
				// synchronizing data before loading Invitations service
				loadNextScreen = true;
				screenNumber = 11;
				loadNextScreen(screenNumber);
			} else if (v.getId() == R.id.btnRecruit) {
				startActivity(new Intent(this, Recruit.class));
			} else if (v.getId() == R.id.btnOptions) {
				startActivity(new Intent(this, Options.class));
			} else if (v.getId() == R.id.btnHelp) {
				openHelpPage();
			} else if (v.getId() == R.id.btnTips) {
				openTipsPage();
			} else if (v.getId() == R.id.btnMoreGames) {
				openCompanyPage();
			} else if (v.getId() == R.id.btn_close_intro) {
				findViewById(R.id.intro_text_layout).setVisibility(View.GONE);
			} else if (v.getId() == R.id.btn_close_gamescreen) {
				findViewById(R.id.gamebossRPG_layout).setVisibility(View.GONE);
			} else if (v.getId() == R.id.btnLeaderBoard) {
				loadNextScreen = true;
				screenNumber = 9;
				loadNextScreen(screenNumber);
			} else if (v.getId() == R.id.btnMyWall) {
				loadNextScreen = true;
				screenNumber = 13;
				loadNextScreen(screenNumber);
			} else if (v.getId() == R.id.btnShoutOut) {
				FlurryAgent.onEvent(Constants.FlurryEvents.SHOUTOUT_SCREEN);
				loadNextScreen = true;
				screenNumber = 12;
				loadNextScreen(screenNumber);
			} else if (v.getId() == R.id.txtCash) {
				FlurryAgent.onEvent(Constants.FlurryEvents.BANK_SCREEN);
				// The stat boxes open their screens directly, with no sync first.
				startActivity(new Intent(this, Bank.class));
			} else if (v.getId() == R.id.EnergyBox) {
				FlurryAgent.onEvent(Constants.FlurryEvents.GODFATHER_SCREEN);
				startActivity(new Intent(this, Godfather.class));
			} else if (v.getId() == R.id.StaminaBox) {
				FlurryAgent.onEvent(Constants.FlurryEvents.GODFATHER_SCREEN);
				startActivity(new Intent(this, Godfather.class));
			} else if (v.getId() == R.id.HealthBox) {
				FlurryAgent.onEvent(Constants.FlurryEvents.DOCTOR_SCREEN);
				startActivity(new Intent(this, Doctor.class));
			} else if (v.getId() == R.id.GangBox) {
				startActivity(new Intent(this, Recruit.class));
			} else if (v.getId() == R.id.ExperienceBox) {
				FlurryAgent.onEvent(Constants.FlurryEvents.MYSTATS_SCREEN);
				Intent gangDialog = new Intent(this, GangInfoDialog.class);
				gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
				startActivityForResult(gangDialog, 1901);
			} else if (v.getId() == R.id.ImgGame1) {
				FlurryAgent.onEvent(Constants.FlurryEvents.SOCCER_AD);
				String url = "http://market.android.com/search?q=\"soccer\"pub:\"Example Studio\"";
				// The more-games images open a market search in the browser and finish the
				// dashboard.
				Intent browser = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(browser);
				finish();
			} else if (v.getId() == R.id.ImgGame2) {
				FlurryAgent.onEvent(Constants.FlurryEvents.MISS_DROID_AD);
				String url = "http://market.android.com/search?q=\"miss\"pub:\"Example Studio\"";
				Intent browser = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(browser);
				finish();
			} else if (v.getId() == R.id.ImgGame3) {
				FlurryAgent.onEvent(Constants.FlurryEvents.STREET_RACING_AD);
				String url = "http://market.android.com/search?q=\"street\"pub:\"Example Studio\"";
				Intent browser = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(browser);
				finish();
			} else if (v.getId() == R.id.ImgGame4) {
				FlurryAgent.onEvent(Constants.FlurryEvents.VAMPIRES_AD);
				String url = "http://market.android.com/search?q=\"vampire\"pub:\"Example Studio\"";
				Intent browser = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(browser);
				finish();

			} else if (v.getId() == R.id.btnArmy) {
				// A gang that already has an army goes to ArmyShoutOut; any other gang goes to
				// ArmiesList.
				if (CoreConstants.GANG_INFO.getMyArmy() != null) {
					FlurryAgent.onEvent(Constants.FlurryEvents.ARMY_SHOUTOUT_SCREEN);
					startActivity(new Intent(this, ArmyShoutOut.class));
				} else {
					FlurryAgent.onEvent(Constants.FlurryEvents.VIEW_ARMIES_SCREEN);
					startActivity(new Intent(this, ArmiesList.class));
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three independent steps run on every result: the 1901 account reset, a sync after the
		// screens opened with codes 2010 to 2013, and the featured-app display.
		if (requestCode == 1901) {
			if (resultCode == RESULT_OK) {
				boolean resetAccount = data.getExtras().getBoolean(
						"resetAccount");

				if (resetAccount) {
					// On reset, SYNCDATA is replaced with an empty SyncInfo and written to file.
					// The dialog's only button cancels the timer and finishes.
					CoreConstants.SYNCDATA = new SyncInfo();
					DataReaderWriter
							.writeDeltaInFile(this, CoreConstants.SYNCDATA);
					AlertDialog.Builder resetDialog = new AlertDialog.Builder(
							this)
							.setTitle(getString(R.string.dialog_title))
							.setMessage(getString(R.string.msg_account_reset))
							.setPositiveButton(getString(R.string.txt_quit),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												timer.cancel();
											} catch (Exception e) {
											}
											timer = null;
											isStopped = true;
											finish();
										}
									});
					resetDialog.show();
				}
			}
		}

		if (requestCode == 2010 || requestCode == 2011 || requestCode == 2012
				|| requestCode == 2013) {
			// Only pending changes trigger a sync here. If a sync is already running, the early
			// return skips the worker, the featured-app step and the super call, and the wait
			// dialog stays shown.
			if (CoreConstants.SYNCDATA.getIsChanged()) {

				waitDialog = new ProgressDialog(this);
				waitDialog.setMessage(getString(R.string.msg_syncing_stats)
						+ "...");
				waitDialog.setIndeterminate(true);
				waitDialog.show();
				if (isSyncing)
					return;
				// With no screen waiting, the worker posts displayUI, which can offer a retry
				// through syncFailDialog.
				Thread t = new Thread() {
					public void run() {
						syncToServer();
						if (loadNextScreen)
							uiHandler.post(displayNextScreen);

						else
							uiHandler.post(displayUI);
					}
				};
				t.start();
			}
		}

		// Nothing in this class clears TJF_INFO, so once a featured app has been received, every
		// later result starts the display screen again with the same extras.
		if (CoreConstants.TJF_INFO != null) {

			Intent featuredApp = new Intent(this, TJFAppNotifierDisplay.class);

			featuredApp.putExtra("name", CoreConstants.TJF_INFO.getName());
			featuredApp.putExtra("amount", CoreConstants.TJF_INFO.getAmount());
			featuredApp.putExtra("cost", CoreConstants.TJF_INFO.getCost());
			featuredApp
					.putExtra("iconURL", CoreConstants.TJF_INFO.getIconURL());
			featuredApp.putExtra("redirectURL",
					CoreConstants.TJF_INFO.getRedirectURL());

			startActivity(featuredApp);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Syncs data if needed and opens the Weapons screen.
	 */
	private void loadWeapons() {
		// Code 2 maps to Weapons, started for result 2011.
		loadNextScreen = true;
		screenNumber = 2;
		loadNextScreen(screenNumber);
	}

	/**
	 * Syncs data if needed and opens the Properties screen.
	 */
	private void loadProperties() {
		// Code 3 maps to Properties, started for result 2012.
		loadNextScreen = true;
		screenNumber = 3;
		loadNextScreen(screenNumber);
	}

	/**
	 * Syncs data if needed and opens the Jobs screen.
	 */
	private void loadJobs() {
		// Code 4 maps to Jobs, started for result 2010.
		loadNextScreen = true;
		screenNumber = 4;
		loadNextScreen(screenNumber);
	}

	private void loadNextScreen(final int nextScreen) {
		// With pending changes, the wait dialog is shown and at most one worker starts. That
		// worker posts displayNextScreen only if loadNextScreen is still set, and never posts
		// displayUI.
		if (CoreConstants.SYNCDATA.getIsChanged()) {
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.msg_syncing_stats) + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();
			if (!isSyncing) {
				Thread t = new Thread() {
					public void run() {
						syncToServer();
						if (loadNextScreen)
							uiHandler.post(displayNextScreen);
					}
				};
				t.start();
			}
		} else {
			// No sync is needed, so the flag is cleared and the screen opens now. Codes 1 to 5 use
			// startActivityForResult with request codes 2013, 2011, 2012, 2010 and 2014; codes 6
			// to 14 use plain startActivity.
			loadNextScreen = false;
			if (nextScreen == 1) {
				// Example: a Fight tap with nothing pending gives code 1 and starts Fight for
				// result 2013, so returning from Fight runs the post-screen sync check in
				// onActivityResult.
				startActivityForResult(new Intent(this, Fight.class), 2013);
			}
			if (nextScreen == 2)
				startActivityForResult(new Intent(this, Weapons.class), 2011);
			if (nextScreen == 3)
				startActivityForResult(new Intent(this, Properties.class),
						2012);
			if (nextScreen == 4)
				startActivityForResult(new Intent(this, Jobs.class), 2010);
			if (nextScreen == 5)
				startActivityForResult(new Intent(this, Hitlist.class), 2014);
			if (nextScreen == 6)
				startActivity(new Intent(this, Bank.class));
			if (nextScreen == 7)
				startActivity(new Intent(this, Godfather.class));
			if (nextScreen == 8)
				startActivity(new Intent(this, Doctor.class));
			if (nextScreen == 9)
				startActivity(new Intent(this, LeaderBoard.class));
			if (nextScreen == 10)
				startActivity(new Intent(this, News.class));
			if (nextScreen == 11)
				startActivity(new Intent(this, Invitations.class));
			if (nextScreen == 12)
				startActivity(new Intent(this, ShoutOut.class));
			if (nextScreen == 13)
				startActivity(new Intent(this, MyWall.class));
			if (nextScreen == 14)
				startActivity(new Intent(this, Challenge.class));

		}
	}

	/**
	 * Synchronizes the current status and user stats with server.
	 */
	private synchronized void syncToServer() {

		// Runs on a worker thread. Because the method is synchronized on the activity, two workers
		// cannot sync at once. isChanged is read again inside because an earlier worker may
		// already have replaced SYNCDATA.
		boolean isChanged = CoreConstants.SYNCDATA.getIsChanged();
		if (isChanged) {
			isSyncing = true;
			// The current energy, stamina, upkeep and income from GANG_INFO are copied into
			// SYNCDATA just before sending, so the server receives the latest values.
			CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO
					.getCurrentEnergy());
			CoreConstants.SYNCDATA.setCurrentStamina(CoreConstants.GANG_INFO
					.getCurrentStamina());
			CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO
					.getUpkeep());
			CoreConstants.SYNCDATA.setIncome(CoreConstants.GANG_INFO
					.getIncome());
			// On success, status becomes "success" and SYNCDATA becomes a fresh SyncInfo. On
			// failure, both stay as they are, so the same data can be retried or written to file
			// from syncFailDialog.
			if (Sync.syncDataToServer("gw_syncRequest.aspx",
					Constants.DEVICE_IDENTIFIER)) {
				status = "success";
				Log.d("Status", status);
				CoreConstants.SYNCDATA = new SyncInfo();
			}

			// When CoreConstants.restart is set, pending data is discarded and the game restarts
			// through StartGame.
			if (CoreConstants.restart) {
				CoreConstants.SYNCDATA = new SyncInfo();
				startActivity(new Intent(this, StartGame.class));
				finish();
			}
			// Cleared only inside the changed branch, which is the only place it is set.
			isSyncing = false;
		}
	}

	/**
	 * Updates the home screen UI after syncing data.
	 */
	private void updateUIAfterSync() {
		// Runs on the main thread after a sync. When CoreConstants.restart is set, nothing is
		// opened because the game is already restarting.
		if (waitDialog != null)
			waitDialog.dismiss();
		if (!CoreConstants.restart) {

			if (loadNextScreen) {
				loadNextScreen = false;
				// A failed sync leaves status unchanged, so no screen opens and only the failure
				// dialog below can appear.
				if (status.equals("success")) {
					status = "";
					if (screenNumber == 1) {
						// Only codes 1 to 4 reset screenNumber to 0. For example, code 6 opens
						// Bank and leaves screenNumber at 6 until the next tap overwrites it.
						screenNumber = 0;
						startActivityForResult(new Intent(this, Fight.class),
								2013);
					}

					if (screenNumber == 2) {
						screenNumber = 0;
						startActivityForResult(
								new Intent(this, Weapons.class), 2011);
					}
					if (screenNumber == 3) {
						screenNumber = 0;
						startActivityForResult(new Intent(this,
								Properties.class), 2012);
					}
					if (screenNumber == 4) {
						screenNumber = 0;
						startActivityForResult(new Intent(this, Jobs.class),
								2010);
					}

					if (screenNumber == 5) {
						startActivityForResult(new Intent(this, Hitlist.class),
								2014);
					}

					if (screenNumber == 6)
						startActivity(new Intent(this, Bank.class));
					if (screenNumber == 7)
						startActivity(new Intent(this, Godfather.class));
					if (screenNumber == 8)
						startActivity(new Intent(this, Doctor.class));

					if (screenNumber == 9)
						startActivity(new Intent(this, LeaderBoard.class));
					if (screenNumber == 10)
						startActivity(new Intent(this, News.class));
					if (screenNumber == 11)
						startActivity(new Intent(this, Invitations.class));
					if (screenNumber == 12)
						startActivity(new Intent(this, ShoutOut.class));
					if (screenNumber == 13)
						startActivity(new Intent(this, MyWall.class));
					if (screenNumber == 14)
						startActivity(new Intent(this, Challenge.class));

				}
			}

			// Called whether or not a screen was opened; it shows something only when
			// CoreConstants.IS_SYNC_FAIL is set.
			syncFailDialog();
		}
	}

	/*
	 * Gives the dialog if Syncing is Failed and gives option to re sync stats
	 */
	private void syncFailDialog() {
		// Retry calls syncAgain. Cancel writes the pending SYNCDATA to file through
		// DataReaderWriter and clears IS_SYNC_FAIL, so later syncs do not show this dialog again
		// until the flag is set anew.
		if (CoreConstants.IS_SYNC_FAIL) {
			AlertDialog.Builder syncFailDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_sync_fail))
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									syncAgain();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// write data in file for sync again

									DataReaderWriter.writeDeltaInFile(
											DashBoard.this,
											CoreConstants.SYNCDATA);
									CoreConstants.IS_SYNC_FAIL = false;

								}
							});
			syncFailDialog.show();
		}
	}

	private void syncAgain() {
		// Does nothing when SYNCDATA has no pending changes. Unlike loadNextScreen, the worker
		// falls back to displayUI when no screen is waiting, so a second failure can offer Retry
		// again.
		if (CoreConstants.SYNCDATA.getIsChanged()) {
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.msg_syncing_stats) + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();
			if (!isSyncing) {
				Thread t = new Thread() {
					public void run() {
						try {
							syncToServer();
							// The worker waits one second after the sync before posting; an
							// exception from either call is only logged.
							sleep(1000);
						} catch (Exception ex) {
							Log.e("syncAgain: ", String.valueOf(ex.getMessage()));
						}
						if (loadNextScreen)
							uiHandler.post(displayNextScreen);

						else
							uiHandler.post(displayUI);
					}
				};
				t.start();
			}
		}
	}

	/**
	 * Opens the help URL, then cancels the timer and finishes the dashboard. If startActivity
	 * throws, the outer catch skips all of that and the dashboard stays open.
	 */
	private void openHelpPage() {
		try {
			Intent browser = new Intent(Intent.ACTION_VIEW,
					Uri.parse(CoreConstants.HELP_PAGE_URL));
			startActivity(browser);
			try {
				timer.cancel();
			} catch (Exception e) {
			}
			timer = null;
			isStopped = true;
			finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the help and company pages, the tips page leaves the dashboard running.
	 */
	private void openTipsPage() {
		try {
			Intent browser = new Intent(Intent.ACTION_VIEW,
					Uri.parse(CoreConstants.TIPS_PAGE_URL));
			startActivity(browser);

		} catch (Exception e) {
		}
	}

	/**
	 * Same close-down order as openHelpPage: open the page, cancel the timer, mark stopped,
	 * finish.
	 */
	private void openCompanyPage() {
		try {
			Intent browser = new Intent(Intent.ACTION_VIEW,
					Uri.parse(CoreConstants.GAMEBOSS_MARKET_URL));
			startActivity(browser);
			try {
				timer.cancel();
			} catch (Exception e) {
			}
			timer = null;
			isStopped = true;
			finish();
		} catch (Exception e) {
		}
	}

	private void availOffers() {
		try {
			HashMap<String, String> params;
			params = new HashMap<String, String>();
			// The application, platform and version ids are sent as fixed values of "1", alongside
			// the device identifier.
			params.put("applicationID", "1");
			params.put("plateformID", "1");
			params.put("deviceID", Constants.DEVICE_IDENTIFIER);
			params.put("versionID", "1");
			// A GWException from the request is swallowed, so the caller gets no sign of failure.
			ConnectionManager.sendRequest(
					CoreConstants.URL + "client/offers.aspxAvailOffer.action", "",
					params);
		} catch (GWException e) {

		}
	}

	/**
	 * Handles the Back and Home keys for exit purpose.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while idle cancels the timer and finishes, then still falls through to the super
		// call. While a sync runs, the key is consumed and a wait dialog appears instead, so the
		// activity does not close mid-sync.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (!isSyncing) {
					try {
						timer.cancel();
					} catch (Exception e) {
					}
					timer = null;
					isStopped = true;
					finish();
				} else {
					waitDialog = new ProgressDialog(this);
					waitDialog.setTitle("Wait");
					waitDialog.setMessage(getString(R.string.msg_syncing_stats)
							+ "...");
					waitDialog.setIndeterminate(true);
					waitDialog.show();
					return true;
				}
			} catch (Exception ex) {
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// The Home path cancels and finishes the same way, without checking isSyncing.
			try {
				timer.cancel();
			} catch (Exception e) {
			}
			try {
				timer = null;
				isStopped = true;
				finish();
			} catch (Exception ex) {
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void createAdMobView() {

		// if Ads level greater than value set in Game Screen
		if (Settings.ADS_LEVEL > AdsConfiguration.getDashBoardConfig()) {
			try {
				if (!isPaused && !isStopped) {
					int childCount = ((LinearLayout) findViewById(R.id.AllOptions))
							.getChildCount();
					View parentView = ((LinearLayout) findViewById(R.id.AllOptions))
							.getChildAt(childCount - 1);
					// The last child of AllOptions is removed only if its tag reads "admob_home".
					// The AdView added below carries no tag.
					if (parentView.getTag() != null
							&& parentView.getTag().toString()
									.equals("admob_home")) {
						((LinearLayout) findViewById(R.id.AllOptions))
								.removeViewAt(childCount - 1);
					}

					AdView adHome = new AdView(this);

					LinearLayout.LayoutParams adHomeParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// A full-width ad with a 5-pixel top margin, appended at the end of
					// AllOptions.
					adHomeParams.setMargins(0, 5, 0, 0);

					((LinearLayout) findViewById(R.id.AllOptions))
							.addView(adHome, adHomeParams);
				}

			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Runs when activity goes out of foreground
	 */
	@Override
	public void onPause() {
		// To stop the update Thread
		isPaused = true;
		// Stops the once-a-second refresh while the screen is hidden; onResume starts it again.
		StopUiThread();
		super.onPause();
	}

	/**
	 * Open a Screen and report package name for game stole error
	 * 
	 * @param packageName
	 */
	private void reportErr(String packageName) {
		// Finishing here takes the dashboard off the back stack once the report screen is shown.
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}

	/**
	 * Runs when comes in foreground after previous onPause()
	 */
	@Override
	public void onResume() {
		// Only a resume after a pause re-runs the check. When it passes, the refresh thread
		// restarts and the stats are redrawn, since other screens may have changed GANG_INFO. The
		// scroll view then returns to the top.
		if (isPaused) {
			// To check whether game choori or not
			final String packageName = Settings.checkGameChoori(this);
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				isStopped = false;
			} else {
				StartUiThread();
				loadAndDisplayUserData();
			}

			try {
				((ScrollView) findViewById(R.id.scrollHome)).scrollTo(0, 0);
			} catch (Exception ex) {
			}

			isPaused = false;
		}
		super.onResume();
	}

	/**
	 * Runs when activity goes to background
	 */
	@Override
	public void onStop() {
		// Ends the analytics session that onStart opened, so sessions stay paired with visibility.
		isStopped = true;
		super.onStop();
		try {
			FlurryAgent.onEndSession(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the Flurry session when the activity starts
	 */
	@Override
	protected void onStart() {

		super.onStart();

		try {
			// A session starts, and a dashboard event is logged, each time the activity becomes
			// visible. Failures are ignored.
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			FlurryAgent.onEvent(Constants.FlurryEvents.DASHBOARD_SCREEN);
		} catch (Exception ex) {

		}

	}

	/**
	 * when activity moves again to foreground
	 */
	@Override
	public void onRestart() {
		// Clears the flag set in onStop once the activity comes back.
		if (isStopped) {
			isStopped = false;
		}
		super.onRestart();

	}

	/**
	 * when Activity gets destroyed
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The try covers a null Constants.wakeLock, which happens when creation failed in
			// onCreate. The service started in onCreate is stopped, and the timer is cancelled if
			// it was not already nulled.
			if (Constants.wakeLock.isHeld()) {
				Constants.wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopService(new Intent(this, updateTimer.class));
		if (timer != null)
			timer.cancel();

	}

	/**
	 * Class for AutoUpdation of timers and counters on different Thread
	 * 
	 */
	class updateUI implements Runnable {
		public void run() {
			// Posts updateTimers about once a second until interrupted. Thread.sleep clears the
			// interrupt flag when it throws, so the catch sets the flag again; without that, the
			// while condition would never see the interrupt and the loop would run on.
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

	public void setResolution() {
		// Storing the screen size in the settings

		Display display = getWindowManager().getDefaultDisplay();

		// Stores the display size in Settings. onCreate and prepareGameScreen later use it for the
		// full-screen params and the stat box widths.
		Settings.ScreenSize.WIDTH = display.getWidth();
		Settings.ScreenSize.HEIGHT = display.getHeight();
		Settings.SCREEN_RESOLUTION = new LinearLayout.LayoutParams(
				new ViewGroup.MarginLayoutParams(display.getWidth(),
						display.getHeight()));

		if (Settings.SCREEN_RESOLUTION == null)
			Settings.SCREEN_RESOLUTION = new LinearLayout.LayoutParams(
					new ViewGroup.MarginLayoutParams(320, 480));
	}

	/**
	 * To check whether other game choori or not
	 */
	private void startGameChooriCheck() {

		// The check runs immediately and then every 120000 ms, which is two minutes, on the
		// Timer's own thread. A non-empty result calls reportErr.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// To check whether game choori or not
				final String packageName = Settings.checkGameChoori(DashBoard.this);
				if (packageName != null && !packageName.equals("")) {
					reportErr(packageName);
				}
			}
		}, 0, 120000);
	}

	// tap joy featured app call back
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject) {
		// Copies the SDK's featured-app fields into a TapjoyFeaturedInfo, with amount and cost
		// turned into strings, for example 25 becomes "25". The result goes into
		// CoreConstants.TJF_INFO, which onActivityResult reads.
		TapjoyFeaturedInfo tjfObject = new TapjoyFeaturedInfo();

		tjfObject.setName(featuredAppObject.name);
		tjfObject.setAmount(featuredAppObject.amount + "");
		tjfObject.setCost(featuredAppObject.cost + "");
		tjfObject.setIconURL(featuredAppObject.iconURL);
		tjfObject.setRedirectURL(featuredAppObject.redirectURL);

		CoreConstants.TJF_INFO = tjfObject;

	}

	public void getFeaturedAppResponseFailed(String error) {
		// A failed request is only logged, and any earlier TJF_INFO stays in place.
		Log.i("FEATURED APP", error);
	}
}
