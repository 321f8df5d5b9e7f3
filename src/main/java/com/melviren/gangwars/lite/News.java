/*
 * Shows the gang's news list under a header of current stats, loads the news on a worker thread,
 * and lets the player delete one item or all items through a server call. A one-second Timer
 * advances shared timers through Methods and posts view updates back to the main thread through a
 * Handler; the stats come from Constants.GANG_INFO. Loading and deleting each run on a new thread
 * that writes newsList or responseMsg, then post a Runnable that reads those fields on the main
 * thread and rebuilds the list view. The timer is cancelled in onPause, onStop and on Back, and is
 * recreated in onResume or onRestart only when the matching flag was set.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.UI.Views.NewsView;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.bo.NewsInfo;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;
import com.melviren.gangwars.lite.utils.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the Back and Delete All buttons; onClick also handles views
 * whose id is 1010.
 */
public class News extends Activity implements View.OnClickListener {
	
	private Timer timer;
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	private ProgressDialog waitDialog;
	/**
	 * isPaused is set in onPause and cleared on resume or restart; isStopped is set in onStop and
	 * on Back. avoidUIUpdation is set only on Back and never cleared, so worker threads started
	 * before Back post nothing afterwards.
	 */
	private boolean isPaused = false, isStopped = false, avoidUIUpdation = false;
	private ProgressBar progressBar;
	/**
	 * Stays null when loading or parsing fails; updateUIWithResults treats null as the error case.
	 */
	private List<NewsInfo> newsList;
	/**
	 * Written by deleteNews on a worker thread and read by updateUI on the main thread: index 0
	 * holds the server's result text and index 1 the requested id as a string, and an empty list
	 * means the call or the parse failed.
	 */
	private List<String> responseMsg;
	
	/**
	 * Both Handlers are created while the activity is constructed on the main thread, so the
	 * Runnables they post may touch views.
	 */
	private final Handler timerViewsHandler = new Handler();	
	private final Handler newsHandler = new Handler();
	
	// Task that updates the countdown timers and the current stats
    final Runnable updateTimers = new Runnable() {
	   	// Runs on the main thread once per timer tick, after Methods.updateAllTimers has already
	   	// run on the timer thread.
	   	public void run() {
	   		updateCounters();
	   		updateTimelyStats();
	   	}
    };
    
