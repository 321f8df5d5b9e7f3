/*
 * Shows a seasonal leaderboard with three tabs (cash, jobs, special items) above a header of the
 * player's own gang stats taken from the shared GANG_INFO. Each tab's top-ten list is fetched from
 * the server on a worker thread and kept in its own field, so returning to a tab already loaded
 * redraws it without another request. The result is handed back to the main thread through
 * mHandler. A separate once-per-second loop posts timer and current-stat refreshes through
 * timerViewsHandler; it is started in onCreate and onResume and stopped in onPause. Everything
 * here reads GANG_INFO, so onCreate sends the user to StartGame when it is null.
 */
package com.melviren.gangwars.activities;

import static com.melviren.roleplayinggame.utils.CoreConstants.GANG_INFO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.gangwars.preferences.Settings.ScreenSize;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Enums;
import com.melviren.roleplayinggame.utils.Enums.Leaders;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.List;

/**
 * Leaderboard screen that also listens for its own taps: setClickListeners registers this activity
 * on every tappable view, and onClick dispatches on the view id.
 */
public class HaloweenLeaderBoard extends Activity implements View.OnClickListener {

	/**
	 * Set by onPause and read by onResume, so the first onResume after onCreate does not reload
	 * what onCreate already loaded.
	 */
	private boolean isPaused = false;
	/**
	 * Set by onStop and by the Back key; onRestart reloads the gang stats only when it is set.
	 */
	private boolean isStopped = false; 
	/**
	 * Set only when Back is pressed; the worker thread in LoadRankings checks it before posting
	 * the fetched list to the screen.
	 */
	private boolean avoidUIUpdation = false;
	
	/**
	 * Created while the activity is built on the main thread, so runnables posted to it from the
	 * fetch thread run on the main thread, where views may be changed.
	 */
	private Handler mHandler = new Handler();
	 /**
	  * Currently selected tab; read by LoadRankings, FetchStats, UpdateLeaderBoard and
	  * getAppropriateStat, and set only in onCreate and onClick.
	  */
	 private Enums.Leaders mtype;
	 /**
	  * Per-tab caches; null means not fetched yet or the last fetch failed, and LoadRankings then
	  * fetches again. They are written by the worker thread in FetchStats.
	  */
	 private List<GangInfo> cashLeaders;
	 private List<GangInfo> jobsLeaders;
	 private List<GangInfo> spItemsLeaders;
	 private ProgressBar	progressBar;
	 /**
	  * Null whenever the refresh loop is not running; StartUiThread creates a thread only while it
	  * is null.
	  */
	 private Thread myRefreshThread = null;
	 /**
	  * Main-thread handler that receives the once-per-second updateTimers posts from the updateUI
	  * loop.
	  */
	 private final Handler timerViewsHandler = new Handler();
	 
	////////////////////TIMER UI VIEWS////////////////////////	
	private TextView txtCashTime, txtEnergyTime,txtHealthTime, txtStaminaTime;	
	///////////////////////////////////////////////////////////
  
    @Override
	
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        
        // The layout comes from UIManager, and every findViewById below depends on it, so it must
        // be set first.
        setContentView(UIManager.getUserInterface().getHaloweenBoardScreen());
        findViewById(R.id.BG_Screen_LBoard).setLayoutParams(Settings.SCREEN_RESOLUTION);
		
		// Runs after setContentView because it looks up the views it restyles.
		setGameStyle();
		 txtCashTime = (TextView)findViewById(R.id.txtCashTime);
		 txtEnergyTime = (TextView)findViewById(R.id.txtEnergyTime);
		 txtHealthTime = (TextView)findViewById(R.id.txtHealthTime);
		 txtStaminaTime = (TextView)findViewById(R.id.txtStaminaTime);
		 
