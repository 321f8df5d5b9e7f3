/*
 * Shows the player's gang screen. It has a header with cash, energy, health, stamina, level and
 * gang size taken from Constants.GANG_INFO, and a list of gang members fetched from the server.
 * onCreate fills the header and starts a one-second Timer whose background task advances shared
 * timers and posts a header refresh to the main thread. It also starts a loader thread that stores
 * the member list in Constants.GANG_MEMBERS, records failures in errorMsg and posts displayUI to
 * show the results. Lifecycle callbacks cancel and recreate the timer, and clicks on member views
 * open a detail dialog.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.UI.Views.MyGangView;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.bo.GangInfo;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;
import com.melviren.gangwars.lite.utils.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class MyGang extends Activity implements View.OnClickListener{
	
	/**
	 * Holds the literal "success" until a server call or parse fails, when it takes the exception
	 * message. It is written on the loader thread and read on the main thread in
	 * updateUIWithResults.
	 */
	private String errorMsg = "success";
	private boolean isPaused = false, isStopped = false;
	/**
	 * Set only when Back is pressed, so the loader thread skips posting displayUI.
	 */
	private boolean avoidUIUpdation = false;
	/**
	 * Set when displayUI arrives while the screen is paused, so onResume applies the results
	 * later.
	 */
	private boolean resultsPending = false;
	
	private Timer timer;
	/**
	 * Both handlers are created with the activity on the main thread, so runnables posted from the
	 * Timer or loader thread run there and may touch views.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler myGangHandler = new Handler();
	
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	private ProgressBar progressBar;
	private ProgressDialog waitDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate( savedInstanceState );
		
		setContentView(UIManager.getUserInterface().getMyGangScreen());
		
		// setContentView must come first, since every findViewById in this method and the ones it
		// calls looks in that layout.
		findViewById(R.id.BG_Screen_MyGang).setLayoutParams(Constants.SCREEN_RESOLUTION);
		
		prepareGameScreen();
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		txtCashTime = (TextView)findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView)findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView)findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView)findViewById(R.id.txtStaminaTime);
		
		startTimer();
		
		loadAndDisplayUserData();
		
		// The dialog is shown only after the loader thread has been started. It is dismissed in
		// updateUIWithResults, which runs when displayUI is posted, or on resume if paused then.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("loading gang members...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		Thread t = new Thread ()
		{
			public void run ()
			{
				loadGangsDetails();
				
				// This runs on the loader thread. If the screen was closed with Back while the
				// request was running, the results are not posted, so no dialog or view is touched
				// on a screen that is going away. Results reaching a paused screen wait for resume.
				if(!avoidUIUpdation)
				myGangHandler.post(displayUI);
				
			}
		};
		t.start();
	}
	
	private void prepareGameScreen()
	{
		((TextView)findViewById(R.id.txtCash)).setTypeface(Constants.Typefaces.BOLD); 
		((TextView)findViewById(R.id.txtCashTime)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.labelExperience)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.labelLevel)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtLevel)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtCurrentEnergy)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtCurrentHealth)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtCurrentStamina)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtGangSize)).setTypeface(Constants.Typefaces.BOLD);
		
		((TextView)findViewById(R.id.txtMaxEnergy)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtMaxHealth)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtMaxStamina)).setTypeface(Constants.Typefaces.BOLD);
		
		((TextView)findViewById(R.id.txtEnergyTime)).setTypeface(Constants.Typefaces.REGULAR); 
		((TextView)findViewById(R.id.txtHealthTime)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtStaminaTime)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.labelGang)).setTypeface(Constants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.labelMyGang)).setTypeface(Constants.Typefaces.BOLD);
		
		((TextView)findViewById(R.id.txtMyGangExtraInfo)).setTypeface(Constants.Typefaces.REGULAR);
		
		
		// Energy, health and stamina boxes each take a quarter of the screen width, 38 pixels
		// high.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		// The gang box takes the rest, so integer division loses no pixels: with a width of 482,
		// the quarters are 120 each, three use 360, and the gang box gets 122, totalling 482.
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH/4)*3 , 38));
	}
	
	/**
	 * Fills the header from the cached GANG_INFO without any network call, and runs again whenever
	 * the timer is restarted after a pause or stop.
	 */
	private void loadAndDisplayUserData()
	{
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(cash);
		
		((TextView)findViewById(R.id.txtLevel)).setText("0");
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(new StringBuilder(String.valueOf(Constants.GANG_INFO.getCurrentEnergy())).toString());
		((TextView)findViewById(R.id.txtMaxEnergy)).setText("/"+Constants.GANG_INFO.getMaxEnergy());
		
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder(String.valueOf(Constants.GANG_INFO.getCurrentHealth())).toString());
		((TextView)findViewById(R.id.txtMaxHealth)).setText("/"+Constants.GANG_INFO.getMaxHealth());
		
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(new StringBuilder(String.valueOf(Constants.GANG_INFO.getCurrentStamina())).toString());				
		((TextView)findViewById(R.id.txtMaxStamina)).setText("/"+Constants.GANG_INFO.getMaxStamina());
		
		((TextView)findViewById(R.id.txtGangSize)).setText(new StringBuilder(String.valueOf(Constants.GANG_INFO.getGangSize())).toString());
		((TextView)findViewById(R.id.txtLevel)).setText(new StringBuilder(String.valueOf(Constants.GANG_INFO.getLevel())).toString());
		
		progressBar = (ProgressBar)findViewById(R.id.levelProgress) ;
	    // The max is set before the progress because ProgressBar clamps progress to the current
	    // max.
	    progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
	    progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
	}
	
	private void startTimer()
	{
	    timer = new Timer();
	    // Starts at once and repeats every 1000 ms. Each call creates a new Timer, so callers
	    // cancel the old one first; onPause, onStop and onKeyDown do this and set the field to
	    // null.
	    timer.scheduleAtFixedRate(new TimerTask() 
	    {
	    	@Override
	        public void run() 
	    	{
	    		// Runs on the Timer's own thread; only the view updates are posted to the main
	    		// thread.
	    		Methods.updateAllTimers();
	    		timerViewsHandler.post(updateTimers);	            
	        }
	    },0, 1000);
	 }
	  
	final Runnable updateTimers = new Runnable() 
	  {
	     public void run() 
	     {
	    	 updateCounters();
	    	 updateTimelyStats();
	     }
	  };
	  
	private void updateCounters()
	{
		// Index 0 is cash, 1 energy, 2 health and 3 stamina. The array must hold at least four
		// entries.
		String[] values = Methods.updateCounters();
		
		txtCashTime.setText(values[0]);
	    txtEnergyTime.setText(values[1]);
	    txtHealthTime.setText(values[2]);
	    txtStaminaTime.setText(values[3]);
	}
	  
	private void updateTimelyStats()
	{
		// Index 0 is energy, 1 health and 2 stamina. The max values are not refreshed here.
		int[] stats = Methods.updateTimelyStats();
	     
	    ((TextView)findViewById(R.id.txtCurrentEnergy)).setText(new StringBuilder(String.valueOf(stats[0])).toString());
	    ((TextView)findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder(String.valueOf(stats[1])).toString());
	    ((TextView)findViewById(R.id.txtCurrentStamina)).setText(new StringBuilder(String.valueOf(stats[2])).toString());
	}
	
	
	private void loadGangsDetails()
	{
		// With a gang id of 42 this builds "myGang.aspx?gangId=42".
		String url = "myGang.aspx?";
		url += "gangId=" + Constants.GANG_INFO.getId();	 
		
		
		// Stays empty if callAction throws, which skips parsing and leaves errorMsg holding the
		// exception message.
		String response = "";
		try 
		{
			response = ConnectionManager.callAction ( url );
		} 
		catch (GWException e) 
		{
			errorMsg = e.getMessage();
		}
		
		if(!response.equals(""))
		{
			try 
			{
				Constants.GANG_MEMBERS = XMLResponseParser.getMyGangMembers ( response );
			} 
			catch (GWException e) 
			{
				errorMsg = e.getMessage();
			}
		}
	}
	
	final Runnable displayUI = new Runnable() 
	  {
	     public void run() 
	     {
	    	// If the screen is paused, the views are left alone and the results are kept until
	    	// onResume calls updateUIWithResults.
	    	if(isPaused)
	    	{
	    		resultsPending = true;
	    		return;
	    	}
	    	updateUIWithResults();
	     }
	  };
	
	private void updateUIWithResults()
	{
		// Null only if the loader posts before onCreate assigns the dialog.
		if(waitDialog != null)
			waitDialog.dismiss();
		
		// The header is refreshed from GANG_INFO again, since the timer may have changed it while
		// the request ran.
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(cash);
		
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(new StringBuilder(String.valueOf(Constants.GANG_INFO.getCurrentEnergy())).toString());
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder(String.valueOf(Constants.GANG_INFO.getCurrentHealth())).toString());
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(new StringBuilder(String.valueOf(Constants.GANG_INFO.getCurrentStamina())).toString());
		
		// Even on success, a failure while building or adding MyGangView shows the same alert as a
		// request or parse error.
		if(errorMsg.equals("success"))
		{
			try
			{
				MyGangView ui = new MyGangView(this);
				
				((LinearLayout)findViewById(R.id.MyGang_List)).addView(ui, 
						new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			catch(Exception e)
			{
				AlertDialog.Builder b= new AlertDialog.Builder(this).
	        	setTitle("Error").
	        	setMessage("Could not load gang members. Please try again.").
	        	setPositiveButton("OK", null);
	        	
				b.show();
			}
		}
		else
		{
			AlertDialog.Builder b= new AlertDialog.Builder(this).
        	setTitle("Error").
        	setMessage("Could not load gang members. Please try again.").
        	setPositiveButton("OK", null);
        	
			b.show();
		}
	}
	
	
	@Override
	public void onClick(View v) 
	{
		// Ids below 1000, other than the Back button, are ignored.
		if(v.getId() == R.id.btnBack)
		{
			finish();
		}
		
		else if(v.getId() >= 1000)
		{
			// 2001 opens the player's own gang in GangInfoDialog; 2002 leaves for Recruit and
			// closes this screen.
			if(v.getId() == 2001)
			{
				
				Intent gangDialog =  new Intent(this, GangInfoDialog.class);
				gangDialog.putExtra("gang", Constants.GANG_INFO);
				startActivityForResult(gangDialog, 1901);
			}
			else if(v.getId() == 2002)
			{
				startActivity(new Intent(this, Recruit.class));
				finish();
			}
			else
			{
				// member views carry their gang id offset by 1000
				int gangId = v.getId() - 1000;
				GangInfo gang = null;
				// Linear search for the first member with that id; if none matches, the click does
				// nothing. With view id 1057 the search looks for gang 57.
				for(int i=0; i<Constants.GANG_MEMBERS.size(); i++)
				{
					if(Constants.GANG_MEMBERS.get(i).getId() == gangId)
					{
						gang = Constants.GANG_MEMBERS.get(i);
						break;
					}
				}
				
				if(gang != null)
				{
					Intent gangDialog =  new Intent(this, GangInfoDialog.class);
					gangDialog.putExtra("gang", gang);
					startActivityForResult(gangDialog, 1901);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	        // Stops the timer and marks the screen closed before finish, so the still-running
	        // loader does not post results.
	        timer.cancel();
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			
	        this.finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause()
	{	
		if(timer!=null)
	    {
	      	timer.cancel();
	       	timer = null;
	    }
		
		// Makes displayUI defer its results and tells onResume to restart the timer and refresh
		// the header.
		isPaused = true;
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		// False on the first resume after onCreate, so a second timer is not started on top of the
		// one onCreate made.
		if(isPaused)
		{
			startTimer();
			loadAndDisplayUserData();		
			isPaused = false;
		}
		super.onResume();
		// Applied after super.onResume so dialogs and view changes happen on a resumed activity.
		if(resultsPending)
		{
			resultsPending = false;
			updateUIWithResults();
		}
	}
	
	@Override
	public void onStop()
	{
		if(timer!=null)
	    {
	      	timer.cancel();
	       	timer = null;
	    }
		
		isStopped = true;
		super.onStop();
	}
	
	@Override
	public void onRestart()
	{
		// onPause always runs before onStop, so isPaused is true here. Clearing it after
		// restarting the timer keeps the onResume that follows from starting a second timer.
		if(isStopped)
		{
			startTimer();
			loadAndDisplayUserData();	
			isPaused = false;
		}
		super.onRestart();
	}
	
	
}
