/*
 * Shows the gang's pending invitations beside live stat counters, and lets the player accept or
 * reject one invitation or all of them, updating the list from the server's reply. onCreate fills
 * the header from Constants.GANG_INFO and starts a one-second Timer whose ticks post updateTimers
 * to the UI thread. It also runs loadInvitations on a worker thread, which posts displayUI when
 * done. Button clicks go through prepareAndDoAction, which runs doAction on another thread;
 * doAction fills responseMsg, and updateUI reads it back on the UI thread. The isPaused, isStopped
 * and avoidUIUpdation flags, set by lifecycle methods and the back key, decide whether worker
 * threads may post UI work.
 */
package com.melviren.gangwars.lite;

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
import com.melviren.gangwars.lite.UI.Views.InvitationsView;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.bo.InvitationInfo;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;
import com.melviren.gangwars.lite.utils.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Invitations extends Activity implements View.OnClickListener{

	/**
	 * Stays null until loadInvitations parses a reply; updateUIWithResults treats null as a load
	 * failure, and updateUI trims it after each successful action.
	 */
	private List<InvitationInfo> invitationsList;
	private ProgressDialog waitDialog;
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	private ProgressBar progressBar;
	/**
	 * A new Timer is made on each startTimer call; pause, stop, the back key and the error
	 * dialog's OK cancel it and set it to null.
	 */
	private Timer timer;
	private boolean isPaused = false, isStopped = false, avoidUIUpdation = false;
	/**
	 * After a parsed action reply it holds three entries in a fixed order: the server result text,
	 * the action code and the invitation id, which updateUI reads back by index.
	 */
	private List<String> responseMsg;
	
	/**
	 * Both handlers are built while the activity is constructed on the UI thread, so Runnables
	 * posted from the Timer or worker threads run on the UI thread.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler invitationsHandler = new Handler();
	
	////////////////////////////////////////////////////////////////////////////////////
	// Creating Runnables objects to update views
	////////////////////////////////////////////////////////////////////////////////////
	final Runnable updateTimers = new Runnable() {
		// Runs once per Timer tick, after Methods.updateAllTimers has already run on the Timer
		// thread.
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	final Runnable displayUI = new Runnable() {
		public void run() {
			// Passing true marks the first rendering, where an empty list is reported to the
			// player instead of being drawn.
			updateUIWithResults(true);
        }
    };
    ////////////////////////////////////////////////////////////////////////////////////
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getInvitationsScreen());
		
		findViewById(R.id.BG_Screen_Invitations).setLayoutParams(Constants.SCREEN_RESOLUTION);
		
		prepareGameScreen();
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		
		txtCashTime = ((TextView)findViewById(R.id.txtCashTime));
		txtEnergyTime = ((TextView)findViewById(R.id.txtEnergyTime));
		txtHealthTime = ((TextView)findViewById(R.id.txtHealthTime));
		txtStaminaTime = ((TextView)findViewById(R.id.txtStaminaTime));
		responseMsg = new ArrayList<String>();
		
		// The timer starts before the invitations load, so the counters keep ticking while the
		// wait dialog is up.
		startTimer();
		loadAndDisplayUserData();
		////////////////////////////////////////////////////////////////////////////////////
		// Loading invitations in a background thread
		////////////////////////////////////////////////////////////////////////////////////
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("loading invitations...");
		waitDialog.setIndeterminate(true); 
		waitDialog.show();
		// The network call runs off the UI thread; its result reaches the UI only through the
		// invitationsList field and the posted displayUI.
		Thread t = new Thread() {
			public void run() {
				loadInvitations();
				// The flag is read after the network call, so leaving the screen with the back key
				// while it is still loading skips the list and any error dialog.
				if(!avoidUIUpdation)
					invitationsHandler.post(displayUI);
	        }
	    };
	    t.start();
	    ////////////////////////////////////////////////////////////////////////////////////
	}
	
	private void prepareGameScreen(){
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
		((TextView)findViewById(R.id.labelInvitations)).setTypeface(Constants.Typefaces.BOLD);
		
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		// Each of the other three boxes gets an integer quarter of the width, and GangBox takes
		// the rest so no pixels are lost to rounding: a width of 481 gives 120 for each quarter
		// box and 481 - 360 = 121 for GangBox.
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH / 4) * 3, 38));
	}
		
	////////////////////////////////////////////////////////////////////////////////////
	// Starts a timer which calls updation functions in a UI thread every second
	////////////////////////////////////////////////////////////////////////////////////
	private void startTimer(){
		timer = new Timer();
		// A delay of 0 makes the first tick fire at once, then once every 1000 ms at a fixed rate.
		timer.scheduleAtFixedRate(new TimerTask(){
			public void run(){
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}
	////////////////////////////////////////////////////////////////////////////////////
	// Load all users related data from Constants.GANG_INFO object and update the views
	////////////////////////////////////////////////////////////////////////////////////
	private void loadAndDisplayUserData(){
		String cash = com.melviren.gangwars.lite.utils.Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(cash);
		((TextView)findViewById(R.id.txtLevel)).setText("0");
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(""+Constants.GANG_INFO.getCurrentEnergy());
		((TextView)findViewById(R.id.txtMaxEnergy)).setText("/"+Constants.GANG_INFO.getMaxEnergy());
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(""+Constants.GANG_INFO.getCurrentHealth());
		((TextView)findViewById(R.id.txtMaxHealth)).setText("/"+Constants.GANG_INFO.getMaxHealth());
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(""+Constants.GANG_INFO.getCurrentStamina());
		((TextView)findViewById(R.id.txtMaxStamina)).setText("/"+Constants.GANG_INFO.getMaxStamina());
		((TextView)findViewById(R.id.txtGangSize)).setText(""+Constants.GANG_INFO.getGangSize());
		((TextView)findViewById(R.id.txtLevel)).setText(""+Constants.GANG_INFO.getLevel());
		
		progressBar = ((ProgressBar)findViewById(R.id.levelProgress));		
		// The max is set before the progress, so ProgressBar clamps the experience against the new
		// level's max rather than the old one.
		progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
	}
	////////////////////////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////////////////////////
	// This method is to be called in UI thread always
	// This method calls the method in Methods class to update the counters
	// and then updates the textviews with returned values
	////////////////////////////////////////////////////////////////////////////////////
	private void updateCounters(){
		// The array is read by position: cash, energy, health and stamina timer texts, in that
		// order.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}
	////////////////////////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////////////////////////
	// This method is to be called in UI thread always
	// This method calls the method in Methods class to update some timely stats
	// like energy, health and stamina
	////////////////////////////////////////////////////////////////////////////////////
	private void updateTimelyStats(){
		// The array is read by position: current energy, health and stamina.
		int[] values = Methods.updateTimelyStats();
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(""+values[0]);
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(""+values[1]);
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(""+values[2]);
	}
	////////////////////////////////////////////////////////////////////////////////////
	
	private void loadInvitations(){
		String action = "getInvitations.aspx?gangId="+Constants.GANG_INFO.getId();
		String response = "";
		try{
			// A GWException is swallowed, which leaves response empty so parsing is skipped and
			// invitationsList keeps its previous value, null on the first load.
			response = ConnectionManager.callAction(action);
		}catch (GWException e) {}
		
		if(!response.equals("")){
			try {
				invitationsList = XMLResponseParser.getInvitations(response);
			} catch (GWException e) {}
		}
	}
	
	/**
	 * firstTime is true from displayUI and false from updateUI; for example, after the last single
	 * invitation is removed the size is 0 with firstTime false, so an empty list view is drawn
	 * instead of the no-invitations dialog.
	 */
	private void updateUIWithResults(boolean firstTime){
		// Dismissing the dialog
		if(waitDialog != null)
			waitDialog.dismiss();
		
		// Loading the results
		String problem = "";
		if(invitationsList == null)
			problem = "Could not load invitations. Please try again.";
		else if(invitationsList.size() == 0 && firstTime)
			problem = "Currently, no one has invited you. Use recruit to increase your gang size.";
		else{
			// A new view is built on every call, so updateUI removes the container's old children
			// before calling this again.
			InvitationsView invitationsView = new InvitationsView(this, invitationsList);
			((LinearLayout)findViewById(R.id.Invitations_List)).addView(invitationsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			// Only refreshes after an action invalidate the container; the first rendering draws
			// with the normal layout pass.
			if(!firstTime){
				findViewById(R.id.Invitations_List).postInvalidate();	
				findViewById(R.id.Invitations_List).refreshDrawableState();
			}
		}
		
		// If a problem exists, show a dialog
		if(!problem.equals("")){
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(Invitations.this)
													.setTitle("Gang Wars")
													.setMessage(problem)
													.setPositiveButton("OK", new DialogInterface.OnClickListener() {
														// OK on a load problem stops the timer, marks the
														// screen stopped and closes it, so the player
														// returns to the previous screen.
														public void onClick(DialogInterface dialog, int which) {
															timer.cancel();
															timer = null;
															isStopped = true;
															finish();
														}
													});
			errorDialog.show();
		}
	}
	
	public void onClick(View v) {
		if(v.getId() == R.id.btnBack)
			finish();
		else{
			// invitationId stays 0 if the tag is missing or not a number; the all-invitations
			// actions pass 0 anyway.
			long invitationId = 0;
			try{
				invitationId = Long.parseLong(v.getTag().toString());
			}catch (Exception e) {}
			
			// Each view id maps to an action code: 1020 accepts one invitation, 1010 rejects one,
			// 1040 accepts all and 1030 rejects all, as doAction builds the request.
			if(v.getId() == 1020)
				prepareAndDoAction(invitationId, (byte)1);
			else if(v.getId() == 1010)
				prepareAndDoAction(invitationId, (byte)2);
			else if(v.getId() == 1040)
				prepareAndDoAction(0, (byte)3);
			else if(v.getId() == 1030)
				prepareAndDoAction(0, (byte)4);
		}
	}
	
	/**
	 * action is 1 or 3 to accept and 2 or 4 to reject; 1 and 2 act on invitationId, 3 and 4 on
	 * every invitation.
	 */
	private void prepareAndDoAction(final long invitationId, final byte action){
		
		// Actions 3 and 4 act on all invitations, so they are skipped when the list is empty.
		if((action == 3 || action == 4) && invitationsList.size() == 0)
			return;
		
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("performing action...");
		waitDialog.setIndeterminate(true); 
		waitDialog.show();
		
		// Starting a new thread for heavy processing
		Thread t = new Thread() {
			public void run() {
				doAction(invitationId, action);
				// If the screen was left, paused or stopped during the call, the result is not
				// shown.
				if(!avoidUIUpdation && !isPaused && !isStopped)
					invitationsHandler.post(updateUIStats);
	        }
	    };
	    t.start();   
	}
	
	private void doAction(long invitationId, byte action){
		String actionStr = "";
		// Odd codes choose the accept page and even codes the reject page; isAccepted below uses
		// the same parity.
		if(action == 1 || action == 3)
			actionStr = "acceptInvitations.aspx?";
		else
			actionStr = "rejectInvitations.aspx?";
		
		if(action == 1 || action == 2)
			actionStr += "gangId="+Constants.GANG_INFO.getId()+"&invitationIds="+invitationId;
		else
			actionStr += "gangId="+Constants.GANG_INFO.getId()+"&invitationIds=*";
		
		String response = "";
		try{
			response = ConnectionManager.callAction(actionStr);
		}catch (GWException e) {}
		
		// Cleared only after the call returns, so an empty list means no reply or a reply the
		// parser rejected, which updateUI shows as the generic failure.
		responseMsg.clear();
		if(!response.equals("")){
			try {
				// action % 2 is 1 for codes 1 and 3, so only accept actions are parsed as
				// acceptances.
				boolean isAccepted = (action % 2 != 0) ? true : false;
				responseMsg.add(XMLResponseParser.reactToInvitationResult(response, isAccepted));
				responseMsg.add(""+action);
				responseMsg.add(""+invitationId);
			} catch (GWException e) {}
		}
	}
	
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI();  
        }
    };
	
	private void updateUI(){
		// Dismissing the dialog
		if(waitDialog != null)
			waitDialog.dismiss();
		
		// Displaying the result dialog
		if(!responseMsg.isEmpty() && responseMsg.get(0).equals("success")){
			// Updating the list of invitations
			byte action = Byte.parseByte(responseMsg.get(1));
			// Reads back the id stored by doAction; 0 for the all-invitations actions, where it is
			// not used.
			int invitationId = Integer.parseInt(responseMsg.get(2));
			// Bulk actions empty the whole list; a single action removes only the first entry
			// whose id matches.
			if(action == 3 || action == 4)
				invitationsList.clear();
			else{
				for(int i = 0; i < invitationsList.size(); i++ ){
					if(invitationsList.get(i).getId() == invitationId){
						invitationsList.remove(i);
						break;
					}
				}
			}
			
			try{
				((LinearLayout)findViewById(R.id.Invitations_List)).removeAllViews();
				// Redrawing with firstTime false keeps an emptied list from raising the
				// no-invitations dialog and closing the screen.
				updateUIWithResults(false);
			}catch(Exception ex){}
			
			// Showing a success dialog if necessary
			if(action == 3 || action == 4){
				// Only bulk actions get a success dialog; a single accept or reject just drops its
				// row.
				String msg = (action == 3) ? "All invitations are accepted." : "All invitations are rejected.";
				AlertDialog.Builder successDialog = new AlertDialog.Builder(Invitations.this)
														.setTitle("Gang Wars")
														.setMessage(msg)
														.setPositiveButton("OK", null);
				successDialog.show();
			}
			
			// Updating gang members count
			((TextView)findViewById(R.id.txtGangSize)).setText(""+Constants.GANG_INFO.getGangSize());
		}else{
			String msg = "Could not perform this action. Please try again!";
			// Any result text other than "success" is shown as is; with no result text, the
			// generic message stays.
			String serverError = responseMsg.isEmpty() ? "" : responseMsg.get(0);
			if(!serverError.equals(""))
				msg = serverError;
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(Invitations.this)
													.setTitle("Gang Wars")
													.setMessage(msg)
													.setPositiveButton("OK", null);
			failureDialog.show();
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// This is when you press the back key of the device
	////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Setting avoidUIUpdation here stops a still-running load from posting its list or
        	// error dialog after the screen is closed.
        	timer.cancel();
        	timer = null;
        	isStopped = true;
        	avoidUIUpdation = true;
        	finish();
        }         
        // The key event is still passed to the superclass, which also handles back.
        return super.onKeyDown(keyCode, event);
    }  
    ////////////////////////////////////////////////////////////////////////////////////
	
    ////////////////////////////////////////////////////////////////////////////////////
	// When the activity is paused
	////////////////////////////////////////////////////////////////////////////////////
    public void onPause(){
    	if(timer != null){
    		timer.cancel();
    		timer = null;
    	}
    	isPaused = true;
		super.onPause();
	}
	////////////////////////////////////////////////////////////////////////////////////
    
    public void onResume(){
    	// On the first resume after onCreate, isPaused is false, so the timer and data from
    	// onCreate are not started or loaded a second time.
    	if (isPaused) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
		}
		super.onResume();
	}
    
    ////////////////////////////////////////////////////////////////////////////////////
	// When the activity is stopped
	////////////////////////////////////////////////////////////////////////////////////
	public void onStop() {
		// Stopping marks isStopped so pending action results are not posted to a screen that is
		// not visible.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isStopped = true;
		super.onStop();
	}
	////////////////////////////////////////////////////////////////////////////////////

	public void onRestart(){
		// isStopped is reset here, so the flags checked by the worker threads allow UI posts from
		// later loads and actions again.
		if (isStopped) {
			startTimer();
			loadAndDisplayUserData();
			// Clearing isPaused here lets the onResume that follows skip its own startTimer, so
			// only one Timer runs.
			isPaused = false;
			isStopped = false;
		}
		super.onRestart();
	}
    
}
