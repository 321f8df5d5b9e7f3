/*
 * Shows the player's army shout-out board with a stat bar read from CoreConstants.GANG_INFO, and
 * lets the player refresh the board, post to it or leave the army. onCreate builds the screen,
 * starts a thread that posts updateTimers to timerViewsHandler every second, shows waitDialog and
 * loads messages on a background thread. The load fills messageList, then posts displayUI so
 * updateUIWithResults draws the list on the main thread. Leaving the army follows the same
 * pattern: leaveArmy sets leaveMsg off the main thread and armyHandler runs UpdateUIAfterLeaving.
 * The back key sets avoidUIUpdation, which stops any worker still running from posting its result.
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
import com.melviren.gangwars.UI.Views.ArmyShoutOutView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.ShoutOutInfo;
import com.melviren.roleplayinggame.bo.UnderWorldArmy;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ArmyShoutOut  extends Activity implements View.OnClickListener {

	
	private int pageno=0;
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	
	private double bountyAmount = 0;
	private String targetName = "";
	
	private Timer timer;
	
	/**
	 * Shared by the initial load, refresh and leave flows. CallToLeaveArmy replaces it with a new
	 * dialog, while RefreshShoutOut reuses whichever one is current.
	 */
	private ProgressDialog waitDialog;
	private long targetId;
	private String[] responseMsg;
	/**
	 * Written by the loader thread and read on the main thread after displayUI is posted. It stays
	 * null until the parser first returns a list, and a later failed load keeps the previous list.
	 */
	private List<ShoutOutInfo> messageList;
	
	/**
	 * isPaused makes onResume act only after a pause, isStopped makes onRestart act only after a
	 * stop, and avoidUIUpdation is set only by the back key.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	private boolean avoidUIUpdation = false;
	/**
	 * Holds the single refresh thread; null means none is running.
	 */
	private Thread myRefreshThread = null;
	/**
	 * Does nothing if a refresh thread already exists, so it never starts a second poster.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}
	
	// Posts a refresh of the timer views every second until interrupted.
	class updateUI implements Runnable {

		@Override
		public void run() {
			// The thread ends only through interruption, which StopUiThread sends.
			while (!Thread.currentThread().isInterrupted()) {
				timerViewsHandler.post(updateTimers);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// sleep clears the interrupt flag when it throws, so the flag is set again
					// here. Without this the while test would never see the interrupt and the loop
					// would run forever.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Interrupting ends the thread at its next loop check. A post already queued may still run
	 * once more afterwards.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(UIManager.getUserInterface().getArmyShoutOutScreen());
		
		findViewById(R.id.BG_Screen_Army).setLayoutParams(Settings.SCREEN_RESOLUTION);
		
		prepareGameScreen();
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnShoutArmy).setOnClickListener(this);
		findViewById(R.id.btnRefreshArmy).setOnClickListener(this);
		
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		findViewById(R.id.btnLeaveArmy).setOnClickListener(this);
		
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		responseMsg = new String[2];
		
		// The refresh thread starts before the stat fields are filled, but its posts run on the
		// main thread only after onCreate returns.
		StartUiThread();
		
		loadAndDisplayUserData();
		
		// The dialog is shown before the loader starts, so displayUI always has a dialog to
		// dismiss.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_army_shoutout) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		// The network request runs off the main thread; Android does not allow network access on
		// the UI thread.
		Thread t = new Thread(){
			public void run(){
				
				loadArmyShoutOutMessages(true);
				
				// The result is posted unless the screen is being closed, so the wait dialog is
				// dismissed even if the screen was paused or stopped during the load.
				if (!avoidUIUpdation && !isFinishing()) {
					messageHandler.post(displayUI);
				}
			}
		};
		t.start();
		
		try{
			RelativeLayout.LayoutParams mywallParams;
			mywallParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
			         RelativeLayout.LayoutParams.FILL_PARENT);
			// The ad is shown only when Settings.ADS_LEVEL is greater than the shout-out
			// threshold. Its bottom margin of 47 keeps the message list clear of the ad, and the
			// top margin of 23 applies in both cases. Any exception is swallowed, leaving the
			// layout's own parameters.
			if(Settings.ADS_LEVEL>AdsConfiguration.getShoutOutConfig()){
				findViewById(R.id.AdMob_ArmyShoutOut).setVisibility(View.VISIBLE);
  			  	mywallParams.setMargins(0,23,0,47);
			} else {
				findViewById(R.id.AdMob_ArmyShoutOut).setVisibility(View.GONE);
				mywallParams.setMargins(0,23,0,0);
			}
			findViewById(R.id.scrollMessages).setLayoutParams(mywallParams);
		} catch(Exception ex){}
	}
		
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
		((TextView) findViewById(R.id.labelListArmy)).setTypeface(CoreConstants.Typefaces.BOLD);
		
		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		
		((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);
		
		// The three stat boxes each get WIDTH/4 with integer division. GangBox gets the remainder,
		// because WIDTH/4*3 evaluates as (WIDTH/4)*3. For example, WIDTH 481 gives 120 per box and
		// 481 - 360 = 121 for GangBox.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - Settings.ScreenSize.WIDTH/4*3, 38));
	}
	
	/**
	 * Runs at a fixed rate of one second with no delay. Each tick advances the shared timers
	 * through Methods.updateAllTimers and then posts the view refresh to the main thread.
	 */
	private void startTimer() {		
		timer = new Timer();
		
		timer.scheduleAtFixedRate(new TimerTask(){

			@Override
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
			
		}, 0, 1000);
	}
	
	/**
	 * Fills the whole stat bar from GANG_INFO, including level and experience, which
	 * updateUserStats does not touch.
	 */
	private void loadAndDisplayUserData() {
		
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtLevel)).setText("0");
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
		((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + CoreConstants.GANG_INFO.getMaxEnergy());
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
		((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + CoreConstants.GANG_INFO.getMaxHealth());
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
		((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + CoreConstants.GANG_INFO.getMaxStamina());
		((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(CoreConstants.GANG_INFO.getGangSize()));
		((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(CoreConstants.GANG_INFO.getLevel()));
		
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		// The bar's maximum is the experience needed for the level, so the progress shows how far
		// the level has advanced.
		progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
		
		TextView txtExpPoints = (TextView)findViewById(R.id.txtExpPoints);
		// Shows the same pair as text, e.g. level experience 40 of 100 gives "(40/100)".
		txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/" + CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
	}

	private final Handler timerViewsHandler = new Handler();
	
	private final Handler messageHandler = new Handler();
	
	/**
	 * Runs on the main thread through timerViewsHandler, because it touches views.
	 */
	final Runnable updateTimers = new Runnable(){
		public void run(){
			updateCounters();
			updateTimelyStats();
		}
	};
	
	final Runnable displayUI = new Runnable(){
		public void run(){
			updateUIWithResults(true);			
		}
	};
	
	private void updateCounters() {
		// The array is read in a fixed order: cash, energy, health, stamina countdowns.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}
	
	private void updateTimelyStats() {
		// The array is read in the order energy, health, stamina.
		int[] stats = Methods.getUpdateTimelyStats();
		
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));
	}
	
	ProgressBar progressBar;	
	
	/**
	 * Runs on a worker thread. A GWException from the request leaves response empty, so parsing is
	 * skipped and messageList keeps its old value. isUpdate is passed through to the parser.
	 */
	private void loadArmyShoutOutMessages(boolean isUpdate) {
		String response="";
		try{
			
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("gangId", String.valueOf(CoreConstants.GANG_INFO.getId()));
			params.put("armyId",String.valueOf(CoreConstants.GANG_INFO.getMyArmy().getArmyId()) );
			response=ConnectionManager.sendRequest("getArmyShoutOut.aspx",params);
		}catch(GWException ex){
			
		}
		
		// An empty response means the request failed or returned nothing.
		boolean equals =response.equals("");	
		try{
		if(!equals){
		List<ShoutOutInfo> tempList = new ArrayList<ShoutOutInfo>();
		tempList = XMLResponseParser.getArmyShoutOutList(response,isUpdate);
		
		if(tempList != null){
			   // Builds a new list instead of clearing the old one, so a view already holding the
			   // previous list is not changed under it.
			   messageList = new ArrayList<ShoutOutInfo>();
			   for(int i = 0; i < tempList.size(); i++){
				   messageList.add(tempList.get(i));
			   }
		   }
		}
		}catch(GWException ex){
			
		}
	}
	
	/**
	 * Runs on the main thread. It dismisses the dialog, refreshes stats, sets the army name header
	 * and then fills the message area. firstTime is true for the initial load and false for
	 * refresh.
	 */
	private void updateUIWithResults(boolean firstTime) {
		if(waitDialog != null)
			waitDialog.dismiss();
		updateUserStats();
		
		
		String msg = "";
		
		try
		{
			// An empty army name shows a dialog whose OK button finishes the screen. Any exception
			// here, such as getMyArmy returning null, is swallowed and no header is set.
			if(!CoreConstants.GANG_INFO.getMyArmy().getArmyName().toString().equals(""))
			{
				Log.i("ArmyName",CoreConstants.GANG_INFO.getMyArmy().getArmyName().toString());
				((TextView) findViewById(R.id.labelListArmy)).setText(CoreConstants.GANG_INFO.getMyArmy().getArmyName().toString().toUpperCase());
				
			}	
			else
			{
				AlertDialog.Builder myDialog = new AlertDialog.Builder(this)
				.setMessage("Unable to load Shoutout")
				.setTitle(R.string.dialog_title)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						
					}
				});
				myDialog.show();
			}	
		}catch (Exception e) {
		}
			
		// The branches are: null gives the load-failed text; an empty list on the first load gives
		// the no-shout-out text; otherwise a new view replaces the old one. On refresh, an empty
		// list is drawn as an empty view.
		if(messageList == null) msg = getString(R.string.msg_load_army_shoutout_failed);
		else if(messageList.size() == 0 && firstTime) msg = getString(R.string.txt_no_shoutout); 
		else {
		   
		   ArmyShoutOutView messageView  = new ArmyShoutOutView(this, messageList);
		   
		   ((LinearLayout) findViewById(R.id.Msg_List)).removeAllViews();
		   LinearLayout.LayoutParams myList_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		   myList_Params.setMargins(0, 5, 0, 0);
		   ((LinearLayout) findViewById(R.id.Msg_List)).addView(messageView, myList_Params);		   
		   // On refresh the list already exists on screen, so it is redrawn explicitly.
		   if(!firstTime){
			   findViewById(R.id.Msg_List).postInvalidate();
			   findViewById(R.id.Msg_List).refreshDrawableState();
		   }
		 
	   }
		// With no message, txt_MessageResult keeps its current state. Refresh hides it before
		// loading.
		if(!msg.equals("")){
			((TextView) findViewById(R.id.txt_MessageResult)).setText(msg);
			findViewById(R.id.txt_MessageResult).setVisibility(View.VISIBLE);
		}
}
	/**
	 * Updates only cash and the three current values; the level and maximums are left as
	 * loadAndDisplayUserData set them.
	 */
	private void updateUserStats() {
		
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
		
	}
	
	/**
	 * Reuses the existing dialog with the refresh text and loads with isUpdate false. The result
	 * is then drawn with firstTime true through displayUI.
	 */
	private void RefreshShoutOut() {
		waitDialog.setMessage(getString(R.string.msg_refresh_hitlist));
		waitDialog.show();
		
		Thread t = new Thread(){
			public void run(){
				loadArmyShoutOutMessages(false);
				if (!avoidUIUpdation && !isFinishing()) {
					messageHandler.post(displayUI);
				}
			}
		};
		t.start();
	}
	
	/**
	 * Creates a new dialog, replacing waitDialog, so later dismissals act on this one.
	 */
	private void CallToLeaveArmy()
	{
		 waitDialog=new ProgressDialog(this);
		 waitDialog.setMessage("Leaving army...");
		 waitDialog.setIndeterminate(true);
		 waitDialog.show();
		Thread t=new Thread()
		{
			public void run()
			{
				leaveArmy();
				if (!avoidUIUpdation && !isFinishing()) {
					armyHandler.post(myRun);
				}
			
			}
			
		};
		t.start();
		
	}
	
	private final Handler armyHandler=new Handler();
	
	/**
	 * Set by leaveArmy on the worker thread and read by UpdateUIAfterLeaving. "success" means the
	 * army was left, empty means the request failed, and any other text is shown as the error.
	 */
	private String leaveMsg="";
	private Runnable myRun=new Runnable()
	{
		public void run()
		{

			UpdateUIAfterLeaving();
			
		}
	};
	/**
	 * On failure, an empty leaveMsg is replaced by a default text before it is shown. On success
	 * the player's army is cleared in GANG_INFO, a confirmation dialog is shown and the screen
	 * finishes.
	 */
	private void UpdateUIAfterLeaving()
	{
		if(waitDialog !=null)
			waitDialog.dismiss();
		if(!leaveMsg.equals("success"))
		{
			if(leaveMsg.equals("")){
				   leaveMsg = "Could not leave army" +"."+"try again";   
			}   
			AlertDialog.Builder failureDialog =new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_title)
			.setMessage(leaveMsg).setPositiveButton("OK",null);
			failureDialog.show();
		}
		else 
		{	
			
		 UnderWorldArmy army=null;
		 CoreConstants.GANG_INFO.setMyArmy(army);
		 
		 AlertDialog.Builder failureDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title)
		.setMessage("you have sucessfully leaved army").setPositiveButton("OK",null);
			failureDialog.show();
		 finish();
		}
	}
	private void leaveArmy()
	 {
		 try
			{
			 // Reset first so a message from an earlier attempt is not reused. Any exception,
			 // including a null army, leaves it empty and triggers the default failure text.
			 leaveMsg="";
			 HashMap<String,String> parameters = new HashMap<String, String>();
		        
			 parameters.put("gangId", String.valueOf(CoreConstants.GANG_INFO.getId()));
			 parameters.put("armyId",String.valueOf(CoreConstants.GANG_INFO.getMyArmy().getArmyId()));     

		        String response = ConnectionManager.sendRequest("leaveArmy.aspx",parameters);

		        if(!response.equals("")){
		        	leaveMsg = XMLResponseParser.ParseLeaveArmyXML(response);
		       
		        }
			}
			catch (Exception e) {
			}
		 }
	
	@Override
	public void onClick(View v) {
		
		// Each case compares the clicked view's id. The stat boxes open their related screen and
		// close this one.
		if(v.getId() == R.id.btnBack) finish();
		else if(v.getId () == R.id.btnLeaveArmy){
			CallToLeaveArmy();
		}
		else if(v.getId() == R.id.btnShoutArmy) {
			
			startActivityForResult(new Intent(this, PostShoutOutArmy.class), 2005);
		}
		else if(v.getId() == R.id.btnRefreshArmy) {
			findViewById(R.id.txt_MessageResult).setVisibility(View.GONE);
			// A load is started only if no dialog is showing, so refreshes never overlap each
			// other or a leave request.
			if(!waitDialog.isShowing())
				RefreshShoutOut();
		}
		else if(v.getId() == 6060){
		   // views with this id carry the poster's gang id as their tag
		   try{
				long gangId = Long.parseLong(v.getTag().toString());
					   
				if(gangId != CoreConstants.GANG_INFO.getId()){
				 Intent send_Message = new Intent(this, PostMessage.class);
					send_Message.putExtra("GANGMEMBER_ID", gangId);
					startActivityForResult(send_Message, 2004);
				 } 
			} catch (Exception ex){}			
		} else if(v.getId() == R.id.txtCash){
			startActivity(new Intent(this, Bank.class));
			finish();
		} else if(v.getId() == R.id.EnergyBox){
			// Energy and stamina both lead to the same Godfather screen.
			startActivity(new Intent(this, Godfather.class));
			finish();
		} else if(v.getId() == R.id.StaminaBox){
			startActivity(new Intent(this, Godfather.class));
			finish();
		} else if(v.getId() == R.id.HealthBox){
			startActivity(new Intent(this, Doctor.class));
			finish();
		} else if(v.getId() == R.id.GangBox) {
			startActivity(new Intent(this, Recruit.class));
			finish();
		} else if(v.getId() == R.id.ExperienceBox){
			Intent gangDialog = new Intent(this, GangInfoDialog.class);
			gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
			startActivityForResult(gangDialog, 1901);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request code 2001 is handled. The results from PostShoutOutArmy, PostMessage and
		// GangInfoDialog requests started here are not acted on.
		if(requestCode == 2001){
			FightActions.isInitialized = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A null timer throws here and the exception is ignored.
			try {
				timer.cancel();
			} catch(Exception ex) {}
			timer = null;
			isStopped = true;
			// Setting this before finish stops load and leave threads still running from posting
			// to a closing screen.
			avoidUIUpdation = true;
			finish();
		}
		// The key is still passed to the superclass, which handles back in its usual way.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPause() {
		// The refresh thread stops while the screen is not visible, and onResume restarts it.
		StopUiThread();
		isPaused = true;
		super.onPause();
	}
	
	
	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}
	
	@Override
	public void onResume() {
		if(isPaused){
			// A non-empty package name sends the player to ReportErr, which also finishes this
			// screen.
			String packageName = Settings.checkGameChoori(this);
			if(packageName != null && !packageName.equals("")) {
					reportErr(packageName);
					isStopped = false;
				} else {
				// Otherwise the refresh thread restarts and the stat bar is read again from
				// GANG_INFO.
				StartUiThread();
				loadAndDisplayUserData();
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
		// After a stop, the stat bar is redrawn once before the screen becomes visible again.
		if(isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}
		super.onRestart();
	}
}
