/*
 * Shows a full-screen ad prompt whose image and link are picked at random, with the Ok and Cancel
 * labels randomly swapped between the two buttons. onCreate draws adNo through
 * loadSetBackGroundAdds and btnNo for the label swap. On any click, onClick first resets the
 * counter for the launching page, then reads the tapped button's label to either open the market
 * link for adNo or just close. The back key is consumed, so back does not close it. After a pause,
 * onResume calls checkGameChoori, and a non-empty package name hands off to ReportErr and closes
 * the calling screen as well.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.Random;

public class AddsDialog extends Activity implements View.OnClickListener {

	private Button btnOk, btnCancel;
	/**
	 * 0 keeps the labels as laid out and 1 swaps them; nextInt(2) yields only these two values.
	 */
	private int btnNo;
	/**
	 * Drawn once in loadSetBackGroundAdds in the range 0..7 and read again in onClick, so the
	 * image shown and the link opened come from the same draw.
	 */
	private int adNo;
	private String gameUrl;
	/**
	 * Name of the launching screen, read from the "page" extra; onClick compares it with "jobs",
	 * "properties" and "weapons".
	 */
	private String page = "";
	/**
	 * Lets onResume run its check only after a real pause, not on the first start.
	 */
	private boolean isPaused = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getAddsDialog());
		// Must follow setContentView so findViewById can reach the image view; it also sets adNo
		// before any click can read it.
		loadSetBackGroundAdds();
		
		btnNo = new Random().nextInt(2);
		// getExtras() is dereferenced directly and onClick calls page.equals, so the launching
		// Intent must carry a "page" string extra.
		page = this.getIntent().getExtras().getString("page");
		
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		btnCancel=(Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		
		// Randomly swap the Ok and Cancel labels between the two buttons
		if(btnNo == 0) {
			btnOk.setText("Ok");
			btnCancel.setText("Cancel");
		} else {
			btnOk.setText("Cancel");
			btnCancel.setText("Ok");
		}		
	}
	

	@Override
	public void onClick(View v) {
			
		// The reset runs whichever button was pressed; a page value outside these three resets
		// nothing.
		if(page.equals("jobs")){
			Constants.tadadedkamm = 0;
		} 
		
		else if (page.equals("properties")) {
			Constants.tadadeasasajaat = 0;
		}

		else if (page.equals("weapons")) {
			Constants.tadadedhathair = 0;
		}
		
		
		// Looks the clicked view up again by its id to treat it as a Button; both registered
		// listeners are Buttons.
		Button btn = (Button)findViewById(v.getId());	
		
		// Compared by text content, so the branch follows the label passed to setText above.
		if("Ok".equals(btn.getText().toString())){
			Intent browser;
			// Each adNo maps to one analytics event and one market URL, e.g. adNo 5 logs
			// MISS_DROID_AD and opens MISSDROID_MARKET_URL; default is reached only for a value
			// outside 0..7.
			switch (adNo) {
			case 0:
				FlurryAgent.onEvent(Constants.FlurryEvents.BRAIN_TWISTER_AD);
				browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.BRAINTWISTER_MARKET_URL));
				break;
			case 1:
				FlurryAgent.onEvent(Constants.FlurryEvents.VAMPIRES_AD);
				browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.VAMPIRE_MARKET_URL));
				break;
			case 2:
				FlurryAgent.onEvent(Constants.FlurryEvents.STREET_RACING_AD);
				browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.STREETRACING_MARKET_URL));
				break;
			case 3:
				FlurryAgent.onEvent(Constants.FlurryEvents.COLOR_COCKTAIL_AD);
				browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.COLORCOCKTAIL_MARKET_URL));
				break;	
			case 4:
				FlurryAgent.onEvent(Constants.FlurryEvents.STREET_RACING_AD);
				browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.STREETRACING_MARKET_URL));
				break;
			case 5:
				FlurryAgent.onEvent(Constants.FlurryEvents.MISS_DROID_AD);
				browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.MISSDROID_MARKET_URL));
				break;
			case 6:
				FlurryAgent.onEvent(Constants.FlurryEvents.PSYCHO_CYCLIST_AD);
				browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.PHYSCOCYCLIST_MARKET_URL));
				break;
			case 7:
				FlurryAgent.onEvent(Constants.FlurryEvents.SOCCER_AD);
				browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.SOCCER_MARKET_URL));
				break;
			default:
				FlurryAgent.onEvent(Constants.FlurryEvents.BRAIN_TWISTER_AD);
				browser = new Intent(Intent.ACTION_VIEW, Uri.parse(CoreConstants.BRAINTWISTER_MARKET_URL));
				break;
			}				
			// ACTION_VIEW lets the system choose the app that handles the market URL; finish then
			// drops the dialog from the back stack.
			startActivity(browser);
			finish();
		} else if("Cancel".equals(btn.getText().toString())){
			finish();
		}
	}	
	
	private void loadSetBackGroundAdds() {
			try{
				
				// nextInt(8) gives 0..7, and every value has a case. adNo is assigned before any
				// view lookup, so if the lookup throws inside the try, the image stays unset but
				// adNo is still valid for onClick.
				adNo = new Random().nextInt(8);
				switch (adNo) {
					case 0:
						((ImageView)findViewById(R.id.editGangName)).setBackgroundResource(R.drawable.ads_0);
						break;
					case 1:
						((ImageView)findViewById(R.id.editGangName)).setBackgroundResource(R.drawable.ads_1);
						break;
					case 2:
						((ImageView)findViewById(R.id.editGangName)).setBackgroundResource(R.drawable.ads_4);
						break;
					case 3:
						((ImageView)findViewById(R.id.editGangName)).setBackgroundResource(R.drawable.ads_3);
						break;
					case 4:
						((ImageView)findViewById(R.id.editGangName)).setBackgroundResource(R.drawable.ads_4);
						break;
					case 5:
						((ImageView)findViewById(R.id.editGangName)).setBackgroundResource(R.drawable.ads_5);
						break;
					case 6:
						((ImageView)findViewById(R.id.editGangName)).setBackgroundResource(R.drawable.ads_6);
						break;
					case 7:
						((ImageView)findViewById(R.id.editGangName)).setBackgroundResource(R.drawable.ads_7);
						break;
					default:
						break;
				}
				
			}catch(Exception e){}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so only the buttons or reportErr close this
		// screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onPause() {
		isPaused = true;
		
		super.onPause();
	}
	
	/**
	 * getCallingActivity returns null unless this dialog was started for a result; the resulting
	 * exception is swallowed, and finish still runs. Otherwise the caller's class name is matched
	 * against the Weapons, Properties and Jobs screens, and the instance held in Constants is
	 * finished.
	 */
	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		
		// CLOSE PREVIOUS ONES
		try {
					   	
		   	String actName = this.getCallingActivity().getClassName();   	   	
		   
		   	if (actName != null && actName.equals(Constants.ACTIVITIES_PKG + ".Weapons")) {
		   		Constants.WEAPONS.finish();
		   	}
		   	else if (actName != null && actName.equals(Constants.ACTIVITIES_PKG + ".Properties")) {
		   		Constants.PROPERTIES.finish();
		   	} 
		   	else if (actName != null && actName.equals(Constants.ACTIVITIES_PKG + ".Jobs")) {
		   		Constants.JOBS.finish();
		   	}
		} catch(Exception e) {}
		finish();
	}
	
	
	
	@Override 
	public void onResume() {   	
    	 if (isPaused) {
    		 
    		// A non-empty package name sends the user to ReportErr; a null or empty one leaves the
    		// dialog as it was.
    		String packageName = Settings.checkGameChoori(this);

    		if (packageName != null && !packageName.equals("")) {
    			 reportErr(packageName);
    		 }
    		isPaused = false;
    	 }
    	 
    	 super.onResume();
    }
}
