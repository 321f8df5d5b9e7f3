/*
 * Shows a screen where the player types an army's secret code to join that army, above a status
 * bar of cash, level, experience, energy, stamina, health and gang size read from the shared
 * CoreConstants.GANG_INFO. onCreate takes the army from the launching intent's "Army" extra, and
 * if GANG_INFO is null it sends the player back to StartGame instead. While the screen is active,
 * a background thread posts updateTimers to the UI thread once a second to refresh the countdown
 * texts and current stats; it is started on create and resume and interrupted on pause. A matching
 * code sends the join request on a worker thread. Its result reaches the UI through serResponse,
 * and is held back with responsePending while the activity is paused or stopped.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.UnderWorldArmy;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.CoreConstants.Typefaces;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;

public class JoinArmy extends Activity implements View.OnClickListener
{
	/**
	 * isPaused and isStopped follow the lifecycle so serResponse can tell whether it may show
	 * dialogs now; onResume and onRestart clear them again.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set only when the back key is pressed, so a join request still running will not post its
	 * result to a screen that is closing.
	 */
	private boolean avoidUIUpdation = false;
	private ProgressDialog waitDialog;
	
	/**
	 * Written by the worker thread in ArmyCall and read on the UI thread in UpdateUIAfterCall;
	 * "success" means joined, and an empty string means no usable reply.
	 */
	private String responseMsg = "";
	/**
	 * Set when the join result arrives while the screen is paused or stopped; onResume shows it
	 * later and clears the flag.
	 */
	private boolean responsePending = false;
	private UnderWorldArmy myArmy;
	private EditText secretCode;
	private ProgressBar progressBar;
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime,lblArmy;
	
	private final Handler timerViewsHandler = new Handler();
	private Thread myRefreshThread = null;

	private final Handler joinHandler = new Handler();
	/**
	 * Runs on the UI thread through joinHandler once ArmyCall has returned.
	 */
	final Runnable serResponse = new Runnable()
	{
		public void run()
		{
			if(isPaused || isStopped)
				responsePending = true;
			else
				UpdateUIAfterCall();
		}

	};
	
	/**
	 * Runs on the UI thread, posted by the refresh thread through timerViewsHandler, because views
	 * may only be touched there.
	 */
	final Runnable updateTimers = new Runnable()
	{
		public void run()
		{
			updateCounters();
			updateTimelyStats();
		}
	};
	
	// Posts a timer refresh to the UI thread once per second until interrupted.
	class updateUI implements Runnable {
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
            	timerViewsHandler.post(updateTimers);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws, so the flag is set
                    // again here; without this the while check would never see it and the loop
                    // would keep running.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

	/**
	 * Keeps at most one refresh thread, so calls from both onCreate and onResume never start a
	 * second one.
	 */
	public void StartUiThread() {
        if (myRefreshThread == null) {
        	myRefreshThread = new Thread(new updateUI());
        	myRefreshThread.start();
        }
    }
	
	/**
	 * Dropping the reference after interrupting lets the next StartUiThread create a fresh thread,
	 * since a finished thread cannot be restarted.
	 */
	public void StopUiThread() {
        if (myRefreshThread != null) {
        	 myRefreshThread.interrupt();
        	 myRefreshThread = null;
        }    
    }
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(UIManager.getUserInterface().getJoinArmyScreen());
		
		// prepareGameScreen casts and dereferences the status views directly, so the layout must
		// already be set and must contain all of them.
		prepareGameScreen();
		
		this.txtCashTime = (TextView)this.findViewById(R.id.txtCashTime);
		this.txtEnergyTime = (TextView)this.findViewById(R.id.txtEnergyTime);
		this.txtHealthTime = (TextView)this.findViewById(R.id.txtHealthTime);
		this.txtStaminaTime = (TextView)this.findViewById(R.id.txtStaminaTime);
		this.lblArmy = (TextView)this.findViewById(R.id.lblArmyName);
		this.secretCode = (EditText) this.findViewById(R.id.edtArmySecretCode);
		
		Bundle extras = getIntent().getExtras();
		try 
		{
			// Any exception here, such as missing extras, is swallowed, leaving myArmy null and
			// the army label unchanged.
			this.myArmy = (UnderWorldArmy) extras.get("Army");
			this.lblArmy.setText(myArmy.getArmyName().toString());
		} catch (Exception e) {}		
		
		// A null GANG_INFO means no gang data is loaded, so the screen hands over to StartGame
		// instead of drawing stats.
		if(CoreConstants.GANG_INFO == null)
			restartGame();
		else
		{
			StartUiThread();
			loadAndDisplayUserData();
			setClickListeners();
		}
	}
	
	/**
	 * Opens StartGame and closes this screen, plus the dashboard held in Constants.dashBoard when
	 * there is one.
	 */
	private void restartGame()
	{
		Intent restart = new Intent(JoinArmy.this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}
	
	private void setClickListeners()
	{
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
	}
	
	private void loadAndDisplayUserData()
	{
		// The same null check is repeated because onResume and onRestart also call this method,
		// and GANG_INFO may have been cleared by then.
		if(CoreConstants.GANG_INFO == null)
		{
			restartGame();
		}
		else
		{
        try
        {
			if(CoreConstants.GANG_INFO != null)
			{
				String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());

				TextView txtcash = (TextView) findViewById(R.id.txtCash);
				if(txtcash != null)
					txtcash.setText(cash);

				TextView txtLevel = (TextView) findViewById(R.id.txtLevel);
				if(txtLevel != null)
					txtLevel.setText("0");
				
				TextView txtCurrenyEnergy = (TextView) findViewById(R.id.txtCurrentEnergy);
				if(txtCurrenyEnergy != null)
				{
					txtCurrenyEnergy.setText(Integer.toString(CoreConstants.GANG_INFO.getCurrentEnergy()));
				}
				
				TextView txtMaxEnergy = (TextView) findViewById(R.id.txtMaxEnergy);
				if(txtMaxEnergy != null)
					txtMaxEnergy.setText("/"+Integer.toString(CoreConstants.GANG_INFO.getMaxEnergy()));
				
				
				TextView txtCurrentStamina = (TextView) findViewById(R.id.txtCurrentStamina);
				if(txtCurrentStamina != null)
				{
					txtCurrentStamina.setText(Integer.toString(CoreConstants.GANG_INFO.getCurrentStamina()));
				}
				
				TextView txtMaxStamina = (TextView) findViewById(R.id.txtMaxStamina);
				if(txtMaxStamina != null)
					txtMaxStamina.setText("/"+Integer.toString(CoreConstants.GANG_INFO.getMaxStamina()));
				
				
				TextView txtCurrentHealth = (TextView) findViewById(R.id.txtCurrentHealth);
				if(txtCurrentHealth != null)
				{
					txtCurrentHealth.setText(Integer.toString(CoreConstants.GANG_INFO.getCurrentHealth()));
				}
				
				TextView txtMaxHealth = (TextView) findViewById(R.id.txtMaxHealth);
				if(txtMaxHealth != null)
					txtMaxHealth.setText("/"+Integer.toString(CoreConstants.GANG_INFO.getMaxHealth()));
				
				TextView txtGangSize = (TextView) findViewById(R.id.txtGangSize);
				if(txtGangSize != null)
					txtGangSize.setText(Integer.toString(CoreConstants.GANG_INFO.getGangSize()));
				
				TextView txtGangName = (TextView) findViewById(R.id.txtGangName);
				if(txtGangName != null)
					txtGangName.setText(CoreConstants.GANG_INFO.getName());
				
				TextView txtLevel1 = (TextView) findViewById(R.id.txtLevel);
				if(txtLevel1 != null)
					txtLevel1.setText(Integer.toString(CoreConstants.GANG_INFO.getLevel()));
				
				// The bar spans the experience of the current level; for example, a max of 200 and
				// experience of 50 fill a quarter of it and show "(50/200)".
				progressBar=(ProgressBar) findViewById(R.id.levelProgress);
				
				if(progressBar != null)
				{
					progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
					progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
					
					TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
					txtExpPoints.setText("("+CoreConstants.GANG_INFO.getLevelExperience()+"/"+CoreConstants.GANG_INFO.getLevelMaxExperience()+")");
				}
			}
        }
        catch(Exception e)
        {
                e.printStackTrace();
        }
		}
	}
	
	private void prepareGameScreen()
	{
        ((TextView)findViewById(R.id.txtCash)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtCashTime)).setTypeface(Typefaces.REGULAR);

        ((TextView)findViewById(R.id.labelExperience)).setTypeface(Typefaces.REGULAR);
        ((TextView)findViewById(R.id.txtExpPoints)).setTypeface(Typefaces.BOLD);

        ((TextView)findViewById(R.id.labelLevel)).setTypeface(Typefaces.REGULAR);
        ((TextView)findViewById(R.id.txtLevel)).setTypeface(Typefaces.BOLD);

        ((TextView)findViewById(R.id.txtCurrentEnergy)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtCurrentHealth)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtCurrentStamina)).setTypeface(Typefaces.BOLD);

        ((TextView)findViewById(R.id.txtGangSize)).setTypeface(Typefaces.BOLD);

        ((TextView)findViewById(R.id.txtMaxEnergy)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtMaxHealth)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtMaxStamina)).setTypeface(Typefaces.BOLD);

        ((TextView)findViewById(R.id.txtEnergyTime)).setTypeface(Typefaces.REGULAR);
        ((TextView)findViewById(R.id.txtHealthTime)).setTypeface(Typefaces.REGULAR);
        ((TextView)findViewById(R.id.txtStaminaTime)).setTypeface(Typefaces.REGULAR);

        ((TextView)findViewById(R.id.labelGang)).setTypeface(Typefaces.REGULAR);
        
        // Each of the first three boxes gets a quarter of the screen width, and GangBox takes what
        // is left, so the four always add up to WIDTH despite integer division. With WIDTH 481
        // they get 120 each and GangBox gets 481 - 360 = 121. Height is fixed at 38.
        findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
        findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
        findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
        findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH/4 * 3), 38));
	}

	@Override
	public void onClick(View v)
	{
		// Most branches open another screen and then close this one. btnBack, EnergyBox and
		// StaminaBox just close it.
		switch(v.getId())
		{
			
			case R.id.txtCash:
				startActivity(new Intent(this, Bank.class));
				finish();
				break;
			case R.id.btnBack:
				finish();
				break;
			case R.id.ExperienceBox:
				Intent gangDialog = new Intent(this, GangInfoDialog.class);
				gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
				this.startActivityForResult(gangDialog, 1901);
				finish();
				break;
			case R.id.EnergyBox:
				finish();
				break;
			case R.id.HealthBox:
				startActivity(new Intent(this, Doctor.class));
				finish();
				break;
			case R.id.StaminaBox:
				finish();
				break;
			case R.id.GangBox:
				startActivity(new Intent(this, Recruit.class));
				finish();
				break;
			case R.id.btnConfirm:
				// The typed code is checked against the army's stored code on the device. A
				// mismatch shows a dialog and sends no request.
				String code = secretCode.getText().toString();
				if(code.equals(myArmy.getSecretCode().toString()))
					JoinArmy();
				else
					LoadDialogBox();
			break;
		}
	}
	/**
	 * Shows a dismiss-only dialog naming the army whose code did not match.
	 */
	private void LoadDialogBox()
    {
       AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title);
           failureDialog.setMessage("Invalid secret code for "+myArmy.getArmyName())
                    .setPositiveButton("OK", null);
             failureDialog.show();
    }
	/**
	 * The indeterminate dialog stays up until UpdateUIAfterCall dismisses it. The request runs on
	 * its own thread so the UI thread is never blocked by the network call.
	 */
	private void JoinArmy()
	{
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage("Joining ");
        waitDialog.setIndeterminate(true);
        waitDialog.show();
	       
        Thread joinThread = new Thread()
        {
			@Override
			public void run()
			{
				ArmyCall();
				// Read after the call returns, so pressing back during the request stops the
				// result from being posted at all.
				if(!avoidUIUpdation)
					joinHandler.post(serResponse);
			}
		};
        
		joinThread.start();

	}
	
	/**
	 * Sends gangId, armyId and the army's secret code to "joinArmy.aspx" and parses the reply with
	 * XMLResponseParser. An empty reply or any exception leaves responseMsg empty, which
	 * UpdateUIAfterCall reports as a generic failure.
	 */
	private void ArmyCall()
	{
		try
        {
			// Cleared first so a message from an earlier attempt is never shown for this one.
			responseMsg = "";
	    	HashMap<String, String> parameters = new HashMap<String, String>();
			
	    	parameters.put("gangId", String.valueOf(CoreConstants.GANG_INFO.getId()));
	    	parameters.put("armyId", String.valueOf(myArmy.getArmyId()));
	    	parameters.put("secretCode", (myArmy.getSecretCode()));
			
			String response = ConnectionManager.sendRequest("joinArmy.aspx", parameters);
			if(!response.equals(""))
			{
				responseMsg = XMLResponseParser.ParseJoinArmyXML(response);
			}
        }
		catch(Exception e)
	    {}  
	}
	
	/**
	 * Shows the server's message or a fallback text on failure. On "success" it records the army
	 * on the gang and offers to continue.
	 */
	private void UpdateUIAfterCall()
	{
		if(waitDialog != null)
			waitDialog.dismiss();

       if(!responseMsg.equals("success"))
       {
 		  if(responseMsg.equals(""))
			    responseMsg = "Could not join army.try again";
 		  
           AlertDialog.Builder failureDialog = new AlertDialog.Builder(JoinArmy.this)
           .setTitle(R.string.dialog_title).setMessage(responseMsg).setPositiveButton("OK", null);
           failureDialog.show();
       }
       else
       {
    	   // The shared gang is updated before the dialog appears, so other screens see the new
    	   // army even if OK is never pressed.
    	   CoreConstants.GANG_INFO.setMyArmy(myArmy);
           AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title).setMessage("you have sucessfully joined "+myArmy.getArmyName()+" army")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() 
            {
            	public void onClick(DialogInterface dialog, int which) 
            	{
         		   // Pressing OK moves on to ArmyShoutOut and closes this screen.
         		   startActivity(new Intent(JoinArmy.this, ArmyShoutOut.class));
         		   finish();

            	}
			});
            failureDialog.show();
       }
	}
	
	private void updateCounters()
	{
		// The array order is fixed: index 0 cash, 1 energy, 2 health, 3 stamina; the views must be
		// filled in that order.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}
	
	 private void updateTimelyStats()
	 {
		// Stats come as energy, health, stamina at indices 0 to 2. They overwrite the current
		// values that loadAndDisplayUserData drew.
		int[] stats = Methods.getUpdateTimelyStats();
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(""+stats[0]);
        ((TextView)findViewById(R.id.txtCurrentHealth)).setText(""+stats[1]);
        ((TextView)findViewById(R.id.txtCurrentStamina)).setText(""+stats[2]);
	 }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		// Marks the screen stopped and blocks any pending join result before closing. The key is
		// still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
	 	{		
			isStopped = true;
			avoidUIUpdation = true;
			finish();
	 	}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		isPaused = true;
		
		// The refresh thread is stopped whenever the screen leaves the foreground, so no timer
		// updates are posted while it is hidden.
		StopUiThread();
	}
	
	private void reportErr(String packageName)
	{
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}
	
    @Override
	public void onResume()
    {
        // Only a return from a pause takes this path; on first launch onCreate has already started
        // the thread and loaded the data.
        if(isPaused)
        {
                // When Settings.checkGameChoori returns a non-empty package name, the screen
                // passes it to ReportErr and closes instead of resuming.
                String packageName = Settings.checkGameChoori(this);
                if(packageName != null && !packageName.equals(""))
                {
                	reportErr(packageName);
                      isStopped = false;
                }
                else
                {
                	StartUiThread();
                	loadAndDisplayUserData();
                	// A join result that arrived while the screen was hidden is shown now, once.
                	if(responsePending)
                	{
                		responsePending = false;
                		UpdateUIAfterCall();
                	}
                }
                isPaused = false;
                
        }
        super.onResume();
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    	// Lets serResponse defer a result that arrives while the screen is not visible.
    	isStopped = true;
    	   try
           {
                 // Any analytics exception is ignored so it cannot disturb the lifecycle call.
                 FlurryAgent.onEndSession(this);
           }
           catch(Exception e)
           {
                 
           }
    }
    @Override
	public void onStart()
    {
		super.onStart();
		 try
         {

			// Opens an analytics session and logs that this screen was shown; failures are ignored
			// as in onStop.
			FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
                
            FlurryAgent.onEvent(Constants.FlurryEvents.JOIN_ARMY_SCREEN);
         }
         catch(Exception e)
         {
                 
         }
    }
	@Override
	public void onRestart()
	{
		// Coming back from a stop redraws the stats from GANG_INFO, which other screens may have
		// changed, and clears the stopped state.
		if(isStopped)
		{
			loadAndDisplayUserData();
			isStopped = false;
		}
		super.onRestart();
	}
}
