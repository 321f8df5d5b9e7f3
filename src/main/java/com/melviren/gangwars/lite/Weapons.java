/*
 * Shows the gang's weapons shop. It has a stats header that refreshes once a second, a list of
 * weapons, armor and vehicles fetched from the server, and buy and sell actions for those items.
 * Network calls run on plain threads and hand their outcome back through Handler posts, with
 * errorMsg, tradeResult, action and weaponForUIUpdation as the state shared between the worker and
 * the UI thread. Tapping an item opens ItemDialog for a result. The returned action is checked
 * against cash, upkeep and owned count before a trade request is sent, and a successful trade
 * changes the shared WeaponInfo count and the shown labels. A Timer drives the countdown labels
 * and is cancelled and recreated around pause, stop and the back key.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.UI.Views.WeaponsView;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.bo.WeaponInfo;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Methods;
import com.melviren.gangwars.lite.utils.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Weapons extends Activity implements View.OnClickListener {
	
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	
	private ProgressBar progressBar;
	
	private ProgressDialog waitDialog;
	/**
	 * Written by the loading thread and read on the UI thread in updateUIWithResults. An empty
	 * value means the weapons list loaded and the list view is built.
	 */
	private String errorMsg = "";
	
	/**
	 * Holds the parsed server answer of the latest trade. Only the exact value "success" counts as
	 * a completed trade, both in tradeWeapon and updateUI.
	 */
	private String tradeResult = "";
	
	/**
	 * Set on the UI thread before the trade thread starts, so the updateUIStats runnable knows
	 * which weapon's count label to refresh.
	 */
	private WeaponInfo weaponForUIUpdation = null;
	/**
	 * Last requested trade action (1 buy, 2 sell), kept so updateUI can word its failure message
	 * after the worker finishes.
	 */
	private int action;
	
	
	private Timer timer;
	
	private boolean isPaused = false;
	private boolean isStopped = false;
	
	/**
	 * Set only when the back key is handled; worker threads check it so they post nothing to a
	 * screen that is closing.
	 */
	private boolean avoidUIUpdation = false;
	
	/**
	 * Both handlers are created with the activity on the main thread, so every runnable posted to
	 * them runs there and may touch views.
	 */
	private final Handler 	timerViewsHandler   = new Handler();
	private final Handler 	weaponsHandler    = new Handler();
	
	/**
	 * Runs once per timer tick on the UI thread, refreshing the countdown texts and then the
	 * energy, health and stamina values.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			
			updateCounters();
			
			updateTimelyStats();

		}
	};
	
	final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults();
		}
	};
	
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI(weaponForUIUpdation);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		// The layout is supplied by UIManager rather than a fixed resource, so every findViewById
		// below depends on that screen containing these ids.
		setContentView(UIManager.getUserInterface().getWeaponsScreen());
		
		findViewById(R.id.BG_Screen_Weapons).setLayoutParams(Constants.SCREEN_RESOLUTION);
		
		prepareGameScreen();
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		// These four labels must be found before startTimer, because each tick posts
		// updateCounters, which writes to them.
		txtCashTime		 = (TextView)findViewById(R.id.txtCashTime);
		txtEnergyTime    = (TextView)findViewById(R.id.txtEnergyTime);
		txtHealthTime    = (TextView)findViewById(R.id.txtHealthTime);
		txtStaminaTime    = (TextView)findViewById(R.id.txtStaminaTime);
		
		startTimer();
		
		loadAndDisplayUserData();
		
		waitDialog = new ProgressDialog(Weapons.this);
		waitDialog.setMessage("loading weapons...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		// The server call runs off the UI thread; the wait dialog stays up until
		// updateUIWithResults dismisses it.
		Thread thread = new Thread()
		{
            public void run() {
            	
            	loadWeapons();
               
                // The result is posted unless the activity is leaving, so a list that arrives
                // while the screen is hidden is shown on return.
                if (!avoidUIUpdation && !isFinishing()) {
                	weaponsHandler.post(displayUI);
                }
            }
        };
        thread.start();
	}
	
	private void prepareGameScreen() {		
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
		
		((TextView)findViewById(R.id.labelWeapons)).setTypeface(Constants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtWeaponsExtraInfo)).setTypeface(Constants.Typefaces.REGULAR);
		
		// The energy, health and stamina boxes each take a quarter of the screen width at a fixed
		// height of 38.
		findViewById(R.id.EnergyBox).setLayoutParams( new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38) );
		findViewById(R.id.HealthBox).setLayoutParams( new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38) );
		findViewById(R.id.StaminaBox).setLayoutParams( new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38) );
		// The gang box takes whatever the three integer quarters leave, absorbing the rounding
		// remainder. For example, width 482 gives 120 per quarter, 360 for three boxes and 122 for
		// the gang box.
		findViewById(R.id.GangBox).setLayoutParams( new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH/4 * 3), 38) );
	}
	
	/**
	 * Copies the current values from Constants.GANG_INFO into the header. It runs at creation and
	 * again when the screen returns after a pause or stop, because the global gang data may have
	 * changed elsewhere.
	 */
	private void loadAndDisplayUserData() {
		
		// Updating cash
		String formattedCash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(formattedCash);
		
		// Updating level
		((TextView)findViewById(R.id.txtLevel)).setText("0");

		// Updating energy
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
		((TextView)findViewById(R.id.txtMaxEnergy)).setText("/"+Constants.GANG_INFO.getMaxEnergy());
		
		// Updating Health
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
		((TextView)findViewById(R.id.txtMaxHealth)).setText("/"+Constants.GANG_INFO.getMaxHealth());
		
		// Updating Stamina
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
		((TextView)findViewById(R.id.txtMaxStamina)).setText("/"+Constants.GANG_INFO.getMaxStamina());
		
		((TextView)findViewById(R.id.txtGangSize)).setText(String.valueOf(Constants.GANG_INFO.getGangSize()));
		
		((TextView)findViewById(R.id.txtLevel)).setText(String.valueOf(Constants.GANG_INFO.getLevel()));	
		
		
		// The level bar shows experience within the current level, scaled to that level's maximum.
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
	}
	
	/**
	 * Fires immediately and then every 1000 ms on the Timer's own thread. The shared timers are
	 * advanced there, and the view work is handed to the main thread. Each call creates a new
	 * Timer, so callers cancel the previous one first.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask(){
	        public void run() {
	        	
	        	Methods.updateAllTimers();
	        	
	        	timerViewsHandler.post(updateTimers);
	        }
	    }, 0, 1000);
	}
	
	private void updateCounters() {
		
		// The returned array holds four texts in a fixed order: cash, energy, health and stamina
		// countdowns.
		String[] counters = Methods.updateCounters();
		
		txtCashTime.setText(counters[0]);
		txtEnergyTime.setText(counters[1]);
		txtHealthTime.setText(counters[2]);
		txtStaminaTime.setText(counters[3]);
	}
	
	private void updateTimelyStats() {
		
		// Index 0 is energy, 1 is health and 2 is stamina; the maximum values are not refreshed
		// here.
		int[] userStats = Methods.updateTimelyStats();
		
		// Updating energy
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(userStats[0]));			
		
		// Updating Health
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(userStats[1]));
		
		// Updating Stamina
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(userStats[2]));
	}
	
	
	/**
	 * Runs on the loading thread. With gang id 7 the request becomes
	 * "getWeaponsList.aspx?gangId=7&type=1".
	 */
	private void loadWeapons() {
		
		String link = "getWeaponsList.aspx?";
		
		link += "gangId=" + Constants.GANG_INFO.getId() + "&type=1";
		
		String response = "";
		try {
			response = ConnectionManager.callAction(link);
		} catch (GWException e) {
			errorMsg = getString(R.string.msg_load_weapons_unable);
		}
    	
		// A failed call leaves the response empty and errorMsg set, so the user is told.
		if (!response.equals("")) {
    		try {
				
				// The parser's return value becomes the error text, so an empty return is what
				// lets the list be shown. A parse exception leaves errorMsg as it was.
				errorMsg = XMLResponseParser.getWeaponsList(response);
				
			} catch (GWException e) { }
    	}
	}
	
	/**
	 * Runs on the UI thread once loading ends. It refreshes cash and the current stats, which the
	 * load may have changed, and then either shows the list or reports the failure.
	 */
	private void updateUIWithResults() {
		
		waitDialog.dismiss();
		
		// Updating cash
		String formattedCash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(formattedCash);
		
		// Updating energy
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
		
		// Updating Health
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
		
		// Updating Stamina
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
		
		
		if (errorMsg.equals(""))
		{
			WeaponsView weaponsView = new WeaponsView(this);
			((LinearLayout)findViewById(R.id.Weapons_List)).addView(
					weaponsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage("Could not load weapons. Please try again.")
            .setPositiveButton("OK", null);
			builder.show();
			// On failure the screen closes, leaving the user on the previous screen with the
			// alert.
			finish();
		}
	}
	
	/**
	 * The back button closes the screen. Any view with an id of at least 1000 is treated as an
	 * item box whose id encodes the item type and whose tag holds the item id.
	 */
	public void onClick(View v) 
	{
		int id = v.getId();
		
		switch (id) {
		case R.id.btnBack:
			finish();
			break;
		default:
			if (id >=1000) {
				
				LinearLayout box = (LinearLayout) v;
				
				// The box's second child must be the ImageView; its background is kept in
				// Constants.ITEM_IMAGE for the dialog to show.
				ImageView imgView = (ImageView) box.getChildAt(1);
				
				Constants.ITEM_IMAGE = imgView.getBackground();
				
				// The id offset gives the category: 1001 is weapons, 1002 armor and 1003 vehicles.
				// Any other value yields an empty list, so no item is found and no dialog opens.
				int typeId = v.getId()-1000;
				List<WeaponInfo> list = null;
				switch (typeId) {
				case 1:
					list = Constants.WEAPONS.get("weapons");
					break;
				case 2:
					list = Constants.WEAPONS.get("armor");
					break;
				case 3:
					list = Constants.WEAPONS.get("vehicles");
					break;
				default:
					list = new ArrayList<WeaponInfo>();
					break;
				}
				
				long selectedWeaponId = Long.parseLong(v.getTag().toString());
				
				WeaponInfo weapon = null;
				
				for (int i=0;i<list.size();i++) {
					if (list.get(i).getId() == selectedWeaponId) {
						weapon = list.get(i);
						break;
					}
				}
				
				if (weapon != null) {
					Intent myIntent = new Intent (this, ItemDialog.class);
					
					myIntent.putExtra("itemId", weapon.getId());
					myIntent.putExtra("itemName", weapon.getName());
					myIntent.putExtra("typeId", typeId);
					myIntent.putExtra("builtOn", "");
					myIntent.putExtra("upkeep", Methods.getFormattedCash(weapon.getUpkeepAmount()));
					
					// Request code 1801 ties the dialog's answer to the branch in
					// onActivityResult.
					startActivityForResult(myIntent,1801);
				}
			}
			break;
		}
	}
	
	/**
	 * The dialog returns action 0 for no trade, 1 to buy or 2 to sell, along with the type, item
	 * id and count. The item is looked up again in the same category list before validation.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RESULT_OK) {
		
			if (requestCode == 1801) { // Item dialog
				
				Bundle b = data.getExtras();
				int action = b.getInt("action");
				
				if (action != 0) {
					int typeId = b.getInt("typeId");
					
					List<WeaponInfo> list = null;
					
					switch (typeId) {

					case 1:
						list = Constants.WEAPONS.get("weapons");
						break;
					case 2:
						list = Constants.WEAPONS.get("armor");
						break;
					case 3:
						list = Constants.WEAPONS.get("vehicles");
						break;
					default:
						list = new ArrayList<WeaponInfo>();
						break;
					}
					
					int count = b.getInt("count");
					long itemId = b.getLong("itemId");
					
					WeaponInfo weapon = null;
					
					for (int i=0;i<list.size();i++) {
						if (list.get(i).getId() == itemId) {
							weapon = list.get(i);
							break;
						}
					}
					
					// Any action other than 1 or 2 is ignored.
					if (action == 1 || action == 2) {
						verifyWeaponTrade(weapon,count,action);
					}
				}
			}
		}
	}
	
	/**
	 * Buying needs enough cash for the whole count and an income that still covers the new total
	 * upkeep. Selling needs at least the requested count owned. Only when these checks pass is the
	 * trade started.
	 */
	private void verifyWeaponTrade(WeaponInfo weapon,int count,int action)
	{
		boolean valid = true;
		if (action == 1) {

			String message = "";
			
			double totalCost = weapon.getBuyingAmount()* count;
			// Example: buying 3 items with upkeep 10 each, when the current upkeep is 50 and
			// income is 70. Total upkeep becomes 80, 70 - 80 is negative, and the message names 30
			// as the extra upkeep.
			double totalUpkeep = Constants.GANG_INFO.getUpkeep() + (weapon.getUpkeepAmount()* count);
			
			if (Constants.GANG_INFO.getCashInHand() < totalCost) {
				
				message = "You do not have enough cash to buy this item.";
			
			} else if ((Constants.GANG_INFO.getIncome() - totalUpkeep) < 0) {
				
				double nextUpkeep = weapon.getUpkeepAmount() * count;
				
				message = "Your income does not allow you to pay " + Methods.getFormattedCash(nextUpkeep) + " more as upkeep.";
			}
			
			if (!message.equals("")) {
				valid = false;
				
				new AlertDialog.Builder(this)
				.setTitle("GangWars")
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
			}
		} else {
			
			// A count of zero gets its own message; otherwise the message names the owned count
			// and the item name.
			if (weapon.getCount() < count) {
				valid = false;
				
				String message = "";
				
				if (weapon.getCount() == 0) {
					message = "You do not own this item.";
				} else {
					message = "You cannot sell more than " + weapon.getCount() + " '" + weapon.getName() + "'.";
				}
				
				new AlertDialog.Builder(this)
				.setTitle("Gang Wars")
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
			}
		}
		
		if (valid) {
			
			// Stored before the thread starts so updateUI can name the action if the trade fails.
			this.action = action;
			
			prepareAndTradeWeapon(weapon,count,action);
		}
	}
	
	private void prepareAndTradeWeapon(final WeaponInfo weapon,final int count,final int action)
	{
		String operation = (action == 1) ? "Buying" : "Selling";
		
		waitDialog = new ProgressDialog(Weapons.this);
		waitDialog.setMessage(operation + " weapon...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		// The same WeaponInfo object from the shared list is updated by the worker and read by
		// updateUI.
		weaponForUIUpdation = weapon;
		
		Thread thread = new Thread() {
            
			public void run() {
            	
            	tradeWeapon(weapon,count,action);
               
                if (!avoidUIUpdation && !isFinishing()) {
                	weaponsHandler.post(updateUIStats);
                }
            }
        };
        
        thread.start();
	}
	
	/**
	 * Runs on the trade thread. Action 1 calls the purchase page and 2 the sell page. For gang 7,
	 * item 12 and count 3, a buy requests "purchaseWeapons.aspx?gangId=7&itemId=12&count=3".
	 */
	private void tradeWeapon(WeaponInfo weapon,int count,int action)
	{
		// Clear the outcome of any earlier trade
		tradeResult = "";
		
		String link = "";
		
		if (action == 1) {
			link = "purchaseWeapons.aspx?";
		} else if (action == 2) {
			link = "sellWeapons.aspx?";
		}
		
		link += "gangId=" + Constants.GANG_INFO.getId() + 
				"&itemId=" + weapon.getId() + 
				"&count=" + count;
		
		String response = "";
		try {
			// A connection failure leaves the response empty, so tradeResult stays empty and the
			// UI reports the trade as failed.
			response = ConnectionManager.callAction(link);
		} catch (GWException e) { }
    	
		
		if (!response.equals("")) {
    		try {
    			tradeResult = XMLResponseParser.getWeaponTradeResult(response);
			} catch (GWException e) { }
    	}
		
		if (tradeResult.equals("success")) {
			
			updateStats(weapon,count,action);
		}
	}
	
	/**
	 * Changes the owned count of the shared WeaponInfo by plus or minus count, so the change shows
	 * wherever that list is used, then calls Methods.avoidNegativeStats.
	 */
	private void updateStats(WeaponInfo weapon,int count,int action)
	{
		if (action == 1) {
			weapon.addToCount(count);
		} else {
			weapon.addToCount(count * -1);
		}
		
		Methods.avoidNegativeStats();
	}
	
	/**
	 * Runs on the UI thread after a trade thread ends; it always closes the wait dialog first.
	 */
	private void updateUI(WeaponInfo weapon) {
		
		if (waitDialog != null)
		{
			waitDialog.dismiss();
		}
		
		if (!(tradeResult.equals("success"))) {
			
			String message = "Unable to " + ((action == 1) ? "buy" : "sell") + " weapon. Please try again!";
			
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(Weapons.this)
			.setTitle("GangWars")
			.setMessage(message)
			.setPositiveButton("OK", null);
			mBuilder.show();
		} else {
			
			// Count label of a weapon box has id 5000 + weapon id
			long weaponBoxId = 5000 + weapon.getId();
			
			// The long is narrowed back to int because view ids are ints.
			TextView txtCount = (TextView) findViewById((int)weaponBoxId);
			
			txtCount.setText(""+weapon.getCount());
			
			// Updating cash
			String formattedCash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
			((TextView)findViewById(R.id.txtCash)).setText(formattedCash);
			
			
		}
	}
	
	/**
	 * Back stops the timer and sets both flags before finishing, so no later timer tick or worker
	 * post reaches the closing screen. The key is still passed on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			timer.cancel();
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
		if (timer != null) 
		{
			timer.cancel();
        	timer = null;
		}
		
		// Marks that onResume must restart the timer and reload the header, since the timer was
		// cancelled here.
		isPaused = true;
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		// A fresh start skips this block because onCreate has already started the timer and filled
		// the header.
		if (isPaused) 
		{
			startTimer();
			
			loadAndDisplayUserData();
			
			isPaused = false;
		}
		
		super.onResume();
	}
	
	@Override
	public void onStop()
	{
		if (timer != null) 
		{
			timer.cancel();
        	timer = null;
		}
		
		// Marks that onRestart must rebuild the timer the next time the activity comes back.
		isStopped = true;
		
		super.onStop();
	}
	
	@Override
	public void onRestart()
	{
		// Restarts the timer after onStop.
		if (isStopped)
		{
			// Clearing isPaused here stops the onResume that follows onRestart from starting a
			// second timer and loading the header twice.
			startTimer();
			
			loadAndDisplayUserData();
			
			isPaused = false;
		}
		
		super.onRestart();
	}
}