    final Runnable displayUI = new Runnable() {
    	public void run() {
    		// true marks the first load, so an empty list shows the "no news" dialog instead of an
    		// empty view.
    		updateUIWithResults(true);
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
		// setContentView must come before every findViewById call below, which would otherwise
		// return null.
		setContentView(UIManager.getUserInterface().getNewsScreen());
		findViewById(R.id.BG_Screen_News).setLayoutParams(Constants.SCREEN_RESOLUTION);
		prepareGameScreen();
		findViewById(R.id.btnDeleteAll).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
		responseMsg = new ArrayList<String>();
		
		// The first tick fires at once on the timer thread, but its posted update waits in the
		// main queue until onCreate returns, so the TextView fields are set by then.
		startTimer();
		loadAndDisplayUserData();
		
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("loading news...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		Thread t = new Thread() {
			public void run() {
				loadNews();				
				// The flag is checked on the worker thread, so news that finishes loading after
				// the screen was left with Back is dropped rather than posted to a closing screen;
				// news that finishes while the screen is paused or stopped is still shown.
				if (!avoidUIUpdation) {
					newsHandler.post(displayUI);
				}
			}
		};
		t.start();
	}
	
	// Prepare game screen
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
		
		// Each of the three stat boxes gets a quarter of the width at a fixed 38 pixels high.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		// The gang box takes what is left, so integer division loses nothing: width 481 gives
		// three boxes of 120 and a gang box of 481 - 360 = 121.
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH / 4) * 3), 38));
	}
	
	// Start the timer
	private void startTimer() {
		timer = new Timer();
		// With delay 0 and period 1000 ms the first tick runs immediately, then once per second at
		// a fixed rate. Each call makes a new Timer, so the previous one must already be
		// cancelled.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
        }, 0, 1000);
	}
	
	// Load and display initial data
	private void loadAndDisplayUserData() {
		// Cash in hand
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		
		// Level
		((TextView) findViewById(R.id.txtLevel)).setText("0");
		
		// Current energy
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
		((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + Constants.GANG_INFO.getMaxEnergy());
		
		// Current health
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
		((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + Constants.GANG_INFO.getMaxHealth());
		
		// Current stamina
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
		((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + Constants.GANG_INFO.getMaxStamina());
		
		// Load gang size
		((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(Constants.GANG_INFO.getGangSize()));
		
		((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(Constants.GANG_INFO.getLevel()));
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		// The maximum is set before the progress so the progress is clamped against the new
		// maximum, not the old one.
		progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
	}
	
	// Update the counters on pages
 	private void updateCounters() {
		// The four strings come back in order: cash, energy, health and stamina times.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}
 	
 	// Update current stats
 	private void updateTimelyStats() {
 		// Only the first three entries are used: energy, health, stamina; the maximum values are
 		// not refreshed here.
 		int[] stats = Methods.updateTimelyStats();
 		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));
 	}
 	
 	// Load news
 	private void loadNews() {
 		String url = "getNewsUpdates.aspx?gangId=" + Constants.GANG_INFO.getId();
		String response = "";
		try {
			// A GWException leaves response as "", which skips parsing and leaves newsList null.
			response = ConnectionManager.callAction(url);			
		} catch (GWException ex) { }
		
		if (!response.equals("")) {
			try {
				newsList = XMLResponseParser.getNewsList(response);				
			} catch (GWException ex) { }
		}
 	}
 	
 	// Update UI after loading news
 	private void updateUIWithResults(boolean firstTime) {
 		// waitDialog holds whichever dialog was shown last, the loading one or the deleting one.
 		if (waitDialog != null) {
 			waitDialog.dismiss();
 		}
 		
 		// Cash in hand
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		
 		// Current energy
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
		
		// Current health
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
		
		// Current stamina
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
		
		if (newsList == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("Error").setMessage("Could not load news. Please try again.").setPositiveButton("OK", null);
			b.show();
		} else {
			// After a deletion firstTime is false, so an empty list still gets a fresh, empty
			// NewsView in place of the one updateUI removed.
			if ((newsList.size() == 0) && (firstTime)) {
	 			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("GangWars").setMessage("No news for you at the moment.").setPositiveButton("OK", null);
				b.show();
	 		} else {
	 			NewsView newsView = new NewsView(this, newsList);
				((LinearLayout) findViewById(R.id.News_List)).addView(newsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				if (!firstTime) {
					// Only after a deletion, when the old child was removed, is the container
					// redrawn to show the new one.
					findViewById(R.id.News_List).postInvalidate();
					findViewById(R.id.News_List).refreshDrawableState();
				}
	 		}
		}
 	}
 	
 	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		} else {
			long newsId;
			
			if (v.getId() == R.id.btnDeleteAll) {
				// 0 means delete all, matching the key=1 request built in deleteNews.
				newsId = 0;
			} else if (v.getId() == 1010) {
				// The tag must hold a numeric string; otherwise parseLong throws
				// NumberFormatException.
				newsId = Long.parseLong(v.getTag().toString());
			} else {
				// Clicks on any other view are ignored.
				return;
			}
			
			if (newsId > -1) {
				prepareAndDelete(newsId);
			}
		}
	}
 	
 	// Prepare and delete news item
 	private void prepareAndDelete(final long newsId) {
 		// With no list or an empty list there is nothing to delete, so no dialog is shown and no
 		// request is sent.
 		if ((newsList != null) && (newsList.size() != 0)) {
 			waitDialog = new ProgressDialog(this);
	 		waitDialog.setMessage("deleting news...");
	 		waitDialog.setIndeterminate(true);
	 		waitDialog.show();
	 		
			Thread t = new Thread() {
				public void run() {
					deleteNews(newsId);
					// Unlike the load thread, this also skips posting while paused or stopped, so
					// a deletion finishing in the background leaves the list on screen unchanged.
					if ((!avoidUIUpdation) && (!isPaused) && (!isStopped)) {
						newsHandler.post(updateUIStats);
					}
				}
			};
			t.start();
 		}
 	}
 	
 	// A news id of 0 deletes all news
 	private void deleteNews(long newsId) {
 		// Cleared first so a result from an earlier deletion can't be read as this one's.
 		responseMsg.clear();
 		String url = "deleteNewsUpdates.aspx?";
		if (newsId == 0) {
			url += "gangId=" + Constants.GANG_INFO.getId() + "&newsId=0&key=1";
		} else {
			// For gang 7 and item 42 this builds
			// "deleteNewsUpdates.aspx?gangId=7&newsId=42&key=0".
			url += "gangId=" + Constants.GANG_INFO.getId() + "&newsId=" + newsId + "&key=0";
		}
 		
		String response = "";
		try {
			response = ConnectionManager.callAction(url);			
		} catch (GWException ex) { }
		
		if (!response.equals("")) {
			try {
				// If deleteNews throws, nothing is added, so the list stays empty and updateUI
				// shows the generic failure message.
				responseMsg.add(XMLResponseParser.deleteNews(response));
				responseMsg.add(String.valueOf(newsId));
			} catch (GWException ex) { }
		}
 	}
 	
 	// Update UI
 	private void updateUI() {
 		if (waitDialog != null) {
 			waitDialog.dismiss();
 		}
 		// The server text must equal "success" exactly; anything else is shown as the error.
 		if (!responseMsg.isEmpty() && responseMsg.get(0).equals("success")) {
 			int newsId = Integer.parseInt(responseMsg.get(1));
 			if (newsId != 0) {
 				// Only the first item whose id matches is removed.
 				for (int i=0; i<newsList.size(); i++) {
 					if (newsList.get(i).getId() == newsId) {
 						newsList.remove(i);
 						break;
 					}
 				}
 			} else {
 				newsList.clear();
 			}
 			try {
 				((LinearLayout) findViewById(R.id.News_List)).removeAllViews();
 				updateUIWithResults(false);
 			} catch (Exception ex) { }
 			
 			if (newsId == 0) {
 				AlertDialog.Builder successDialog = new AlertDialog.Builder(this)
 		                .setTitle("Gang Wars")
 		                .setMessage("All news have been deleted.")
 		                .setPositiveButton("OK", null);
 		        successDialog.show();
 			}
 		} else {
 			String message = "Could not perform this action. Please try again!";
 			// An empty list or empty server text falls back to the generic message.
 			String serverErrorMsg = responseMsg.isEmpty() ? "" : responseMsg.get(0);
 			if (!serverErrorMsg.equals("")) {
 				message = serverErrorMsg;
 			}
 			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
 	                .setTitle("Gang Wars")
 	                .setMessage(message)
 	                .setPositiveButton("OK", null);
 			failureDialog.show();
 		}
 	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The timer is cancelled and both flags are set before finish, so worker threads still
			// running skip their posts.
			timer.cancel();
			// Nulling the timer makes onPause and onStop, which follow finish, skip cancelling it
			// again.
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public void onPause() {
		// The null check covers a timer already cancelled by Back.
		if (timer != null) {
    		timer.cancel();
			timer = null;
    	}
		isPaused = true;
		super.onPause();
    }
	
	@Override
    public void onResume() {
		// isPaused is false on the first resume after onCreate, so no second Timer starts on top
		// of the one onCreate made.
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
		// onRestart runs before onResume; clearing isPaused here keeps onResume from starting a
		// second timer after a stop.
		if (isStopped) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
			isStopped = false;
		}
		super.onRestart();		
    }
}
