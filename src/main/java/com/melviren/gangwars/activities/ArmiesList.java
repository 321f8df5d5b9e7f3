/*
 * Shows the player's gang stats header and a list of underworld armies fetched from the server,
 * and opens JoinArmy when an army row is tapped. onCreate styles and fills the header and starts a
 * timer thread that posts counter updates to the main thread once a second. It also starts a
 * background request whose parsed result is stored in the shared CoreConstants.Armies. ListRun
 * shows the result on the main thread; the flags isPaused, isStopped, avoidUIUpdation and
 * listPending decide whether it is shown now, deferred to onResume or dropped. When GANG_INFO is
 * null, the screen restarts the game instead.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.UnderWorldArmiesView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.UnderWorldArmy;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;

public class ArmiesList extends Activity implements View.OnClickListener
{
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;

	private ProgressBar progressBar;
	private ProgressDialog waitDialog;
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set only by the back key; once true, the fetched list is neither posted nor shown.
	 */
	private boolean avoidUIUpdation = false; 
	/**
	 * Set when ListRun runs while the screen is paused or stopped, so onResume can post it again.
	 */
	private boolean listPending = false;
	/**
	 * Created on the main thread, so runnables the timer thread posts here run on the main thread
	 * and may touch views.
	 */
	private final Handler timerViewsHandler = new Handler();
	/**
	 * At most one timer thread; null means none is running.
	 */
	private Thread myRefreshThread = null;

	
	/**
	 * Does nothing while a thread exists, so calls from both onCreate and onResume never start a
	 * second timer.
	 */
	public void StartUiThread() {
		if(myRefreshThread == null) {
			myRefreshThread  = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}
	
	/**
	 * The interrupt ends the loop in updateUI; clearing the field lets StartUiThread create a
	 * fresh thread later.
	 */
	public void StopUiThread() { 		
		if(myRefreshThread != null) { 
			myRefreshThread.interrupt(); 
			myRefreshThread = null; 
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getListArmy());

		// prepareGameScreen dereferences every header view without checks, so the layout must
		// contain all of them.
		prepareGameScreen();
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		// Started in both branches; onPause stops it when the screen goes away.
		StartUiThread();

		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			loadAndDisplayUserData(); // Load User Data
			// setting Click Listeners for stat boxes and back button
			setClickListeners();
			// Clearing the shared list first makes ListRun treat null as a failed load rather than
			// show a list from an earlier visit.
			CoreConstants.Armies = null;

			// Loading list of underworld armies

			LoadArmiesList();

			try {
				RelativeLayout.LayoutParams td = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				td.setMargins(0, 22, 0, 0);

				// The ad view is shown only when ADS_LEVEL is above the hitlist threshold; any
				// exception here, such as a missing view, is ignored.
				if(Settings.ADS_LEVEL > AdsConfiguration.getHitlistConfig()) {
					findViewById(R.id.AdMob_ArmyList).setVisibility(View.VISIBLE);
					td.setMargins(0, 22, 0, 47);
				} else {
					findViewById(R.id.AdMob_ArmyList).setVisibility(View.GONE);
					td.setMargins(0, 22, 0, 0);
				}
			} catch(Exception e) { }
		} // else
	}

	/**
	 * Opens StartGame and closes this screen, plus the dashboard when Constants holds one.
	 */
	private void restartGame() {
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	/**
	 * Shows an indeterminate wait dialog, then runs the request off the main thread; ListRun
	 * dismisses the dialog once it actually runs.
	 */
	private void LoadArmiesList() {
		waitDialog = new ProgressDialog(ArmiesList.this);
		waitDialog.setMessage("Loading Under World Armies...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		try {
			Thread armyThread = new Thread() {
				@Override
				public void run() {
					ArmyList();

					// The list is not posted when the screen is being left, so a late response
					// does not touch a finishing activity. A paused screen shows it on resume.
					if (!avoidUIUpdation)                     
						amryListHandler.post(ListRun);    
				}
			};
			armyThread.start();
		} catch (Exception e) {
		}	
	}

	// Update Only Stats and Counters
	private void updateUserStats() {
		// Refreshes only cash and the three current values; max values, level and experience come
		// from loadAndDisplayUserData.
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());

		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
	} 

	private final Handler amryListHandler = new Handler();

	/**
	 * Checks run in this order: drop everything after back was pressed, defer through listPending
	 * while paused or stopped, otherwise dismiss the dialog and show the list or a failure alert.
	 * The wait dialog stays up while the list is deferred.
	 */
	private Runnable ListRun = new Runnable() {
		@Override
		public void run() {
			if (avoidUIUpdation) {
				return;
			}
			if (isPaused || isStopped) {
				listPending = true;
				return;
			}
			// Loading finished, close the wait dialog
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			// We want to update the User Data once again
			updateUserStats();

			// Preparing ListView
			if (CoreConstants.Armies != null) {
				UnderWorldArmiesView armiesView = new UnderWorldArmiesView(ArmiesList.this, CoreConstants.Armies);
				LinearLayout layout = (LinearLayout) findViewById(R.id.Army_List);
				// Preparing layout params
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				layout.addView(armiesView, layoutParams);
			} else {
				// A null list means the response was empty, the request or parsing threw, or
				// nothing was stored; pressing Ok closes the screen.
				AlertDialog.Builder b = new AlertDialog.Builder(
						ArmiesList.this)
						.setTitle(getString((R.string.dialog_title)))
						.setMessage(
								getString(R.string.msg_load_List_failed))
						.setPositiveButton(getString(R.string.txt_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();

									}
								});
				b.show();
			}
		}
	};

	/**
	 * Runs on the worker thread. Sends gangId to getArmies.aspx and stores the parsed list in
	 * CoreConstants.Armies; an empty response or any exception leaves it null, as onCreate cleared
	 * it.
	 */
	private void ArmyList() {
		try {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("gangId", CoreConstants.GANG_INFO.getId() + "");

			String response = ConnectionManager.sendRequest("getArmies.aspx", parameters);
			if (!response.equals("")) {
				CoreConstants.Armies = XMLResponseParser.getArmiesList(response);
			}
		} catch (Exception e) {
			// getMessage() may be null, so it is converted to a string before logging.
			Log.i("ExceptionArmies", String.valueOf(e.getMessage()));
		}

	}

	/**
	 * Fills each header field from GANG_INFO and skips any view the layout lacks. Level is first
	 * set to "0" and later in this method overwritten with the real level through txtLevel1. An
	 * exception prints a stack trace and leaves the remaining fields unfilled.
	 */
	private void loadAndDisplayUserData() {
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			try {
				if (CoreConstants.GANG_INFO != null) {
					String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());

					TextView txtcash = (TextView) findViewById(R.id.txtCash);
					if (txtcash != null)
						txtcash.setText(cash);

					TextView txtLevel = (TextView) findViewById(R.id.txtLevel);
					if (txtLevel != null)
						txtLevel.setText("0");

					TextView txtCurrenyEnergy = (TextView) findViewById(R.id.txtCurrentEnergy);
					if (txtCurrenyEnergy != null)
						txtCurrenyEnergy.setText(Integer.toString(CoreConstants.GANG_INFO.getCurrentEnergy()));

					TextView txtMaxEnergy = (TextView) findViewById(R.id.txtMaxEnergy);
					if (txtMaxEnergy != null)
						txtMaxEnergy.setText("/" + Integer.toString(CoreConstants.GANG_INFO.getMaxEnergy()));

					TextView txtCurrentStamina = (TextView) findViewById(R.id.txtCurrentStamina);
					if (txtCurrentStamina != null)
						txtCurrentStamina.setText(Integer.toString(CoreConstants.GANG_INFO.getCurrentStamina()));

					TextView txtMaxStamina = (TextView) findViewById(R.id.txtMaxStamina);
					if (txtMaxStamina != null)
						txtMaxStamina.setText("/" + Integer.toString(CoreConstants.GANG_INFO.getMaxStamina()));

					TextView txtCurrentHealth = (TextView) findViewById(R.id.txtCurrentHealth);
					if (txtCurrentHealth != null)
						txtCurrentHealth.setText(Integer.toString(CoreConstants.GANG_INFO.getCurrentHealth()));

					TextView txtMaxHealth = (TextView) findViewById(R.id.txtMaxHealth);
					if (txtMaxHealth != null)
						txtMaxHealth.setText("/" + Integer.toString(CoreConstants.GANG_INFO.getMaxHealth()));

					TextView txtGangSize = (TextView) findViewById(R.id.txtGangSize);
					if (txtGangSize != null)
						txtGangSize.setText(Integer.toString(CoreConstants.GANG_INFO.getGangSize()));

					TextView txtGangName = (TextView) findViewById(R.id.txtGangName);
					if (txtGangName != null)
						txtGangName.setText(CoreConstants.GANG_INFO.getName());

					TextView txtLevel1 = (TextView) findViewById(R.id.txtLevel);
					if (txtLevel1 != null)
						txtLevel1.setText(Integer.toString(CoreConstants.GANG_INFO.getLevel()));

					progressBar = (ProgressBar) findViewById(R.id.levelProgress);
					if (progressBar != null) {
						// Max is set before progress because ProgressBar clamps progress to the
						// current max; e.g. 150 of 200 set against the default max of 100 would
						// show as full.
						progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
						progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());

						TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
						// Shown as e.g. "(30/120)" for 30 points of a 120-point level.
						txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/" + CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}// end else
	}

	private void prepareGameScreen() {
		// Game Screen
		((TextView) findViewById(R.id.txtCash)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCashTime)).setTypeface(CoreConstants.Typefaces.REGULAR);

		// Experience and Level
		((TextView) findViewById(R.id.labelExperience)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(CoreConstants.Typefaces.BOLD);

		// Energy, Health and Stamina fonts
		((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(CoreConstants.Typefaces.BOLD);

		// Counters font
		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);

		// Energy, Health and Stamina each get WIDTH/4, and GangBox takes the remainder so the four
		// widths add up to WIDTH despite integer division; e.g. WIDTH 481 gives 120 each and 121
		// for GangBox.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH/4), 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH/4), 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH/4), 38));
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH-((Settings.ScreenSize.WIDTH/4)*3)), 38));
	}

	private void setClickListeners() {
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {

		// Back finishes but does not return; the id check below simply fails for this view.
		if (v.getId() == R.id.btnBack) {
			finish();
		}
		// handling clicks on army list items
		if (v.getId() == 500 || v.getId() == 550) {
			UnderWorldArmy army = (UnderWorldArmy) (v.getTag());
			Intent joinScreen = new Intent(ArmiesList.this, JoinArmy.class);
			joinScreen.putExtra("Army", army);
			startActivity(joinScreen);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	private void updateCounters() {
		// Four strings in order: cash, energy, health and stamina timers.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);    
	}

	private void updateTimelyStats() {     
		// Values in order: energy, health, stamina.
		int[] stats = Methods.getUpdateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2] + "");    	
	} 
	
	/**
	 * Posted once a second by updateUI onto timerViewsHandler.
	 */
	final Runnable updateTimers = new Runnable() {
		@Override
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	/**
	 * Posts updateTimers, then sleeps one second. An interrupt during sleep clears the flag and
	 * throws, so the catch sets it again for the loop condition to see and end the thread.
	 */
	class updateUI implements Runnable { 
		@Override
		public void run() { 
			while(!Thread.currentThread().isInterrupted()) { 
				timerViewsHandler.post(updateTimers); 
				try { 
					Thread.sleep(1000); 
				} catch(InterruptedException e) { 
					Thread.currentThread().interrupt(); 
				} 
			} 
		}  
	}  

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Setting both flags before finish discards a list that arrives later; the key is still
		// passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stopping the timer keeps counter updates from being posted while hidden; isPaused tells
	 * onResume this is not the first start.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		StopUiThread();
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

	@Override 
	public void onResume() {   	
		 // Runs only after a pause: a non-empty checkGameChoori result goes to ReportErr;
		 // otherwise it restarts the timer, refreshes the header and replays a deferred list. On
		 // the first start, onCreate has already done this work.
		 if(isPaused) {
	
			 String packageName = Settings.checkGameChoori(this);

	    	 if(packageName != null && !packageName.equals("")) {
	    		 reportErr(packageName);
	    		 isStopped = false;
	    	 } else {
	    		 StartUiThread();
	    		 loadAndDisplayUserData();
	    		 if (listPending) {
	    			 listPending = false;
	    			 // By the time the posted ListRun runs, isPaused is cleared below and, after a
	    			 // stop, onRestart has cleared isStopped, so the list passes the deferral
	    			 // check.
	    			 amryListHandler.post(ListRun);
	    		 }
	    	 }
		     isPaused = false;
		 }
		 super.onResume();
	}

	/**
	 * isStopped defers ListRun in the same way as a pause.
	 */
	@Override
	public void onStop() {	   
		super.onStop();
		isStopped = true; 	   
	}

	@Override
	public void onRestart() {
		// After a stop the header is refilled from GANG_INFO; onResume runs afterwards as well.
		if(isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}
		super.onRestart();
	}
}// Main Class