	    // Every later step reads GANG_INFO, so without it the screen hands over to StartGame
	    // instead of loading.
	    if(CoreConstants.GANG_INFO==null) {
	    	restartGame();
	    }
	    else {
	    	StartUiThread();
	    	
	    	loadAndDisplayUserData();
	        setClickListeners();
	        	        
		// Cash is the default tab; mtype has to be set before LoadRankings, which reads it to
		// choose the cache and request type.
		mtype = Leaders.HalloweenCash;
		LoadRankings();	    	
	    }	        
    }
	
	/**
	 * Opens StartGame, then closes this screen and, when one exists, the dashboard held in
	 * Constants.dashBoard.
	 */
	private void restartGame() {
	    Intent restart  = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();

		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}
    
    /**
     * Posted to mHandler by the fetch thread so that UpdateLeaderBoard, which changes views, runs
     * on the main thread.
     */
    final Runnable updateRecord = new Runnable() {
        public void run() {
        	
       	 UpdateLeaderBoard();
        }
    	};
    	
    private ProgressDialog pgDialog;
    
    /**
     * Picks the cached list for the current tab, blanks the ten rows and then fills as many rows
     * as the list has entries. For example, a list of three fills rows 1 to 3 while rows 4 to 10
     * keep "---" and "--". A null list shows a failure dialog instead, and entries past the tenth
     * are not shown.
     */
    private void UpdateLeaderBoard() {
    	if(pgDialog!=null)
    		pgDialog.dismiss();
    	
    	List<GangInfo> leaders = null;
    	
    	if(mtype==Leaders.HalloweenCash)
    		leaders = cashLeaders;
    	else if(mtype== Leaders.HalloweenJobs)
    		leaders = jobsLeaders;
    	else if(mtype==Leaders.SpecialItems)
    		leaders = spItemsLeaders;
    		
       	// False keeps the tab images as they are, so the tab marked pressed in onClick stays
       	// pressed while only the row texts are cleared.
       	resetTabsAndData(false);
   
    	if(leaders == null) {
    		AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title))
			.setMessage(getString(R.string.msg_load_lb_failed))
			.setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();             	
    	}
    	else
    	{    
    	if(leaders.size() > 0)
    	{
    		((TextView)findViewById(R.id.txtPlayerName01)).setText(leaders.get(0).getName());
    		
    		((TextView)findViewById(R.id.txtStats01)).setText(getAppropriateStat(leaders.get(0), mtype));
    	}
    	if(leaders.size() > 1)
    	{
    		((TextView)findViewById(R.id.txtPlayerName02)).setText(leaders.get(1).getName());
    		((TextView)findViewById(R.id.txtStats02)).setText(getAppropriateStat(leaders.get(1), mtype));
    	}
    	if(leaders.size() > 2)
    	{
    		((TextView)findViewById(R.id.txtPlayerName03)).setText(leaders.get(2).getName());
    		((TextView)findViewById(R.id.txtStats03)).setText(getAppropriateStat(leaders.get(2), mtype));
    	}
    	if(leaders.size() > 3)
    	{
    		((TextView)findViewById(R.id.txtPlayerName04)).setText(leaders.get(3).getName());
    		((TextView)findViewById(R.id.txtStats04)).setText(getAppropriateStat(leaders.get(3), mtype));
    	}
    	if(leaders.size() > 4)
    	{
    		((TextView)findViewById(R.id.txtPlayerName05)).setText(leaders.get(4).getName());
    		((TextView)findViewById(R.id.txtStats05)).setText(getAppropriateStat(leaders.get(4), mtype));
    	}
    	if(leaders.size() > 5)
    	{
    		((TextView)findViewById(R.id.txtPlayerName06)).setText(leaders.get(5).getName());
    		((TextView)findViewById(R.id.txtStats06)).setText(getAppropriateStat(leaders.get(5), mtype));
    	}
    	if(leaders.size() > 6)
    	{
    		((TextView)findViewById(R.id.txtPlayerName07)).setText(leaders.get(6).getName());
    		((TextView)findViewById(R.id.txtStats07)).setText(getAppropriateStat(leaders.get(6), mtype));
    	}
    	if(leaders.size() > 7)
    	{
    		((TextView)findViewById(R.id.txtPlayerName08)).setText(leaders.get(7).getName());
    		((TextView)findViewById(R.id.txtStats08)).setText(getAppropriateStat(leaders.get(7), mtype));
    	}
    	if(leaders.size() > 8)
    	{
    		((TextView)findViewById(R.id.txtPlayerName09)).setText(leaders.get(8).getName());
    		((TextView)findViewById(R.id.txtStats09)).setText(getAppropriateStat(leaders.get(8), mtype));
    	}
    	if(leaders.size() > 9)
    	{
    		((TextView)findViewById(R.id.txtPlayerName10)).setText(leaders.get(9).getName());
    		((TextView)findViewById(R.id.txtStats10)).setText(getAppropriateStat(leaders.get(9), mtype));
    	}
    	}
    	
    	 // Runs in both the success and the failure case, refreshing cash and current stats from
    	 // GANG_INFO.
    	 updateUserStats();
    }
    
    /**
     * Updates only the cash and current energy, health and stamina; the max values and level are
     * left to loadAndDisplayUserData.
     */
    private void updateUserStats(){
		String s = Methods.getFormattedCash(GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(s);
		
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(GANG_INFO.getCurrentEnergy()+"");
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(GANG_INFO.getCurrentHealth()+"");
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(GANG_INFO.getCurrentStamina()+"");	
    }
    
    /**
     * Chooses which Halloween counter of the gang to show by testing the mtype field; "???" is
     * returned when mtype is none of the three tabs.
     */
    private String getAppropriateStat(GangInfo gang, Leaders type)
    {
    	String statValue = "???";
    	
    	if(mtype==Leaders.HalloweenCash)
       	 		statValue = gang.getHalloweenCash()+"";
          	else if(mtype==Leaders.HalloweenJobs)
          		statValue = gang.getHalloweenTotalJobs()+"";
          	else if(mtype==Leaders.SpecialItems)
          		statValue = gang.getHalloweenItemsCount()+"";
    	
    	return statValue;
    }
    
    /**
     * Scrolls the list back to the top, then either starts a fetch for a tab with no cached list
     * or draws the cached list at once.
     */
    private void LoadRankings()
    {
    	boolean needToLoad = false;
    	((ScrollView)findViewById(R.id.scrollLBoard)).scrollTo(0, 0);
    	
    	if(mtype==Leaders.HalloweenCash && cashLeaders == null)
    		needToLoad = true;
    	else if(mtype==Leaders.HalloweenJobs && jobsLeaders == null)
    		needToLoad = true;
    	else if(mtype==Leaders.SpecialItems && spItemsLeaders == null)
    		needToLoad = true;
    	
    	if(needToLoad)
    	{
    		// Shown until UpdateLeaderBoard dismisses it, or until the worker's finally block does
    		// if nothing gets posted.
    		pgDialog = new ProgressDialog(this);
			pgDialog.setMessage("Loading ...");
			pgDialog.setIndeterminate(true);
			pgDialog.show();
			// The fetch runs off the main thread. The result is posted back through mHandler,
			// because UpdateLeaderBoard touches views. Nothing is posted once the screen is
			// being closed.
			Thread myRank = new Thread(){
				// Every tab tap that finds an empty cache starts its own thread like this one.
				public void run(){
					try{

						FetchStats();
						// Posted even if the screen was paused or stopped meanwhile, so the rows
						// are filled when the user returns.
						if(!avoidUIUpdation && !isFinishing())
							mHandler.post(updateRecord);
						
					}catch(Exception e){
						// Any error thrown here skips the post, so the rows keep the blanks set by
						// resetTabsAndData.
						System.out.print(e.getMessage());
					}finally{
						// Dismisses the dialog whether the fetch worked or not.
						if(pgDialog!=null)
							pgDialog.dismiss();
					}
				}
			};
			myRank.start();
    		
    	}
    	else
    		UpdateLeaderBoard();
    }
    
	/**
	 * Runs on the worker thread: builds the request parameters, sends them to LeadersBoard.aspx
	 * and parses the reply into the cache of the tab that was selected when the fetch began.
	 */
	private void FetchStats() {

	    // Copied once so that a tab switch during the request cannot send the reply into another
	    // tab's cache.
	    final Leaders type = mtype;
	    String response = "";
	    String paramtype="";
	    
	    	HashMap<String, String> params = new HashMap<String, String>();
	    	// Asks for ten gangs, one per leaderboard row.
	    	params.put("GangLimitSize", "10");
	    	params.put("GangID", GANG_INFO.getId() + "");
	    
	    try {
          	
	    	// Maps the tab to the server's LeaderType value; a type matching none of the three
	    	// leaves it empty.
	    	if(type==Leaders.HalloweenCash)
	     			paramtype = "SpecialCash";
	     		else if(type==Leaders.HalloweenJobs)
	     			paramtype = "SpecialJobs";
	     		else if(type==Leaders.SpecialItems)
	     			paramtype = "SpecialItems";
          	
          	params.put("LeaderType", paramtype);
	    	
	    	response = ConnectionManager.sendRequest(
							"LeadersBoard.aspx", params);
		} catch (Exception e) {
			// a failed request leaves the response empty, shown as a load failure
		}	
	    
	    // A failed request gives an empty response, and a reply holding an <Exception> element is
	    // treated the same way: the cache stays null and UpdateLeaderBoard shows the failure
	    // dialog.
	    if (!response.equals("") && !response.contains("<Exception>"))
	    	try {
            if(type==Leaders.HalloweenCash)
            	cashLeaders = XMLResponseParser.getGameLeaders(response, type);
            else if(type==Leaders.HalloweenJobs)
            	jobsLeaders = XMLResponseParser.getGameLeaders(response, type);
            else if(type==Leaders.SpecialItems)
            	spItemsLeaders = XMLResponseParser.getGameLeaders(response, type);
            
      } catch (GWException e) {
            // A parse failure also leaves the cache null, so the next visit to this tab fetches
            // again.
            e.printStackTrace();
      }
	    
	}
	
	/**
	 * With resetTabs true, used by the tab taps, all three tab images go back to their up state
	 * before the tapped one is marked pressed. The ten rows are blanked in every call.
	 */
	private void resetTabsAndData(boolean resetTabs)
	{
				
		if(resetTabs)
    	{
			//setup the tabs
			findViewById(R.id.tabCash).setBackgroundResource(R.drawable.cashleader_up);	
			findViewById(R.id.tabSpecialItems).setBackgroundResource(R.drawable.special_items_up);
			findViewById(R.id.tabJobsDone).setBackgroundResource(R.drawable.jobs_done_up);
    	}	
		
	//Update data views
    		
    	((TextView)findViewById(R.id.txtPlayerName01)).setText("---");
    	((TextView)findViewById(R.id.txtPlayerName02)).setText("---");
    	((TextView)findViewById(R.id.txtPlayerName03)).setText("---");
    	((TextView)findViewById(R.id.txtPlayerName04)).setText("---");
    	((TextView)findViewById(R.id.txtPlayerName05)).setText("---");
    	((TextView)findViewById(R.id.txtPlayerName06)).setText("---");
    	((TextView)findViewById(R.id.txtPlayerName07)).setText("---");
    	((TextView)findViewById(R.id.txtPlayerName08)).setText("---");
    	((TextView)findViewById(R.id.txtPlayerName09)).setText("---");
    	((TextView)findViewById(R.id.txtPlayerName10)).setText("---");
    	
    	((TextView)findViewById(R.id.txtStats01)).setText("--");
    	((TextView)findViewById(R.id.txtStats02)).setText("--");
    	((TextView)findViewById(R.id.txtStats03)).setText("--");
    	((TextView)findViewById(R.id.txtStats04)).setText("--");
    	((TextView)findViewById(R.id.txtStats05)).setText("--");
    	((TextView)findViewById(R.id.txtStats06)).setText("--");
    	((TextView)findViewById(R.id.txtStats07)).setText("--");
    	((TextView)findViewById(R.id.txtStats08)).setText("--");
    	((TextView)findViewById(R.id.txtStats09)).setText("--");
    	((TextView)findViewById(R.id.txtStats10)).setText("--");
    	   	
	}
    
    /**
     * Fills the whole stats header from GANG_INFO, including max values, gang size, level and the
     * experience bar. It is called from onCreate, from onResume after a pause and from onRestart
     * after a stop.
     */
    private void loadAndDisplayUserData(){
    	
       if(CoreConstants.GANG_INFO==null) {
			restartGame();
		}
		else {
        String s = Methods.getFormattedCash(GANG_INFO.getCashInHand());
        ((TextView)findViewById(R.id.txtCash)).setText(s);
        
        ((TextView)findViewById(R.id.txtLevel)).setText("0");
        
        ((TextView)findViewById(R.id.txtCurrentEnergy)).setText(GANG_INFO.getCurrentEnergy()+"");
        ((TextView)findViewById(R.id.txtMaxEnergy)).setText("/"+GANG_INFO.getMaxEnergy());
        ((TextView)findViewById(R.id.txtCurrentHealth)).setText(GANG_INFO.getCurrentHealth()+"");
        ((TextView)findViewById(R.id.txtMaxHealth)).setText("/"+GANG_INFO.getMaxHealth());
        ((TextView)findViewById(R.id.txtCurrentStamina)).setText(GANG_INFO.getCurrentStamina()+"");
        ((TextView)findViewById(R.id.txtMaxStamina)).setText("/"+GANG_INFO.getMaxStamina());
        ((TextView)findViewById(R.id.txtGangSize)).setText(GANG_INFO.getGangSize()+"");
        ((TextView)findViewById(R.id.txtLevel)).setText(GANG_INFO.getLevel()+"");
        
  		// Bar range is the level's maximum experience. For example, 40 of 100 shows the bar at 40%
  		// and the text "(40/100)".
  		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
  		progressBar.setMax(GANG_INFO.getLevelMaxExperience());
        progressBar.setProgress(GANG_INFO.getLevelExperience());
        
  		TextView txtExpPoints = (TextView)findViewById(R.id.txtExpPoints);
  		txtExpPoints.setText("("+GANG_INFO.getLevelExperience()+"/"+GANG_INFO.getLevelMaxExperience()+")");
		}
    }
    
	
	/**
	 * Methods.updateCounters is read as four strings in the order cash, energy, health and stamina
	 * timers, matching the four views set here.
	 */
	private void updateCounters(){
		
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
		}
	
	private void updateTimelyStats(){

		// Indices 0, 1 and 2 are taken as current energy, health and stamina.
		int[] stats = Methods.getUpdateTimelyStats();
		
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(stats[0]+"");
        ((TextView)findViewById(R.id.txtCurrentHealth)).setText(stats[1]+"");
        ((TextView)findViewById(R.id.txtCurrentStamina)).setText(stats[2]+"");
	}
    
    /**
     * Tabs, the back button and the stat boxes all route to onClick through this activity.
     */
    private void setClickListeners(){
    	findViewById(R.id.tabJobsDone).setOnClickListener(this);
    	findViewById(R.id.tabCash).setOnClickListener(this);
    	findViewById(R.id.tabSpecialItems).setOnClickListener(this);
    	findViewById(R.id.btnBack).setOnClickListener(this);
    	findViewById(R.id.txtCash).setOnClickListener(this);
    	findViewById(R.id.EnergyBox).setOnClickListener(this);
    	findViewById(R.id.StaminaBox).setOnClickListener(this);
    	findViewById(R.id.HealthBox).setOnClickListener(this);
    	findViewById(R.id.GangBox).setOnClickListener(this);
    	findViewById(R.id.ExperienceBox).setOnClickListener(this);
    	
    }

    /**
     * Applies the shared bold and regular typefaces to the header, labels and all ten rows, then
     * sizes the four stat boxes from the screen width.
     */
    private void setGameStyle(){
        	  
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

	        ((TextView)findViewById(R.id.labelLBoard)).setTypeface(CoreConstants.Typefaces.BOLD);
	  		((TextView)findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);
	  		
	        ((TextView)findViewById(R.id.lblRank01)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.lblRank02)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.lblRank03)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.lblRank04)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.lblRank05)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.lblRank06)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.lblRank07)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.lblRank08)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.lblRank09)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.lblRank10)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        
	        ((TextView)findViewById(R.id.txtPlayerName01)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.txtPlayerName02)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.txtPlayerName03)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.txtPlayerName04)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.txtPlayerName05)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.txtPlayerName06)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.txtPlayerName07)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.txtPlayerName08)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.txtPlayerName09)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        ((TextView)findViewById(R.id.txtPlayerName10)).setTypeface(CoreConstants.Typefaces.REGULAR);
	        
	        ((TextView)findViewById(R.id.txtStats01)).setTypeface(CoreConstants.Typefaces.BOLD);
	        ((TextView)findViewById(R.id.txtStats02)).setTypeface(CoreConstants.Typefaces.BOLD);
	        ((TextView)findViewById(R.id.txtStats03)).setTypeface(CoreConstants.Typefaces.BOLD);
	        ((TextView)findViewById(R.id.txtStats04)).setTypeface(CoreConstants.Typefaces.BOLD);
	        ((TextView)findViewById(R.id.txtStats05)).setTypeface(CoreConstants.Typefaces.BOLD);
	        ((TextView)findViewById(R.id.txtStats06)).setTypeface(CoreConstants.Typefaces.BOLD);
	        ((TextView)findViewById(R.id.txtStats07)).setTypeface(CoreConstants.Typefaces.BOLD);
	        ((TextView)findViewById(R.id.txtStats08)).setTypeface(CoreConstants.Typefaces.BOLD);
	        ((TextView)findViewById(R.id.txtStats09)).setTypeface(CoreConstants.Typefaces.BOLD);
	        ((TextView)findViewById(R.id.txtStats10)).setTypeface(CoreConstants.Typefaces.BOLD);
	 
	        // With WIDTH 482, integer division gives each of these three boxes 120, and the gang
	        // box gets 482 - 360 = 122, so the four boxes fill the whole width.
	        findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams((ScreenSize.WIDTH/4), 38));
			findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams((ScreenSize.WIDTH/4), 38));
			findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams((ScreenSize.WIDTH/4), 38));
			// the gang box takes the width left over by the other three boxes
			findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(
					ScreenSize.WIDTH-((ScreenSize.WIDTH/4)*3)
					,38));
			
	}
	

	/**
	 * Stat boxes and cash open another screen and close this one. Tabs blank the rows, mark the
	 * tapped tab and set mtype before LoadRankings, because LoadRankings reads mtype.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtCash:
			startActivity(new Intent(this, Bank.class));
			finish();
			break;

		case R.id.btnBack:
			finish();
			break;

		case R.id.ExperienceBox:
			Intent gangDialog = new Intent(HaloweenLeaderBoard.this,
					GangInfoDialog.class);
			// The current gang goes to GangInfoDialog under the "gang" extra.
			gangDialog.putExtra("gang", GANG_INFO);
			startActivityForResult(gangDialog, 1901);
			finish();
			break;
			
		case R.id.EnergyBox:
			// Both the energy box and the stamina box lead to the Godfather screen.
			startActivity(new Intent(this, Godfather.class));
			finish();
			break;
			
		case R.id.HealthBox:
			startActivity(new Intent(this, Doctor.class));
			finish();
			break;

		case R.id.StaminaBox:
			startActivity(new Intent(this, Godfather.class));
			finish();
			break;

		case R.id.GangBox:
			startActivity(new Intent(this, Recruit.class));
			finish();
			break;
		case R.id.tabCash:
			resetTabsAndData(true);
			findViewById(R.id.tabCash).setBackgroundResource(R.drawable.cashleader_pressed);
			mtype = Leaders.HalloweenCash;
			LoadRankings();
		break;
		case R.id.tabJobsDone:
			resetTabsAndData(true);
			findViewById(R.id.tabJobsDone).setBackgroundResource(R.drawable.jobs_done_pressed);
			mtype = Leaders.HalloweenJobs;
			LoadRankings();
		break;
		case R.id.tabSpecialItems:
			resetTabsAndData(true);
			findViewById(R.id.tabSpecialItems).setBackgroundResource(R.drawable.special_items_pressed);
			mtype = Leaders.SpecialItems;
			LoadRankings();
		break;
		default:
			
			break;
		}
	}
	
	/**
	 * Runs on the main thread through timerViewsHandler, refreshing the timer texts and the
	 * current stats each time the loop posts it.
	 */
	final Runnable updateTimers = new Runnable() {
        public void run() {
        		updateCounters();
        		updateTimelyStats();
        }
	};
	
	
	/**
	 * Posts updateTimers about once per second until its thread is interrupted.
	 */
	class updateUI implements Runnable {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
					timerViewsHandler.post(updateTimers);
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt flag; setting it again
					// lets the while condition see it and end the loop.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	/**
	 * Called from onCreate and onResume; the null check keeps a second loop from starting while
	 * one runs.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * Interrupts the loop and clears the field so the next StartUiThread creates a new thread. A
	 * post already queued may still run once.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}
	/**
	 * Back sets avoidUIUpdation so a fetch still running will not post its result, then finishes;
	 * the super call still gets the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isStopped = true;
			this.avoidUIUpdation = true;
			finish(); 
		break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPause() { 
		StopUiThread();
		isPaused = true;
		super.onPause();
	}
	/**
	 * Opens ReportErr with the given package name and closes this screen.
	 */
	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}
	@Override
	public void onResume() {
		if(isPaused) {
			String packageName = Settings.checkGameChoori(this);
			if(packageName == null || packageName.equals("")) {
				StartUiThread();
				loadAndDisplayUserData();	
			} else {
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
		if(isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}
		super.onRestart();
	}
}
