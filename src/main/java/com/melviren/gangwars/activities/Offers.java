/*
 * Shows the gang's stats header and a list of offers fetched from a server, and lets the player
 * take one of those offers. onCreate fills the header from CoreConstants.GANG_INFO, starts a
 * refresh thread that posts updateTimers to the UI handler once a second, and starts a worker
 * thread whose loadOffers result arrives as displayUI. displayUI builds an OffersView, or sets
 * offersPending while the screen is paused or stopped so that onResume shows the result later.
 * Clicking an offer entry runs prepareAndAvailOffer, whose thread calls availOffer and posts
 * postAvailOffer so that updateUI opens the offer's market link or reports a failure. The boolean
 * flags are written by lifecycle methods and read by the worker threads, and they decide whether a
 * posted result reaches the views.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.OffersView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.OfferInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Enums;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Offers extends Activity implements View.OnClickListener {
	private Timer timer;
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	private ProgressDialog waitDialog;
	private ProgressBar progressBar;

	/**
	 * Stays null until loadOffers parses a response, and stays null if the request or the parse
	 * fails. updateUIWithResults reports null as a load failure and an empty list as no offers
	 * available.
	 */
	private List<OfferInfo> offersList = null;
	/**
	 * Set before the avail thread starts, because that thread reads the offer's id and updateUI
	 * later reads its market URL.
	 */
	private OfferInfo selectedOffer;

	/**
	 * Written on the avail worker thread and read on the UI thread in updateUI.
	 */
	private boolean offerAvailed = false;
	/**
	 * isPaused is set in onPause and cleared in onResume. isStopped is set by onStop and by Back.
	 * avoidUIUpdation is set only by Back, and it stops worker threads from posting anything.
	 * offersPending marks a load result that was held back.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	private boolean avoidUIUpdation = false;
	private boolean offersPending = false;

	/**
	 * Null means no refresh thread is running, and StartUiThread keeps at most one alive.
	 */
	private Thread myRefreshThread = null;

	/**
	 * Does nothing while a thread is already held, so onCreate and onResume can both call it.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * Interrupts the thread and drops the reference. The loop ends at its next check, and a later
	 * StartUiThread creates a fresh thread.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	/**
	 * Posts updateTimers to the main-thread handler every second, because views may only be
	 * touched on the UI thread.
	 */
	class updateUI implements Runnable {

		public void run() {
			while (!Thread.currentThread().isInterrupted()) {

				timerViewsHandler.post(updateTimers);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt flag, so it is set again
					// here; without this the while condition would never see the interrupt and the
					// loop would not end.
					Thread.currentThread().interrupt();
				}
			}

		}

	}

	/**
	 * Both handlers are created during construction on the main thread, so every runnable posted
	 * to them runs on the UI thread.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler offersHandler = new Handler();

	/**
	 * Refreshes the countdown texts and the current energy, health and stamina values.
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
				offersPending = true;
			} else {
				updateUIWithResults();
			}
		}
	};

	/**
	 * Posted by the avail worker thread once the server has answered, so the result is shown on
	 * the UI thread.
	 */
	final Runnable postAvailOffer = new Runnable() {
		public void run() {

			updateUI();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getOffersScreen());
		findViewById(R.id.BG_Screen_Offers).setLayoutParams(
				Settings.SCREEN_RESOLUTION);
		prepareGameScreen();

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);

		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		// Every stat shown below is read from GANG_INFO, so without it the game restarts and
		// nothing else on this screen is set up.
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			StartUiThread();
			loadAndDisplayUserData();

			// This dialog stays on screen until updateUIWithResults dismisses it.
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.msg_load_offers) + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();

			// The network call runs off the UI thread; its result is posted back only if the
			// screen has not been left with Back by then, and held until resume if it is paused.
			Thread t = new Thread() {
				@Override
				public void run() {
					loadOffers();

					if (!avoidUIUpdation) {
						offersHandler.post(displayUI);
					}
				}
			};
			t.start();
		}
	}

	/**
	 * Opens StartGame, then finishes this screen and also the dashboard when Constants.dashBoard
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
		((TextView) findViewById(R.id.txtCash)).setTypeface(
				CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(
				CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(
				CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(
				CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(
				CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(
				CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(
				CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(
				CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(
				CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(
				CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelGang))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelOffers))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		// The energy, health and stamina boxes each get a quarter of the screen width and a height
		// of 38 pixels.
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		// The gang box takes the remainder so that the four widths add up exactly to WIDTH. For
		// example, with WIDTH 481 each quarter is 120, and the gang box gets 481 - 360 = 121.
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH
						- ((Settings.ScreenSize.WIDTH / 4) * 3), 38));
	}

	/**
	 * Starting at once and then every 1000 ms, the task advances all timers through Methods on the
	 * timer's own thread, then posts updateTimers to the UI handler.
	 */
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
	 * The null check is repeated here because onResume and onRestart also call this method.
	 * txtLevel is first set to "0" and then overwritten with the real level. With level experience
	 * 40 of 100, the bar gets max 100 and progress 40, and the text reads "(40/100)".
	 */
	private void loadAndDisplayUserData() {
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			String cash = Methods
					.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);

			((TextView) findViewById(R.id.txtLevel)).setText("0");
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
					.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxEnergy());
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
					.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxHealth());
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
					.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxStamina());
			((TextView) findViewById(R.id.txtGangSize)).setText(String
					.valueOf(CoreConstants.GANG_INFO.getGangSize()));

			((TextView) findViewById(R.id.txtLevel)).setText(String
					.valueOf(CoreConstants.GANG_INFO.getLevel()));

			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO
					.getLevelExperience());

			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			txtExpPoints.setText("("
					+ CoreConstants.GANG_INFO.getLevelExperience()
					+ "/"
					+ CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
		}
	}

	/**
	 * Indices 0 to 3 of the returned array are the cash, energy, health and stamina countdowns, so
	 * it must hold at least four entries.
	 */
	private void updateCounters() {
		String[] values = Methods.updateCounters();

		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	/**
	 * Index 0 is current energy, 1 is health and 2 is stamina.
	 */
	private void updateTimelyStats() {
		int[] stats = Methods.getUpdateTimelyStats();

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
				.valueOf(stats[0]));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
				.valueOf(stats[1]));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
				.valueOf(stats[2]));
	}

	/**
	 * Runs on the worker thread started in onCreate and sends the device identifier with
	 * application id "1". A failed request leaves response empty, so the parse is skipped. A
	 * failed parse also leaves offersList unchanged.
	 */
	private void loadOffers() {
		String response = "";

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("imei_Number", Constants.DEVICE_IDENTIFIER);
			params.put("applicationID", "1");

			response = ConnectionManager.sendRequest(
					CoreConstants.URL + "client/offers.aspx", "",
					params);
		} catch (GWException e) {

		}

		if (!response.equals("")) {
			try {
				offersList = XMLResponseParser.getOffersList(response);
			} catch (GWException e) {

			}
		}
	}

	/**
	 * Runs on the UI thread. It dismisses the wait dialog, then either shows an alert with the
	 * problem message or adds an OffersView that fills the Offers_List layout.
	 */
	private void updateUIWithResults() {
		String problem = "";

		if (waitDialog != null) {
			waitDialog.dismiss();
		}

		if (offersList == null) {
			problem = getString(R.string.msg_load_offers_failed);
		} else {
			if (offersList.size() == 0) {
				problem = getString(R.string.msg_no_offers_avail);
			}
		}

		if (!problem.equals("")) {
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(problem)
					.setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		} else {
			OffersView offersView = new OffersView(this, offersList);

			((LinearLayout) findViewById(R.id.Offers_List)).addView(offersView,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Each header box opens another screen and finishes this one; the energy and stamina boxes
	 * both open Godfather.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.txtCash:
			startActivity(new Intent(this, Bank.class));
			finish();
			break;

		case R.id.EnergyBox:
			startActivity(new Intent(this, Godfather.class));
			finish();
			break;

		case R.id.StaminaBox:
			startActivity(new Intent(this, Godfather.class));
			finish();
			break;

		case R.id.HealthBox:
			startActivity(new Intent(this, Doctor.class));
			finish();
			break;

		case R.id.GangBox:
			startActivity(new Intent(this, Recruit.class));
			finish();
			break;

		case R.id.ExperienceBox:
			// Passes GANG_INFO under the key "gang" with request code 1901, then finishes this
			// screen.
			Intent gangDialog = new Intent(this, GangInfoDialog.class);
			gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
			startActivityForResult(gangDialog, 1901);
			finish();

			break;

		// an offer entry; the tag holds its OfferInfo
		case 1400:
			OfferInfo offer = (OfferInfo) v.getTag();
			prepareAndAvailOffer(offer);
			break;

		default:

		}
	}

	/**
	 * Sends the avail request for the offer on a background thread; updateUI opens its market
	 * link only if the server accepted it.
	 */
	private void prepareAndAvailOffer(OfferInfo offer) {
		// Cleared on every attempt so that an earlier success does not carry over into this one.
		offerAvailed = false;
		selectedOffer = offer;

		// Replaces the field's dialog; updateUI dismisses this new one.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_avail_offer) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {
			@Override
			public void run() {

				// The result is posted once the server has answered, unless the screen is closing,
				// so a pause during the request still gets it; the energy flag below is set
				// afterwards on this same thread.
				availOffer(selectedOffer.getId());
				if (!avoidUIUpdation && !isFinishing()) {
					offersHandler.post(postAvailOffer);
				}

				// When the energy timer reads exactly zero minutes and zero seconds, the thread
				// waits one second before raising ENERGY_UPDATE_REQUIRED. An interrupt during that
				// wait is ignored, and the flag is still set.
				if (CoreConstants.Timers.ENERGY_TIMER.getTime(Enums.Time.MINUTES) == 0
						&& CoreConstants.Timers.ENERGY_TIMER.getTime(Enums.Time.SECONDS) == 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

					}
				}
				CoreConstants.ENERGY_UPDATE_REQUIRED = true;
			}
		};
		t.start();
	}

	/**
	 * Success depends only on whether the response text contains "true" anywhere. A failed request
	 * leaves response empty, so offerAvailed stays false.
	 */
	private void availOffer(long offerId) {
		String response = "";

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("applicationID", "1");
			params.put("plateformID", "1");
			params.put("deviceID", Constants.DEVICE_IDENTIFIER);
			params.put("versionID", "1");
			params.put("offerID", String.valueOf(offerId));

			response = ConnectionManager.sendRequest(
					CoreConstants.URL + "client/offers.aspxGoToOffer.action",
					"", params);
		} catch (GWException e) {

		}

		if (response.contains("true")) {
			offerAvailed = true;
		}
	}

	/**
	 * Runs on the UI thread through postAvailOffer. On success it opens the market URL with
	 * ACTION_VIEW and finishes. An exception from parsing or from starting the activity is
	 * swallowed, and the screen stays open.
	 */
	private void updateUI() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}

		if (offerAvailed) {
			try {
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri
						.parse(selectedOffer.getMarketUrl()));
				startActivity(browser);
				finish();
			} catch (Exception e) {
			}
		} else {
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_avail_offer_failed))
					.setPositiveButton("OK", null);
			failureDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back marks the screen stopped and sets avoidUIUpdation so that pending worker threads
		// post nothing. super.onKeyDown still runs for every key.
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

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Stops the refresh thread so that no timer updates are posted while the screen is hidden.
		// isPaused makes displayUI hold back any offers result.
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

	@Override
	public void onResume() {
		// Does nothing on the first resume after onCreate, because isPaused is still false. A
		// non-empty package name from Settings.checkGameChoori sends the screen to reportErr
		// instead of resuming. Otherwise the refresh thread restarts, the stats are reloaded, and
		// a held-back offers result is shown. isPaused is cleared on both paths.
		if (isPaused) {

			String packageName = Settings.checkGameChoori(this);
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				isStopped = false;
			} else {
				StartUiThread();
				loadAndDisplayUserData();
				if (offersPending) {
					offersPending = false;
					updateUIWithResults();
				}
			}
			isPaused = false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Makes displayUI hold back results. onRestart clears the flag after reloading the stats,
		// and the onResume that follows runs its resume path because onPause came before onStop.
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
}
