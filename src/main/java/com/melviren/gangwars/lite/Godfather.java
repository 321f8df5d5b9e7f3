/*
 * Shows the godfather offers screen: a one-second timer refreshes the countdowns and regenerating
 * stats, a background thread fetches the offers from the server, and a tap on an offer checks
 * respect points before a second thread redeems it. Each background thread writes a field
 * (offersList, weaponImage, responseMsg, offerId) and then posts a Runnable to a Handler, so views
 * are only touched on the UI thread, after the field is set. Game state lives in
 * Constants.GANG_INFO, Constants.WEAPONS and Constants.Timers, which this screen both reads and
 * changes. Lifecycle callbacks cancel the timer and start it again, and the Back key sets
 * avoidUIUpdation so that late results are not posted.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.ImageLoader;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.bo.GodfatherOffer;
import com.melviren.gangwars.lite.bo.WeaponInfo;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;
import com.melviren.gangwars.lite.utils.Constants.Typefaces;
import com.melviren.gangwars.lite.utils.Methods;
import com.melviren.gangwars.lite.utils.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so that setClickListeners can register this one object for every
 * offer row and the back button, with onClick choosing by view id.
 */
public class Godfather extends Activity implements View.OnClickListener
{
	/**
	 * Replaced by startTimer and set to null after each cancel, because a cancelled Timer cannot
	 * be scheduled again.
	 */
	private Timer timer;
	private TextView txtCashTime, txtEnergyTime,
					 txtHealthTime, txtStaminaTime;
	private ProgressBar progressBar;
	private ProgressDialog waitDialog;
	/**
	 * Written by availOffer on a background thread and read by updateUI on the UI thread; an empty
	 * string means no result could be read from the server.
	 */
	private String responseMsg = "";
	/**
	 * Keyed by "myRespectPoint", "weapon", "energy", "stamina", "health", "cash" and "gangsters".
	 * It stays null until the load thread runs, and it is an empty map when the load failed.
	 */
	private HashMap<String, GodfatherOffer> offersList;
	/**
	 * Holds the type of the last offer redeemed with success; set by updateStats and read by
	 * updateUI to choose the message and the views to refresh.
	 */
	private byte offerId = 0;
	/**
	 * Filled by the image thread started in updateUIWithResults and read by displayWeaponImage
	 * once that thread posts it.
	 */
	private Drawable weaponImage = null;
	
	/**
	 * isPaused and isStopped tell onResume and onRestart whether the timer must be started again;
	 * avoidUIUpdation is set only by the Back key.
	 */
	private boolean isPaused = false, isStopped = false,
					avoidUIUpdation = false;
	
	/** 
     * Posts timer view updates to the UI thread.
     */
	private final Handler timerViewsHandler = new Handler();
	
	/** 
     * Posts the results of background work to the UI thread.
     */
	private final Handler godfatherHandler = new Handler();
	
	/**
	 * Posted once a second by the timer task. It updates the countdown texts first and then the
	 * energy, health and stamina values.
	 */
	final Runnable updateTimers = new Runnable()
	{
		public void run()
		{
			updateCounters();
			updateTimelyStats();
		}
	};
	
	final Runnable displayUI = new Runnable()
	{
		public void run()
		{
			 updateUIWithResults ();
		}
	};
	
	final Runnable displayWeaponImage = new Runnable()
	{
		public void run()
		{
			 displayWeaponImage ();
		}
	};
	
	final Runnable updateUIStats = new Runnable()
	{
		public void run()
		{
			 updateUI ();
		}
	};

