/*
 * Runs the jobs screen of the game. A background thread loads the job list from the server, and
 * the list is shown as one view per job; tapping a job checks its requirements, plays a staggered
 * fade animation (with optional sound) and sends the job to the server. Worker threads pass their
 * outcome through the responseMsg and jobResults fields and post runnables to the main-thread
 * handlers, which update views and show dialogs. The shared gang state in Constants.GANG_INFO is
 * both the source of the displayed stats and the target of job results. A one-second Timer drives
 * the countdown and regenerating-stat texts, and the lifecycle callbacks stop and restart it while
 * flags defer result display until the screen is visible again.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.UI.Views.JobView;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.bo.JobInfo;
import com.melviren.gangwars.lite.bo.WeaponInfo;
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

public class Jobs extends Activity implements View.OnClickListener, Animation.AnimationListener {
	
	/**
	 * Hand-off text from worker threads to the UI thread. After loading jobs it holds the parser's
	 * reply, compared with "success". After a job it is "success,no", "success," plus a weapon
	 * name, the server's failure reason, or "" when the call or parse failed. updateUI resets it
	 * to "" after use.
	 */
	private String responseMsg = "";
	/**
	 * Parsed doJob reply, read by key ("result", "reason", "level", "myExperience",
	 * "maxExperience", "skillPoints"); it is null when the request or the parse failed.
	 */
	private HashMap<String, String> jobResults;
	/**
	 * Set by updateStats when the server reports a different level; updateUI consumes it by
	 * leaving for UpgradeSP.
	 */
	private boolean levelIncreased = false;
	/**
	 * Lifecycle flags read by runnables posted from worker threads, so results are not drawn onto
	 * a hidden screen.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set only by the back key; after that, the loading and job threads stop posting their
	 * results.
	 */
	private boolean avoidUIUpdation = false;
	/**
	 * True from the start of a job until the last fade-in ends; onClick ignores every click
	 * meanwhile, including the back button.
	 */
	private boolean isAnimating = false;
	/**
	 * Records that displayUI ran while paused or stopped, so onResume can post it again.
	 */
	private boolean jobsPending = false;
	/**
	 * Blocks a second job until the job thread's posted reset runs on the UI thread.
	 */
	private boolean jobInProgress = false;
	/**
	 * A new Timer is made on every start; it is nulled after cancel so onPause and onStop can test
	 * for null before cancelling.
	 */
	private Timer timer;
	private ProgressBar progressBar;
	private ProgressDialog waitDialog;
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	private ImageView imgBlood01;
	private ImageView imgBlood02;
	private ImageView imgBlood03;
	private ImageView imgBlood04;
	private ImageView imgBlood05;
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	
	
	/**
	 * Both handlers are built while the activity is constructed on the main thread, so runnables
	 * posted from Timer or worker threads run on the UI thread.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler jobsHandler = new Handler(); 
	
	/**
	 * Posted by the Timer once per second, after Methods.updateAllTimers has advanced the counters
	 * off the UI thread.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};
	/**
	 * Shows the loaded job list, or marks it pending when the screen is not visible.
	 */
	final Runnable displayUI = new Runnable() {
		public void run() {
			if ( ! isPaused && ! isStopped ) {
				updateUIWithResults();
			} else {
				jobsPending = true;
			}
		}
	};
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The layout comes from UIManager, and the background view is stretched to the stored
		// screen resolution.
		setContentView( UIManager.getUserInterface().getJobsScreen() );
		findViewById(R.id.BG_Screen_Jobs).setLayoutParams(Constants.SCREEN_RESOLUTION);
		
		// prepareGameScreen must run first, because it assigns the imgBlood fields that
		// prepareAnimationViews uses.
		prepareGameScreen();
		prepareAnimationViews();
		findViewById(R.id.btnBack).setOnClickListener(this);

		// These fields are assigned before startTimer; its first tick fires with no delay and
		// posts updateCounters, which writes to them.
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
		
		startTimer();
		loadAndDisplayUserData();
		
		// The loading dialog stays up until updateUIWithResults dismisses it.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("loading jobs...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		Thread t= new Thread() {
			public void run() {
				loadJobs();
				// Results are shown once the screen is active; once the back key sets
				// avoidUIUpdation, the loaded jobs are dropped.
				if ( ! avoidUIUpdation ) {
					jobsHandler.post(displayUI);
				}
			}
		};
		t.start();

	}

	
	/**
	 * Applies fonts to the stat texts, sizes the four stat boxes and caches the five animation
	 * images.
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
		((TextView) findViewById(R.id.labelJobs)).setTypeface(Constants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtJobsExtraInfo)).setTypeface(Constants.Typefaces.REGULAR);
		
		// Energy, health and stamina each get a quarter of the width, and the gang box takes the
		// rest, which includes the remainder of the integer division. For example, at width 482
		// the boxes are 120, 120, 120 and 122.
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH/4)*3, 38));
		
		imgBlood01 = (ImageView) findViewById(R.id.imgBlood01);
		imgBlood02 = (ImageView) findViewById(R.id.imgBlood02);
		imgBlood03 = (ImageView) findViewById(R.id.imgBlood03);
		imgBlood04 = (ImageView) findViewById(R.id.imgBlood04);
		imgBlood05 = (ImageView) findViewById(R.id.imgBlood05);
	}
	
	
	/**
	 * The images start fully transparent so nothing shows until a job animation fades them in.
	 */
	private void prepareAnimationViews() {
		imgBlood01.setAlpha(0);
		imgBlood02.setAlpha(0);
		imgBlood03.setAlpha(0);
		imgBlood04.setAlpha(0);
		imgBlood05.setAlpha(0);
	}
	
	
	/**
	 * Copies the stats from Constants.GANG_INFO into the header views; the level bar's maximum and
	 * progress are that level's required and earned experience.
	 */
	private void loadAndDisplayUserData() {
		
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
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
		
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
		
	}
	

	/**
	 * Ticks run on the Timer's own thread every 1000 ms, starting at once. Only the shared timers
	 * are touched there; view updates are posted to the UI thread.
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
	 * Index order of the returned texts is cash, energy, health, stamina.
	 */
	private void updateCounters() {
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}
	
	
	/**
	 * Index order of the returned values is energy, health, stamina.
	 */
	private void updateTimelyStats() {
		int[] stats = Methods.updateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));
	}
	
	
	/**
	 * Runs on the loading thread. A failed request is turned into an empty response, and a parse
	 * failure is swallowed, so in both cases responseMsg stays unchanged and the screen later
	 * shows the load-failure dialog.
	 */
	private void loadJobs() {
		
		String action = "getJobs.aspx?";
		action += "gangId=" + Constants.GANG_INFO.getId();
		
		String response = "";
		try {
			response = ConnectionManager.callAction(action);
		} catch (GWException ex) {
			response = "";
		}
		
		if ( ! response.equals("") ) {
			try {
				responseMsg = XMLResponseParser.getJobsList(response);
			} catch( GWException ex ) {
			}
		}
		
	}
	
	
	/**
	 * Runs on the UI thread. It dismisses the loading dialog and refreshes the stats. On "success"
	 * it adds one fixed-size 458x53 JobView per entry of Constants.JOBS, with 4-pixel vertical
	 * margins; otherwise it shows a dialog whose OK closes the screen.
	 */
	private void updateUIWithResults() {
		
		if ( waitDialog != null ) { waitDialog.dismiss(); }
		
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
		
		if ( responseMsg.equals("success") ) {
			
			for ( int i = 0; i < Constants.JOBS.size(); i++ ) {
				JobView jv = new JobView(this, Constants.JOBS.get(i));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(458, 53);
				params.setMargins(0, 4, 0, 4);
				((LinearLayout) findViewById(R.id.Jobs_List)).addView(jv, params);
			}
			
		} else {
			
		     AlertDialog.Builder b = new AlertDialog.Builder(this)
		     	.setTitle("Gang Wars")
		     	.setMessage("Could not load jobs. Please try again.")
		     	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		     		public void onClick(DialogInterface dialog, int which) {
		     			finish();
		     		}
		     	});
		    b.show();
		    
		}
		
	}
	

	
	/**
	 * Job clicks go through a linear search of Constants.JOBS. For example, view id 1005 selects
	 * the job with id 5; if no job matches, an empty JobInfo goes on to the requirement checks.
	 */
	public void onClick(View v) {
		if ( ! isAnimating ) {
			if ( v.getId() == R.id.btnBack ) {
				finish();
			} else if ( v.getId() >= 1000 && ! jobInProgress ) {
				
				// job views carry their job id offset by 1000
				int jobId = v.getId() - 1000;
				JobInfo job = new JobInfo();
				for ( int i = 0; i < Constants.JOBS.size(); i++ ) {
					if ( Constants.JOBS.get(i).getId() == jobId ) {
						job = Constants.JOBS.get(i);
						break;
					}
				}
				verifyAndPerformJob(job);
				return;
			}
		}
	}
	
	
	/**
	 * Each failing check overwrites the previous message, so only the last failing one is shown,
	 * in the priority level, energy, gang size, weapons. For example, a gang short on both level
	 * and energy sees only the level message.
	 */
	private void verifyAndPerformJob(JobInfo job) {
		
		String problem = "";
		
		if ( ! job.hasRequiredWeapons() ) {
			problem = "You do not have required weapons for this job.";
		}
		if ( Constants.GANG_INFO.getGangSize() < job.getGangstersRequired()  ) {
			problem = "You do not have enough gang members to perform this job.";
		}
		if ( Constants.GANG_INFO.getCurrentEnergy() < job.getEnergyRequired() ) {
			problem = "Your current energy is not enough to perform this job.";
		}		
		if ( Constants.GANG_INFO.getLevel() < job.getLevelRequired() ) {
			problem = "Your are required to get to level " + job.getLevelRequired() + " to perform this job.";
		}
		
		if ( ! problem.equals("") ) {
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle("Gang Wars")
					.setMessage(problem)
					.setPositiveButton("OK", null);
			
			dialog.show();
			
		} else {
			
			prepareAndPerformJob(job);
		}
	}
	
	
	/**
	 * Both flags are set before anything else so further taps are ignored at once. The sound is
	 * created and started on its own thread, and any error there is swallowed.
	 */
	private void prepareAndPerformJob(final JobInfo job) {
		
		isAnimating = true;
		jobInProgress = true;
		runJobAnimation(true);
		
		if ( Settings.SOUNDS_ENABLED ) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			Thread soundThread = new Thread() {
				public void run() {
					try {
						mediaPlayer = MediaPlayer.create(Jobs.this, Sounds.getJobAnimationSound());
						int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						mediaPlayer.setVolume(streamVolume, streamVolume);
						mediaPlayer.start();
					} catch ( Exception ex ) { }				
				}
			};
			soundThread.start();
		}		
		
		// Job thread. It posts the result display only while the screen is visible and not
		// abandoned, and always posts the jobInProgress reset to the UI thread.
		Thread t= new Thread() {
			public void run() {
				performJob(job);
				if ( ! avoidUIUpdation ) {
					if ( ! isPaused && ! isStopped ) {
						jobsHandler.post(updateUIStats);
					}
				}
				jobsHandler.post(new Runnable() {
					public void run() {
						jobInProgress = false;
					}
				});
				// When the energy timer reads 0 minutes 0 seconds, the thread waits one second
				// before setting ENERGY_UPDATE_REQUIRED.
				if ( Constants.Timers.ENERGY_TIMER.get(Calendar.MINUTE) == 0 && Constants.Timers.ENERGY_TIMER.get(Calendar.SECOND) == 0 ) {
					try { Thread.sleep(1000); } catch (InterruptedException ex) { }			
				}
				Constants.ENERGY_UPDATE_REQUIRED = true;
			}
		};
		t.start();
	}
	
	
	/**
	 * Runs on the job thread and sends doJob.aspx with the gang and job ids. A failed request
	 * leaves jobResults null and responseMsg "".
	 */
	private void performJob(JobInfo job) {

		String action = "doJob.aspx?";
		action += "gangId=" + Constants.GANG_INFO.getId();
		action += "&jobId=" + job.getId();
		
		String response = "";
		try {
			response = ConnectionManager.callAction(action);
		} catch (GWException ex) {
			response = "";
		}
		
		jobResults = null;
		if ( ! response.equals("") ) {
			try {
				jobResults = XMLResponseParser.getDoJobResult(response);
			} catch( GWException ex ) {
			}
		}
		
		
		responseMsg = "";
		
		if ( jobResults == null ) {
			
			responseMsg = "";
			
		} else {
			
			// The result is compared case-insensitively; a reason of exactly "true" means an item
			// was gained, and otherwise "no" is appended, giving "success,no".
			if ( jobResults.get("result").toLowerCase().equals("success") ) {
				responseMsg = "success,";
				boolean itemGained = false;
				if ( jobResults.get("reason").equals("true") ) {
					itemGained = true;
				} else {
					responseMsg += "no";
				}
				// updateStats may append the gained weapon's name, e.g. "success," becomes
				// "success,Knife".
				updateStats(job, itemGained);
				
			} else {

				responseMsg = jobResults.get("reason");				
			}
			
		}
	}

	
	
	/**
	 * Runs on the job thread and changes the shared gang state. Experience and the job count
	 * always grow. When the server's level equals the local one, level experience is capped at the
	 * level maximum; for example, 90 + 25 with a maximum of 100 stores 100. Otherwise the server's
	 * level, experience, maximum and skill points replace the local ones.
	 */
	private void updateStats(JobInfo job, boolean weaponGained) {
		
		int experienceGained;
		
		experienceGained = job.getExperienceGained();
		Constants.GANG_INFO.setExperiencePoints( Constants.GANG_INFO.getExperiencePoints() + experienceGained );
		Constants.GANG_INFO.setNumberOfJobs( Constants.GANG_INFO.getNumberOfJobs() + 1 );
		
		int level = Integer.parseInt(jobResults.get("level"));
		if ( Constants.GANG_INFO.getLevel() == level ) {
			int exp = Constants.GANG_INFO.getLevelExperience() + job.getExperienceGained();
			if ( exp > Constants.GANG_INFO.getLevelMaxExperience() ) {
				exp = Constants.GANG_INFO.getLevelMaxExperience();
			}
			Constants.GANG_INFO.setLevelExperience(exp);
		} else {
			int myExp = Integer.parseInt(jobResults.get("myExperience"));
			int maxExp = Integer.parseInt(jobResults.get("maxExperience"));
			int skillPoints = Integer.parseInt(jobResults.get("skillPoints"));
			Constants.GANG_INFO.setLevel(level);
			Constants.GANG_INFO.setLevelExperience(myExp);
			Constants.GANG_INFO.setLevelMaxExperience(maxExp);
			Constants.GANG_INFO.setSkillPoints(skillPoints);
			levelIncreased = true;
		}
		
		if ( weaponGained ) {
			if ( job.getWeaponGained() != null ) {
				// Creates the weapon map with an empty "special" list when no weapons are loaded
				// yet.
				if ( Constants.WEAPONS == null ) {
					Constants.WEAPONS = new HashMap<String, List<WeaponInfo>>();
					Constants.WEAPONS.put("special", new ArrayList<WeaponInfo>());
				}
				List<WeaponInfo> list = Constants.WEAPONS.get("special");
				WeaponInfo weapon = null;
				if ( list != null ) {
					for ( int i = 0; i < list.size(); i++ ) {
						if ( list.get(i).getId() == job.getWeaponGained().getId() ) {
							weapon = list.get(i);
							break;
						}
					}
				}
				// A weapon already held is counted up. A new one is the job's own WeaponInfo
				// object, added with count 1.
				if ( weapon != null ) {
					weapon.setCount( weapon.getCount() + 1 );
				} else {
					weapon = job.getWeaponGained();
					weapon.setCount(1);
					Constants.WEAPONS.get("special").add(weapon);
				}
				responseMsg += weapon.getName();
			}
		}
		
		Methods.avoidNegativeStats();
	}
	
	
	/**
	 * Splits responseMsg at the first comma-separated tokens. "success,no" gives "success" and
	 * "no". A failure reason with no comma fills tokens[0], then the tokens[1] access throws; the
	 * exception is swallowed, leaving serverResponse set and weaponGained "".
	 */
	private void updateUI() {
		
		String serverResponse = "";
		String weaponGained = "";
		
		if ( responseMsg != null && ! responseMsg.equals("") ) {
			try {
				String[] tokens = responseMsg.split(",");
				serverResponse = tokens[0];
				weaponGained = tokens[1];
			} catch( Exception ex ) { }
		}
		
		if ( serverResponse.equals("success") ) {
			
			try {
				((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
				String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
				((TextView) findViewById(R.id.txtCash)).setText(cash);
				((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(Constants.GANG_INFO.getLevel()));
				progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
				progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
				
				if ( ! weaponGained.equals("no") ) {
					
					AlertDialog.Builder winDialog = new AlertDialog.Builder(this)
							.setTitle("Gang Wars")
							.setMessage("You gained 1 '" + weaponGained +"'.")
							.setPositiveButton("OK", null);
					winDialog.show();
				}
				
			} catch( Exception e ) { }
			
		} else {
			
			String message = serverResponse;
			// An empty or "false" response gets a generic message; any other failure text from the
			// server is shown as is.
			if ( serverResponse.equals("") || serverResponse.equals("false") ) {
				message = "Could not perform the job. Please try again!";
			}
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle("Gang Wars")
					.setMessage(message)
					.setPositiveButton("OK", null);
			failureDialog.show();
			
		}
		
		// After a level change the timer stops, the screen is marked stopped and closed, and
		// UpgradeSP opens.
		if ( levelIncreased ) {
			try {
				levelIncreased = false;
				timer.cancel();
				timer = null;
				isStopped = true;
				finish();
				startActivity(new Intent(Jobs.this, UpgradeSP.class));
			} catch ( Exception e ) { }
		}
		
		// Cleared so the next job's result starts from an empty message.
		responseMsg = "";
	}
	
	/**
	 * Fade-in gives each image 500 ms, offset by 0, 500, 1000, 1500 and 2000 ms, so the sequence
	 * lasts 2500 ms. Fade-out takes 200 ms, with only the first image delayed by 500 ms. Only the
	 * fifth image's animation has the listener, so onAnimationEnd follows the last image.
	 */
	private void runJobAnimation(boolean appear) {
		
		int visibility = View.VISIBLE;
		int startAlpha = 0;
		int endAlpha = 255;
		int duration = 500;
		if (! appear) {
			visibility = View.GONE;
			startAlpha = 255;
			endAlpha = 0;
			duration = 200;
		}
		
		if ( appear ) {
			findViewById(R.id.AnimationPanel).setVisibility(View.VISIBLE);
		}
		
		imgBlood01.setVisibility(visibility);
		imgBlood02.setVisibility(visibility);
		imgBlood03.setVisibility(visibility);
		imgBlood04.setVisibility(visibility);
		imgBlood05.setVisibility(visibility);
		
		try {
			
			AlphaAnimation animBlood1 = new AlphaAnimation(startAlpha, endAlpha);
			animBlood1.setDuration(duration);
			animBlood1.setFillAfter(appear);
			if ( appear ) {
				animBlood1.setStartOffset(0);
			} else {
				animBlood1.setStartOffset(500);				
			}
			imgBlood01.setAnimation(animBlood1);
			
			AlphaAnimation animBlood2 = new AlphaAnimation(startAlpha, endAlpha);
			animBlood2.setDuration(duration);
			animBlood2.setFillAfter(true);
			if ( appear ) {
				animBlood2.setStartOffset(500);
			}
			imgBlood02.setAnimation(animBlood2);
			
			AlphaAnimation animBlood3 = new AlphaAnimation(startAlpha, endAlpha);
			animBlood3.setDuration(duration);
			animBlood3.setFillAfter(true);
			if ( appear ) {
				animBlood3.setStartOffset(1000);
			}
			imgBlood03.setAnimation(animBlood3);
			
			AlphaAnimation animBlood4 = new AlphaAnimation(startAlpha, endAlpha);
			animBlood4.setDuration(duration);
			animBlood4.setFillAfter(true);
			if ( appear ) {
				animBlood4.setStartOffset(1500);
			}			
			imgBlood04.setAnimation(animBlood4);
			
			AlphaAnimation animBlood5 = new AlphaAnimation(startAlpha, endAlpha);
			animBlood5.setDuration(duration);
			animBlood5.setFillAfter(true);
			if ( appear ) {
				animBlood5.setStartOffset(2000);
			}
			imgBlood05.setAnimation(animBlood5);

			animBlood5.setAnimationListener(this);
			
		} catch( Exception ex) { }
	}

	
	/**
	 * isAnimating is cleared after starting the fade-out. When that fade-out's own end arrives on
	 * the fifth image, this guard does nothing, which prevents a loop.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if ( isAnimating ) {
			runJobAnimation(false);
			isAnimating = false;
			findViewById(R.id.AnimationPanel).setVisibility(View.GONE);
		} 
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	
	/**
	 * The back key also flags the worker threads to drop their results before the screen finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			timer.cancel();
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onPause() {
		if ( timer != null ) {
			timer.cancel();
			timer = null;
		}
		isPaused = true;
		super.onPause();
	}


	/**
	 * The timer is restarted only after an onPause, so the first onResume after onCreate does not
	 * start a second timer.
	 */
	@Override
	public void onResume() {
		if ( isPaused ) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
		}
		if ( jobsPending ) {
			jobsPending = false;
			jobsHandler.post(displayUI);
		}
		super.onResume();
	}
	

    @Override
	public void onStop() {
		if ( timer != null ) {
			timer.cancel();
			timer = null;
		}
		isStopped = true;
		super.onStop();
	}

	
	/**
	 * Restarting also clears isPaused, so the onResume that follows neither starts another timer
	 * nor reloads the stats again.
	 */
	@Override
	public void onRestart() {
		if ( isStopped ) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
			isStopped = false;
		}
		super.onRestart();
	}

}
