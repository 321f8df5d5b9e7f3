package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.UI.Views.FightsView;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.bo.GangInfo;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;
import com.melviren.gangwars.lite.utils.Settings;
import com.melviren.gangwars.lite.utils.Sounds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * When user choose to fight.
 */
public class Fight extends Activity implements View.OnClickListener, Animation.AnimationListener {

	// Whether the fighters list was loaded successfully
	private boolean loadSuccess = false;
	// List of members in the FightsView
	private List<GangInfo> fightersList;
	// HashMap object containing the results of some actions
	private HashMap<String, String> actionResults = null;
	// Name of the enemy (got from onClick event)
	private String fighterName = "";
	// Used to track the last fight result ('kill' or 'death')
	private String wonLostStatus = "";
	// ArrayList contains the ID's of the fighters who are hospitalized
	private List<Long> hospitalizedList = new ArrayList<Long>();
	// ArrayList contains the ID's of the fighters who are dead
	private List<Long> deadList = new ArrayList<Long>();
	// Wait dialog displayed when the thread is running
	private ProgressDialog waitDialog;
	// Used to detect a player levelled up and provide options to upgrade SP.
	private boolean levelIncreased = false;
	// Used to detect the activity is paused, so the data is reloaded on resume
	private boolean isPaused = false;
	// Used to detect the activity is stopped
	private boolean isStopped = false;
	// Used to verify a UI updation is needed or not
	private boolean avoidUIUpdation = false;
	// Used to track which action to be performed, this holds the current
	// activity being performed
	private byte action = 0;
	// Used to indicate that an animation is in progress
	private boolean isAnimating = false;
	// Used to indicate that an animation is completed
	private boolean animationFinished = false;
	// Used to indicate that the fight reply has arrived
	private boolean fightResultReady = false;
	// Used to play sounds
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;

	// Stat bar UI
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	private ProgressBar progressBar;

	// Animation views
	private ImageView imgBullet01;
	private ImageView imgBullet02;
	private ImageView imgBullet03;
	private ImageView imgBullet04;
	private ImageView imgBullet05;
	private ImageView imgBullet06;

	private Timer timer;

