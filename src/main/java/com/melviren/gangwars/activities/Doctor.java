/*
 * Shows the gang's stats and the doctor's offer to refill health for a cash price, and carries out
 * the heal through the server. On creation it fills the stat views from CoreConstants.GANG_INFO
 * and starts a background loop that posts timer refreshes to the UI thread every second. It also
 * fetches the healing price on a worker thread and hands the reply back through doctorHandler as
 * displayUI. Tapping the enabled refill button checks the bank balance, then sends the heal
 * request on another worker thread and posts the field updateUI to show the outcome. healthInfo
 * carries each server reply from the worker thread to the UI runnable, and the lifecycle callbacks
 * stop and restart the refresh loop.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Doctor extends Activity implements View.OnClickListener{
	private TextView txtHealthTime;
	private TextView txtCashTime;
	private Timer timer;
	private TextView txtEnergyTime;
	private TextView txtStaminaTime;
	private AudioManager audioManager;
	/**
	 * Set in onPause so that onResume refreshes data only after a real pause, not on the first
	 * resume that follows onCreate.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set only when Back is pressed; worker threads check it before posting their results, so
	 * nothing is queued for a screen being closed.
	 */
	private boolean avoidUIUpdation = false;
	/**
	 * Holds the running refresh loop; null means none is running, which lets StartUiThread keep at
	 * most one loop alive.
	 */
	private Thread myRefreshThread = null; 
	private ProgressDialog waitDialog;
	private MediaPlayer mediaPlayer;
	private ProgressBar progressBar;
	/**
	 * Last parsed server reply, either the price or the heal outcome; a worker thread writes it
	 * and the runnable it then posts reads it, and null means the request or the parse failed.
	 */
	private HashMap<String, String> healthInfo;
	/**
	 * Price of a full heal, set from the doctor reply; the refill button is tagged "1" only after
	 * this has been set to a nonzero value, so verifyAndHealUser runs only once it holds a value.
	 */
	private Long healingAmount;
	/**
	 * Both handlers are created while the activity is constructed on the main thread, so runnables
	 * posted to them from the timer, the refresh loop and the worker threads run on the UI thread,
	 * where views may be changed.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler doctorHandler = new Handler();
	
	public void StartUiThread()
	{
		// The guard keeps a second loop from starting when onResume calls this again without a
		// stop in between.
		if (myRefreshThread == null) {            
			// new updateUI() builds the inner loop class, not the field of the same name, whose
			// run shows a heal result.
			myRefreshThread = new Thread(new updateUI());                
			myRefreshThread.start();
		}
	}

	public void StopUiThread()
	{
		if (myRefreshThread != null) {
			// Interrupting ends the loop at its next check or wakes it from sleep; clearing the
			// field lets a later StartUiThread start a fresh thread.
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                        
        setContentView(UIManager.getUserInterface().getDoctorScreen());
        findViewById(R.id.BG_Screen_Doctor).setLayoutParams(Settings.SCREEN_RESOLUTION);
        
        prepareGameScreen();
        
        txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);                
                    
        // Without the gang data nothing on this screen can be filled, so the game is sent back to
        // its start screen instead.
        if (CoreConstants.GANG_INFO == null) 
        {
			restartGame();
        } 
        else 
        {
        	StartUiThread();
        	loadAndDisplayUserData();
            setClickListeners();
            // The dialog stays up until displayUserHealth dismisses it after the price request has
            // finished.
            waitDialog = new ProgressDialog(this);            
			waitDialog.setMessage(getString(R.string.msg_load_doctor)+"...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();
			
			// Load doctor info in another thread
			Thread t = new Thread() {
				@Override
				public void run() {
					loadDoctorInfo();
					// Checked once, after the network call returns: the result is posted unless the
					// screen is being closed, even if it was paused or stopped in the meantime.
					if(!avoidUIUpdation && !isFinishing())
					{
						doctorHandler.post(displayUI);	
					}
				}
			};
			t.start();
			
			//Show or hide the AdMob view according to the ads level
			try
			{        
				// The ad view is shown only when the configured ads level exceeds the doctor
				// threshold; any failure in this lookup is ignored and leaves the view as laid
				// out.
				if(Settings.ADS_LEVEL > AdsConfiguration.getDoctorConfig())
				{
					findViewById(R.id.AdMob_Doctor).setVisibility(View.VISIBLE);
				}
				else
				{
					findViewById(R.id.AdMob_Doctor).setVisibility(View.GONE);				
				}
			}
			catch (Exception e) {
			}
        }
    }
    
    private void restartGame() {
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();
		// Also finishes the dashboard activity when one is recorded in Constants.
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();		
	}
    
    private void prepareGameScreen()
    {
    	((TextView)findViewById(R.id.txtCash)).setTypeface(CoreConstants.Typefaces.BOLD);
    	((TextView)findViewById(R.id.txtCashTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
    	
    	((TextView)findViewById(R.id.labelExperience)).setTypeface(CoreConstants.Typefaces.REGULAR);
    	((TextView)findViewById(R.id.txtExpPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
    	
    	((TextView)findViewById(R.id.labelLevel)).setTypeface(CoreConstants.Typefaces.REGULAR);
    	((TextView)findViewById(R.id.txtLevel)).setTypeface(CoreConstants.Typefaces.BOLD);
    	
    	((TextView)findViewById(R.id.txtCurrentEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);
    	((TextView)findViewById(R.id.txtCurrentHealth)).setTypeface(CoreConstants.Typefaces.BOLD);
    	((TextView)findViewById(R.id.txtCurrentStamina)).setTypeface(CoreConstants.Typefaces.BOLD);
    	((TextView)findViewById(R.id.txtGangSize)).setTypeface(CoreConstants.Typefaces.BOLD);
    	
    	((TextView)findViewById(R.id.txtMaxEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtMaxHealth)).setTypeface(CoreConstants.Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtMaxStamina)).setTypeface(CoreConstants.Typefaces.BOLD);
        
        ((TextView)findViewById(R.id.txtEnergyTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
        ((TextView)findViewById(R.id.txtHealthTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
        ((TextView)findViewById(R.id.txtStaminaTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
        
        ((TextView)findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);
        
        ((TextView)findViewById(R.id.labelDoctor)).setTypeface(CoreConstants.Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtHealingAmount)).setTypeface(CoreConstants.Typefaces.BOLD);
        ((TextView)findViewById(R.id.labelFor)).setTypeface(CoreConstants.Typefaces.REGULAR);
        
        ((TextView)findViewById(R.id.txtDoctorMessage)).setTypeface(CoreConstants.Typefaces.REGULAR);
        
        findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
        findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
        findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
        // The gang box takes the width left after three quarter-width boxes, so the integer
        // rounding goes to it. With WIDTH 482, each of the first three boxes gets 120 and the gang
        // box gets 122, for a total of 482.
        findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH- ((Settings.ScreenSize.WIDTH/4)*3), 38));
    }
    
    private void startTimer()
  	{
  		timer = new Timer();
  		// Runs at once and then every 1000 ms on the Timer's own thread; the timer values advance
  		// there, and only the view refresh is posted to the UI thread.
  		timer.scheduleAtFixedRate(new TimerTask() {
  											
  			@Override
  			public void run() 
  			{
  				Methods.updateAllTimers();
  				timerViewsHandler.post(updateTimers);
  			}
  		}, 0, 1000);
  	}
    
    private void loadAndDisplayUserData() 
    {
		// The null check is repeated because onResume and onRestart call this as well.
		if (CoreConstants.GANG_INFO == null) 
		{
			restartGame();
		} 
		else
		{			
			//Cash amount, level and experience
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
			((TextView)findViewById(R.id.txtCash)).setText(cash); 
			((TextView)findViewById(R.id.txtLevel)).setText("0");
			
			((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
	        ((TextView)findViewById(R.id.txtMaxEnergy)).setText("/"+CoreConstants.GANG_INFO.getMaxEnergy());
	        ((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
	        ((TextView)findViewById(R.id.txtMaxHealth)).setText("/"+CoreConstants.GANG_INFO.getMaxHealth());
	        ((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
	        ((TextView)findViewById(R.id.txtMaxStamina)).setText("/"+CoreConstants.GANG_INFO.getMaxStamina());
	        ((TextView)findViewById(R.id.txtGangSize)).setText(String.valueOf(CoreConstants.GANG_INFO.getGangSize()));
	        
	        ((TextView)findViewById(R.id.txtLevel)).setText(String.valueOf(CoreConstants.GANG_INFO.getLevel()));
			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			// The max is set before the progress, so the experience value is measured against this
			// level's range.
			progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
			
			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			txtExpPoints.setText("("+CoreConstants.GANG_INFO.getLevelExperience()+"/"+CoreConstants.GANG_INFO.getLevelMaxExperience()+")");	        
		}
    }
    
    /**
     * Posted once per second by the refresh loop; it rewrites the countdown texts and the current
     * energy, health and stamina values.
     */
    final Runnable updateTimers = new Runnable() {
		public void run() 
		{
			updateCounters();
			updateTimelyStats();
		}
	};
	
	 private void updateCounters()
    {    	
	  	// The array order matches the views below: cash, energy, health and stamina countdowns.
	  	String[] values = Methods.updateCounters();
  		txtCashTime.setText(values[0]);
  		txtEnergyTime.setText(values[1]);
  		txtHealthTime.setText(values[2]);
  		txtStaminaTime.setText(values[3]);    	      	      	
    }
    
    private void updateTimelyStats()
    {
    	// Indexes 0, 1 and 2 hold energy, health and stamina, as assigned below.
    	int[] stats = Methods.getUpdateTimelyStats();
  		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
  		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
  		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));    	      	      	
    }
    
    /**
     * Runs on the worker thread started in onCreate, so it must not touch views; it only leaves
     * its result in healthInfo.
     */
    private void loadDoctorInfo()
    {    
    	//Fetch doctor information and health amount
		String response = "";
		// A GWException leaves response empty, so parsing is skipped and healthInfo stays null,
		// which displayUserHealth reports as a load failure.
		try 
		{
			HashMap<String,String> request = new HashMap<String,String>();
			request.put("gangId", String.valueOf(CoreConstants.GANG_INFO.getId()));
			
			response = ConnectionManager.sendRequest("getHospitalInfo.aspx", request);
		} catch (GWException e) {		
			
		} 
		
		if(!response.equals(""))
		{
			try 
			{
				healthInfo = XMLResponseParser.getDoctorInfo(response);
			} catch (GWException e) {
				
			}
		}	
    }
    
    final Runnable displayUI = new Runnable() {
		public void run() 
		{
			displayUserHealth();
		}
	};
	
	 private void displayUserHealth()
    { 
		//Stop dialog
	  	if(waitDialog != null)
	  	{
	  		waitDialog.dismiss();
	  	}
	  	//Update current stats
	  	updateUserStats();
	  	
	  	if(healthInfo == null)
  		{
  			((TextView)findViewById(R.id.txtDoctorMessage)).setText(this.getString(R.string.msg_load_doctor_failed));
  		}
  		else
  		{
  			String status=healthInfo.get("status");
			String reason=healthInfo.get("reason");
			
			// This is parsed before status is checked, so every parsed reply, successful or not,
			// must hold a numeric healingAmount, or Long.parseLong throws NumberFormatException.
			healingAmount = Long.parseLong(healthInfo.get("healingAmount"));
			
			if (status.equals("success"))
			{			
				// A zero price shows the server's reason and leaves the button's tag untouched. A
				// nonzero price, such as 1500, is shown formatted and tags the button "1", so
				// onClick will act on a tap.
				if(healingAmount == 0)
		  		{
					((TextView)findViewById(R.id.txtDoctorMessage)).setText(reason);
				}
				else
				{
					((TextView)findViewById(R.id.txtHealingAmount)).setText(Methods.getFormattedCash(healingAmount));
					
					((Button)findViewById(R.id.btnRefillHealth)).setBackgroundResource(R.drawable.refill_health_button);
					((Button)findViewById(R.id.btnRefillHealth)).setTag("1");
				}
		  	}
		  	else
		  	{
		  		// A failure with a reason is shown inline; an empty reason brings up an alert and
		  		// closes the screen.
		  		if(!reason.equals(""))
				{
					((TextView)findViewById(R.id.txtDoctorMessage)).setText(reason);
				}
				else
				{
					AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(this.getString(R.string.dialog_title))
					.setMessage(this.getString(R.string.msg_stats_load_failed))
					.setPositiveButton(this.getString(R.string.txt_ok), null);
					
					b.show();
					finish();
				}
		  	}
  		}  	  	      	      	
    }
	
	private void updateUserStats()
	{
		//Update current stats
  		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
  		((TextView)findViewById(R.id.txtCash)).setText(cash); 
  		
  		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
	}	
	
	/**
	 * Three checks run in order and the first match wins: zero balance, a balance below the price,
	 * or less than 2000 left after paying. With a balance of 5000 and a price of 3500, 1500 would
	 * remain, so the low-remaining message appears; with a balance of 10000, the 6500 left passes
	 * and healing starts.
	 */
	private void verifyAndHealUser()
	{		
		String problem = "";
		if(CoreConstants.GANG_INFO.getBankBalance() == 0)
		{
			problem = this.getString(R.string.msg_no_balance);
		}
		else if(CoreConstants.GANG_INFO.getBankBalance() < healingAmount)
		{
			problem = this.getString(R.string.msg_low_bank_balance);
		}		
		else if((CoreConstants.GANG_INFO.getBankBalance() - healingAmount) < 2000)
		{
			problem = this.getString(R.string.msg_low_remaining_balance);
		}
		
		// Any problem found ends here with an alert, and no request is sent.
		if(!problem.equals(""))
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(this.getString(R.string.dialog_title))
			.setMessage(problem)
			.setPositiveButton(this.getString(R.string.txt_ok), null);
			
			dialog.show();
		}
		else
		{
			prepareAndHealUser();
		}
	}
	
	private void prepareAndHealUser()
	{
		// A new dialog replaces the field, so updateUserHealth dismisses this one when the heal
		// reply arrives.
		waitDialog = new ProgressDialog(this);
		  waitDialog.setMessage(this.getString(R.string.txt_healing)+"...");
		  waitDialog.setIndeterminate(true);
		  waitDialog.show();
		  
		// Heal the user in another thread
		  Thread t = new Thread() {
		  @Override
		  public void run() {
			 healUser();			
			 if(!avoidUIUpdation && !isFinishing())
			 {
			  	// Posts the updateUI field, a one-shot runnable that shows the heal outcome, not
			  	// the inner loop class of the same name.
			  	doctorHandler.post(updateUI);	
			 }
		   }
		 };
		 t.start();
	}
	
	private void healUser()
    {  
		// Cleared first so that a failed request or parse shows the healing-failed message rather
		// than the earlier price reply.
		healthInfo = null;
		String response="";
		try 
		{
			HashMap<String,String> request = new HashMap<String,String>();
			request.put("gangId", String.valueOf(CoreConstants.GANG_INFO.getId()));
			
			response = ConnectionManager.sendRequest("healCharacter.aspx", request);
		} catch (GWException e) {		
			
		} 
		
		if(!response.equals(""))
		{
			try 
			{
				healthInfo = XMLResponseParser.healCharacter(response);
			} catch (GWException e) {
				
			}
		}	
    }
	
	final Runnable updateUI = new Runnable() {
		public void run() 
		{
			updateUserHealth();
		}
	};
	
	private void updateUserHealth()
    {       	  	
		//Stop dialog
	  	if(waitDialog != null)
	  	{
	  		waitDialog.dismiss();
	  	}
	  	
	  	if(healthInfo == null)
  		{
  			((TextView)findViewById(R.id.txtDoctorMessage)).setText(this.getString(R.string.msg_healing_failed));
  		}
  		else
  		{
  			String status=healthInfo.get("status");
			String reason=healthInfo.get("reason");
			// Stays 0 when the bankBanlance key is missing or not a number, and on success that
			// value is stored as the bank balance.
			double balance = 0;
			
			try 
			{
				balance = Double.parseDouble(healthInfo.get("bankBanlance"));
			} catch (Exception e) {}
			
			if (status.equals("success"))
			{			
				//Reset health timer
			  	CoreConstants.Timers.HEALTH_TIMER.setTimeInSeconds(0);
			  	
			  	// On success the health timer, the pending health update flag and the synced
			  	// health delta are zeroed before Methods.avoidNegativeStats runs.
			  	CoreConstants.HEALTH_UPDATE_REQUIRED = false;
				CoreConstants.SYNCDATA.setHealthDelta(0);	
				
				Methods.avoidNegativeStats();
				
				// After the balance is stored, the view shows max health and the button is
				// retagged "0", so further taps do nothing until a new price is loaded.
				CoreConstants.GANG_INFO.setBankBalance(balance);
				
				((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(CoreConstants.GANG_INFO.getMaxHealth()));
				((TextView)findViewById(R.id.txtHealingAmount)).setText("$0");
				
				((Button)findViewById(R.id.btnRefillHealth)).setBackgroundResource(R.drawable.refill_health_disabled_button);				
				((Button)findViewById(R.id.btnRefillHealth)).setTag("0");
		  	}
		  	else
		  	{
		  		// Any reply other than success shows the server's reason in an alert and leaves
		  		// the button enabled for another try.
		  		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(this.getString(R.string.dialog_title))
				.setMessage(reason)
				.setPositiveButton(this.getString(R.string.txt_ok), null);
				
				b.show();
		  	}
  		}
    }
    
    /**
     * Every tappable region routes to onClick, which dispatches on the view id.
     */
    private void setClickListeners() 
    {
		findViewById(R.id.btnRefillHealth).setOnClickListener(this);
		findViewById(R.id.btnNoThanks).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);		
    }
    
	@Override
	public void onClick(View v) 
	{
		// Every branch except the refill button leaves this screen by finishing it, most of them
		// after opening another screen.
		switch (v.getId()) 
		{
			case R.id.txtCash : 
	                     startActivity(new Intent(Doctor.this, Bank.class));
	                     finish();
	                     break;
	                     
			case R.id.btnBack: finish();
			break;
                             
			case R.id.ExperienceBox  : Intent gangDialog = new Intent(Doctor.this, GangInfoDialog.class);          						
    									// GANG_INFO itself is passed as the "gang" extra for the
    									// dialog to show.
    									gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
    									startActivityForResult(gangDialog, 1901);
    									finish();
			break;
			
			case R.id.EnergyBox:  startActivity(new Intent(Doctor.this, Godfather.class));
	                              finish();
	                              break;
	                              
			case R.id.StaminaBox:  startActivity(new Intent(Doctor.this, Godfather.class));
	                               finish();
	                               break;
	                               
			case R.id.GangBox:  startActivity(new Intent(Doctor.this, Recruit.class));
	                            finish();
	                            break;     									
			
			case R.id.btnRefillHealth: Button btnRefillHealth = (Button) findViewById(R.id.btnRefillHealth);
									   // The tag is "1" only after a nonzero price has loaded and
									   // "0" after a successful heal; any other tag makes the tap
									   // do nothing.
									   if(btnRefillHealth.getTag().equals("1")) { verifyAndHealUser(); }
			break;
			
			case R.id.btnNoThanks : finish();
	 		break;				 
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back cancels the timer if possible, marks the screen stopped and sets avoidUIUpdation so
		// worker threads still running drop their results; a failure to cancel is ignored.
		if (keyCode==KeyEvent.KEYCODE_BACK) 
		{
			try
			{
				timer.cancel();
			}
			catch (Exception e) {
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
		// The refresh loop is stopped before pausing, so no timer updates are posted while the
		// screen is hidden.
		StopUiThread();
		isPaused = true;
		super.onPause();
	}
	
	private void reportErr(String packageName)
	{
		//Open report error screen
		Intent reportErrIntent = new Intent(this,ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		
		finish();
	}	
	
	@Override
	public void onResume() {
		if(isPaused)
  		{
			// A non-empty package name opens the error report screen, which also finishes this
			// one; otherwise the refresh loop restarts and the stats are reloaded from GANG_INFO.
			String packageName = Settings.checkGameChoori(this);
	      	if(packageName == null || packageName.equals(""))
	      	{
	      		StartUiThread();
	      		loadAndDisplayUserData();
	      	}
	      	else
	      	{
	      		reportErr(packageName);
	      		isStopped = false;
	      	}
  			isPaused = false;
  		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		isStopped = true;
		super.onStop();
	}
	
	@Override
	public void onRestart() {
		// This reloads only after onStop; onResume may reload the same data too, which just
		// rewrites the views.
		if(isStopped)
  		{
      		loadAndDisplayUserData();	      		
  			isStopped = false;
  		}
		super.onRestart();
	}
	
	
	// Refreshes the timer views every second until interrupted
	class updateUI implements Runnable {
	    public void run() {
	        // The loop posts first and then sleeps, so the first refresh happens as soon as the
	        // thread starts.
	        while (!Thread.currentThread().isInterrupted()) {
	        	timerViewsHandler.post(updateTimers);
	            try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt flag, so it is set again
					// here; without this the while check would stay true and the loop would never
					// end.
					Thread.currentThread().interrupt();
				} 
	        }
	    }
	}
}
