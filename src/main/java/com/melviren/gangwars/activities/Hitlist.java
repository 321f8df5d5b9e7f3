/*
 * Runs the hit list screen: a header showing the gang's cash, level, experience and
 * energy/health/stamina from the shared CoreConstants.GANG_INFO, and a list of targets loaded from
 * the server. onCreate starts a one-second ticker thread for the countdown texts and a worker
 * thread that requests and parses the hit list, then posts displayUI to the main thread through a
 * Handler. Tapping a list entry checks stamina, health and a local dead list, then a worker thread
 * sends the attack, updateStats applies the parsed result to GANG_INFO, and updateUIStats shows
 * the outcome. The isPaused, isStopped and avoidUIUpdation flags, set by lifecycle callbacks and
 * the back key, decide whether a loaded list is drawn at once, deferred to onResume or not posted.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.HitlistView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.HitlistItem;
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
 * Serves as the single click listener for the back and refresh buttons, every header box and the
 * list entries, so onClick tells them apart by view id.
 */
public class Hitlist extends Activity implements View.OnClickListener {

	/**
	 * Cached because updateCounters rewrites all four every second.
	 */
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	private ProgressDialog waitDialog;
	/**
	 * Key/value map parsed from the latest attack response. doAttack writes it on a worker thread
	 * and updateUI reads it on the main thread.
	 */
	private HashMap<String, String> attackResults = null;
	/**
	 * waitTimer is only used when an attack ends while the screen is hidden or being left; its
	 * single run posts updateUIStats.
	 */
	private Timer timer, waitTimer;
	/**
	 * Target ids the server reported with targetStatus "2" while this screen was open;
	 * verifyAndAttack refuses to attack them again.
	 */
	private List<Long> deadList = new ArrayList<Long>();
	private ProgressBar progressBar;
	/**
	 * isResponseEmpty is true when the attack request produced an empty response. levelIncreased
	 * stays set until the OK button of the success dialog consumes it.
	 */
	private boolean isResponseEmpty, levelIncreased = false;
	/**
	 * isAttacking is set in doAttack on the worker thread and cleared in updateUI; while it is
	 * true, back, refresh and further attacks are ignored.
	 */
	private boolean isPaused = false, isStopped = false, avoidUIUpdation = false, isAttacking = false;
	/**
	 * Set when displayUI fires while the screen is paused or stopped, so onResume can post it
	 * again.
	 */
	private boolean hitlistPending = false;
	/**
	 * The one-second ticker thread; null means none is running.
	 */
	private Thread myRefreshThread = null;

	/**
	 * Stays null until a load parses successfully; updateUIWithResults treats null as a failed
	 * load and an empty list as no targets.
	 */
	private List<HitlistItem> hitlist;

	/******************************** Threading *****************************************/

	/* Handlers to post UI updates from background threads */
	private final Handler timerViewsHandler = new Handler();
	/**
	 * Both handlers are created with the activity on the main thread, so everything posted to them
	 * runs on the UI thread.
	 */
	private final Handler hitlistHandler = new Handler();