	// Handler required to work around updating the UI from a TimerTask
	private final android.os.Handler timerViewsHandler = new android.os.Handler();
	private final android.os.Handler fightsHandler = new android.os.Handler();

	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults();
		}
	};

	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	final Runnable fightResultArrived = new Runnable() {
		public void run() {
			fightResultReady = true;
			if (animationFinished)
				updateUI();
		}
	};

	final Runnable fightAnimation = new Runnable() {
		public void run() {
			runFightAnimation();
			runBulletsAnimation(true);
			isAnimating = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// UI code preparation block
		setContentView(UIManager.getUserInterface().getFightScreen());
		findViewById(R.id.BG_Screen_Fight).setLayoutParams(Constants.SCREEN_RESOLUTION);

		prepareGameScreen();
		prepareAnimationViews();

		findViewById(R.id.btnBack).setOnClickListener(this);

		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		// UI code preparation block ends here

		startTimer();
		loadAndDisplayUserData();

		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_fight) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		// Downloading the list must take place in a separate thread to avoid UI
		// conflict. When it is done, we will update the UI using a Handler
		// object.
		//
		Thread t = new Thread() {
			public void run() {
				loadFighters();

				// Code block to protect the thread from updating the deleted
				// object.
				if (!avoidUIUpdation)
					fightsHandler.post(displayUI);
			}
		};
		t.start();
	}

	/**
	 * Method used to prepare the basic UI components.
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
		((TextView) findViewById(R.id.labelGang)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelFight)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.lblAttack)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtAttack)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.lblDefence)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtDefence)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtFighter1)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtFighter2)).setTypeface(Constants.Typefaces.BOLD);

		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH / 4) * 3,
						38));

		imgBullet01 = (ImageView) findViewById(R.id.imgBullet01);
		imgBullet02 = (ImageView) findViewById(R.id.imgBullet02);
		imgBullet03 = (ImageView) findViewById(R.id.imgBullet03);
		imgBullet04 = (ImageView) findViewById(R.id.imgBullet04);
		imgBullet05 = (ImageView) findViewById(R.id.imgBullet05);
		imgBullet06 = (ImageView) findViewById(R.id.imgBullet06);
	}

	/**
	 * Method used to prepare the visible state of animation views
	 */
	private void prepareAnimationViews() {
		imgBullet01.setAlpha(0);
		imgBullet02.setAlpha(0);
		imgBullet03.setAlpha(0);
		imgBullet04.setAlpha(0);
		imgBullet05.setAlpha(0);
		imgBullet06.setAlpha(0);

		imgBullet01.setVisibility(ImageView.GONE);
		imgBullet02.setVisibility(ImageView.GONE);
		imgBullet03.setVisibility(ImageView.GONE);
		imgBullet04.setVisibility(ImageView.GONE);
		imgBullet05.setVisibility(ImageView.GONE);
		imgBullet06.setVisibility(ImageView.GONE);
	}

	/**
	 * Method to start the timer updating the stat timers once per second.
	 */
	private void startTimer() {
		timer = new Timer();
		// Runs once per second starting now. Timer values are computed on the timer thread, and
		// the text views are updated through the handler on the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				com.melviren.gangwars.lite.utils.Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	/**
	 * Method to receive UI data of users and display them.
	 */
	private void loadAndDisplayUserData() {
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtLevel)).setText("0");
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(Constants.GANG_INFO
				.getCurrentEnergy() + "");
		((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
				+ Constants.GANG_INFO.getMaxEnergy());
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(Constants.GANG_INFO
				.getCurrentHealth() + "");
		((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
				+ Constants.GANG_INFO.getMaxHealth());
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(Constants.GANG_INFO
				.getCurrentStamina() + "");
		((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
				+ Constants.GANG_INFO.getMaxStamina());
		((TextView) findViewById(R.id.txtGangSize)).setText(Constants.GANG_INFO.getGangSize() + "");
		((TextView) findViewById(R.id.txtLevel)).setText(Constants.GANG_INFO.getLevel() + "");
		((TextView) findViewById(R.id.txtAttack)).setText(Constants.GANG_INFO.getAttackStrength()
				+ "");
		((TextView) findViewById(R.id.txtDefence)).setText(Constants.GANG_INFO.getDefenceStrength()
				+ "");

		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
	}

	/**
	 * Method used to update the time counters in the stat bar.<br>
	 * This method will be called once per second.
	 */
	private void updateCounters() {
		String[] values = Methods.updateCounters();

		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	/**
	 * Method used to update the changing stats.
	 */
	private void updateTimelyStats() {
		int[] stats = Methods.updateTimelyStats();

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2] + "");
	}

	/**
	 * The method to download the fighters list.
	 */
	private void loadFighters() {
		String url = "getFights.aspx?";
		url += "gangId=" + Constants.GANG_INFO.getId();
		String response = "";

		try {
			// A network failure leaves response empty, so loadSuccess stays false and the user
			// sees the failure dialog.
			response = ConnectionManager.callAction(url);
		} catch (GWException e) {
		}

		// If fighters list is downloaded successfully, we will parse the XML
		// data into list
		//
		if (!response.equals("")) {
			try {
				fightersList = XMLResponseParser.getFightersList(response);
				loadSuccess = true;
			} catch (GWException e) {
			}
		}
	}

	/**
	 * The method called to update the UI. The list will be downloaded inside a thread and if it
	 * gets completed, the method will be called to update the UI.
	 */
	private void updateUIWithResults() {
		// This runs only on the UI thread, by way of fightsHandler.
		waitDialog.dismiss();
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(Constants.GANG_INFO
				.getCurrentEnergy() + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(Constants.GANG_INFO
				.getCurrentHealth() + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(Constants.GANG_INFO
				.getCurrentStamina() + "");

		// List is downloaded successfully, update the list
		if (loadSuccess) {
			FightsView fightsView = new FightsView(this, fightersList);
			((LinearLayout) findViewById(R.id.Fight_List)).addView(fightsView,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}

		// In case of failure, we will provide a failure message
		else {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_load_fight_failed))
					.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			b.show();
		}
	}

	/**
	 * The method is called when the user clicks onto a button either fight/punch/hitlist/back. It
	 * will check the button clicked and proceed with further performable verifications.<br>
	 * Parameters we are passing to the other method are the ID of the person who clicked, the
	 * action to be performed and cash of the gang (in case of adding to hitlist)
	 */
	public void onClick(View v) {
		// The block to not to proceed any operations when an animation is in
		// progress.
		if (!isAnimating) {
			// Cleared on each accepted click so that the next fight's final bullet animation can
			// post the UI update exactly once.
			animationFinished = false;

			if (v.getId() == R.id.btnBack)
				finish();

			else if (v.getId() >= 1000) {
				GangInfo gang = (GangInfo) v.getTag();
				long id = gang.getId();
				fighterName = gang.getName();

				switch (v.getId()) {
				// Add to hitlist
				case 1010:
					verifyAndPerformAction(id, (byte) 1, gang.getCashInHand());
					break;
				// Punch on the face
				case 1020:
					verifyAndPerformAction(id, (byte) 2, gang.getCashInHand());
					break;
				// Fight
				case 1030:
					verifyAndPerformAction(id, (byte) 3, gang.getCashInHand());
					break;
				}
			}
		}
	}

	/**
	 * The method to perform some pre-verifications and validations and verifying the condition of
	 * attack (the person to be attacked is hospitalized or dead, the user can attack or not).
	 */
	private void verifyAndPerformAction(final long gangId, final byte action,
			final double bountyAmount) {
		// This holds the error messages raised by user, if any.
		String problem = "";
		this.action = action;

		// Add to hitlist action, the user must confirm it first.
		if (action == 1) {
			// A sentinel, not shown to the user. It keeps the final block below from running the
			// action before the user confirms it.
			problem = "cancelled add to hitlist";
			final String hitlistMsg = getString(R.string.msg_add_to_hitlist,
					new Object[] { fighterName, Methods.getFormattedCash(bountyAmount) });

			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.dialog_title)).setMessage(hitlistMsg).setPositiveButton(
					getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prepareAndPerformAction(gangId, action);
						}
					}).setNegativeButton(getString(R.string.txt_cancel), null);
			confirmDialog.show();
		}

		// Punch and fight actions:
		// 1. Find if the target is hospitalized or dead, in such case it can't
		// be attacked.
		// 2. Find if do we have sufficient stamina to perform such an action.
		//
		else if (action == 2 || action == 3) {
			// Zero stamina blocks both punch and fight before any check on the target.
			if (Constants.GANG_INFO.getCurrentStamina() != 0) {
				// The action message
				String actionString = "";

				if (action == 2)
					actionString = getString(R.string.txt_punch);
				else
					actionString = getString(R.string.txt_fight);

				// A target found in hospitalizedList shows the same msg_fighter_dead text as a
				// dead one. Both loops only fill in problem, so the check below still runs for an
				// unknown target.
				for (int h = 0; h < hospitalizedList.size(); h++) {
					if (gangId == hospitalizedList.get(h)) {
						problem = getString(R.string.msg_fighter_dead, new Object[] { actionString,
								fighterName });
						break;
					}
				}

				for (int d = 0; d < deadList.size(); d++) {
					if (gangId == deadList.get(d)) {
						problem = getString(R.string.msg_fighter_dead, new Object[] { actionString,
								fighterName });
						break;
					}
				}
			}

			else
				problem = getString(R.string.msg_insufficient_stamina, new Object[] { action == 2 ? getString(R.string.txt_punch)
						: getString(R.string.txt_fight_with) });
		}

		// This runs after the stamina and target checks and overwrites any message they set, so a
		// user with zero health always sees msg_user_dead for a fight.
		if (action == 3 && Constants.GANG_INFO.getCurrentHealth() == 0) {
			problem = getString(R.string.msg_user_dead);
		}

		// The hitlist sentinel is set before the confirm dialog; it makes this block do nothing,
		// because the dialog's Yes button starts the action on its own.
		if (!problem.equals("")) {
			if (!problem.equals("cancelled add to hitlist")) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(
						getString(R.string.dialog_title)).setMessage(problem).setPositiveButton(
						getString(R.string.txt_ok), null);
				dialog.show();
			}
		} else {
			if (action != 1)
				prepareAndPerformAction(gangId, action);
		}
	}

	/**
	 * The method be executed if all verification tasks went fine.<br>
	 * The method to prepare the UI for action and start the thread.
	 */
	private void prepareAndPerformAction(final long gangId, final byte action) {
		// The default message to display to the user, can be either punch or
		// add to hitlist or fight.
		String actionName = "";
		// The fight label is a fixed string; it is never shown, because the wait dialog is only
		// created for the other actions.
		switch (action) {
		case 1:
			actionName = getString(R.string.txt_adding_to_hitlist);
			break;
		case 2:
			actionName = getString(R.string.txt_punching);
			break;
		case 3:
			actionName = "Fighting";
			break;
		}

		// The block executed if not a fight (punch/hitlist)
		if (action != 3) {
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(actionName + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();

			// Marked finished at once because no bullet animation runs for punch or hitlist, so a
			// late onAnimationEnd must not post updateUIStats a second time.
			animationFinished = true;
		}

		// Block for fight action
		else {
			// This flag stays true until the fight result is shown; onClick drops clicks while it
			// is set.
			isAnimating = true;
			fightResultReady = false;

			runFightAnimation();
			runBulletsAnimation(true);

			// code to avoid the thread if we shouldn't play sounds
			if (Settings.SOUNDS_ENABLED) {
				audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				Thread soundThread = new Thread() {
					public void run() {
						try {
							if (mediaPlayer != null)
								mediaPlayer.release();
							mediaPlayer = MediaPlayer.create(Fight.this, Sounds
									.getFightAnimationSound());
							int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							mediaPlayer.setVolume(volume, volume);
							mediaPlayer.start();
						} catch (Exception e) {
						}
					}
				};
				soundThread.start();
			}
		}

		// Thread launching to perform the operation
		Thread t = new Thread() {
			public void run() {
				performAction(gangId, action);

				// A fight does not post updateUIStats here; its UI update waits for both the reply
				// and the end of the bullet animation, so the result screen never shows before the
				// animation, even when the server answers fast.
				if (action != 3) {
					// Code block to protect the thread from updating the
					// deleted object.
					if (!avoidUIUpdation)
						fightsHandler.post(updateUIStats);
				} else if (!avoidUIUpdation)
					fightsHandler.post(fightResultArrived);

				// Stamina calendar must be set for atleast one second so that
				// it will start calculating from the updated time.
				if (Constants.Timers.STAMINA_TIMER.get(Calendar.MINUTE) == 0
						&& Constants.Timers.STAMINA_TIMER.get(Calendar.SECOND) == 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				Constants.STAMINA_UPDATE_REQUIRED = true;

				// Health calendar must be set for atleast one second so that it
				// will start calculating from the updated time.
				//
				if (action == 3) {
					if (Constants.Timers.HEALTH_TIMER.get(Calendar.MINUTE) == 0
							&& Constants.Timers.HEALTH_TIMER.get(Calendar.SECOND) == 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
				}
				Constants.HEALTH_UPDATE_REQUIRED = true;
			}
		};
		t.start();
	}

	/**
	 * Method to perform the action actually.
	 */
	private void performAction(long gangId, byte action) {
		String url = "";

		// Select the server page for the action
		switch (action) {
		case 1:
			url = "addToHitlist.aspx?";
			break;
		case 2:
			url = "punchOnFace.aspx?";
			break;
		case 3:
			url = "doFights.aspx?";
			break;
		}

		url += "gangId=" + Constants.GANG_INFO.getId();
		url += "&targetId=" + gangId;
		String response = "";
		actionResults = null;

		try {
			response = ConnectionManager.callAction(url);
		} catch (GWException e) {
		}

		if (!response.equals("")) {
			switch (action) {
			case 1:
				try {
					actionResults = XMLResponseParser.addToHistlistResult(response);
				} catch (GWException e) {
				}
				break;
			case 2:
				try {
					actionResults = XMLResponseParser.getPunchResult(response);
				} catch (GWException e) {
				}
				break;
			case 3:
				try {
					actionResults = XMLResponseParser.getFightAttackResult(response, true);
				} catch (GWException e) {
				}
				break;
			}

			// Updates local parameters like cash/killCount/deathCount etc.
			if (actionResults != null) {
				if (actionResults.get("status").equals("success")) {
					updateStats(gangId, action);
				}
			}
		}
	}

	/**
	 * Method used to update battle stats (cash/exp/kills/deaths etc.) to local variables.
	 */
	private void updateStats(long gangId, byte action) {
		// Add to hitlist takes some cash from the gang
		if (action == 1) {
			// Falls back to the current cash when "result" is not a number. Example: "1500" sets
			// cash to 1500.0, while "abc" leaves it unchanged.
			double cash = Constants.GANG_INFO.getCashInHand();

			try {
				cash = Double.parseDouble(actionResults.get("result"));
			} catch (NumberFormatException e) {
			}

			Constants.GANG_INFO.setCashInHand(cash);
		}

		// Fighting actions
		else if (action == 3) {
			int experienceGained = Integer.parseInt(actionResults.get("experienceGained"));
			Constants.GANG_INFO.setExperiencePoints(Constants.GANG_INFO.getExperiencePoints()
					+ experienceGained);

			int deathCount = Integer.parseInt(actionResults.get("deathCount"));
			int killCount = Integer.parseInt(actionResults.get("killCount"));

			// Deaths are checked before kills, so if both counters went up the status is "death".
			// If neither rose, wonLostStatus is left empty.
			wonLostStatus = "";
			if (deathCount > Constants.GANG_INFO.getDeathCount())
				wonLostStatus = "death";
			else if (killCount > Constants.GANG_INFO.getKillCount())
				wonLostStatus = "kill";

			Constants.GANG_INFO.setDeathCount(deathCount);
			Constants.GANG_INFO.setKillCount(killCount);
		}

		// Update general stats
		if (action == 2 || action == 3) {
			int level = Integer.parseInt(actionResults.get("level"));

			// Update level/levelXP/expPoints
			if (Constants.GANG_INFO.getLevel() == level) {
				int experienceGained = Integer.parseInt(actionResults.get("experienceGained"));
				int exp = Constants.GANG_INFO.getLevelExperience() + experienceGained;

				// The block that doesn't let the player exceeded the experience
				// to upgrade
				if (exp > Constants.GANG_INFO.getLevelMaxExperience())
					exp = Constants.GANG_INFO.getLevelMaxExperience();

				Constants.GANG_INFO.setLevelExperience(exp);
			}

			// Level increased. So update the level, experience and available SP.
			else {
				int myExp = Integer.parseInt(actionResults.get("myExperience"));
				int maxExp = Integer.parseInt(actionResults.get("maxExperience"));
				int skillPoints = Integer.parseInt(actionResults.get("skillPoints"));

				Constants.GANG_INFO.setLevel(level);
				Constants.GANG_INFO.setLevelExperience(myExp);
				Constants.GANG_INFO.setLevelMaxExperience(maxExp);
				Constants.GANG_INFO.setSkillPoints(skillPoints);

				levelIncreased = true;
			}

			String targetStatus = actionResults.get("targetStatus");
			// The code to add the ID's of fighters who are hospitalized
			if (targetStatus.equals("1"))
				hospitalizedList.add(gangId);
			// The code to add the ID's of fighters who are dead
			else if (targetStatus.equals("2"))
				deadList.add(gangId);
		}

		// The last assurance of protecting app against negative values
		Methods.avoidNegativeStats();
	}

	/**
	 * Method used to update the UI with changing values and provide a message related to the action
	 * to the user.
	 */
	private void updateUI() {
		// For a fight, the bullets fade out and the bars slide away before the result screen
		// opens.
		if (action == 3) {
			runBulletsAnimation(false);
			animateBack();
			isAnimating = false;
		}

		if (waitDialog != null)
			waitDialog.dismiss();

		if (actionResults != null) {
			if (actionResults.get("status").equals("success")) {
				((TextView) findViewById(R.id.txtCurrentStamina)).setText(Constants.GANG_INFO
						.getCurrentStamina()
						+ "");
				((TextView) findViewById(R.id.txtCurrentHealth)).setText(Constants.GANG_INFO
						.getCurrentHealth()
						+ "");
				String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
				((TextView) findViewById(R.id.txtCash)).setText(cash);

				if (action == 3) {
					// Show the battle result screen.
					Intent fightResult = new Intent(this, FightResult.class);
					int myHealth = Integer.parseInt(actionResults.get("damageToUser"));
					int enemyHealth = Integer.parseInt(actionResults.get("damageToTarget"));
					int experienceGained = Integer.parseInt(actionResults.get("experienceGained"));
					long cashGained = Long.parseLong(actionResults.get("cashGained"));
					String extraInfo = "";

					String targetStatus = actionResults.get("targetStatus");
					if (targetStatus.equals("1")) {
						// Target hospitalized
						extraInfo = getString(R.string.msg_fight_and_hospitalized, fighterName);
					} else if (targetStatus.equals("2"))
						extraInfo = getString(R.string.msg_fight_and_killed);

					// A user death replaces any message about the target's state.
					if (wonLostStatus.equals("death")) {
						// Death
						extraInfo = getString(R.string.msg_user_died);
					}

					fightResult.putExtra("myHealth", myHealth);
					fightResult.putExtra("enemyHealth", enemyHealth);
					fightResult.putExtra("experience", experienceGained);
					fightResult.putExtra("cash", cashGained);
					fightResult.putExtra("result", actionResults.get("result"));
					fightResult.putExtra("extraInfo", extraInfo);

					// The request code 1901 is matched in onActivityResult to send the user to the
					// level-up screen once the result screen closes.
					startActivityForResult(fightResult, 1901);

					if (Settings.SOUNDS_ENABLED) {
						new Thread() {
							public void run() {
								try {
									if (mediaPlayer != null)
										mediaPlayer.release();
									// This thread reads actionResults off the UI thread; another
									// action starting in the meantime can replace it.
									if (actionResults.get("result").toLowerCase().equals("lost"))
										mediaPlayer = MediaPlayer.create(Fight.this, Sounds
												.getFightLostSound());
									else
										mediaPlayer = MediaPlayer.create(Fight.this, Sounds
												.getFightWonSound());

									int volume = audioManager
											.getStreamVolume(AudioManager.STREAM_MUSIC);
									mediaPlayer.setVolume(volume, volume);
									mediaPlayer.start();
								} catch (Exception e) {
								}
							}
						}.start();
					}
				}

				try {
					((TextView) findViewById(R.id.txtLevel)).setText(Constants.GANG_INFO.getLevel()
							+ "");
					progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
					progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
				} catch (Exception e) {
				}

				if (action != 3) {
					if (action == 2 && Settings.SOUNDS_ENABLED) {
						audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

						new Thread() {
							public void run() {
								try {
									if (mediaPlayer != null)
										mediaPlayer.release();
									mediaPlayer = MediaPlayer.create(Fight.this, Sounds
											.getPunchSound());
									int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
									mediaPlayer.setVolume(volume, volume);
									mediaPlayer.start();
								} catch (Exception e) {
								}
							}
						}.start();
					}

					String msg = actionResults.get("result");

					if (action == 1)
						msg = getString(R.string.msg_added_to_hitlist, fighterName);

					else if (action == 2) {
						String targetStatus = actionResults.get("targetStatus");
						if (targetStatus.equals("1"))
							msg = getString(R.string.msg_punched_and_hospitalized, fighterName);
						else if (targetStatus.equals("2")) {
							msg = getString(R.string.msg_punched_and_killed, fighterName);
							// A punch that kills only raises the kill count on the client; fights
							// take the count from the server in updateStats.
							Constants.GANG_INFO.setKillCount(Constants.GANG_INFO.getKillCount() + 1);
						} else
							msg = getString(R.string.msg_punched, fighterName);

						// After a punch that levels up, the timer is cancelled and isStopped is
						// set before finish, so background threads stop posting updates to this
						// activity.
						if (levelIncreased) {
							try {
								levelIncreased = false;
								timer.cancel();
								timer = null;
								isStopped = true;
								finish();
								startActivity(new Intent(this, UpgradeSP.class));
							} catch (Exception e) {
							}
						}
					}

					new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
							.setMessage(msg).setPositiveButton(getString(R.string.txt_ok), null)
							.show();
				}
			}

			else {
				// Stops the fight sound that began with the animation when the server reports a
				// failure.
				if (mediaPlayer != null)
					mediaPlayer.stop();

				String message = getString(R.string.msg_action_failure);
				String serverErrorMsg = actionResults.get("result");

				// Shows the server's own error text when there is one, otherwise the generic
				// failure message.
				if (!serverErrorMsg.equals(""))
					message = serverErrorMsg;

				new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(
						message).setPositiveButton(getString(R.string.txt_ok), null).show();
			}
		} else {
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(
					getString(R.string.msg_action_failure)).setPositiveButton(
					getString(R.string.txt_ok), null).show();
		}

		// Cleared after every result so the next click sets a new name.
		fighterName = "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a normal close of the result screen (RESULT_OK) leads to UpgradeSP.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1901) {
				// If user levelled up, we will go to the SP upgradation
				// activity.
				if (levelIncreased) {
					try {
						timer.cancel();
						timer = null;
						isStopped = true;
						finish();
						startActivity(new Intent(this, UpgradeSP.class));
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * The method to display the FIGHT text onto the middle and do some cool animation with the help
	 * of two views on top and bottom.
	 */
	private void runFightAnimation() {
		try {
			((TextView) findViewById(R.id.txtFighter1)).setText(Constants.GANG_INFO.getName());
			((TextView) findViewById(R.id.txtFighter2)).setText(fighterName);

			// Top bar slides in from the left
			((FrameLayout) findViewById(R.id.AnimBarTop)).setVisibility(View.VISIBLE);

			Animation animToRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animToRight.setDuration(400);
			animToRight.setFillAfter(true);
			animToRight.setInterpolator(new AccelerateInterpolator(0.5f));

			// Bottom bar slides in from the right
			((FrameLayout) findViewById(R.id.AnimBarBottom)).setVisibility(View.VISIBLE);

			Animation animToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animToLeft.setDuration(400);
			animToLeft.setFillAfter(true);
			animToLeft.setInterpolator(new AccelerateInterpolator(0.5f));

			// Middle text scales down into place
			RelativeLayout vsView = ((RelativeLayout) findViewById(R.id.AnimText));

			// x = 34 + 75 + 75
			// y = 17 + 6
			Animation animAppear = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, 184, 23);
			animAppear.setDuration(1000);
			animAppear.setFillAfter(true);
			// Starts 500 ms after the bars, which finish at 400 ms, so the text appears after both
			// bars are in place.
			animAppear.setStartOffset(500);

			// Animate the view
			findViewById(R.id.AnimBarTop).startAnimation(animToRight);
			findViewById(R.id.AnimBarBottom).startAnimation(animToLeft);
			findViewById(R.id.AnimText).startAnimation(animAppear);

			vsView.setVisibility(TextView.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * The method to fade the bullet images in one after another, or fade them all out.
	 */
	private void runBulletsAnimation(boolean appear) {
		int visibility = View.VISIBLE;
		int startAlpha = 0;
		int endAlpha = 255;
		int duration = 500;

		// Fading out takes 200 ms with no offset, and the views are set to GONE right away.
		if (!appear) {
			visibility = View.GONE;
			startAlpha = 255;
			endAlpha = 0;
			duration = 200;
		}

		imgBullet01.setVisibility(visibility);
		imgBullet02.setVisibility(visibility);
		imgBullet03.setVisibility(visibility);
		imgBullet04.setVisibility(visibility);
		imgBullet05.setVisibility(visibility);
		imgBullet06.setVisibility(visibility);

		try {
			// imgBullet01
			AlphaAnimation animBullet1 = new AlphaAnimation(startAlpha, endAlpha);
			animBullet1.setDuration(duration);
			// Only the first bullet's fill-after follows appear; the other five always keep their
			// final alpha.
			animBullet1.setFillAfter(appear);
			if (appear)
				animBullet1.setStartOffset(2000);

			imgBullet01.setAnimation(animBullet1);

			// imgBullet02
			AlphaAnimation animBullet2 = new AlphaAnimation(startAlpha, endAlpha);
			animBullet2.setDuration(duration);
			animBullet2.setFillAfter(true);
			if (appear)
				animBullet2.setStartOffset(2400);

			imgBullet02.setAnimation(animBullet2);

			// imgBullet03
			AlphaAnimation animBullet3 = new AlphaAnimation(startAlpha, endAlpha);
			animBullet3.setDuration(duration);
			animBullet3.setFillAfter(true);
			if (appear)
				animBullet3.setStartOffset(2800);

			imgBullet03.setAnimation(animBullet3);

			// imgBullet04
			AlphaAnimation animBullet4 = new AlphaAnimation(startAlpha, endAlpha);
			animBullet4.setDuration(duration);
			animBullet4.setFillAfter(true);
			if (appear)
				animBullet4.setStartOffset(3200);

			imgBullet04.setAnimation(animBullet4);

			// imgBullet05
			AlphaAnimation animBullet5 = new AlphaAnimation(startAlpha, endAlpha);
			animBullet5.setDuration(duration);
			animBullet5.setFillAfter(true);
			if (appear)
				animBullet5.setStartOffset(3600);

			imgBullet05.setAnimation(animBullet5);

			// imgBullet06
			AlphaAnimation animBullet6 = new AlphaAnimation(startAlpha, endAlpha);
			animBullet6.setDuration(duration);
			animBullet6.setFillAfter(true);
			if (appear)
				animBullet6.setStartOffset(4000);

			imgBullet06.setAnimation(animBullet6);

			// Only the last bullet's animation needs a listener, it ends after
			// all the others.
			animBullet6.setAnimationListener(this);

		} catch (Exception e) {
		}
	}

	/**
	 * The method used to perform the reverse animation after the completing forward animation.
	 */
	private void animateBack() {
		// Top bar slides out to the left
		Animation animToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animToLeft.setDuration(200);
		animToLeft.setFillAfter(true);
		animToLeft.setInterpolator(new AccelerateInterpolator(0.5f));

		// Bottom bar slides out to the right
		Animation animToRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animToRight.setDuration(200);
		animToRight.setFillAfter(true);
		animToRight.setInterpolator(new AccelerateInterpolator(0.5f));

		Animation animDisappear = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 184, 23);
		animDisappear.setDuration(50);
		animDisappear.setFillAfter(false);

		// Animate the views
		findViewById(R.id.AnimText).startAnimation(animDisappear);
		findViewById(R.id.AnimBarTop).startAnimation(animToLeft);
		findViewById(R.id.AnimBarBottom).startAnimation(animToRight);

		// Visibility is set to GONE right after the slide-out starts, so the 200 ms slide may not
		// be seen; the bars are hidden at once.
		findViewById(R.id.AnimBarTop).setVisibility(View.GONE);
		findViewById(R.id.AnimBarBottom).setVisibility(View.GONE);
		findViewById(R.id.AnimText).setVisibility(TextView.GONE);
	}

	/**
	 * Only the sixth bullet carries this listener, so this fires once per fight; animationFinished
	 * stops a second post of updateUIStats if the callback repeats. Punch and hitlist set
	 * animationFinished to true up front, so a stray callback cannot trigger their UI update
	 * twice.
	 */
	public void onAnimationEnd(Animation animation) {
		if (!animationFinished) {
			animationFinished = true;

			if (fightResultReady)
				fightsHandler.post(updateUIStats);
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Our clean up code here.<br>
	 * Cancels the timer and blocks further UI updates before leaving on the back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// timer may already be null here if onPause or onStop ran earlier.
			timer.cancel();
			timer = null;
			isStopped = true;
			// Keeps background threads from posting results to the UI after the activity is
			// closing.
			avoidUIUpdation = true;

			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// The timer posts to the UI every second; it is stopped while the activity is in the
		// background and restarted in onResume or onRestart.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// The stat bar is reloaded on resume, because global stats may have changed while the
		// activity was paused.
		if (isPaused) {
			startTimer();
			loadAndDisplayUserData();

			isPaused = false;
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		// isStopped is never cleared here, so later checks that read it keep treating the activity
		// as stopped.
		if (isStopped) {
			startTimer();
			loadAndDisplayUserData();

			isPaused = false;
		}

		super.onRestart();
	}
}
