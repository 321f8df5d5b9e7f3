/*
 * Lets the player spend skill points on five stats locally, then sends the per-stat differences to
 * the server in one request. The activity keeps working copies of the stats in fields, and
 * skillsEnhaunced marks that unsent changes exist; while it is set, reloading from GANG_INFO
 * leaves those copies alone. A Timer ticks every second on its own thread, advances the shared
 * timers through Methods, and posts view refreshes to a Handler on the main thread. An upgrade
 * runs the network call on a new thread, which writes the copies into GANG_INFO only on success
 * and then posts updateUI to show the outcome. Lifecycle callbacks cancel the timer and start a
 * new one when the screen returns.
 */
package com.melviren.gangwars.lite;

import static com.melviren.gangwars.lite.utils.Constants.GANG_INFO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Constants.Typefaces;
import com.melviren.gangwars.lite.utils.Methods;
import com.melviren.gangwars.lite.utils.Settings.ScreenSize;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the click listener for every button, so one onClick dispatches by view id.
 */
public class UpgradeSP extends Activity implements
		View.OnClickListener {

	/**
	 * Created anew for each upgrade in prepareAndUpgradeSkills and dismissed in updateUI; stays
	 * null until the first upgrade.
	 */
	private ProgressDialog waitDialog;
	/**
	 * True once a point is spent locally and not yet confirmed by the server; gates the discard
	 * prompt, the upgrade button and the reload of the working copies.
	 */
	private boolean skillsEnhaunced;
	// for character info
	private ProgressBar progressBar;
	/**
	 * Looked up once in onCreate because updateCounters writes to them every second.
	 */
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	/**
	 * Set to null after pause, stop or the back key; startTimer always builds a new Timer because
	 * a cancelled java.util.Timer cannot schedule further tasks.
	 */
	private Timer timer;
	// for game info
	private int totalSP, attackStrength, defenseStrength, maxEnergy, maxHealth,
			maxStamina;
	/**
	 * Written by the upgrade thread with the parser result, then replaced by updateUI with the
	 * text to show, and reset to empty after the dialog.
	 */
	private String responseMsg = "";
	/**
	 * isPaused and isStopped decide whether onResume or onRestart restarts the timer;
	 * avoidUIUpdation stops the upgrade thread from posting its result.
	 */
	private boolean isPaused = false, isStopped = false,
			avoidUIUpdation = false;
	/**
	 * Both handlers are built during field initialisation on the main thread, so runnables posted
	 * to them run there.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler upgradeHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the user interface
		setContentView(UIManager.getUserInterface()
				.getUpgradeSkillPointsScreen());
		// set the resolution of the whole screen
		this.findViewById(R.id.BG_Screen_Upgrade_SP).setLayoutParams(
				Constants.SCREEN_RESOLUTION);

		// Must follow setContentView, since every lookup inside it uses findViewById on that
		// layout.
		prepareGameScreen();

		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		// The first tick has no delay and uses the txt*Time fields, so they are assigned just
		// before this call.
		startTimer();
		// Must run before displayUserStats, which shows the working copies this method fills.
		loadAndDisplayUserData();
		displayUserStats();
		setClickListeners();
	}

	private void prepareGameScreen() {
		((TextView) findViewById(R.id.txtCash))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelGang))
				.setTypeface(Typefaces.REGULAR);

		((TextView) findViewById(R.id.labelUpgrade_SP)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.lblAvailable_SP)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtAvailable_SP)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.lblAttack)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtAttack)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.lblDefense)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtDefense)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.lblEnergy)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtEnergy)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.lblHealth)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealth)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.lblStamina)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStamina)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.lbl2SPReq)).setTypeface(Typefaces.REGULAR);


		// Three boxes take a quarter of the width each, and the gang box takes the rest so the
		// integer-division remainder lands there; for a width of 481, the boxes are 120, 120, 120
		// and 121.
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.WIDTH
						- ((ScreenSize.WIDTH / 4) * 3), 38));
	}

	// TIMER CODE
	private void startTimer() {
		timer = new Timer();
		// Runs Methods.updateAllTimers on the Timer thread every 1000 ms, but leaves all view
		// changes to the posted runnable on the main thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	/**
	 * Runs on the main thread; it refreshes the countdown texts and the current energy, health and
	 * stamina.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	/**
	 * Posted by the upgrade thread once the server call and any stat commit have finished.
	 */
	final Runnable updateUI = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	// UI UPDATION
	private void loadAndDisplayUserData() {
		// cash user has in its hand
		String cash = Methods.getFormattedCash(GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		// level of the user
		((TextView) findViewById(R.id.txtLevel)).setText("0");
		// current energy point
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
				+ GANG_INFO.getCurrentEnergy());
		// maximum energy point
		((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
				+ GANG_INFO.getMaxEnergy());
		// current health point
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
				+ GANG_INFO.getCurrentHealth());
		// maximum health point
		((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
				+ GANG_INFO.getMaxHealth());
		// current stamina point
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
				+ GANG_INFO.getCurrentStamina());
		// maximum stamina point
		((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
				+ GANG_INFO.getMaxStamina());
		// size of the gang
		((TextView) findViewById(R.id.txtGangSize)).setText(""
				+ GANG_INFO.getGangSize());
		// level of the user
		((TextView) findViewById(R.id.txtLevel)).setText(""
				+ GANG_INFO.getLevel());
		// level progress
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		// The maximum is set before the progress because ProgressBar clamps progress to its
		// current maximum.
		progressBar.setMax(GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(GANG_INFO.getLevelExperience());
		// save this data for updation purpose
		if (!skillsEnhaunced) {
			// Copies only when nothing is pending, so a pause and resume keeps points the player
			// has spent but not yet sent.
			totalSP = GANG_INFO.getSkillPoints();
			attackStrength = GANG_INFO.getAttackStrength();
			defenseStrength = GANG_INFO.getDefenceStrength();
			maxEnergy = GANG_INFO.getMaxEnergy();
			maxHealth = GANG_INFO.getMaxHealth();
			maxStamina = GANG_INFO.getMaxStamina();
		}
	}

	/**
	 * Shows the working copies rather than GANG_INFO, so unsent changes are visible.
	 */
	private void displayUserStats() {
		// available skill points
		((TextView) findViewById(R.id.txtAvailable_SP)).setText("" + totalSP);
		// attack strength
		((TextView) findViewById(R.id.txtAttack)).setText(""
				+ attackStrength);
		// defense strength
		((TextView) findViewById(R.id.txtDefense)).setText(""
				+ defenseStrength);
		// max energy
		((TextView) findViewById(R.id.txtEnergy)).setText(""
				+ maxEnergy);
		// max health
		((TextView) findViewById(R.id.txtHealth)).setText(""
				+ maxHealth);
		// max stamina
		((TextView) findViewById(R.id.txtStamina)).setText(""
				+ maxStamina);
	}

	private void updateCounters() {
		// Expects at least four entries in the order cash, energy, health, stamina.
		String[] values = Methods.updateCounters();
		// update time for cash increment and show it on the place where it is
		// supposed to be
		txtCashTime.setText(values[0]);
		// update time for energy increment and show it on the place where it is
		// supposed to be
		txtEnergyTime.setText(values[1]);
		// update time for health increment and show it on the place where it is
		// supposed to be
		txtHealthTime.setText(values[2]);
		// update time for stamina increment and show it on the place where it is
		// supposed to be
		txtStaminaTime.setText(values[3]);
	}

	private void updateTimelyStats() {
		// Expects at least three entries in the order energy, health, stamina.
		int[] temp = Methods.updateTimelyStats();
		// current energy point
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
				+ +temp[0]);
		// current health point
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
				+ +temp[1]);
		// current stamina point
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
				+ +temp[2]);
	}

	// LISTENERS
	private void setClickListeners() {
		// buttons
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnUpgrade).setOnClickListener(this);
		findViewById(R.id.btnAddAttack).setOnClickListener(this);
		findViewById(R.id.btnAddDefense).setOnClickListener(this);
		findViewById(R.id.btnAddEnergy).setOnClickListener(this);
		findViewById(R.id.btnAddHealth).setOnClickListener(this);
		findViewById(R.id.btnAddStamina).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// The prompt appears only with pending changes; "No" just closes it, and finishing
			// drops the working copies without touching GANG_INFO.
			if (skillsEnhaunced) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this)
						.setTitle("Gang Wars")
						.setMessage("Do you want to discard your changes?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).setNegativeButton("No", null);
				dialog.show();
			} else
				finish();
			break;
		case R.id.btnUpgrade:
			prepareAndUpgradeSkills();
			break;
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
		}
	}

	// skill types: 1 attack, 2 defense, 3 energy, 4 health, 5 stamina
	private void addToSkill(byte skillType) {
		// An empty problem means the click is allowed. With zero points, the message depends on
		// whether points were already spent here. Stamina costs 2, so with totalSP 1 and type 5
		// the click is refused.
		String problem = "";
		// check if user has skill points or not
		if (totalSP == 0)
			if (skillsEnhaunced)
				problem = "No more skill points available to use.";
			else
				problem = "You do not have any skill points.";
		else if (totalSP == 1 && skillType == 5)
			problem = "2 skill points are required for this action.";

		if (!problem.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle("Gang Wars").setMessage(problem)
					.setPositiveButton("OK", null);
			dialog.show();
		} else {
			// Each accepted click raises one stat by a single step and then takes its cost from
			// totalSP.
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
				// Health moves in steps of 10 per point; prepareAndUpgradeSkills divides by 10 to
				// turn this back into points.
				maxHealth += 10;
				break;
			case 5:
				maxStamina++;
				break;
			}
			// check if user wanted to increase stamina. It requires 2 SP.
			if (skillType == 5)
				totalSP -= 2;
			else
				totalSP--;
			// mark skills upgradation to true
			skillsEnhaunced = true;
			// update user stats on the screen
			displayUserStats();
		}
	}

	private void prepareAndUpgradeSkills() {
		// check if user has changed any skill or not
		if (!skillsEnhaunced) {
			AlertDialog.Builder error = new AlertDialog.Builder(this)
					.setTitle("Gang Wars")
					.setMessage(
							"Please update your skills before you can upgrade them.")
					.setPositiveButton("OK", null);
			error.show();
		}
		// ok. no problem. upgrade user skills
		else {
			try {
				// +ve value will increse that much while -ve shall decrese the
				// corresponding value
				final int addedAttack = attackStrength
						- GANG_INFO.getAttackStrength();
				final int addedDefense = defenseStrength
						- GANG_INFO.getDefenceStrength();
				final int addedEnergy = maxEnergy - GANG_INFO.getMaxEnergy();
				// For example, a stored max health of 100 raised locally to 120 sends maxHealth=2.
				final int addedHealth = (maxHealth - GANG_INFO.getMaxHealth()) / 10;
				final int addedStamina = maxStamina
						- GANG_INFO.getMaxStamina();
				// Shown before the thread starts and dismissed by updateUI when the result is
				// posted.
				waitDialog = new ProgressDialog(this);
				waitDialog.setMessage("upgrading your skills...");
				waitDialog.setIndeterminate(true);
				waitDialog.show();

				// Runs the request off the main thread; the final locals carry the differences
				// into it.
				Thread t = new Thread() {
					public void run() {
						upgradeSkills(addedAttack, addedDefense, addedEnergy,
								addedHealth, addedStamina);
						// The background thread posts the result dialog even while the activity is
						// paused or stopped. Once back is pressed, nothing is posted at
						// all.
						if (!avoidUIUpdation)
							upgradeHandler.post(updateUI);
					}
				};
				t.start();
			} catch (Exception ex) {
				// On an exception the wait dialog may stay up and no result is posted.
				return;
			}
		}
	}

	/**
	 * Sends the differences, not the new totals, with health counted in points.
	 */
	private void upgradeSkills(int addedAttack, int addedDefense,
			int addedEnergy, int addedHealth, int addedStamina) {
		// webservice name to call
		String url = "consumeSkillPoints.aspx?";
		url += "gangId=" + GANG_INFO.getId();
		url += "&attack=" + addedAttack;
		url += "&defense=" + addedDefense;
		url += "&maxEnergy=" + addedEnergy;
		url += "&maxHealth=" + addedHealth;
		url += "&maxStamina=" + addedStamina;

		// get the response from the server
		String response = "";
		// If callAction throws, response stays empty and parsing is skipped. responseMsg then
		// keeps its earlier value, normally empty, so updateUI shows the generic failure text.
		try {
			response = ConnectionManager.callAction(url);
		} catch (GWException e) {
		}
		// parsing response
		if (!response.equals(""))
			try {
				// Only the exact string "success" commits the stats; any other parser result is
				// shown word for word in the dialog.
				responseMsg = XMLResponseParser.consumeSkillPoints(response);
			} catch (GWException e) {
			}
		// updae stats
		if (responseMsg.equals("success"))
			updateStats();
	}

	/**
	 * Runs on the upgrade thread; it stores the new totals and the leftover points, so the next
	 * reload reads them from GANG_INFO.
	 */
	private void updateStats() {
		GANG_INFO.setAttackStrength(attackStrength);
		GANG_INFO.setDefenceStrength(defenseStrength);
		GANG_INFO.setMaxEnergy(maxEnergy);
		GANG_INFO.setMaxHealth(maxHealth);
		GANG_INFO.setMaxStamina(maxStamina);
		GANG_INFO.setSkillPoints(totalSP);
	}

	/**
	 * Runs on the main thread through upgradeHandler.
	 */
	private void updateUI() {
		if (waitDialog != null)
			waitDialog.dismiss();
		if (responseMsg.equals("success")) {
			// Clearing the flag lets the next loadAndDisplayUserData refresh the copies from the
			// values just stored.
			skillsEnhaunced = false;
			responseMsg = "Your skills are upgraded.";
			// update maximum energy
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
					+ GANG_INFO.getMaxEnergy());
			// update maximum health
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
					+ GANG_INFO.getMaxHealth());
			// update maximum stamina
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
					+ GANG_INFO.getMaxStamina());
		} else if (responseMsg.equals(""))
			responseMsg = "Unable to upgrade your skill points.";
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(
				"Upgrade Skills Points").setMessage(responseMsg)
				.setPositiveButton("OK", null);
		dialog.show();
		// Reset so that a later upgrade with no parser output falls back to the generic failure
		// message.
		responseMsg = "";
	}

	// other events
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// for key pressed events
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// stop the timer and finish this activity
			timer.cancel();
			// The hardware back key finishes without the discard prompt that btnBack shows, and it
			// blocks any pending upgrade result from being posted.
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// ACTIVITY STATE EVENTS
	public void onPause() {
		// The timer may already be null after the back key or onStop.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// The first onResume after onCreate skips this, since onCreate has already started the
		// timer.
		if (isPaused) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// The timer may already be null because onPause normally runs first.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		// Clearing isPaused here stops the onResume that follows from starting a second timer.
		if (isStopped) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
			isStopped = false;
		}
		super.onRestart();
	}
}
