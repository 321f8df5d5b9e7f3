/*
 * Shows the gang's news feed under a header of cash, energy, health, stamina, gang size and level
 * stats. onCreate starts a background loop that posts timer refreshes to the main thread every
 * second. It then runs a worker thread that fetches news newer than the last stored id, saves it
 * to the local database and reads back the type 3 entries, which displayUI renders through a
 * NewsView. Category taps reload from the database only, while delete, watch-list and hit-list
 * actions each show a ProgressDialog, do their network work on a new thread and post a Runnable on
 * newsHandler. Worker and main threads pass results through fields such as newsList, responseMsg,
 * status, targetId and bountyAmount, and the flags avoidUIUpdation, isPaused and isStopped decide
 * whether those posts still run.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.NewsView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplaying.dto.DBManager;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.ListContainer;
import com.melviren.roleplayinggame.bo.NewsInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class News extends Activity implements View.OnClickListener 
{	
	/**
	 * newsList is the feed list that rendering, deletion and the news-button handlers work on;
	 * typedNewsList holds only the result of the last category query and is read by
	 * updateUIWithTypedNews.
	 */
	private List<NewsInfo> newsList, typedNewsList;
	private String status = "";
	/**
	 * avoidUIUpdation is set only by the Back key, and worker threads check it before posting, so
	 * no result arrives after finish(); isPaused and isStopped follow the lifecycle callbacks
	 * below.
	 */
	private boolean isPaused = false, isStopped = false, avoidUIUpdation = false;
	/**
	 * Set when add_ToHitlist runs while the screen is paused or stopped, so that onResume can post
	 * it again.
	 */
	private boolean hitlistPending = false;
	private NewsInfo firstNews;
	
	private long targetId;
	private double bountyAmount = 0;
	/**
	 * Holds the id of the last item in the latest server response, when that id is nonzero; while
	 * it stays 0, updateUIWithResults starts no background delete.
	 */
	private long lastNewsId = 0;
	private String targetName = "";
	/**
	 * Fight action code passed to FightActions: getAction gives 4 for id 2020 and 2 for id 4040,
	 * and the hit-list path sets 1.
	 */
	private byte action = 0;
	private String page = "news";
	/**
	 * These lists go to FightActions wrapped in ListContainer extras and are replaced by the lists
	 * it returns in onActivityResult.
	 */
	private List<Long> hospitalizedList = new ArrayList<Long>(), deadList = new ArrayList<Long>();
	
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	private ProgressBar progressBar;
	private Timer timer;
	
	private ProgressDialog waitDialog;
	/**
	 * Slot 0 holds the parsed delete result and slot 1 the news id as text; deleteNews writes both
	 * on a worker thread and updateUI reads them on the main thread.
	 */
	private String[] responseMsg;
	
	/**
	 * The running updateUI loop, or null when none is running; StartUiThread and StopUiThread keep
	 * that rule.
	 */
	private Thread myRefreshThread = null;
	/**
	 * Both Handlers are created while the activity is constructed on the main thread, so the
	 * Runnables posted to them run there and may touch views.
	 */
	private final Handler timerViewsHandler = new Handler();
    private final Handler newsHandler = new Handler(); 
    	
	/**
	 * The null check keeps a second loop from starting when onResume runs after onCreate has
	 * already started one.
	 */
	public void StartUiThread() {
        if(myRefreshThread == null ){
        	myRefreshThread = new Thread(new updateUI()); 
        	myRefreshThread.start();
        }
    }
	
	/**
	 * Clearing the reference after interrupt lets the next StartUiThread call create a fresh
	 * thread.
	 */
	public void StopUiThread() {
        if (myRefreshThread != null) {
              myRefreshThread.interrupt();
              myRefreshThread = null;
        }
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(UIManager.getUserInterface().getNewsScreen());
		
		findViewById(R.id.BG_Screen_News).setLayoutParams(Settings.SCREEN_RESOLUTION);
		
		prepareGameScreen();
		
		findViewById(R.id.btnDeleteAll).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
		
		responseMsg = new String[2];
		// Without the shared gang data none of the header can be filled, so the screen hands
		// control back to StartGame instead.
		if(CoreConstants.GANG_INFO == null)
		{
			restartGame();
		}
		else
		{			
			// The timer loop and the header are set up before the wait dialog is shown, and the
			// dialog stays up until displayUI dismisses it.
			StartUiThread();
			loadAndDisplayUserData();
			setClickListeners();
			Constants.NEWS = this;
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.msg_load_news)+"...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();
			
			// Network and database work run off the main thread; the result reaches the views only
			// through newsHandler.
			Thread t=new Thread()
				{
					public void run()
					{
						loadNews();
						// The result is posted unless Back has been pressed, so a brief pause does
						// not leave waitDialog showing.
						if(!avoidUIUpdation)
							newsHandler.post(displayUI);
					}
				};
						
			t.start();
			
			try
			{
				RelativeLayout.LayoutParams newsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT); 
				
				// When the ad level is above the news screen's threshold, the ad view is shown and
				// the scroll area gets a 47 pixel bottom margin to clear it; otherwise the ad is
				// hidden and the margin is 0. Any exception here leaves the layout as inflated.
				if(Settings.ADS_LEVEL > AdsConfiguration.getNewsConfig()) 
				{
					findViewById(R.id.AdMob_News).setVisibility(View.VISIBLE);
					newsParams.setMargins(0, 20, 0, 47); 
				}
				else
				{
					findViewById(R.id.AdMob_News).setVisibility(View.GONE);
					newsParams.setMargins(0, 20, 0, 0);
				}			
				findViewById(R.id.scrollNews).setLayoutParams(newsParams);
				
			}catch(Exception e){}
		}
	}
	
	/**
	 * Opens StartGame and closes this screen, and also the dashboard when it is registered in
	 * Constants.
	 */
	private void restartGame()
	{
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	/**
	 * Applies the shared bold and regular typefaces to the header labels and sizes the four stat
	 * boxes across the screen width.
	 */
	private void prepareGameScreen()
	{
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

		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);
		
		((TextView) findViewById(R.id.labelNews)).setTypeface(CoreConstants.Typefaces.BOLD);
		
				
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		// The gang box takes what remains after three quarter-width boxes, so the integer division
		// remainder lands here: with WIDTH 481 the first three are 120 each and the gang box is
		// 481 - 360 = 121.
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH/4)*3),38));
	
		
		}
	
	/**
	 * Schedules Methods.updateAllTimers every 1000 ms with no initial delay on the Timer's own
	 * thread, then posts updateTimers so the views change only on the main thread.
	 */
	private void startTimer()
	{
		timer=new Timer();
		timer.scheduleAtFixedRate
	    (
            new TimerTask()
            {
                public void run()
                {           	
                	Methods.updateAllTimers();                	
                	
                	timerViewsHandler.post(updateTimers);
                }
            },
            0,1000
            
        );
	}
	
	/**
	 * Fills the header from CoreConstants.GANG_INFO, and falls back to restartGame when that data
	 * has been lost, for example after the process was recreated.
	 */
	private void loadAndDisplayUserData()
	{
		if(CoreConstants.GANG_INFO == null)
		{
			restartGame();
		}
		else
		{
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);
			
			((TextView) findViewById(R.id.txtLevel)).setText("0");
			
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""+CoreConstants.GANG_INFO.getCurrentEnergy());
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"+CoreConstants.GANG_INFO.getMaxEnergy());
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(""+CoreConstants.GANG_INFO.getCurrentHealth());
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/"+CoreConstants.GANG_INFO.getMaxHealth());
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(""+CoreConstants.GANG_INFO.getCurrentStamina());
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/"+CoreConstants.GANG_INFO.getMaxStamina());
			((TextView) findViewById(R.id.txtGangSize)).setText(""+CoreConstants.GANG_INFO.getGangSize());
			((TextView) findViewById(R.id.txtLevel)).setText("" + CoreConstants.GANG_INFO.getLevel());
			
			// The level bar's maximum is the experience needed for the level and its progress is
			// the experience gained, so 40 of 100 shows a bar at 40 percent.
			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
			
			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			// Shows the same two numbers as text, for example "(40/100)".
			txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/" + CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
		}		
	}
	
	private void setClickListeners()
	{
		findViewById(R.id.btnAllType).setOnClickListener(this);
		findViewById(R.id.btnActionType).setOnClickListener(this);		
		findViewById(R.id.btnTransactionType).setOnClickListener(this);
		findViewById(R.id.btnHitListType).setOnClickListener(this);
		findViewById(R.id.btnLevelUpType).setOnClickListener(this);
		
		findViewById(R.id.txtAll).setOnClickListener(this);
		findViewById(R.id.txtAction).setOnClickListener(this);		
		findViewById(R.id.txtTransaction).setOnClickListener(this);
		findViewById(R.id.txtHitList).setOnClickListener(this);
		findViewById(R.id.txtLevelUp).setOnClickListener(this);
		
		// The tag "1" marks the selected category; Action starts selected, matching the type 3
		// list that loadNews reads back.
		findViewById(R.id.btnAllType).setTag("0");
		findViewById(R.id.btnActionType).setTag("1");
		findViewById(R.id.btnTransactionType).setTag("0");		
		findViewById(R.id.btnHitListType).setTag("0");
		findViewById(R.id.btnLevelUpType).setTag("0");
		
		findViewById(R.id.txtCash).setOnClickListener(this);
		
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
	}
	
    /**
     * Posted by the updateUI loop about once a second; refreshes the countdown labels and the
     * current energy, health and stamina.
     */
    final Runnable updateTimers = new Runnable() 
    {
        public void run() 
        {	
        	updateCounters();
        	updateTimelyStats();
        }
    };
    
    /**
     * Methods.updateCounters returns four strings, used here in the order cash, energy, health,
     * stamina.
     */
    private void updateCounters()
    {
    	String[] values = Methods.updateCounters();
    	
    	txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
    }
    
    /**
     * The stats array is read in the order energy, health, stamina.
     */
    private void updateTimelyStats()
    {    	
    	int[] stats = Methods.getUpdateTimelyStats();

    	( (TextView) findViewById(R.id.txtCurrentEnergy)).setText(""+stats[0]);
		( (TextView) findViewById(R.id.txtCurrentHealth)).setText(""+stats[1]);
		( (TextView) findViewById(R.id.txtCurrentStamina)).setText(""+stats[2]);
		
    }
    
    /**
     * Runs on a worker thread and leaves its result in newsList, firstNews and the lastNewsId
     * field for displayUI to use.
     */
    private void loadNews()
	{
    	String response = "";
    	firstNews = null;
    	
    	try{
			
    		// This local lastNewsId is the highest id stored in the "news" table; the server is
    		// asked only for items after it, and it is not the field of the same name.
    		long lastNewsId = DBManager.getLastRecordId(this, "news", "newsId");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", "" + CoreConstants.GANG_INFO.getId());
			params.put("newsId", "" + lastNewsId);
			
			response = ConnectionManager.sendRequest("getNewsUpdates.aspx",params);
		}
		catch(GWException e)
		{
		}
		// An empty response, whether from a failed request or an empty reply, skips parsing and
		// shows whatever type 3 news is already stored.
		if(!response.equals(""))
		{
			try
			{
				newsList = XMLResponseParser.getNewsList(response);
			
				// firstNews keeps the first fetched item so updateUIWithResults can put it at the
				// top of the list read back from the database.
				if(newsList != null && newsList.size() != 0)
				{
					firstNews = newsList.get(0);
					
					// The field takes the id of the last item in the response; a 0 id leaves the
					// previous value in place.
					long id = newsList.get(newsList.size() - 1).getId();
					if(id != 0)
						this.lastNewsId = id;
				}				
				
				// The fetched items are stored first and the display list is then re-read from the
				// database, so it holds stored type 3 news and not only the new batch. If parsing
				// throws, newsList keeps its old value, which is null on the first load and leads
				// to the load-failed message.
				DBManager.saveNews(newsList, this);
				newsList = DBManager.getTypeWiseNews(this, 3);
			}
			catch(GWException e)
			{				
			}
		}		
		else
		{
			newsList = DBManager.getTypeWiseNews(this, 3);
		}
	}
    
    final Runnable displayUI = new Runnable() 
    {
        public void run() 
        {	
        	updateUIWithResults(true);
        }
    };
    
    /**
     * Renders newsList into News_List. firstTime is true for the initial load and false for the
     * redraw after a delete; only the first load shows the no-news text for an empty list and
     * inserts firstNews.
     */
    private void updateUIWithResults(boolean firstTime)
	{
		if(waitDialog != null)
			waitDialog.dismiss();
		
		updateUserStats();
		
		String problem = "";				
		
		// Sends a delete request for lastNewsId on its own thread; its reply goes into
		// responseMsg, but nothing posts it to the UI.
		if(lastNewsId != 0)
		{
			Thread t=new Thread()
			{
				public void run()
				{
					deleteNews(lastNewsId);					
				}
			};
					
			t.start();
		}
		
		// A null list means nothing could be loaded, not even from the database, so the
		// load-failed text is shown instead of a list.
		if(newsList == null){
			problem = getString(R.string.msg_load_news_failed);
		}
		else{   
			if(newsList.size() == 0 && firstTime){
				problem = getString(R.string.txt_no_news);
			}
			else{			
				// firstNews is inserted only on the first load, so a refresh through updateUI
				// does not add it again at the top.
				if(firstTime && firstNews != null && newsList != null)
					newsList.add(0, firstNews);
				
				NewsView newsView = new NewsView(this, newsList);
				((LinearLayout) findViewById(R.id.News_List)).addView(newsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
								
				// On a redraw the container already exists, so it is invalidated to show the new
				// child.
				if(!firstTime){
					findViewById(R.id.News_List).postInvalidate();
					findViewById(R.id.News_List).refreshDrawableState();
				}
			}
		}
		
		if(!problem.equals("")){
			((TextView) findViewById(R.id.txt_NewsResult)).setText(problem); 
			findViewById(R.id.txt_NewsResult).setVisibility(View.VISIBLE);	
		}	
	}	    
	
	private void updateUserStats()
	{
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand()); 
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText("" + CoreConstants.GANG_INFO.getCurrentEnergy());
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""+CoreConstants.GANG_INFO.getCurrentHealth());
		((TextView) findViewById(R.id.txtCurrentStamina)).setText("" + CoreConstants.GANG_INFO.getCurrentStamina());
	}
    
    /**
     * Request code 2001 is the FightActions screen started from this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {   	
    	// The flag is cleared for any result, including cancel, so the next fight or hit-list tap
    	// can start FightActions again.
    	if(requestCode == 2001)
    		FightActions.isInitialized = false;
    	
    	if(resultCode == RESULT_OK && requestCode == 2001)
    	{
    		try
    		{
    			// A missing extra or null data throws into the empty catch, and the old lists stay
    			// in place.
    			ListContainer container1 = (ListContainer) data.getSerializableExtra("hospitalizedList");
    			ListContainer container2 = (ListContainer) data.getSerializableExtra("deadList");
    			hospitalizedList = container1.getList();
    			deadList = container2.getList();
    		}
    		catch(Exception e){}
    	}
    }
    
    /**
     * It gets called when user clicks a news-category button  
     * 
     */
    private void getTypeWisedNews(int type)
    {
    	// Hides any earlier message, shows a wait dialog and queries the database for the chosen
    	// type on a worker thread, then posts updateUIWithTypedNews.
    	final int newsType = type;    	    	
    	findViewById(R.id.txt_NewsResult).setVisibility(View.GONE);
		
    	waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_news)+"...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		Thread t=new Thread()
		{
			public void run()
			{
				getTypedNews(newsType);
				newsHandler.post(updateUIWithTypedNews);
			}
		};
				
		t.start();			
    }
    
    final Runnable updateUIWithTypedNews = new Runnable()
    {
    	public void run()
    	{
    		updateUIWithTypedNews(false);
    	}
    };
    
    /**
     * Runs on the worker thread; the result is read later on the main thread.
     */
    private void getTypedNews(int type)
    {
    	typedNewsList = new ArrayList<NewsInfo>();
		typedNewsList = DBManager.getTypeWiseNews(this, type);
    }
    
    /**
     * Replaces the contents of News_List with the typed list, or clears it and shows the
     * no-news-of-this-type text when the list is null or empty.
     */
    private void updateUIWithTypedNews(boolean firstTime){
    	
    	if(waitDialog != null)
    		waitDialog.dismiss();
		
		String problem = "";
		
		if(typedNewsList == null || typedNewsList.size() == 0)
		{
			problem = getString(R.string.txt_no_news_type);
			((LinearLayout) findViewById(R.id.News_List)).removeAllViews();
		}
		else
		{   
			NewsView newsView = new NewsView(this, typedNewsList);
			((LinearLayout) findViewById(R.id.News_List)).removeAllViews();
			((LinearLayout) findViewById(R.id.News_List)).addView(newsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			
			if(!firstTime){
				findViewById(R.id.News_List).postInvalidate();
				findViewById(R.id.News_List).refreshDrawableState();
			}
		}
		
		if(!problem.equals("")){
			((TextView) findViewById(R.id.txt_NewsResult)).setText(problem); 
			findViewById(R.id.txt_NewsResult).setVisibility(View.VISIBLE);
		}
    }
    
    // Changes news-category button's state from unselected to selected
    private void changeButtonState(Button btn)
    {
    	// Every tag is reset before the chosen one is set, so exactly one category holds "1" and
    	// onClick can ignore a tap on the category already shown.
    	findViewById(R.id.btnAllType).setTag("0");
		findViewById(R.id.btnActionType).setTag("0");
		findViewById(R.id.btnTransactionType).setTag("0");		
		findViewById(R.id.btnHitListType).setTag("0");
		findViewById(R.id.btnLevelUpType).setTag("0");
		
		findViewById(R.id.btnAllType).setBackgroundResource(R.drawable.btn_news_unchecked);
		findViewById(R.id.btnActionType).setBackgroundResource(R.drawable.btn_news_unchecked);		
		findViewById(R.id.btnTransactionType).setBackgroundResource(R.drawable.btn_news_unchecked);
		findViewById(R.id.btnHitListType).setBackgroundResource(R.drawable.btn_news_unchecked);
		findViewById(R.id.btnLevelUpType).setBackgroundResource(R.drawable.btn_news_unchecked);
		
		btn.setTag("1");
		btn.setBackgroundResource(R.drawable.btn_news_checked);
    }    
    
    public void onClick(View v) 
	{
    	// Buttons and news controls share this listener and are told apart by view id.
    	if(v.getId() == R.id.btnBack)
		{
			finish();
		}
		else if(v.getId() == R.id.btnDeleteAll)
		{
			prepareAndDelete(0);
		}
		else
		{		
	    	if(v.getId() == R.id.btnAllType || v.getId() == R.id.txtAll)
	    	{
	    		// Tapping the category already selected returns at once and does not query again.
	    		if(findViewById(R.id.btnAllType).getTag().equals("1"))
	    			return;
	    		
	    		changeButtonState((Button)findViewById(R.id.btnAllType));
	    		// Category codes passed to the database query: All is 0, Action 3, Hit List 6 and
	    		// Level Up 2.
	    		getTypeWisedNews(0);
	    	}
	    	
	    	if(v.getId() == R.id.btnActionType || v.getId() == R.id.txtAction)
	    	{
	    		if(findViewById(R.id.btnActionType).getTag().equals("1"))
	    			return;
	    		
	    		changeButtonState((Button)findViewById(R.id.btnActionType));
	    		getTypeWisedNews(3);
	    	}
	    	
	    	if(v.getId() == R.id.btnHitListType || v.getId() == R.id.txtHitList)
	    	{
	    		if(findViewById(R.id.btnHitListType).getTag().equals("1"))
	    			return;
	    		
	    		changeButtonState((Button)findViewById(R.id.btnHitListType));
	    		getTypeWisedNews(6);
	    	}
	    	
	    	if(v.getId() == R.id.btnLevelUpType || v.getId() == R.id.txtLevelUp)
	    	{
	    		if(findViewById(R.id.btnLevelUpType).getTag().equals("1"))
	    			return;
	    		
	    		changeButtonState((Button)findViewById(R.id.btnLevelUpType));
	    		getTypeWisedNews(2);
	    	}
	    	
	    	if(v.getId() == R.id.txtCash)
	    	{
	    		startActivity(new Intent(this, Bank.class));
	    		finish();
	    	}
	    	else if(v.getId() == R.id.EnergyBox)
			{
				startActivity(new Intent(this, Godfather.class));
				finish();
			}
			else if(v.getId() == R.id.StaminaBox)
			{
				startActivity(new Intent(this, Godfather.class));
				finish();
			}
			else if(v.getId() == R.id.HealthBox)
			{
				startActivity(new Intent(this, Doctor.class));
				finish();
			}
			else if(v.getId() == R.id.GangBox)
			{
				startActivity(new Intent(this, Recruit.class));
				finish();
			}
			else if(v.getId() == R.id.ExperienceBox)
			{
				Intent gangDialog = new Intent(this, GangInfoDialog.class);
        		gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
				startActivityForResult(gangDialog, 1901);
				finish();
			}    			
	    	else if(v.getId() != 2020 && v.getId() != 3030 && v.getId() != 4040 && v.getId() != 5050 && v.getId() != 8080)
	    	{
	    		if(v.getId() == 2020 || v.getId() == 4040)
	    		{
		    		NewsInfo news = (NewsInfo)v.getTag();
		    		if(newsList != null && newsList.size() != 0)
		    		{
		    			targetId = news.getInitiatorId();
		    			targetName = news.getInitiatorName();
		    			action = getAction(v.getId());
		    			Intent fightAction = new Intent(this, FightActions.class);
		    			fightAction.putExtra("targetName", targetName);
		    			fightAction.putExtra("targetId", targetId);
		    			fightAction.putExtra("action", action);
		    			fightAction.putExtra("bountyAmount", 0);
		    			ListContainer c1 = new ListContainer();
		    			c1.setList(hospitalizedList);
		    			ListContainer c2 = new ListContainer();
		    			c2.setList(deadList);
		    			fightAction.putExtra("hospitalizedList", c1);
		    			fightAction.putExtra("deadList", c2);
		    			
		    			if(!FightActions.isInitialized)
		    				startActivityForResult(fightAction, 2001);
		    		}
	    		}
	    		if(v.getId() == 3030)
	    		{
	    			NewsInfo news = (NewsInfo)v.getTag();
		    		if(newsList != null && newsList.size() != 0)
		    		{
		    			targetId = news.getInitiatorId();
		    			targetName = news.getInitiatorName();
		    		}
	    			action = 1;	
	    			verifyAndAddToHitlist();
	    		}
				
				if(v.getId() == 5050)
	    		{
	    			startActivity(new Intent(this, MyWall.class));
	    		}
	    		
	    		if(v.getId() == 7070)
	    		{
	    			startActivity(new Intent(this, ShoutOut.class));
	    		}
	    		
	    		if(v.getId() == 8080)
	    		{
	    			NewsInfo news = (NewsInfo)v.getTag();
		    		if(newsList != null && newsList.size() != 0)
		    		{
		    			targetId = news.getInitiatorId();
		    			prepareAndaddToWatchList(targetId);
		    		}
	    		}
	    		
	    		if(v.getId() == 8888)
	    		{
	    			startActivity(new Intent(this, Challenge.class));
	    			finish();
	    		}
	    	}
	    	else 
	    	{
    			//paid feature btn has been clicked
    			AlertDialog.Builder b = new AlertDialog.Builder(this)
    								.setTitle(getString(R.string.dialog_title))
    								.setMessage(getString(R.string.msg_paid_feature))
    								.setPositiveButton(getString(R.string.txt_download), new DialogInterface.OnClickListener()
    								{
										public void onClick(DialogInterface dialog, int which) 
										{
											
											try{
												
					    						Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.MARKET_URL));
					    						startActivity(browser);
											}
											catch(Exception e){}
										}
    									
    								});
    		
	    		b.setNegativeButton(getString(R.string.txt_cancel), null);
	    		b.show();
	    	}
		}		
	}
    
    private void prepareAndaddToWatchList(long targrtId)
	{
		// Shows an "adding" dialog while the watch-list request runs on a worker thread;
		// add_ToWatchList reports the result.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_adding)+"...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		Thread t=new Thread()
		{
			public void run()
			{
				addToWatchList(targetId);
				// The post is skipped after Back or once the activity is finishing, so no dialog
				// is shown on a closing screen.
				if(!avoidUIUpdation && !isFinishing())
					newsHandler.post(add_ToWatchList);
			}
		};
				
		t.start();
	}
    
    private void addToWatchList(long targetId)
	{
    	String response = "";
    			
		// Sent with the request as totalSize along with the gang and member ids.
		int totalSize = 10;
		try{
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", "" + CoreConstants.GANG_INFO.getId());
			params.put("memberId", "" + targetId);
			params.put("totalSize", "" + totalSize);
			
			response = ConnectionManager.sendRequest("addToWatchListByGangId.aspx",params);
		}
		catch(GWException e)
		{
		}
		// On a failed request or parse, status is not reassigned; with its initial "" the UI then
		// shows the generic failure message.
		if(!response.equals(""))
		{
			try
			{
				status = XMLResponseParser.addToWatchListFromNews(response);
			}
			catch(GWException e)
			{
			}
		}
	}
    
    
    final Runnable add_ToWatchList = new Runnable()
	{
		public void run()			
		{ 
			updateUIAfteraddToWL();
		}
	};
	
	private void updateUIAfteraddToWL()
	{	
		if(waitDialog != null)
			waitDialog.dismiss();
		
		// Only the exact string "success" counts as success; any other non-empty status is shown
		// to the user as the server's error text.
		if(status.equals("success"))
		{							
			AlertDialog.Builder successDialog = new AlertDialog.Builder(this)
												.setTitle(getString(R.string.dialog_title))
												.setMessage(getString(R.string.txt_addtowatchlist_success))
												.setPositiveButton(getString(R.string.txt_ok), null);
			successDialog.show();
		}
		else
		{			
			String message = getString(R.string.msg_action_failure);
			
			String serverErrorMsg = status;
			
			if(!serverErrorMsg.equals(""))
				message = serverErrorMsg;
			
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
												.setTitle(getString(R.string.dialog_title))
												.setMessage(message)
												.setPositiveButton(getString(R.string.txt_ok), null);		
			failureDialog.show();
		}
	}
    
    private void prepareAndDelete(long newsId)
    {
    	// With no news loaded there is nothing to delete, so no dialog or request is made.
    	if(newsList == null || newsList.size() == 0)
    	{
    		
    	}
    	else
    	{
    		waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.msg_delete_news)+"...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();
			
			// The id is copied into a final local so the anonymous thread can use it; 0 means
			// delete all.
			final long newsIdToDelete = newsId;
			
			Thread t = new Thread()
					{
						public void run()
						{
							deleteNews(newsIdToDelete);
							if(!avoidUIUpdation && !isFinishing())
								newsHandler.post(updateUIStats);
						} 
					};
			
			t.start();
    	}
    }
    
    private void deleteNews(long newsId)
    {
    	// Slot 0 is reset before the request, so a GWException leaves "" and updateUI shows the
    	// generic failure text; slot 1 records which id was asked for.
    	responseMsg[0] = "";
    	responseMsg[1] = "" + newsId;
    	try
		{			
			HashMap<String, String> params = new HashMap<String, String>();			
			params.put("gangId", "" + CoreConstants.GANG_INFO.getId());			
			
			params.put("newsId", "" + newsId);
			
			// The parsed result, for example "success" or a server message, becomes the value
			// updateUI branches on.
			responseMsg[0] = XMLResponseParser.deleteNews(ConnectionManager.sendRequest("deleteNewsUpdates.aspx", params));
		}
    	catch(GWException e)
    	{
    		
    	} 
    }

	final Runnable updateUIStats = new Runnable()
	{
		public void run()
		{
			updateUI();
		}
	};
	
    private void updateUI()
    {
    	if(waitDialog != null)
    		waitDialog.dismiss();	
    	
    	if(responseMsg[0].equals("success"))
    	{  
    		// The id goes back from text to a number; 0 selects the delete-all path.
    		int newsId = Integer.parseInt(responseMsg[1]);
    		if(newsId != 0)
    		{
    			// Removes only the first item with a matching id, then stops scanning.
    			for (int i = 0; i < newsList.size(); i++) 
    			{
    				if(newsList.get(i).getId() == newsId)
    				{
    					newsList.remove(i);
    					break;
    				}
				}
    		}
    		else{
    			// Delete all clears both the in-memory list and the local table, so a later load
    			// starts from an empty store.
    			newsList.clear();
    			DBManager.deleteNews(this);
    		}
    		
    		try
    		{
    			((LinearLayout) findViewById(R.id.News_List)).removeAllViews();
    			// The list is redrawn with firstTime false, so an empty list yields an empty
    			// NewsView rather than the no-news text; any exception is ignored.
    			updateUIWithResults(false);
    		}
    		catch(Exception e){} 
    		    		
    		// Only delete all shows a confirmation dialog; a single delete just redraws.
    		if(newsId == 0)
    		{
    			AlertDialog.Builder successDialog = new AlertDialog.Builder(this)
    												.setTitle(getString(R.string.dialog_title))
    												.setMessage(getString(R.string.msg_delete_allnews))
    												.setPositiveButton(getString(R.string.txt_ok), null);
    			successDialog.show();
    		}    			
    	}
    	else
    	{    		
    		String message = getString(R.string.msg_action_failure);
    		
    		String serverErrorMsg = responseMsg[0];
    		
    		if(!serverErrorMsg.equals(""))
    			message = serverErrorMsg;
    		
    		AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
    												.setTitle(getString(R.string.dialog_title))
    												.setMessage(message)
    												.setPositiveButton(getString(R.string.txt_ok), null);		
    		failureDialog.show();
    	}
    }
    
    // Maps a news action button id to the fight action code
    private byte getAction(int id)
    {
    	// Any id other than 2020 or 4040 gives 0; for example id 4040 yields action 2.
    	byte action = 0;
    	if(id == 2020)
    	{
    		action = 4;
    	}
    	else if(id == 4040)
    	{
    		action = 2;
    	}    	
    	
    	return action;
    }
    
    /**
     * Shows a bounty loading dialog and fetches the bounty amount for targetId on a worker thread,
     * then posts add_ToHitlist unless the screen is closing.
     */
    private void verifyAndAddToHitlist()
    {
    	waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.txt_loading_bountyamount)+"...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		Thread t=new Thread()
		{
			public void run()
			{
				loadBountyAmount();
				if(!avoidUIUpdation && !isFinishing())
					newsHandler.post(add_ToHitlist);
			}
		};
				
		t.start();
    }
    
    final Runnable add_ToHitlist = new Runnable()
	{
		public void run()			
		{ 
			// It opens FightActions, so while paused or stopped it waits for onResume.
			if(isPaused || isStopped)
			{
				hitlistPending = true;
				return;
			}
			addToHitlist();
		}
	};
    
    /**
     * Runs on the worker thread and leaves its result in bountyAmount for addToHitlist.
     */
    private void loadBountyAmount()
    {
    	String response = "";
    	
    	try
		{			
			HashMap<String, String> params = new HashMap<String, String>();
			
			// The request sends the target's id under the key "gangId".
			params.put("gangId", "" + targetId);
			response = ConnectionManager.sendRequest("getBountyAmount.aspx",params);
		}
    	catch(GWException e){}
    	
    	if(!response.equals(""))
		{
			try
			{
				// On failure bountyAmount keeps its previous value, which is 0 before any
				// successful fetch.
				bountyAmount = XMLResponseParser.getBountyAmount(response);
			}
			catch(GWException e)
			{				
			}
		}	
    } 
    
    /**
     * Builds the FightActions request from targetId, targetName, action, bountyAmount, page and
     * both lists, and starts it with request code 2001 so onActivityResult receives the updated
     * lists.
     */
    private void addToHitlist()
    {
    	if(waitDialog != null)
			waitDialog.dismiss();
    	
    	Intent fightAction = new Intent(this, FightActions.class);
		fightAction.putExtra("targetId", targetId);
		fightAction.putExtra("targetName", targetName);
		fightAction.putExtra("action", action);
		fightAction.putExtra("bountyAmount", bountyAmount);		
		fightAction.putExtra("page", page);
		
		ListContainer c1 = new ListContainer();
		c1.setList(hospitalizedList);
		ListContainer c2 = new ListContainer();
		c2.setList(deadList);
		fightAction.putExtra("hospitalizedList", c1);
		fightAction.putExtra("deadList", c2);
		
		// isInitialized guards against a second FightActions screen; onActivityResult clears it
		// for request 2001.
		if(!FightActions.isInitialized)
			startActivityForResult(fightAction, 2001);
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
		// Back stops the timer and sets both flags before finish(), so worker threads still
		// running stop posting results.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{			
			try
			{
				// timer is null unless startTimer has run; the catch absorbs the resulting
				// exception.
				timer.cancel();
			}
			catch(Exception e)
			{
				
			}
			timer = null;			
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		
		return super.onKeyDown(keyCode, event); 
    } 

    @Override
	public void onPause()
	{
		// The timer loop is stopped while the screen is hidden, so no updates are posted to views
		// that are not visible.
		StopUiThread();
		isPaused = true;
		super.onPause();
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
		// Runs only after a pause, so the first onResume after onCreate does not start a second
		// loop or reload the header.
		if(isPaused)
		{
			String packageName = Settings.checkGameChoori(this);
			// A non-empty package name leads to ReportErr with that name and closes this screen;
			// otherwise the loop and header are restored.
			if(packageName != null && !packageName.equals(""))
    		{
    			reportErr(packageName);
    			isStopped = false;
    		}
			else
			{
				StartUiThread();
				loadAndDisplayUserData();
				// Replays a hit-list result that arrived while the screen was paused or stopped.
				if(hitlistPending)
				{
					hitlistPending = false;
					newsHandler.post(add_ToHitlist);
				}
			}
			isPaused = false;
		}
		
	super.onResume(); 
	}
	
	@Override
	public void onStop()
	{
		// Read by add_ToHitlist to defer its work and by onRestart to refresh the header.
		isStopped = true;
		super.onStop();
	}
	
	@Override
	public void onRestart()
	{
		// onRestart runs before onStart and onResume, so the header is refreshed from GANG_INFO
		// before the screen is visible again.
		if(isStopped)
		{
			loadAndDisplayUserData();
			isStopped = false;
		}
		super.onRestart();
	}
	
	/**
	 * Body of myRefreshThread: posts updateTimers to the main thread about once a second until
	 * interrupted.
	 */
	class updateUI implements Runnable {
        public void run() {
        	while(!Thread.currentThread().isInterrupted()){        	 
        	 timerViewsHandler.post(updateTimers);
             try {
					Thread.sleep(1000); // Wait a second before posting the next timer update
				} catch (InterruptedException e) {
					// Thread.sleep clears the interrupt flag when it throws, so it is set again
					// here; without this the while condition would stay true and the loop would
					// never end.
					Thread.currentThread().interrupt();
				}
        	}
        }
	}
}
