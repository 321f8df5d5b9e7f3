/*
 * Godfather screen where a gang spends respect points on offers: a weapon, cash, gangsters,
 * energy, health or stamina refills, camouflage, suicider, a gang name change, an army, or
 * promotional items. onCreate shows the gang's stats from the shared CoreConstants.GANG_INFO,
 * starts a one-second ticker for the countdowns, and fetches offer prices on a worker thread
 * before updateUIWithResults fills in the rows. A tap goes through onClick to verifyUserOffer,
 * which either opens another screen or runs prepareAndAvailOffer, whose worker calls the server;
 * on success updateStats adjusts the shared gang data and updateUI reports the result. Workers
 * hand results to the main thread through Handlers, and the isPaused, isStopped and
 * avoidUIUpdation flags decide whether a result may touch the views.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.DashBoardOffersView;
import com.melviren.gangwars.UI.Views.PromotionsView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.ImageLoader;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.GodfatherOffer;
import com.melviren.roleplayinggame.bo.OfferInfo;
import com.melviren.roleplayinggame.bo.PromotionalItem;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Godfather extends Activity implements View.OnClickListener {

	/**
	 * Bar for experience within the current level, sized by loadAndDisplayUserData.
	 */
	private ProgressBar progressBar;
	private Timer timer;
	private ProgressDialog waitDialog;
	private String responseMsg = "";

	/**
	 * Offer type applied by the last successful updateStats call, from 1 to 11; updateUI reads it
	 * to pick the success message.
	 */
	private byte offerId = 0;
	/**
	 * Written by the image worker thread and read on the main thread by displayWeaponImage after
	 * the post.
	 */
	private Drawable weaponImage = null;

	/**
	 * Set by onPause and cleared by onResume; while set, the first offers result is held back
	 * instead of shown.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set only by the back key; once true, no worker posts results to this screen.
	 */
	private boolean avoidUIUpdation = false;
	private boolean showToast = false;
	/**
	 * True when the first offers load finished while the screen was paused or stopped, so onResume
	 * must still display it.
	 */
	private boolean offersPending = false;

	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	/**
	 * Filled by loadOffers; stays null or keeps its previous list when the request or parse fails.
	 */
	private List<OfferInfo> gamebossOffers;
	/**
	 * Offer prices keyed by names such as "weapon", "cash" and "myRespectPoint"; an empty map
	 * means the load failed and blocks every click in onClick.
	 */
	private HashMap<String, GodfatherOffer> offersList;
	private Thread myRefreshThread = null;

	/**
	 * The null check keeps a second ticker thread from starting when onResume runs after onCreate
	 * has already started one.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}
    /**
     * Ticker that posts updateTimers to the main thread once a second until interrupted; the
     * posted work runs on the main thread, so this thread never touches views itself.
     */
    class updateUI implements Runnable {
        public void run() {
            while(!Thread.currentThread().isInterrupted()){
            	timerViewsHandler.post(updateTimers);
                try {
                    Thread.sleep(1000L);
                } catch(InterruptedException ex) {
                    // Thread.sleep clears the interrupt flag when it throws, so it is set again
                    // here to make the while condition end the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
	/**
	 * Interrupting wakes the ticker out of its sleep; clearing the field lets StartUiThread create
	 * a new thread on the next resume.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
		myRefreshThread.interrupt();
		myRefreshThread = null;
		}
	}
	
	/**
	 * Builds the screen, then without gang data sends the player back to StartGame; otherwise
	 * starts the ticker, shows the current stats and loads the offers behind a wait dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getGodfatherScreen());
		findViewById(R.id.BG_Screen_Godfather).setLayoutParams(Settings.SCREEN_RESOLUTION);
		prepareGameScreen();
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		// Promotions are cleared here, so the promotions list in updateUIWithResults is added only
		// if CoreConstants.PROMOTIONS is set again before the offers arrive.
		CoreConstants.PROMOTIONS = null;

		if (CoreConstants.GANG_INFO == null)
			restartGame();
		else {
			StartUiThread();
			loadAndDisplayUserData();
			setClickListeners();

			// The dialog stays up until updateUIWithResults dismisses it.
			waitDialog = new ProgressDialog(Godfather.this);
			waitDialog.setMessage(getString(R.string.msg_load_godfather_offers)
					+ "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();

			// Offers load off the UI thread; the result is shown only if the screen is still
			// active, otherwise it is kept and shown when the screen resumes.
			Thread t = new Thread() {
				public void run() {
					loadGodfatherOffers();
					godfatherHandler.post(new Runnable() {
						public void run() {
							if (!avoidUIUpdation && !isPaused && !isStopped)
								displayUI.run();
							else
								offersPending = true;
						}
					});
				}
			};

			t.start();

			// Any exception from the ad configuration lookup is dropped so the screen still opens;
			// updateUIWithResults calls getGodfatherConfig again when deciding on the ad.
			try {
				int rn = (Settings.ADS_LEVEL);
				AdsConfiguration.getGodfatherConfig();
			} catch (Exception e) {
			}
			// The toast in updateUIWithResults shows once per creation and then resets this flag.
			showToast = true;
		}
	}

	/**
	 * Opens StartGame and closes this screen, plus the dashboard screen when one is recorded in
	 * Constants, so the player does not return to screens built on missing data.
	 */
	private void restartGame() {

		Intent restart = new Intent(Godfather.this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();

	}

	/**
	 * Applies bold typefaces to values and titles and regular ones to labels and timers, then
	 * sizes the four stat boxes of the header row.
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

		((TextView) findViewById(R.id.labelGodfather)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.txtRewardPoints)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtWeaponPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblWeaponPoints)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtWeaponName)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtAttack)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtDefence)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtEnergyPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblEnergyPoints)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtEnergyMsg)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtStaminaPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblStaminaPoints)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaMsg)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtHealthPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblHealthPoints)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthMsg)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtCashPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblCashPoints)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtCashMsg)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtGangstersPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblGangstersPoints)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtGangstersMsg)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtSuiciderPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblSuiciderPoints)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtSuiciderMsg)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtGangPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblGangPoints)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtGangMsg)).setTypeface(CoreConstants.Typefaces.BOLD);
		
		((TextView) findViewById(R.id.txtCamouflagePoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblCamouflagePoints)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtCamouflageMsg)).setTypeface(CoreConstants.Typefaces.BOLD);
		
		((TextView) findViewById(R.id.txtArmyWallPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblArmyWallPoints)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtArmyWallMsg)).setTypeface(CoreConstants.Typefaces.BOLD);

		
 
		// Energy, health and stamina boxes each get a quarter of the screen width, at a fixed
		// height of 38.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		// The gang box takes what is left after three integer quarters, so the row fills the
		// width; for a width of 481 the three boxes get 120 each and the gang box gets 481 - 360 =
		// 121.
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH- ((Settings.ScreenSize.WIDTH/4) *3),38));
		
	}

	/**
	 * Fixed-rate timer that first advances all shared timers through Methods.updateAllTimers and
	 * then posts the view refresh, starting at once and repeating every 1000 ms.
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
	 * Copies cash, the stat values with their maxima, gang size, level and experience from
	 * GANG_INFO into the header views.
	 */
	private void loadAndDisplayUserData() {
		if (CoreConstants.GANG_INFO == null)
			restartGame();
		else {
			String cash = Methods
					.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());

			((TextView) findViewById(R.id.txtCash)).setText(cash);

			((TextView) findViewById(R.id.txtLevel)).setText("0");
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
					+ CoreConstants.GANG_INFO.getCurrentEnergy());
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxEnergy());
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
					+ CoreConstants.GANG_INFO.getCurrentHealth());
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxHealth());
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
					+ CoreConstants.GANG_INFO.getCurrentStamina());
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxStamina());
			((TextView) findViewById(R.id.txtGangSize)).setText(""
					+ CoreConstants.GANG_INFO.getGangSize());

			((TextView) findViewById(R.id.txtLevel)).setText(""
					+ CoreConstants.GANG_INFO.getLevel());

			// Progress is the experience within the level against that level's maximum, also shown
			// as text such as "(40/100)".
			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO
					.getLevelExperience());
			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
		
			txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/" + CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
		}
	}

	/**
	 * Methods.updateCounters returns the countdown texts in the order cash, energy, health,
	 * stamina, matching the four timer views.
	 */
	private void updateCounters() {
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	/**
	 * Refreshes only the current energy, health and stamina values, in that array order; the
	 * maxima are left as loadAndDisplayUserData set them.
	 */
	private void updateTimelyStats() {
		int[] stats = Methods.getUpdateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""+ stats[0]);
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""+ stats[1]);
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""+ stats[2]);
	}

	/**
	 * Runs on a worker thread; a failed request leaves the response empty and a failed parse
	 * leaves an empty map, and both show up as a load failure in updateUIWithResults.
	 */
	private void loadGodfatherOffers() {
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			response = ConnectionManager.sendRequest("godfatherPage.aspx",
					params);
		} catch (GWException e) {
		}
		offersList = new HashMap<String, GodfatherOffer>();
		if (!response.equals("")) {
			try {
				offersList = XMLResponseParser.getGodfatherOffers(response);
			} catch (GWException e) {
			}
		}
	}

	/**
	 * Posted once a second by the ticker thread and by startTimer; runs on the main thread.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	/**
	 * Exceptions from filling the offer rows are dropped so a bad offer map cannot end the main
	 * thread.
	 */
	final Runnable displayUI = new Runnable() {
		public void run() {
			try {
				updateUIWithResults();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Posted by the weapon image worker once the image has loaded.
	 */
	final Runnable displayWeaponImage = new Runnable() {
		public void run() {
			displayWeaponImage();
		}
	};

	/**
	 * Posted by the avail and rename workers after the server call, to show the outcome.
	 */
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	/**
	 * Runs on the main thread once offers are loaded: closes the wait dialog, refreshes stats,
	 * fills each offer row with its price and starts the weapon image download.
	 */
	private void updateUIWithResults() {

		if (waitDialog != null)
			waitDialog.dismiss();

		if (showToast) {
			Toast.makeText(Godfather.this,
					getString(R.string.msg_purchase_respect_points),
					Toast.LENGTH_LONG).show();
			showToast = false;
		}

		updateUserStats();

		// With no offers, the only way out is the dialog, whose OK button closes the screen.
		if (offersList == null || offersList.size() == 0)
		{
			AlertDialog.Builder b = new AlertDialog.Builder(Godfather.this)
			.setTitle(getString(R.string.dialog_title))
			.setMessage(getString(R.string.msg_load_godfather_offers_failed))
			.setPositiveButton(getString(R.string.txt_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// The cancel is wrapped because timer is null unless startTimer has
							// run.
							try{timer.cancel();}catch(Exception e){}
							timer = null;
							isStopped = true;
							finish();
						}
					});
			b.show();
			return;
		}

		// The server's respect point balance replaces the local one, and verifyUserOffer later
		// checks prices against it.
		GodfatherOffer offer = offersList.get("myRespectPoint");
		((TextView) findViewById(R.id.txtRewardPoints)).setText(""
				+ offer.getRespectPoints());
		CoreConstants.GANG_INFO.setRespectPoints(offer.getRespectPoints());
		

		offer = offersList.get("weapon");
		((TextView) findViewById(R.id.txtWeaponPoints)).setText(""
				+ offer.getRespectPoints());
		((TextView) findViewById(R.id.txtWeaponName)).setText(offer.getWeapon()
				.getName());
		((TextView) findViewById(R.id.txtAttack)).setText(""
				+ offer.getWeapon().getAttack());
		((TextView) findViewById(R.id.txtDefence)).setText(""
				+ offer.getWeapon().getDefense());
		// Kept final so the image worker below can read it after this method returns.
		final String url = offer.getWeapon().getImageUrl();
		((ImageView) findViewById(R.id.imgWeapon))
		.setBackgroundResource((R.drawable.questions_mark_box));

		offer = offersList.get("energy");
		((TextView) findViewById(R.id.txtEnergyPoints)).setText(""
				+ offer.getRespectPoints());

		offer = offersList.get("stamina");
		((TextView) findViewById(R.id.txtStaminaPoints)).setText(""
				+ offer.getRespectPoints());

		offer = offersList.get("health");
		((TextView) findViewById(R.id.txtHealthPoints)).setText(""
				+ offer.getRespectPoints());

		offer = offersList.get("cash");
		((TextView) findViewById(R.id.txtCashPoints)).setText(""
				+ offer.getRespectPoints());
		((TextView) findViewById(R.id.txtCashMsg)).setText(Methods
				.getFormattedCash(offer.getOfferValue()));

		offer = offersList.get("gangsters");
		((TextView) findViewById(R.id.txtGangstersPoints)).setText(""
				+ offer.getRespectPoints());
		((TextView) findViewById(R.id.txtGangstersMsg)).setText(offer
				.getOfferValue() + " Gang Members");
		
		offer = offersList.get("camouflage");
		((TextView) findViewById(R.id.txtCamouflagePoints)).setText(""
				+ offer.getRespectPoints());

		offer = offersList.get("suicider");
		((TextView) findViewById(R.id.txtSuiciderPoints)).setText(""
				+ offer.getRespectPoints());

		offer = offersList.get("changeGangName");
		((TextView) findViewById(R.id.txtGangPoints)).setText(""
				+ offer.getRespectPoints());
		
		// The create-army row becomes visible only when its price is not zero.
		offer = offersList.get("createArmy");
		if (offer.getRespectPoints() != 0){
			findViewById(R.id.CreateArmyStats).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtArmyWallPoints)).setText(""
					+ offer.getRespectPoints());
		}

		
		
		
		if (CoreConstants.PROMOTIONS != null) {
			PromotionsView promoItem = new PromotionsView(this);
			((LinearLayout) findViewById(R.id.Promotions_List)).addView(
					promoItem, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}
		
		// An ad view is added below the promotions only when the ads level is above the Godfather
		// threshold; failure to build it is ignored.
		if (Settings.ADS_LEVEL > AdsConfiguration.getGodfatherConfig()) {
		try {
				AdView ads = new AdView(this);	
			 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 params.setMargins(0, 5, 0, 0);
			 ((LinearLayout) findViewById(R.id.Promotions_List)).addView(ads, params);
		} catch (Exception e) {
		}
		}
		
		
		// The weapon image loads in the background; until it arrives the question-mark box set
		// above stays in place, and it is posted unless the screen is being closed.
		Thread t = new Thread() {
			public void run() {
				try {
					weaponImage = ImageLoader.load(url);
					if (!avoidUIUpdation && !isFinishing())
						godfatherHandler.post(displayWeaponImage);
				} catch (GWException e) {
				}
			}
		};
		t.start();
	}

	/**
	 * Refreshes cash and the three current stat values only, leaving the maxima, level and
	 * experience as they were.
	 */
	private void updateUserStats() {
		String cash = Methods
				.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentEnergy());
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentHealth());
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentStamina());

	}

	/**
	 * Replaces the question-mark placeholder with the downloaded weapon image.
	 */
	private void displayWeaponImage() {
		((ImageView) findViewById(R.id.imgWeapon))
				.setBackgroundDrawable(weaponImage);
	}

	/**
	 * Created with the activity on the main thread, so work posted through them runs there and may
	 * touch views.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler godfatherHandler = new Handler();

	/**
	 * Offer rows, the back button and the header boxes all share onClick below.
	 */
	private void setClickListeners() {
		findViewById(R.id.WeaponStats).setOnClickListener(this);
		findViewById(R.id.EnergyStats).setOnClickListener(this);
		findViewById(R.id.StaminaStats).setOnClickListener(this);
		findViewById(R.id.HealthStats).setOnClickListener(this);
		findViewById(R.id.CashStats).setOnClickListener(this);
		findViewById(R.id.GangstersStats).setOnClickListener(this);
		findViewById(R.id.CamouflageStats).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.SuiciderStats).setOnClickListener(this);
		findViewById(R.id.ChangeGangName).setOnClickListener(this);
		findViewById(R.id.CreateArmyStats).setOnClickListener(this);


		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
	}

	/**
	 * Header boxes open other screens and close this one; offer rows map to an offer type code and
	 * go through verifyUserOffer; any other view is treated as a promotional item.
	 */
	public void onClick(View v) {

		// Clicks do nothing until offers have loaded with at least one entry.
		if (offersList != null && offersList.size() != 0) {

			switch (v.getId()) {
			case R.id.txtCash:
				startActivity(new Intent(this, Bank.class));
				finish();
				break;
			case R.id.btnBack: {
				finish();
				break;
			}
			case R.id.ExperienceBox: {
				 	Intent myIntent = new Intent(this, GangInfoDialog.class);
				 	myIntent.putExtra("gang", CoreConstants.GANG_INFO);
				 	startActivityForResult(myIntent,1901);
				 	finish();
				break;
			}
			case R.id.HealthBox: {
				startActivity(new Intent(this, Doctor.class));
				finish();
				break;
			}
			case R.id.GangBox: {
				startActivity(new Intent(this, Recruit.class));
				finish();
				break;
			}
			// Type codes: 1 weapon, 2 cash, 3 gangsters, 4 energy, 5 health, 6 stamina, 7
			// camouflage, 8 suicider, 9 gang name, 10 army, 11 promotional item.
			case R.id.WeaponStats: {
				verifyUserOffer((byte) 1, null);
				break;
			}
			case R.id.EnergyStats: {
				verifyUserOffer((byte) 4, null);
				break;
			}
			case R.id.StaminaStats: {
				verifyUserOffer((byte) 6, null);
				break;
			}
			case R.id.HealthStats: {
				verifyUserOffer((byte) 5, null);
				break;
			}
			case R.id.CashStats: {
				verifyUserOffer((byte) 2, null);
				break;
			}
			case R.id.GangstersStats: {
				verifyUserOffer((byte) 3, null);
				break;
			}
			case R.id.CamouflageStats: {
				verifyUserOffer((byte) 7, null);
				break;
			}
			case R.id.SuiciderStats: {
				verifyUserOffer((byte) 8, null);
				break;
			}
			case R.id.ChangeGangName: {
				verifyUserOffer((byte) 9, null);
				break;
			}
			case R.id.CreateArmyStats: {
				verifyUserOffer((byte) 10, null);
				break;
			}
			// The view's tag is cast to PromotionalItem; any exception from the cast or from
			// verifying the item lands in the catch and shows a generic failure dialog.
			default: {
				try {
					PromotionalItem itm = (PromotionalItem) v.getTag();
					verifyUserOffer((byte) 11, itm);
				} catch (Exception e) {
					String msg = "Could not avail the offer";
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							Godfather.this)
							.setTitle(getString(R.string.dialog_title))
							.setMessage(msg)
							.setPositiveButton(getString(R.string.txt_ok), null);
					dialog.show();
				}
				break;
			}
			}
		}

	}

	/**
	 * Looks up the price for the offer type, then picks at most one message: a full-stat message
	 * for energy, health or stamina, overridden by a respect point message when points are short.
	 */
	private void verifyUserOffer(byte offerType, PromotionalItem item) {

		// Local balance, last set from the server's "myRespectPoint" entry or reduced by
		// updateStats.
		int myPoints = CoreConstants.GANG_INFO.getRespectPoints();
		int reqPoints = 0;
		String problem = "";

		switch (offerType) {
		case 1: {
			reqPoints = offersList.get("weapon").getRespectPoints();
			break;
		}
		case 2: {
			reqPoints = offersList.get("cash").getRespectPoints();
			break;
		}
		case 3: {
			reqPoints = offersList.get("gangsters").getRespectPoints();
			break;
		}
		case 4: {
			reqPoints = offersList.get("energy").getRespectPoints();
			break;
		}
		case 5: {
			reqPoints = offersList.get("health").getRespectPoints();
			break;
		}
		case 6: {
			reqPoints = offersList.get("stamina").getRespectPoints();
			break;
		}
		case 7: {
			reqPoints = offersList.get("camouflage").getRespectPoints();
			break;
		}
		case 8: {
			reqPoints = offersList.get("suicider").getRespectPoints();
			break;
		}
		case 9: {
			reqPoints = offersList.get("changeGangName").getRespectPoints();
			break;
		}
		case 10: {
			reqPoints = offersList.get("createArmy").getRespectPoints();
			break;
		}
		case 11: {
			reqPoints = item.getRequiredRespectPoints();
			break;
		}
		}

		// Refilling a stat that is already at its maximum is refused; for example with energy 50
		// of 50, type 4 gets the energy-maximum message.
		if (offerType == 4
				&& CoreConstants.GANG_INFO.getCurrentEnergy() == CoreConstants.GANG_INFO
						.getMaxEnergy())
			problem = getString(R.string.msg_energy_maximum);

		else if (offerType == 5
				&& CoreConstants.GANG_INFO.getCurrentHealth() == CoreConstants.GANG_INFO
						.getMaxHealth())
			problem = getString(R.string.msg_health_maximum);

		else if (offerType == 6
				&& CoreConstants.GANG_INFO.getCurrentStamina() == CoreConstants.GANG_INFO
						.getMaxStamina())
			problem = getString(R.string.msg_stamina_maximum);

		// This check runs last, so its message wins: with 5 points and a price of 8 the player
		// sees the insufficient points message even if energy is also full, and with 0 points the
		// no-points message shows whatever the price.
		if (myPoints == 0)
			problem = getString(R.string.msg_no_respectpoint);
		else if (myPoints < reqPoints)
			problem = getString(R.string.msg_insufficient_respectpoints);

		// Without a problem, type 9 asks for the new name first, type 10 hands over to the army
		// screen with its price, and all other types are bought at once.
		if (!problem.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(Godfather.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(problem)
					.setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
		} else if (offerType == 9)
			OpenGangNameDialog();
		else if (offerType == 10)
			OpenCreateArmyScreen(reqPoints);
		else
			prepareAndAvailOffer(offerType, item);
	}
	
	/**
	 * The army screen gets the price as "reqdRP" and this screen closes.
	 */
	private void OpenCreateArmyScreen(int points) {
		Intent createArmyScreen = new Intent(this, CreateArmy.class);
		createArmyScreen.putExtra("reqdRP", points);
		startActivity(createArmyScreen);
		finish();		
	}

	/**
	 * The current name goes to the dialog as "oldName"; the result comes back to onActivityResult
	 * with request code 1701.
	 */
	private void OpenGangNameDialog() {
		Intent gangNameDialog = new Intent(this, GangNameDialog.class);
		gangNameDialog.putExtra("oldName", CoreConstants.GANG_INFO.getName());
		startActivityForResult(gangNameDialog, 1701);
	}

	/**
	 * Handles only the name dialog's result; action 2 returns without any request, and any other
	 * action renames the gang on a worker thread behind a wait dialog.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1701 && resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			int action = b.getInt("action");

			if (action == 2)
				return;

			// Read here on the main thread and captured final for the worker.
			final String name = b.getString("newName");
			
			waitDialog = new ProgressDialog(Godfather.this);
			waitDialog.setMessage(getString(R.string.msg_availing_godfather_offers) + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();

			Thread t = new Thread() {
				public void run() {
					changeGangName(name , (byte) 9);

					if (!avoidUIUpdation && !isFinishing()) {
						godfatherHandler.post(updateUIStats);
					}
				}
			};
			t.start();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on a worker thread: sends the gang id, the new name and the rename price; on a
	 * "success" reply it stores the name locally and charges the points through updateStats.
	 */
	private void changeGangName(String newName , byte offerType) {
		String response = "";
		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			params.put("newName", newName);
			params.put("respectPoints", offersList.get("changeGangName").getRespectPoints() + "");

			response = ConnectionManager.sendRequest("changeName.aspx", params);

		} catch (GWException e) {
		}
		// responseMsg is cleared first, so a reply that is empty or fails to parse does not
		// count as success.
		responseMsg = "";
		if (!response.equals("")) {
			try {
				responseMsg = XMLResponseParser
						.availOfferChangeGangNameResult(response);
			} catch (GWException e) {
			}
		}
		if (responseMsg.equals("success")) {
			CoreConstants.GANG_INFO.setName(newName);
			updateStats(offerType,null);
		}
	}

	/**
	 * The wait dialog shows before the worker starts and is closed by updateUI when the result is
	 * posted; a result is not posted after the back key or while the activity is finishing.
	 */
	private void prepareAndAvailOffer(final byte offerType,final PromotionalItem item) {

		waitDialog = new ProgressDialog(Godfather.this);
		waitDialog.setMessage(getString(R.string.msg_availing_godfather_offers)
				+ "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {
			public void run() {
				availOffer(offerType,item);
				if (!avoidUIUpdation && !isFinishing())
					godfatherHandler.post(updateUIStats);
			}
		};
		t.start();
	}

	/**
	 * Runs on a worker thread and clears responseMsg first, so an empty reply or failed parse
	 * leaves it empty and updateUI reports a generic failure.
	 */
	private void availOffer(byte offerType, PromotionalItem item) {
		responseMsg = "";
		
		// Promotional items go to their own endpoint with the item id and its price, and are
		// parsed with mode 1.
		if(offerType == 11)
		{
			String response = "";
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
				params.put("itemId", item.getItemId()+ "");
				params.put("respectPoints", item.getRequiredRespectPoints() + "");
				response = ConnectionManager.sendRequest("availPromotionalItems.aspx", params);
				
			} catch (GWException e) {
			}
			if (!response.equals("")) {
				try {
					responseMsg = XMLResponseParser.availOfferResult(response, 1);
							
				} catch (GWException e) {
				}
			}
			if (responseMsg.equals("success")) {
				updateStats(offerType,item);
			}
		}
		else
		{
		// Godfather offers send the type code itself as offerId and are parsed with mode 0.
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			params.put("offerId", offerType + "");
			response = ConnectionManager.sendRequest("availGodfatherOffer.aspx",
					params);
		} catch (GWException e) {
		}
		if (!response.equals("")) {
			try {
				responseMsg = XMLResponseParser
						.availOfferResult(response,0);
			} catch (GWException e) {
			}
		}
		if (responseMsg.equals("success")) {
			updateStats(offerType,null);
		}
	}
	}

	/**
	 * Applies a successful purchase to the shared game data: weapons are added to both weapon
	 * lists, refills set the stat to its maximum, and every branch subtracts the offer's price
	 * from the respect points.
	 */
	private void updateStats(byte offerType , PromotionalItem item) {
		
		// The weapon count goes up in the gang's own list when it already holds that weapon id;
		// the list is left unchanged otherwise.
		if (offerType == 1) {
			WeaponInfo offeredWeapon = offersList.get("weapon").getWeapon();
			int index = -1;
			List<WeaponInfo> weaponsList = CoreConstants.GANG_INFO
					.getWeaponsList();
			if (weaponsList != null && weaponsList.size() != 0) {
				for (int i = 0; i < weaponsList.size(); i++) {
					if (weaponsList.get(i).getId() == offeredWeapon.getId()) {
						weaponsList.get(i).addToCount(1);
						break;
					}
				}
			}
			// Finds the weapon in the shared "special" list by id, keeping its index for the
			// increment below.
			if (CoreConstants.WEAPONS != null) {
				for (int i = 0; i < CoreConstants.WEAPONS.get("special").size(); i++) {
					if (CoreConstants.WEAPONS.get("special").get(i).getId() == offeredWeapon
							.getId()) {
						index = i;
						break;
					}
				}
			}

			// A new weapon enters the "special" list with a count of 1, creating the shared map
			// and list when CoreConstants.WEAPONS is still null.
			if (index != -1)
				CoreConstants.WEAPONS.get("special").get(index).addToCount(1);
			else {
				offeredWeapon.setCount(1);
				if (CoreConstants.WEAPONS == null) {
					List<WeaponInfo> list = new ArrayList<WeaponInfo>();
					list.add(offeredWeapon);
					CoreConstants.WEAPONS = new HashMap<String, List<WeaponInfo>>();
					CoreConstants.WEAPONS.put("special", list);
				} else
					CoreConstants.WEAPONS.get("special").add(offeredWeapon);
			}
			// For example, 20 points and a weapon price of 12 leave 8.
			CoreConstants.GANG_INFO.setRespectPoints(CoreConstants.GANG_INFO
					.getRespectPoints()
					- offersList.get("weapon").getRespectPoints());
		} else if (offerType == 2) {

		
			CoreConstants.GANG_INFO.setRespectPoints(CoreConstants.GANG_INFO
					.getRespectPoints()
					- offersList.get("cash").getRespectPoints());
		} else if (offerType == 3) {
			
			
			CoreConstants.GANG_INFO.setRespectPoints(CoreConstants.GANG_INFO
					.getRespectPoints()
					- offersList.get("gangsters").getRespectPoints());
		} else if (offerType == 4) {
			
			
			// Energy is also copied into the sync data with its delta reset and the changed flag
			// set, so the shared sync state matches the refill.
			CoreConstants.GANG_INFO.setCurrentEnergy(CoreConstants.GANG_INFO.getMaxEnergy());
			CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy());
			CoreConstants.SYNCDATA.setEnergyDelat(0);
			CoreConstants.SYNCDATA.setIsChanged(true);
			CoreConstants.GANG_INFO.setRespectPoints(CoreConstants.GANG_INFO
					.getRespectPoints()
					- offersList.get("energy").getRespectPoints());
		} else if (offerType == 5) {

		
			
			// Health resets its sync delta but sets no sync value or changed flag, unlike the
			// energy branch.
			CoreConstants.GANG_INFO.setCurrentHealth(CoreConstants.GANG_INFO.getMaxHealth());
			CoreConstants.SYNCDATA.setHealthDelta(0);
			CoreConstants.GANG_INFO.setRespectPoints(CoreConstants.GANG_INFO
					.getRespectPoints()
					- offersList.get("health").getRespectPoints());
		} else if (offerType == 6) {
			
			
			CoreConstants.GANG_INFO.setCurrentStamina(CoreConstants.GANG_INFO.getMaxStamina());
			
			CoreConstants.GANG_INFO.setRespectPoints(CoreConstants.GANG_INFO
					.getRespectPoints()
					- offersList.get("stamina").getRespectPoints());
		} else if (offerType == 7) {
			CoreConstants.GANG_INFO.setRespectPoints(CoreConstants.GANG_INFO
					.getRespectPoints()
					- offersList.get("camouflage").getRespectPoints());
		} else if (offerType == 8) {
			CoreConstants.GANG_INFO.setRespectPoints(CoreConstants.GANG_INFO
					.getRespectPoints()
					- offersList.get("suicider").getRespectPoints());
		} else if (offerType == 9) {
			CoreConstants.GANG_INFO.setRespectPoints(CoreConstants.GANG_INFO
					.getRespectPoints()
					- offersList.get("changeGangName").getRespectPoints());
		} else if (offerType == 10) {
			CoreConstants.GANG_INFO.setRespectPoints(CoreConstants.GANG_INFO
					.getRespectPoints()
					- offersList.get("createArmy").getRespectPoints());
		} else if (offerType == 11) {
			CoreConstants.GANG_INFO.setRespectPoints(CoreConstants.GANG_INFO
					.getRespectPoints()
					- item.getRequiredRespectPoints());
		}
		// Stored for updateUI, which runs later on the main thread and picks its message from this
		// code.
		offerId = offerType;
		Methods.avoidNegativeStats();
	}

	/**
	 * Runs on the main thread after an avail or rename: on failure shows the server's message or a
	 * generic one, on success updates the affected views and shared timers, then shows the new
	 * respect points and a message for the offer type.
	 */
	private void updateUI() {

		if (waitDialog != null)
			waitDialog.dismiss();

		// responseMsg is "success" only when updateStats also ran, so offerId here belongs to this
		// purchase.
		if (!responseMsg.equals("success")) {

			if (responseMsg.equals(""))
				responseMsg = getString(R.string.msg_avail_gf_offer_fail);

			AlertDialog.Builder failureDialog = new AlertDialog.Builder(
					Godfather.this).setTitle(getString(R.string.dialog_title))
					.setMessage(responseMsg)
					.setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		} else {

			String successMsg = "";

			// Type 10 never reaches this chain, since verifyUserOffer sends it to the army screen
			// instead.
			if (offerId == 1) {
				successMsg = getString(R.string.msg_avail_gf_offer_weapon_success);
			} else if (offerId == 2) {
				String cash = Methods
						.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
				((TextView) findViewById(R.id.txtCash)).setText(cash);
				// Setting minutes and seconds to zero restarts the cash countdown from the top of
				// the hour.
				CoreConstants.Timers.CASH_TIMER.set(Calendar.MINUTE,0);
				CoreConstants.Timers.CASH_TIMER.set(Calendar.SECOND,0);
				
				
				successMsg = getString(R.string.msg_avail_gf_offer_cash_success);
			} else if (offerId == 3) {
				((TextView) findViewById(R.id.txtGangSize)).setText(""
						+ CoreConstants.GANG_INFO.getGangSize());
				successMsg = getString(R.string.msg_avail_gf_offer_newgangsters_success);
			} else if (offerId == 4) {
				((TextView) findViewById(R.id.txtCurrentEnergy))
						.setText(""
								+ CoreConstants.GANG_INFO
										.getCurrentEnergy());
				// After a refill the stat is full, so its countdown is zeroed and its update flag
				// cleared.
				CoreConstants.Timers.ENERGY_TIMER.setTimeInSeconds(0);
				CoreConstants.ENERGY_UPDATE_REQUIRED = false;
				successMsg = getString(R.string.msg_avail_gf_offer_energy_success);
			} else if (offerId == 5) {
				((TextView) findViewById(R.id.txtCurrentHealth))
						.setText(""
								+ CoreConstants.GANG_INFO
										.getCurrentHealth());
				CoreConstants.Timers.HEALTH_TIMER.setTimeInSeconds(0);
				CoreConstants.HEALTH_UPDATE_REQUIRED = false;
				successMsg = getString(R.string.msg_avail_gf_offer_health_success);
			} else if (offerId == 6) {
				((TextView) findViewById(R.id.txtCurrentStamina))
						.setText(""
								+ CoreConstants.GANG_INFO
										.getCurrentStamina());
				CoreConstants.Timers.STAMINA_TIMER.setTimeInSeconds(0);
				CoreConstants.STAMINA_UPDATE_REQUIRED = false;
				
				successMsg = getString(R.string.msg_avail_gf_offer_stamina_success);
			} else if (offerId == 7) {
				successMsg = getString(R.string.msg_avail_gf_offer_camouflage_success);
			} else if (offerId == 8) {
				successMsg = getString(R.string.msg_avail_gf_offer_sucider_success);
			} else if (offerId == 9) {
				successMsg = getString(R.string.msg_avail_gf_offer_changegangname_success);
			} 
			else if (offerId == 11) {
				successMsg = getString(R.string.msg_avail_gf_promotionalItem_success);
			}

			((TextView) findViewById(R.id.txtRewardPoints))
					.setText(""
							+ CoreConstants.GANG_INFO
									.getRespectPoints());

			// With offerId 10 or any code outside the chain, successMsg stays empty and the dialog
			// has no text.
			AlertDialog.Builder successDialog = new AlertDialog.Builder(
					Godfather.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(successMsg)
					.setPositiveButton(getString(R.string.txt_ok), null);
			successDialog.show();
		}

	}

	/**
	 * On back, the timer is stopped and all flags are set so no worker posts to this screen again,
	 * then the screen closes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The cancel is wrapped because timer is null unless startTimer has run.
			try{timer.cancel();}catch(Exception e){}
    		timer = null;
    		isStopped = true;
    		avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the once-a-second ticker; isPaused also makes the first offers load wait for
	 * onResume.
	 */
	@Override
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
	 * Acts only after a pause, so the first resume after onCreate skips it; when
	 * Settings.checkGameChoori returns a non-empty package name, the screen goes to ReportErr,
	 * otherwise the ticker restarts and stats refresh.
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
				// Shows offers that arrived while the screen was paused or stopped, posting them
				// so they run after the resume finishes.
				if (offersPending) {
					offersPending = false;
					godfatherHandler.post(displayUI);
				}
			}
			isPaused = false;
		}
		super.onResume();

	}

	/**
	 * Keeps the first offers result from being shown while the screen is not visible.
	 */
	public void onStop() {

		isStopped = true;
		super.onStop();
	}

	/**
	 * Refreshes the stats when coming back from a stop and clears the stopped flag.
	 */
	public void onRestart() {

		if (isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}

		super.onRestart();

	}

	/**
	 * Main thread handler for the offers list, used by LoadOffers.
	 */
	private final Handler offersHandler = new Handler();

	final Runnable displayOffers = new Runnable() {
		public void run() {
			updateUIWithOffers();
		}
	};

	/**
	 * Loads the offer list on a worker thread and posts it only if the screen is active; unlike
	 * the Godfather offers, a result that arrives while paused or stopped is not kept.
	 */
	private void LoadOffers() {

		Thread t = new Thread() {
			public void run() {

				loadOffers();
				if (!avoidUIUpdation && !isPaused && !isStopped)
					offersHandler.post(displayOffers);

			}
		};
		t.start();

	}

	/**
	 * Sends the device identifier and application id 1 to the client offers endpoint under
	 * CoreConstants.URL; a failed request or parse leaves gamebossOffers unchanged.
	 */
	private void loadOffers() {

		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phoneId", Constants.DEVICE_IDENTIFIER);
			params.put("applicationID", 1 + "");
			response = ConnectionManager.sendRequest(CoreConstants.URL + "client/offers.aspx"
					, "", params);
		} catch (GWException e) {
		}

		if (!response.equals("")) {
			try {
				gamebossOffers = XMLResponseParser.getOffersList(response);
			} catch (GWException e) {
			}
		}

	}

	/**
	 * Adds the offers view to the offer list only when at least one offer was loaded.
	 */
	private void updateUIWithOffers() {

		if (gamebossOffers != null && gamebossOffers.size() != 0) {
			DashBoardOffersView offers = new DashBoardOffersView(this,
					gamebossOffers);
			((LinearLayout) findViewById(R.id.Offer_List)).addView(offers,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}
	}

}