	/**
	 * Views are read only after setContentView. The wait dialog is shown before the load thread
	 * starts, so updateUIWithResults always finds it ready to dismiss.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getGodfatherScreen());
		
		findViewById(R.id.BG_Screen_Godfather).setLayoutParams(Constants.SCREEN_RESOLUTION);
		
		prepareGameScreen();
		
		txtCashTime = (TextView)findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView)findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView)findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView)findViewById(R.id.txtStaminaTime);
		
		startTimer();
		
		loadAndDisplayUserData();
		
		setClickListeners();
		
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("loading godfather offers...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		// The network call runs off the UI thread; its result reaches the screen only through
		// godfatherHandler.
		Thread t = new Thread()
		{
			public void run() 
			{
				loadGodfatherOffers ();
				
				// Posted unless the screen is being closed, so offers that arrive while the
				// screen is hidden are shown on return.
				if (!avoidUIUpdation && !isFinishing()) 
					godfatherHandler.post (displayUI);
			}
		};
		t.start();
	}
	
	private void prepareGameScreen()
	{
		((TextView)findViewById(R.id.txtCash)).setTypeface(Typefaces.BOLD);
		
		((TextView)findViewById(R.id.txtCashTime)).setTypeface(Typefaces.REGULAR);
		
		((TextView)findViewById(R.id.labelExperience)).setTypeface(Typefaces.REGULAR);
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
		
		((TextView)findViewById(R.id.labelGodfather)).setTypeface(Typefaces.BOLD);
		
		((TextView)findViewById(R.id.txtRewardPoints)).setTypeface(Typefaces.BOLD);
		((TextView)findViewById(R.id.txtWeaponPoints)).setTypeface(Typefaces.BOLD);
		((TextView)findViewById(R.id.lblWeaponPoints)).setTypeface(Typefaces.REGULAR);
		
		((TextView)findViewById(R.id.txtWeaponName)).setTypeface(Typefaces.BOLD);
		((TextView)findViewById(R.id.txtAttack)).setTypeface(Typefaces.BOLD);
		((TextView)findViewById(R.id.txtDefence)).setTypeface(Typefaces.BOLD);
		
		((TextView)findViewById(R.id.txtEnergyPoints)).setTypeface(Typefaces.BOLD);
		((TextView)findViewById(R.id.lblEnergyPoints)).setTypeface(Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtEnergyMsg)).setTypeface(Typefaces.BOLD);
		
		((TextView)findViewById(R.id.txtStaminaPoints)).setTypeface(Typefaces.BOLD);
		((TextView)findViewById(R.id.lblStaminaPoints)).setTypeface(Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtStaminaMsg)).setTypeface(Typefaces.BOLD);
		
		((TextView)findViewById(R.id.txtHealthPoints)).setTypeface(Typefaces.BOLD);
		((TextView)findViewById(R.id.lblHealthPoints)).setTypeface(Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtHealthMsg)).setTypeface(Typefaces.BOLD);
		
		((TextView)findViewById(R.id.txtCashPoints)).setTypeface(Typefaces.BOLD);
		((TextView)findViewById(R.id.lblCashPoints)).setTypeface(Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtCashMsg)).setTypeface(Typefaces.BOLD);
		
		((TextView)findViewById(R.id.txtGangstersPoints)).setTypeface(Typefaces.BOLD);
		((TextView)findViewById(R.id.lblGangstersPoints)).setTypeface(Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtGangstersMsg)).setTypeface(Typefaces.BOLD);
		
		// The energy, health and stamina boxes each get a quarter of the screen width, and the
		// gang box takes what is left, so any remainder from the division goes to it. For a width
		// of 481 the three boxes get 120 each and the gang box gets 121. The height is fixed at
		// 38.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH/4)*3, 38));
	}
	
	private void startTimer()
	{
		// The task first runs at once and then every 1000 ms on the Timer's own thread. There it
		// advances the shared timers and then hands the view refresh to the UI thread.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() 
		{
			public void run()
			{
				Methods.updateAllTimers ();
				timerViewsHandler.post (updateTimers);
			}
		}, 0, 1000);
	}
	
	/** 
     * Loads and displays user information on screen.   
     */
	private void loadAndDisplayUserData()
	{
		// Reads only from Constants.GANG_INFO, so onResume and onRestart can call it again to show
		// values that changed while the screen was hidden.
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(cash);
		((TextView)findViewById(R.id.txtLevel)).setText("0");
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
		((TextView)findViewById(R.id.txtMaxEnergy)).setText("/" + Constants.GANG_INFO.getMaxEnergy());
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
		((TextView)findViewById(R.id.txtMaxHealth)).setText("/" + Constants.GANG_INFO.getMaxHealth());
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
		((TextView)findViewById(R.id.txtMaxStamina)).setText("/" + Constants.GANG_INFO.getMaxStamina());
		((TextView)findViewById(R.id.txtGangSize)).setText(String.valueOf(Constants.GANG_INFO.getGangSize()));
		((TextView)findViewById(R.id.txtLevel)).setText(String.valueOf(Constants.GANG_INFO.getLevel()));
	
		// The bar shows experience within the current level, out of the maximum experience for
		// that level.
		progressBar = (ProgressBar)findViewById(R.id.levelProgress);
		progressBar.setMax(Constants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(Constants.GANG_INFO.getLevelExperience());
	}
	
	/** 
     * Updates all timers on GUI.
     */
	private void updateCounters()
	{
		// The array order is cash, energy, health, stamina, matching the four countdown views.
		String[] values = Methods.updateCounters ();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}
	
	/** 
     * Updates the timely user statistics such as energy, health and 
     * stamina on the screen.
     */
	private void updateTimelyStats()
	{
		// The array order is energy, health, stamina.
		int[] stats = Methods.updateTimelyStats ();
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));
	}
	
	/** 
     * Loads Godfather offers from the server.
     */
	private void loadGodfatherOffers()
	{
		// The query names the player's gang by its id.
		String url = "godfatherPage.aspx?";
		url += "gangId=" + Constants.GANG_INFO.getId();
		
		String response = "";
		try 
		{
			// On a GWException the response stays empty, so the parse is skipped and the screen
			// later reports that the load failed.
			response = ConnectionManager.callAction(url);
		} 
		catch (GWException e) {}
		
		// An empty map is set before parsing. If the request or the parse fails, offersList ends
		// up empty rather than null, and updateUIWithResults shows the error dialog.
		offersList = new HashMap<String, GodfatherOffer>();
		
		if (!response.equals(""))
		{
			try 
			{
				offersList = XMLResponseParser.getGodfatherOffers(response);	
			}
			catch (GWException e) {}
		}
	}
	
	/** 
     * Updates UI with Godfather offers response.
     */
	private void updateUIWithResults()
	{
		// Also refreshes cash and current stats from GANG_INFO, which the timer may have changed
		// during the load.
		if (waitDialog != null)
		{
			waitDialog.dismiss();
		}
		
		String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(cash);
		
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
		
		// The "myRespectPoint" entry carries the player's own respect balance. It is copied into
		// GANG_INFO so that verifyUserOffer checks against the server's figure. The other entries
		// give the cost of each offer.
		if (offersList != null && offersList.size() != 0)
		{
			GodfatherOffer offer = offersList.get("myRespectPoint");
			((TextView)findViewById(R.id.txtRewardPoints)).setText(String.valueOf(offer.getRespectPoints()));
			Constants.GANG_INFO.setRespectPoints(offer.getRespectPoints());
			
			offer = offersList.get("weapon");
			((TextView)findViewById(R.id.txtWeaponPoints)).setText(String.valueOf(offer.getRespectPoints()));
			((TextView)findViewById(R.id.txtWeaponName)).setText(offer.getWeapon().getName());
			((TextView)findViewById(R.id.txtAttack)).setText(String.valueOf(offer.getWeapon().getAttack()));
			((TextView)findViewById(R.id.txtDefence)).setText(String.valueOf(offer.getWeapon().getDefense()));
			// The URL is stored in a final local so the image thread can use it. The question-mark
			// placeholder stays visible until that thread finishes.
			final String url = offer.getWeapon().getImageUrl();
			((ImageView)findViewById(R.id.imgWeapon)).setBackgroundResource(R.drawable.questions_mark_box);
			
			offer = offersList.get("energy");
			((TextView)findViewById(R.id.txtEnergyPoints)).setText(String.valueOf(offer.getRespectPoints()));
			
			offer = offersList.get("stamina");
			((TextView)findViewById(R.id.txtStaminaPoints)).setText(String.valueOf(offer.getRespectPoints()));
			
			offer = offersList.get("health");
			((TextView)findViewById(R.id.txtHealthPoints)).setText(String.valueOf(offer.getRespectPoints()));
			
			offer = offersList.get("cash");
			((TextView)findViewById(R.id.txtCashPoints)).setText(String.valueOf(offer.getRespectPoints()));
			((TextView)findViewById(R.id.txtCashMsg)).setText(Methods.getFormattedCash(offer.getOfferValue()));
			
			offer = offersList.get("gangsters");
			((TextView)findViewById(R.id.txtGangstersPoints)).setText(String.valueOf(offer.getRespectPoints()));
			((TextView)findViewById(R.id.txtGangstersMsg)).setText(offer.getOfferValue() + " Gangsters (Hired Guns)");
			
			// Image loading is a blocking call, so it runs on its own thread and reaches the view
			// through the displayWeaponImage Runnable.
			Thread t = new Thread()
			{
				public void run() 
				{
					try 
					{
						weaponImage = ImageLoader.load(url);
						
						// The image is posted unless the screen is being closed. If a GWException
						// is thrown the placeholder stays in place and no error is shown.
						if (!avoidUIUpdation && !isFinishing()) 
							godfatherHandler.post (displayWeaponImage);
					} 
					catch (GWException e){}
				}
			};
			t.start();
		}
		else
		{
			// When no offers were loaded, the screen cannot be used. Pressing OK stops the timer
			// and closes the activity.
			Builder b = new AlertDialog.Builder(this).setTitle("Error").setMessage(
					"Could not load godfather offers. Please try again.").setPositiveButton("OK",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							timer.cancel();
							timer = null;
							isStopped = true;
							finish();
						}
					});
			b.show();
		}
	}

	/** 
     * Displays weapon image sent by Godfather offer.
     */
	private void displayWeaponImage()
	{
		((ImageView)findViewById(R.id.imgWeapon))
			.setBackgroundDrawable(weaponImage);
	}
	
	/** 
     * Associates the click listeners to the GUI components.
     */
	private void setClickListeners()
	{
		findViewById(R.id.WeaponStats).setOnClickListener(this);
		findViewById(R.id.EnergyStats).setOnClickListener(this);
		findViewById(R.id.StaminaStats).setOnClickListener(this);
		findViewById(R.id.HealthStats).setOnClickListener(this);
		findViewById(R.id.CashStats).setOnClickListener(this);
		findViewById(R.id.GangstersStats).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}
	
	/**
	 * Offer types: 1 weapon, 2 cash, 3 gangsters, 4 energy, 5 health, 6 stamina.
	 */
	public void onClick(View v) 
	{
		// The type codes passed here must match the cases in verifyUserOffer, updateStats and
		// updateUI.
		switch (v.getId())
		{
		    case R.id.btnBack:
		    	finish();
		    	break;
			case R.id.WeaponStats:
				verifyUserOffer ((byte) 1);
				break;
			case R.id.EnergyStats:
				verifyUserOffer ((byte) 4);
				break;
			case R.id.StaminaStats:
				verifyUserOffer ((byte) 6);
				break;
			case R.id.HealthStats:
				verifyUserOffer ((byte) 5);
				break;
			case R.id.CashStats:
				verifyUserOffer ((byte) 2);
				break;
			case R.id.GangstersStats:
				verifyUserOffer ((byte) 3);
				break;
		}
	}
	
	/**
	 * Offer type codes match onClick: 1 weapon, 2 cash, 3 gangsters, 4 energy, 5 health, 6
	 * stamina. A tap before the offers have loaded (the wait dialog cancelled) does nothing.
	 */
	private void verifyUserOffer (byte offerType)
	{
		if (offersList == null || offersList.size() == 0)
			return;
		
		// reqPoints stays 0 for a code outside 1 to 6, so only the zero-balance check can block
		// such a call.
		int myPoints = Constants.GANG_INFO.getRespectPoints(),
			reqPoints = 0;
		
		String problem = "";
		
		switch (offerType)
		{
			case 1:
				reqPoints = offersList.get("weapon").getRespectPoints();
				break;
				
			case 2:
				reqPoints = offersList.get("cash").getRespectPoints();
				break;
				
			case 3:
				reqPoints = offersList.get("gangsters").getRespectPoints();
				break;
				
			case 4:
				reqPoints = offersList.get("energy").getRespectPoints();
				break;
				
			case 5:
				reqPoints = offersList.get("health").getRespectPoints();
				break;
				
			case 6:
				reqPoints = offersList.get("stamina").getRespectPoints();
				break;
		}
		
		// The "already maximum" checks run first, but the respect-point checks below overwrite
		// problem, so a shortage of points wins. For example, with full energy and 0 points, the
		// message is "no respect points".
		if (offerType == 4 &&
			Constants.GANG_INFO.getCurrentEnergy() == Constants.GANG_INFO.getMaxEnergy())
			problem = "Your energy is already maximum.";
		else if (offerType == 5 &&
				 Constants.GANG_INFO.getCurrentHealth() == Constants.GANG_INFO.getMaxHealth())
			problem = "Your health is already maximum.";
		else if (offerType == 6 &&
				 Constants.GANG_INFO.getCurrentStamina() == Constants.GANG_INFO.getMaxStamina())
			problem = "Your stamina is already maximum.";
			
		// Zero is tested before the comparison. With 5 points and a cost of 10 the offer is
		// refused; with exactly 10 points it goes ahead.
		if (myPoints == 0)
			problem = "You have no respect points at the moment.";
		else if (myPoints < reqPoints)
			problem = "You do not have enough request points to avail this offer.";
		
		if (!problem.equals(""))
		{
			Builder dialog = new AlertDialog.Builder(this).setTitle("Gang Wars").setMessage(problem).
					setPositiveButton("OK", null);
			dialog.show();
		}
		else
		{
			prepareAndAvailOffer (offerType);
		}
	}
	
	/**
	 * Replaces the waitDialog reference with a new dialog and shows it before the thread starts,
	 * so that updateUI can dismiss it.
	 */
	private void prepareAndAvailOffer (final byte offerType)
	{
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("availing offer...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		Thread t = new Thread()
		{
			public void run() 
			{
				// Runs on the background thread and sets responseMsg, and on success updates the
				// stats, before the UI is told.
				availOffer (offerType);
				// Posted even when the server reports a failure, so the wait dialog is dismissed
				// and updateUI can show the result, unless the screen is being closed.
				if (!avoidUIUpdation && !isFinishing())
					godfatherHandler.post(updateUIStats);
			}
		};
		t.start();
	}
	
	private void availOffer (byte offerType)
	{
		// The offer type code from 1 to 6 is sent as offerId.
		String url = "availGodfatherOffer.aspx?";
		url += "gangId=" + Constants.GANG_INFO.getId();
		url += "&offerId=" + offerType;
		
		// Cleared first so that a result from an earlier offer cannot be read as this one's.
		responseMsg = "";
		
		String response = "";
		try 
		{
			response = ConnectionManager.callAction(url);
		} 
		catch (GWException e) {}
		
		if (!response.equals(""))
		{
			try 
			{
				responseMsg = XMLResponseParser.availOfferResult(response);	
			}
			catch (GWException e) {}
		}
		
		// Local stats change only when the parsed result is exactly "success"; any other text is
		// shown to the user as-is by updateUI.
		if (responseMsg.equals("success"))
		{
			updateStats (offerType);
		}
	}
	
	/**
	 * Runs on the background thread after the server accepted the offer. It subtracts the offer's
	 * cost from GANG_INFO's respect points. For energy, health and stamina it also fills the stat
	 * to its maximum, and for weapons it adds the weapon to the "special" list. For cash and
	 * gangsters only the points change here.
	 */
	private void updateStats (byte offerType)
	{
		if (offerType == 1)
		{
			WeaponInfo offeredWeapon = offersList.get("weapon").getWeapon();
			
			// -1 means the offered weapon is not yet in the special list, matched by id.
			int index = -1;
			
			if (Constants.WEAPONS != null)
			{
				for (int i = 0; i < Constants.WEAPONS.get("special").size(); i++)
				{
					if (Constants.WEAPONS.get("special").get(i).getId() == offeredWeapon.getId())
					{
						index = i;
						break;
					}
				}
			}
			
			if (index != -1)
			{
				Constants.WEAPONS.get("special").get(index).addToCount(1);
			}
			else
			{
				// A weapon not yet owned is added with a count of 1. The weapons map is created
				// with a single "special" list when none exists.
				offeredWeapon.setCount(1);
				
				if (Constants.WEAPONS == null)
				{
					List<WeaponInfo> list = new ArrayList<WeaponInfo>();
					list.add(offeredWeapon);
					
					Constants.WEAPONS = new HashMap<String, List<WeaponInfo>>();
					Constants.WEAPONS.put("special", list);
				}
				else
				{
					Constants.WEAPONS.get("special").add(offeredWeapon);
				}
			}
			
			// For example, a balance of 50 and a weapon costing 20 leave 30.
			Constants.GANG_INFO.setRespectPoints(Constants.GANG_INFO.getRespectPoints() - offersList.get("weapon").getRespectPoints());
		}
		else if (offerType == 2)
		{
			Constants.GANG_INFO.setRespectPoints(Constants.GANG_INFO.getRespectPoints() - offersList.get("cash").getRespectPoints());
		}
		else if (offerType == 3)
		{
			Constants.GANG_INFO.setRespectPoints(Constants.GANG_INFO.getRespectPoints() - offersList.get("gangsters").getRespectPoints());
		}
		else if (offerType == 4)
		{
			Constants.GANG_INFO.setCurrentEnergy(Constants.GANG_INFO.getMaxEnergy());
			Constants.GANG_INFO.setRespectPoints(Constants.GANG_INFO.getRespectPoints() - offersList.get("energy").getRespectPoints());
		}
		else if (offerType == 5)
		{
			Constants.GANG_INFO.setCurrentHealth(Constants.GANG_INFO.getMaxHealth());
			Constants.GANG_INFO.setRespectPoints(Constants.GANG_INFO.getRespectPoints() - offersList.get("health").getRespectPoints());
		}
		else if (offerType == 6)
		{
			Constants.GANG_INFO.setCurrentStamina(Constants.GANG_INFO.getMaxStamina());
			Constants.GANG_INFO.setRespectPoints(Constants.GANG_INFO.getRespectPoints() - offersList.get("stamina").getRespectPoints());
		}
		
		// Set after all changes, so updateUI sees the type that was applied.
		offerId = offerType;
		
		// Runs after every branch, once the new values are in GANG_INFO.
		Methods.avoidNegativeStats ();
	}
	
	/**
	 * Runs on the UI thread after availOffer, whether the offer succeeded or failed, and always
	 * dismisses the wait dialog first.
	 */
	private void updateUI()
	{
		if (waitDialog != null)
		{
			waitDialog.dismiss();
		}
		
		if (!responseMsg.equals("success"))
		{
			// An empty result means the request or the parse failed, so a generic message replaces
			// it.
			if (responseMsg.equals(""))
				responseMsg = "Could not avail offer. Please try again!";
			
			Builder failureDialog = new AlertDialog.Builder(this).setTitle("Gang Wars").setMessage(responseMsg).
					setPositiveButton("OK", null);
			failureDialog.show();
		}
		else
		{
			String successMsg = "";
			
			if (offerId == 1)
			{
				successMsg = "You are now eqipped with this weapon.";
			}
			else if (offerId == 2)
			{
				String cash = Methods.getFormattedCash(Constants.GANG_INFO.getCashInHand());
				((TextView)findViewById(R.id.txtCash)).setText(cash);
				// The minute and second fields of the shared cash timer are set to 0 after a cash
				// offer.
				Constants.Timers.CASH_TIMER.set(Calendar.MINUTE, 0);
				Constants.Timers.CASH_TIMER.set(Calendar.SECOND, 0);
				
				successMsg = "Cash increased! You are now a rich gangster.";
			}
			else if (offerId == 3)
			{
				((TextView)findViewById(R.id.txtGangSize)).setText(String.valueOf(Constants.GANG_INFO.getGangSize()));
				successMsg = "New gangsters just joined your mob.";
			}
			else if (offerId == 4)
			{
				((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(Constants.GANG_INFO.getCurrentEnergy()));
				
				// The energy timer fields are set to 0 and the energy update flag is cleared,
				// since updateStats has already filled energy to its maximum.
				Constants.Timers.ENERGY_TIMER.set(Calendar.MINUTE, 0);
				Constants.Timers.ENERGY_TIMER.set(Calendar.SECOND, 0);
				Constants.ENERGY_UPDATE_REQUIRED = false;
				
				successMsg = "Your energy is now full.";
			}
			else if (offerId == 5)
			{
				((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(Constants.GANG_INFO.getCurrentHealth()));
				
				// Same reset as for energy, applied to the health timer and flag.
				Constants.Timers.HEALTH_TIMER.set(Calendar.MINUTE, 0);
				Constants.Timers.HEALTH_TIMER.set(Calendar.SECOND, 0);
				Constants.HEALTH_UPDATE_REQUIRED = false;
				successMsg = "Your health is now full.";
			}
			else if (offerId == 6)
			{
				((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(Constants.GANG_INFO.getCurrentStamina()));
				
				// Same reset, applied to the stamina timer and flag.
				Constants.Timers.STAMINA_TIMER.set(Calendar.MINUTE, 0);
				Constants.Timers.STAMINA_TIMER.set(Calendar.SECOND, 0);
				Constants.STAMINA_UPDATE_REQUIRED = false;
				
				successMsg = "Your stamina is now full.";
			}
			
			((TextView)findViewById(R.id.txtRewardPoints)).setText(String.valueOf(Constants.GANG_INFO.getRespectPoints()));
			
			Builder successDialog = new AlertDialog.Builder(this).setTitle("Gang Wars").setMessage(successMsg).
					setPositiveButton("OK", null);
			successDialog.show();
		}
	}
	
	/**
	 * On Back the timer is stopped and avoidUIUpdation is set before finishing, so threads still
	 * running will not post to a closing screen. The event is still passed to super.
	 */
	@Override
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
	
	/**
	 * The timer is cancelled while the screen is hidden. isPaused tells onResume to start it again
	 * and reload the stats.
	 */
	public void onPause()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		isPaused = true;
		
		super.onPause();
	}
	
	/**
	 * Does nothing on the first resume after onCreate, because isPaused is still false there.
	 */
	public void onResume()
	{
		if (isPaused)
		{	
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
		}

		super.onResume();
	}
	
	/**
	 * Cancels the timer if onPause has not already done so. isStopped tells onRestart to start it
	 * again.
	 */
	public void onStop()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		isStopped = true;
		
		super.onStop();
	}
	
	/**
	 * Android calls onRestart before onResume on return, so the work is done here once.
	 */
	public void onRestart()
	{
		if (isStopped)
		{	
			// The timer and stats are started again here; isPaused is cleared so that
			// onResume does not do it twice.
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
		}

		super.onRestart();
	}
}
