/*
 * Shows the gift stored in CoreConstants.DAILY_GIFT and finishes at once when none is set.
 * LoadGiftScreen fills the day labels and reveals one marker for each day up to the gift's day
 * counter. Day 5 shows a gift chosen by type, with an image taken from resources or loaded by
 * DisplayImage on a background thread and posted through imgHandler. isStopped is set by close,
 * onPause and onStop and cleared by onResume and onRestart, and a loaded image is posted only
 * while it is false. onStart and onStop open and close a Flurry session. Returning from a pause
 * runs the same package check that leads to ReportErr.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ImageLoader;
import com.melviren.roleplayinggame.bo.PropertyInfo;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.Random;

public class DailyGift extends Activity implements View.OnClickListener {
	
	//set once the screen is paused or stopped; halts pending image updates
		private boolean isStopped = false;
		/**
		 * Created with the activity on the main thread, so the runnables posted to it update views
		 * there.
		 */
		private Handler imgHandler = new Handler();
		private Thread imgThread;
		/**
		 * Static, so one slot is shared by every instance of this screen.
		 */
		private static Drawable itemImage = null;
	private ImageView giftImg;
	/**
	 * Chosen by LoadAds. onClick reads it to pick the store URL that belongs to the same slot.
	 */
	private int adNo=0;
       private final int Day1=1;
	private final int Day2 = 2;
	private final int Day3 = 3;
	private final int Day4 = 4;
	private final int Day5 = 5;

	/**
	 * Codes compared with getGiftType() on day 5; values 1 to 7.
	 */
	private final int RESPECT_POINTS = 1;

	private final int SKILL_POINTS = 2;

	private final int EXPERIENCE_POINTS = 3;

	private final int WEAPON = 4;

	private final int PROPERTY = 5;

	private final int GANGSTER = 6;

	private final int SUICIDE_BOMBER = 7;
	
	private boolean isPaused=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getGiftScreen());
		findViewById(R.id.Button01).setOnClickListener(this);
		// Without a gift there is nothing to show, so the screen closes.
		if(CoreConstants.DAILY_GIFT !=null)
			LoadGiftScreen();
		else
			finish();
	}
	private void LoadGiftScreen() {
		try {
			// Counters 1 to 4 award cash and 5 awards a typed gift. Any other value falls through
			// to the day-1 layout.
			int dayCounter = CoreConstants.DAILY_GIFT.getGiftDayCounter();
			
			

			((TextView) findViewById(R.id.cashDay1)).setText("$ 1000");
			((TextView) findViewById(R.id.cashDay2)).setText("$ 2000");
			((TextView) findViewById(R.id.cashDay3)).setText("$ 3000");
			((TextView) findViewById(R.id.cashDay4)).setText("$ 4000");

			// Each case reveals the markers from day 1 through the current day, so earlier days
			// appear as already collected.
			switch (dayCounter) {
				case 1:
				{
					((TextView) findViewById(R.id.cashDay1)).setText("$ "
							+ CoreConstants.DAILY_GIFT.getGiftValue().toString());
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won $ "
									+ CoreConstants.DAILY_GIFT.getGiftValue().toString()
									+ " !!");
					((ImageView) findViewById(R.id.day1Gift)).setVisibility(View.VISIBLE);
					break;
				}
				case 2: {
					((TextView) findViewById(R.id.cashDay2)).setText("$ "
							+ CoreConstants.DAILY_GIFT.getGiftValue().toString());
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won $ "
									+ CoreConstants.DAILY_GIFT.getGiftValue().toString()
									+ " !!");
					((ImageView) findViewById(R.id.day1Gift)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.day2Gift)).setVisibility(View.VISIBLE);
					break;
				}

				case 3: {
					((TextView) findViewById(R.id.cashDay3)).setText("$ "
							+ CoreConstants.DAILY_GIFT.getGiftValue().toString());
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won $ "
									+ CoreConstants.DAILY_GIFT.getGiftValue()
											.toString() + " !!");
					((ImageView) findViewById(R.id.day1Gift)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.day2Gift)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.day3Gift)).setVisibility(View.VISIBLE);
					break;
				}

				case 4: {
				
					
					((TextView) findViewById(R.id.cashDay4)).setText("$ "
							+ CoreConstants.DAILY_GIFT.getGiftValue().toString());
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won $ "
									+ CoreConstants.DAILY_GIFT.getGiftValue().toString()
									+ " !!");
					((ImageView) findViewById(R.id.day1Gift)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.day2Gift)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.day3Gift)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.day4Gift)).setVisibility(View.VISIBLE);
					break;
				}
				
				case 5:{
					
				// All five markers are shown; the gift type then selects the text and the box
				// image.
				int giftType = CoreConstants.DAILY_GIFT.getGiftType();
				((ImageView) findViewById(R.id.day1Gift)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.day2Gift)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.day3Gift)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.day4Gift)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.day5Gift)).setVisibility(View.VISIBLE);
				switch (giftType) {
				case RESPECT_POINTS: {
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won "
									+ CoreConstants.DAILY_GIFT.getGiftValue()
											.toString()
									+ " Respect Points!!");
					// Resource images are set as the background and then moved to the bottom
					// centre by setImagePosition.
					giftImg = (ImageView) findViewById(R.id.day5GiftBox);
					giftImg.setBackgroundResource(R.drawable.gift_respect);
					setImagePosition(giftImg);
					break;
				}

				case SKILL_POINTS: {
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won "
									+ CoreConstants.DAILY_GIFT.getGiftValue()
											.toString() + " Skill Points!!");
					giftImg = (ImageView) findViewById(R.id.day5GiftBox);
					giftImg.setBackgroundResource(R.drawable.gift_skill);
					setImagePosition(giftImg);
					break;
				}

				case EXPERIENCE_POINTS: {
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won "
									+ CoreConstants.DAILY_GIFT.getGiftValue()
											.toString()
									+ " Experience Points!!");
					giftImg = (ImageView) findViewById(R.id.day5GiftBox);
					giftImg.setBackgroundResource(R.drawable.gift_experience);
					setImagePosition(giftImg);
					break;
				}
				case WEAPON: {

					// The weapon comes from the gift. Its image loads off the main thread, while
					// the name, attack and defense fill in at once.
					WeaponInfo newGiftWeapon = new WeaponInfo();
					newGiftWeapon = CoreConstants.DAILY_GIFT.getGiftWeapon();
					String url = newGiftWeapon.getImageUrl();
					DisplayImage(url, (ImageView)findViewById(R.id.day5GiftBox));
					((TextView) findViewById(R.id.giftDescription))
						.setText("You Won a "
								+ newGiftWeapon.getName().toString()
								+ " !!");
					
					((TextView) findViewById(R.id.txtItemAttack)).setText(newGiftWeapon.getAttack()+"");
					((TextView) findViewById(R.id.txtItemDefence)).setText(newGiftWeapon.getDefense()+"");
					((LinearLayout) findViewById(R.id.LayoutAttackDefense)).setVisibility(View.VISIBLE);
					break;

				}
				case PROPERTY: {

					// As with the weapon, the image loads asynchronously. The income is formatted
					// by Methods.getFormattedCash and its row is made visible.
					PropertyInfo newGiftProperty = new PropertyInfo();
					newGiftProperty = CoreConstants.DAILY_GIFT
							.getGiftProperty();
					String url = newGiftProperty.getImageUrl();
					DisplayImage(url, (ImageView)findViewById(R.id.day5GiftBox));
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won a "
									+ newGiftProperty.getName().toString()
									+ " !!");
					((TextView) findViewById(R.id.txtCashIncome)).setText(Methods.getFormattedCash(newGiftProperty.getIncome())
							);
					((LinearLayout) findViewById(R.id.Income_Layout)).setVisibility(View.VISIBLE);
					break;

				}
				case GANGSTER: {
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won a Gangster!!");
					giftImg = (ImageView) findViewById(R.id.day5GiftBox);
					giftImg.setBackgroundResource(R.drawable.gift_gangster);
					setImagePosition(giftImg);
					break;
				}
				case SUICIDE_BOMBER: {
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won "
									+ CoreConstants.DAILY_GIFT.getGiftValue()
											.toString() + " a Suicide Bomber!!");
					giftImg = (ImageView) findViewById(R.id.day5GiftBox);
					giftImg.setBackgroundResource(R.drawable.gift_suicide);
					setImagePosition(giftImg);
					break;
				}
				// An unknown type is presented as respect points.
				default:
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won "
									+ CoreConstants.DAILY_GIFT.getGiftValue()
											.toString()
									+ " Respect Points!!");
					giftImg = (ImageView) findViewById(R.id.day5GiftBox);
					giftImg.setBackgroundResource(R.drawable.gift_respect);
					setImagePosition(giftImg);
					break;

				}
				break;
			}
			
				default:
					((TextView) findViewById(R.id.cashDay1)).setText("$ "
							+ CoreConstants.DAILY_GIFT.getGiftValue().toString());
					((TextView) findViewById(R.id.giftDescription))
							.setText("You Won $ "
									+ CoreConstants.DAILY_GIFT.getGiftValue().toString()
									+ " !!");
					((ImageView) findViewById(R.id.day1Gift)).setVisibility(View.VISIBLE);
					break;

			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Keeps the view's width and height, adds a 5-pixel bottom margin, and pins it to the parent's
	 * bottom centre. The parent must be a RelativeLayout for these rules to take effect.
	 */
	private void setImagePosition(ImageView img) {
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(img
				.getLayoutParams());
		marginParams.setMargins(0, 0, 0, 5);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				marginParams);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		img.setLayoutParams(layoutParams);
	}


	/**
	 * ImageLoader.load runs on a new thread because it may block. A non-null result is posted to
	 * imgHandler only while isStopped is false, so no view is touched after a pause or stop. A
	 * GWException is printed and leaves the view unchanged. Only the latest thread is kept for
	 * onDestroy to interrupt.
	 */
	private void DisplayImage(final String url, final ImageView imageView) {
		imgThread = new Thread() {
			@Override
			public void run() {
				try {

					itemImage = ImageLoader.load(url);
					if (!isStopped && itemImage != null) {
						if (!isStopped) {
							imgHandler.post(new Runnable() {
								public void run() {
									imageView
											.setBackgroundDrawable(itemImage);
								}
							});
						}
					}
				} catch (GWException e) {
				
					System.out.println(e.getMessage().toString());
				}

			}
		};

		imgThread.start();

	}
	
	private void LoadAds(){
		try{
			
			// nextInt(8) yields 0 to 7, one value for each case below. Any exception is swallowed,
			// leaving the default background.
			adNo = new Random().nextInt(8);
		switch (adNo) {
        case 0: ((LinearLayout)findViewById(R.id.Game_Ad_Layout)).setBackgroundResource(R.drawable.ads_0);
                 break;
        case 1: ((LinearLayout)findViewById(R.id.Game_Ad_Layout)).setBackgroundResource(R.drawable.ads_1);
                 break;
        case 2: ((LinearLayout)findViewById(R.id.Game_Ad_Layout)).setBackgroundResource(R.drawable.ads_4);
                 break;
        case 3: ((LinearLayout)findViewById(R.id.Game_Ad_Layout)).setBackgroundResource(R.drawable.ads_3);
                 break;
        case 4: ((LinearLayout)findViewById(R.id.Game_Ad_Layout)).setBackgroundResource(R.drawable.ads_4);
                 break;
        case 5: ((LinearLayout)findViewById(R.id.Game_Ad_Layout)).setBackgroundResource(R.drawable.ads_5);
                 break;
        case 6: ((LinearLayout)findViewById(R.id.Game_Ad_Layout)).setBackgroundResource(R.drawable.ads_6);
        		 break;
       case 7: ((LinearLayout)findViewById(R.id.Game_Ad_Layout)).setBackgroundResource(R.drawable.ads_7);
 		          break;         
	}
		}catch(Exception exc){}
	}
	
	@Override
	public void onClick(View v)
	{
		Intent browser=null;
		// Setting isStopped first keeps a pending image load from posting to this closing screen.
		if (v.getId() == R.id.Button01) 
		{
			isStopped = true;
			finish();
		}
		if(v.getId()==R.id.Ads_Layout)
		{
			// The same adNo that picked the background selects the Flurry event name and the store
			// URL to open.
			switch (adNo) {
	        case 0: FlurryAgent.onEvent("Brain Twister Ad");
	        		 browser = new Intent(Intent.ACTION_VIEW,Uri.parse(CoreConstants.BRAINTWISTER_MARKET_URL));
	                 break;
	        case 1:FlurryAgent.onEvent("Vampires Ad");
	                 browser = new Intent(Intent.ACTION_VIEW,Uri.parse(CoreConstants.VAMPIRE_MARKET_URL));
	                 break;
	        case 2:FlurryAgent.onEvent("Street Racing Ad");
	        		 browser = new Intent(Intent.ACTION_VIEW,Uri.parse(CoreConstants.STREETRACING_MARKET_URL));
	                 break;				
	        case 3:FlurryAgent.onEvent("Color Cock Tail Ad");
	        		 browser = new Intent(Intent.ACTION_VIEW,Uri.parse(CoreConstants.COLORCOCKTAIL_MARKET_URL));
                     break;
	        case 4:FlurryAgent.onEvent("Street Racing Ad");
	        		 browser = new Intent(Intent.ACTION_VIEW,Uri.parse(CoreConstants.STREETRACING_MARKET_URL));
                     break;
	        case 5:FlurryAgent.onEvent("Miss Droid Ad");
	        		 browser = new Intent(Intent.ACTION_VIEW,Uri.parse(CoreConstants.MISSDROID_MARKET_URL));
	                 break;
	        case 6: FlurryAgent.onEvent("Physco Cyclist Ad");
	        		 browser = new Intent(Intent.ACTION_VIEW,Uri.parse(CoreConstants.PHYSCOCYCLIST_MARKET_URL));
	        		 break;
	       case 7: FlurryAgent.onEvent("Gang Wars Ad");
	       			browser = new Intent(Intent.ACTION_VIEW,Uri.parse(CoreConstants.GANGWARS_MARKET_URL));
	 		          break;
		default: FlurryAgent.onEvent("Brain Twister Ad");
        browser = new Intent(Intent.ACTION_VIEW,Uri.parse(CoreConstants.BRAINTWISTER_MARKET_URL));
        break;    
	}
			// Opens the store page and closes this screen.
			startActivity(browser);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
			try {
				// Interrupts the loader thread and drops the reference. Errors are ignored because
				// the screen is already going away.
				if (imgThread != null) 
				{
					imgThread.interrupt();
					imgThread = null;
				}
			} catch (Exception exc) {}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Blocks image posting while the screen is not in front and marks the pause for onResume.
		isPaused=true;
		isStopped = true;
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
			// A non-empty package name from Settings.checkGameChoori sends the user to ReportErr
			// and finishes this screen.
			String packageName = Settings.checkGameChoori(this);
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
			}
			isPaused = false;
		}
		// Lets image loads post again now that the screen is visible.
		isStopped = false;
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Ends the Flurry session begun in onStart. Failures are ignored so they cannot break the
		// lifecycle.
		super.onStop();
		isStopped = true;
		try{
			FlurryAgent.onEndSession(this);
			}catch(Exception exc){}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try{
			// Opens a session and logs the screen view on every start, including after a restart.
			FlurryAgent.onStartSession(this,
			"YOUR_FLURRY_API_KEY");
			FlurryAgent.onEvent("DailyGift Screen");
			}catch (Exception exc) {}
		}
@Override
	public void onRestart() {
		super.onRestart();
		// Paired with the flag set in onStop, so a screen brought back from the background accepts
		// image updates.
		isStopped = false;
	}
		
}