	/**
	 * Starts a ticker only when none exists, so a second call never leaves two threads posting
	 * updates.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * Interrupting ends the ticker's loop; clearing the field lets the next StartUiThread create a
	 * fresh thread.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	/* Thread to update Timer Counter Display on UI */
	class updateUI implements Runnable {
		public void run() {
			// Thread.sleep throws InterruptedException and clears the flag if the interrupt lands
			// during the sleep, so the catch below sets it again; without that the loop would
			// never end.
			while (!Thread.currentThread().isInterrupted()) {
				// Views may only be touched on the main thread, so the update is posted rather
				// than run here.
				timerViewsHandler.post(updateTimers);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	/**
	 * Draws the hit list only when the screen is visible; otherwise it records the result as
	 * pending and onResume posts it again.
	 */
	final Runnable displayUI = new Runnable() {

		public void run() {
			if (isPaused || isStopped) {
				hitlistPending = true;
				return;
			}
			updateUIWithResults();
		}
	};

	final Runnable updateUIStats = new Runnable() {

		public void run() {
			updateUI();
		}
	};

	/************************************************************************************/

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout comes from UIManager, so every id looked up below must exist in that layout.
		setContentView(UIManager.getUserInterface().getHitlistScreen());
		findViewById(R.id.BG_Screen_Hitlist).setLayoutParams(Settings.SCREEN_RESOLUTION);
		prepareGameScreen();
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnRefreshHitList).setOnClickListener(this);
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

		// With no gang data loaded, nothing on this screen can be filled in, so the game flow is
		// restarted instead.
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			StartUiThread();
			loadAndDisplayUserData();
			// Not cancelable, so the user waits for the load; refreshHitList later reuses this
			// same dialog.
			waitDialog = new ProgressDialog(Hitlist.this);
			waitDialog.setMessage(getString(R.string.msg_load_hitlist) + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.setCancelable(false);
			waitDialog.show();

			Thread t = new Thread() {
				public void run() {
					loadHitlist(true);

					// The result is posted unless the screen is being left; while paused or
					// stopped it is drawn on resume instead of on a stopped activity.
					if (!avoidUIUpdation) {
						hitlistHandler.post(displayUI);
					}
				}
			};
			t.start();

			// Any failure while sizing the ad and list is caught and ignored, so the layout's own
			// sizes remain.
			try {
				RelativeLayout.LayoutParams hitlistParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				hitlistParams.setMargins(0, 22, 0, 0);

				// When the ad level exceeds the hit list's configured threshold the ad is shown
				// and the list's bottom margin grows to 47 so it ends above the ad; for example,
				// ADS_LEVEL 2 against a threshold of 1 shows the ad.
				if (Settings.ADS_LEVEL > AdsConfiguration.getHitlistConfig()) {
					findViewById(R.id.AdMob_Hitlist).setVisibility(View.VISIBLE);
					hitlistParams.setMargins(0, 22, 0, 47);
				} else {
					findViewById(R.id.AdMob_Hitlist).setVisibility(View.GONE);
					hitlistParams.setMargins(0, 22, 0, 0);
				}
				findViewById(R.id.scrollHitlist).setLayoutParams(hitlistParams);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens the start screen, then finishes this screen and the dashboard activity kept in
	 * Constants when there is one.
	 */
	private void restartGame() {
		Intent restart = new Intent(Hitlist.this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	/**
	 * Applies fonts to the header texts and sizes the header boxes to the screen width.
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
		((TextView) findViewById(R.id.labelHitlist)).setTypeface(CoreConstants.Typefaces.BOLD);

		// Three boxes get a quarter of the width each and the gang box gets the remainder, so no
		// pixels are lost to integer division: width 481 gives 120, 120, 120 and 121.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH / 4) * 3), 38));
	}

	/**
	 * Advances the shared timers with Methods.updateAllTimers on the Timer's thread once a second,
	 * then posts the view refresh to the main thread.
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
	 * Fills the header from GANG_INFO, or restarts the game when it is missing; onCreate, onResume
	 * and onRestart call it.
	 */
	private void loadAndDisplayUserData() {

		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());

			((TextView) findViewById(R.id.txtCash)).setText(cash);
			((TextView) findViewById(R.id.txtLevel)).setText("0");
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(CoreConstants.GANG_INFO
					.getCurrentEnergy()));
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + CoreConstants.GANG_INFO.getMaxEnergy());
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(CoreConstants.GANG_INFO
					.getCurrentHealth()));
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + CoreConstants.GANG_INFO.getMaxHealth());
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(CoreConstants.GANG_INFO
					.getCurrentStamina()));
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + CoreConstants.GANG_INFO.getMaxStamina());
			((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(CoreConstants.GANG_INFO.getGangSize()));
			((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(CoreConstants.GANG_INFO.getLevel()));

			// Kept as a field because updateUI changes the bar after an attack. The maximum is set
			// before the progress because ProgressBar clamps progress to its current maximum.
			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());

			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/" + CoreConstants.GANG_INFO.getLevelMaxExperience()
					+ ")");
		}
	}

	/**
	 * Methods.updateCounters returns four strings in order: cash, energy, health and stamina
	 * countdowns.
	 */
	private void updateCounters() {
		String values[] = Methods.updateCounters();

		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	/**
	 * The returned array holds current energy, health and stamina, in that order.
	 */
	private void updateTimelyStats() {
		int stats[] = Methods.getUpdateTimelyStats();

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));
	}

	/**
	 * Runs on a worker thread. A failed request leaves the response empty and skips parsing; a
	 * parse error leaves hitlist unchanged. isUpdateStats is true for the first load and false for
	 * a refresh.
	 */
	private void loadHitlist(boolean isUpdateStats) {
		String response = "";

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// GANG_INFO must be non-null here; onCreate only starts this load after checking it.
			params.put("gangId", String.valueOf(CoreConstants.GANG_INFO.getId()));
			response = ConnectionManager.sendRequest("getHitlist.aspx", params, true);
		} catch (GWException e) {
		}

		if (!response.equals("")) {
			try {
				hitlist = XMLResponseParser.getHitlist(response, isUpdateStats);
			} catch (GWException e) {
			}
		}
	}

	/**
	 * Runs on the main thread: it closes the wait dialog, refreshes the header, clears the old
	 * list, then shows a failure text, an empty-list text or a new HitlistView.
	 */
	private void updateUIWithResults() {
		String problem = "";

		if (waitDialog != null) {
			waitDialog.dismiss();
		}

		updateUserStats();

		((LinearLayout) findViewById(R.id.Hitlist_List)).removeAllViews();
		findViewById(R.id.Hitlist_List).postInvalidate();
		findViewById(R.id.Hitlist_List).refreshDrawableState();

		if (hitlist == null) {
			problem = getString(R.string.msg_load_hitlist_failed);
		} else if (hitlist.size() == 0) {
			problem = getString(R.string.msg_hitlist_empty);
			findViewById(R.id.txt_HitlistResult).setVisibility(View.VISIBLE);
		} else {
			HitlistView hitlistView = new HitlistView(Hitlist.this, hitlist);
			((LinearLayout) findViewById(R.id.Hitlist_List)).addView(hitlistView,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}

		if (!problem.equals("")) {
			((TextView) findViewById(R.id.txt_HitlistResult)).setText(problem);
			findViewById(R.id.txt_HitlistResult).setVisibility(View.VISIBLE);
		}
	}

	private void updateUserStats() {

		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());

		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnBack) {
			if (!isAttacking) {
				finish();
			}
		} else if (v.getId() == 1010) {
			// A view with id 1010 is treated as a list entry whose tag holds its HitlistItem; a
			// null tag is ignored.
			if (!isAttacking) {
				HitlistItem hl = (HitlistItem) v.getTag();

				if (hl != null) {
					Long targetId = hl.getTargetId();
					verifyAndAttack(targetId);
				}
			}
		} else if (v.getId() == R.id.btnRefreshHitList) {
			findViewById(R.id.txt_HitlistResult).setVisibility(View.GONE);

			// A showing dialog means a load or attack is already running, so a second refresh is
			// not started.
			if (!waitDialog.isShowing() && !isAttacking) {
				refreshHitList();
			}
		} else if (v.getId() == R.id.txtCash) {
			// Each header box opens its related screen and finishes this one; the energy and
			// stamina boxes both open Godfather.
			Intent bank = new Intent(Hitlist.this, Bank.class);
			startActivity(bank);

			finish();
		} else if (v.getId() == R.id.EnergyBox) {
			Intent godfather = new Intent(Hitlist.this, Godfather.class);
			startActivity(godfather);

			finish();
		} else if (v.getId() == R.id.StaminaBox) {
			Intent staminaGodfather = new Intent(Hitlist.this, Godfather.class);
			startActivity(staminaGodfather);

			finish();
		} else if (v.getId() == R.id.HealthBox) {
			Intent healthDoctor = new Intent(Hitlist.this, Doctor.class);
			startActivity(healthDoctor);

			finish();
		} else if (v.getId() == R.id.GangBox) {
			Intent gangRecruitment = new Intent(Hitlist.this, Recruit.class);
			startActivity(gangRecruitment);

			finish();
		} else if (v.getId() == R.id.ExperienceBox) {
			Intent gangDialog = new Intent(Hitlist.this, GangInfoDialog.class);
			gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
			startActivityForResult(gangDialog, 1901);

			finish();
		}
	}

	/**
	 * Reuses the dialog from onCreate with a new message and loads with isUpdateStats false.
	 */
	private void refreshHitList() {
		waitDialog.setMessage(getString(R.string.msg_refresh_hitlist));
		waitDialog.show();

		Thread t = new Thread() {
			public void run() {
				loadHitlist(false);

				if (!avoidUIUpdation) {
					hitlistHandler.post(displayUI);
				}
			}
		};
		t.start();
	}

	/**
	 * Checks run in order and a later match overwrites an earlier message, so a listed dead target
	 * outranks zero health, which outranks zero stamina; with 0 stamina and 0 health the
	 * dead-player message is shown.
	 */
	private void verifyAndAttack(long targetId) {
		String problem = "";

		if (CoreConstants.GANG_INFO.getCurrentStamina() == 0) {
			problem = getString(R.string.msg_insufficient_stamina_hl);
		}

		if (CoreConstants.GANG_INFO.getCurrentHealth() == 0) {
			problem = getString(R.string.msg_user_dead_hl);
		}

		// Linear scan of deadList, stopping at the first matching id.
		for (int d = 0; d < deadList.size(); d++) {
			if (targetId == deadList.get(d).longValue()) {
				problem = getString(R.string.msg_fighter_killed);
				break;
			}
		}

		if (!problem.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(problem)
					.setPositiveButton(getString(R.string.txt_ok), null);

			dialog.show();
		} else {
			prepareAndAttack(targetId);
		}
	}

	/**
	 * Replaces waitDialog with a non-cancelable attack dialog, then does the network work on a
	 * worker thread.
	 */
	private void prepareAndAttack(final long targetId) {
		waitDialog = new ProgressDialog(Hitlist.this);
		waitDialog.setMessage(getString(R.string.txt_attacking) + "...");
		waitDialog.setCancelable(false);
		waitDialog.show();

		Thread t = new Thread() {
			public void run() {
				doAttack(targetId);

				// When the screen is visible the result is posted straight away; otherwise a Timer
				// posts updateUIStats once from its own thread, its first run cancelling the
				// timer.
				if (!avoidUIUpdation && !isPaused && !isStopped) {
					hitlistHandler.post(updateUIStats);
				} else {
					waitTimer = new Timer();
					waitTimer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							hitlistHandler.post(updateUIStats);
							try {
								waitTimer.cancel();
							} catch (Exception e) {
							}
							waitTimer = null;
						}
					}, 0, 400);
				}

				// When the stamina timer reads 0 minutes 0 seconds, the thread waits one second
				// before raising STAMINA_UPDATE_REQUIRED; health is handled the same way
				// afterwards, so the two waits add at most two seconds.
				if (CoreConstants.Timers.STAMINA_TIMER.getTime(Enums.Time.MINUTES) == 0 && CoreConstants.Timers.STAMINA_TIMER.getTime(Enums.Time.SECONDS) == 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}

				// Force Stamina update from this point
				CoreConstants.STAMINA_UPDATE_REQUIRED = true;

				if (CoreConstants.Timers.HEALTH_TIMER.getTime(Enums.Time.MINUTES) == 0 && CoreConstants.Timers.HEALTH_TIMER.getTime(Enums.Time.SECONDS) == 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}

				// Force Health update from this point
				CoreConstants.HEALTH_UPDATE_REQUIRED = true;
			}
		};
		t.start();
	}

	/**
	 * Runs on the worker thread from prepareAndAttack. isAttacking is set before the request, so
	 * clicks and the back key are blocked while it is in flight.
	 */
	private void doAttack(long targetId) {
		String response = "";

		isAttacking = true;

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("targetId", String.valueOf(targetId));
			params.put("gangId", String.valueOf(CoreConstants.GANG_INFO.getId()));
			params.put("healthDelta", String.valueOf(CoreConstants.SYNCDATA.getHealthDelta()));
			params.put("currentStamina", String.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
			// Sends the target, the gang id, the pending health delta and current stamina; a
			// GWException leaves the response empty.
			response = ConnectionManager.sendRequest("attackToHitlist.aspx", params, true);
		} catch (GWException e) {
		}

		if (!response.equals("")) {
			isResponseEmpty = false;

			try {
				attackResults = XMLResponseParser.getFightAttackResult(response, false);
			} catch (GWException e) {
			}

			// Stats are applied only when the parsed status is exactly "success"; any other
			// outcome is left for updateUI to report.
			if (attackResults != null && attackResults.get("status") != null && attackResults.get("status").equals("success")) {
				updateStats(targetId);
			}
		} else {
			isResponseEmpty = true;
		}
	}

	/**
	 * Copies the server's attack results into GANG_INFO, then calls Methods.avoidNegativeStats.
	 */
	private void updateStats(long targetId) {

		if (attackResults != null) {

			// Reset health delta stat since already got server generated health
			// stat
			CoreConstants.SYNCDATA.setHealthDelta(0);

			// Total experience always grows by the gained amount, whether or not the level
			// changed.
			int experienceGained = Integer.parseInt(attackResults.get("experienceGained"));

			CoreConstants.GANG_INFO.setExperiencePoints(CoreConstants.GANG_INFO.getExperiencePoints()
					+ experienceGained);

			CoreConstants.GANG_INFO.setDeathCount(Integer.parseInt(attackResults.get("deathCount")));
			CoreConstants.GANG_INFO.setKillCount(Integer.parseInt(attackResults.get("killCount")));
			CoreConstants.GANG_INFO.setBountykills(Integer.parseInt(attackResults.get("bountyStatus")));

			int level = Integer.parseInt(attackResults.get("level"));

			// At the same level, the level's experience grows but is capped at its maximum: 90
			// plus 25 with a maximum of 100 stores 100.
			if (CoreConstants.GANG_INFO.getLevel() == level) {
				// No more level increased but experience gained
				int exp = CoreConstants.GANG_INFO.getLevelExperience() + experienceGained;

				if (exp > CoreConstants.GANG_INFO.getLevelMaxExperience()) {
					exp = CoreConstants.GANG_INFO.getLevelMaxExperience();
				}

				CoreConstants.GANG_INFO.setLevelExperience(exp);
			} else {
				// Level Increased
				int myExp = Integer.parseInt(attackResults.get("myExperience"));
				// On a new level, the server's experience, maximum and skill points replace the
				// local values, and levelIncreased lets the success dialog open UpgradeSP.
				int maxExp = Integer.parseInt(attackResults.get("maxExperience"));
				int skillPoints = Integer.parseInt(attackResults.get("skillPoints"));

				CoreConstants.GANG_INFO.setLevel(level);
				CoreConstants.GANG_INFO.setLevelExperience(myExp);
				CoreConstants.GANG_INFO.setLevelMaxExperience(maxExp);
				CoreConstants.GANG_INFO.setSkillPoints(skillPoints);

				levelIncreased = true;
			}

			// Status "2" puts the target on deadList, so verifyAndAttack blocks it afterwards.
			if (attackResults.get("targetStatus").equals("2")) {
				deadList.add(Long.valueOf(targetId));
			}
		}

		Methods.avoidNegativeStats();
	}

	/**
	 * Runs on the main thread after an attack. It closes the dialog, refreshes the header and
	 * clears isAttacking, then shows one of three dialogs: server unreachable, the won/lost
	 * outcome, or the server's failure text. Any exception is caught and ignored.
	 */
	private void updateUI() {

		try {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}

			updateUserStats();

			isAttacking = false;

			// An empty response shows the unreachable-server dialog; its OK button clears
			// isResponseEmpty.
			if (isResponseEmpty) {

				AlertDialog.Builder failureDialog = new AlertDialog.Builder(Hitlist.this).setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.msg_unreachable_server)).setCancelable(false)
						.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								isAttacking = false;
								isResponseEmpty = false;
							}
						});

				failureDialog.show();
			} else if (attackResults.get("status") != null && attackResults.get("status").equals("success")) {

				try {
					((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(CoreConstants.GANG_INFO.getLevel()));

					progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
					progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());

					TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
					txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/"
							+ CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
				} catch (Exception e) {
				}

				String successMsg;

				// The result text is compared without regard to case, so "Won" and "WON" both
				// count as a win.
				if (attackResults.get("result").toLowerCase().equals("won")) {
					successMsg = getString(R.string.msg_attacked_won);
				} else {
					successMsg = getString(R.string.msg_attacked_lost);
				}

				// A target with status "2" replaces the won/lost text with the bounty message.
				if (attackResults.get("targetStatus").equals("2")) {
					successMsg = getString(R.string.msg_bounty_won);
				}

				AlertDialog.Builder successDialog = new AlertDialog.Builder(Hitlist.this).setTitle(getString(R.string.dialog_title)).setCancelable(false)
						.setMessage(successMsg).setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// After a level-up, OK cancels the timer, marks the screen
								// stopped, finishes it and opens UpgradeSP with loadFromServer
								// false.
								if (levelIncreased) {

									try {
										levelIncreased = false;

										try {
											timer.cancel();
										} catch (Exception e) {
										}

										isStopped = true;

										finish();

										Intent upgradeSP = new Intent(Hitlist.this, UpgradeSP.class);
										upgradeSP.putExtra("loadFromServer", false);
										startActivity(upgradeSP);
									} catch (Exception e) {
									}
								}

							}
						});

				successDialog.show();
			} else {
				// The server's result text is shown when it is not empty; otherwise the default
				// failure message is used.
				String message = getString(R.string.msg_action_failure);
				String serverErrorMsg = attackResults.get("result");

				if (!serverErrorMsg.equals("")) {
					message = serverErrorMsg;
				}

				AlertDialog.Builder failureDialog = new AlertDialog.Builder(Hitlist.this).setTitle(getString(R.string.dialog_title)).setMessage(message)
						.setCancelable(false).setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});

				failureDialog.show();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Back is consumed and ignored while an attack is running. Otherwise the timer is cancelled
	 * and avoidUIUpdation is set, so a hit list load still in progress does not post its result
	 * before the screen finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isAttacking) {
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

	/**
	 * Stops the ticker so no countdown updates run while the screen is hidden; isPaused makes
	 * displayUI defer its drawing.
	 */
	@Override
	public void onPause() {
		StopUiThread();
		isPaused = true;

		super.onPause();
	}

	/**
	 * Opens the ReportErr screen with the given package name and finishes this one.
	 */
	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);

		finish();
	}

	/**
	 * Only acts after a pause. A non-empty name from Settings.checkGameChoori sends the user to
	 * ReportErr; otherwise the ticker restarts, the header is refreshed and a deferred hit list is
	 * posted.
	 */
	@Override
	public void onResume() {
		if (isPaused) {
			String packageName = Settings.checkGameChoori(Hitlist.this);

			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				isStopped = false;
			} else {

				StartUiThread();

				loadAndDisplayUserData();

				if (hitlistPending) {
					hitlistPending = false;
					// The posted displayUI runs after onResume returns, when isPaused is already
					// false, so it draws the list instead of deferring it again.
					hitlistHandler.post(displayUI);
				}
			}
			isPaused = false;
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		// Makes displayUI defer drawing until the screen comes back.
		isStopped = true;

		super.onStop();
	}

	/**
	 * onRestart runs before onStart and onResume, so isStopped is already cleared when onResume
	 * posts a deferred displayUI.
	 */
	@Override
	public void onRestart() {

		if (isStopped) {
			loadAndDisplayUserData();

			isStopped = false;
		}

		super.onRestart();
	}
}
