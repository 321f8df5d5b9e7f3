/*
 * Shows the gang's stats header (cash, energy, health, stamina, gang size, level and experience)
 * from the shared CoreConstants.GANG_INFO, and lets the player send a typed message to their army.
 * While the screen is visible, a background thread posts updateTimers to a main-thread Handler
 * about once a second to refresh the countdown texts and current stat values. Sending trims and
 * validates the text, shows a progress dialog and calls the server on a worker thread; the parsed
 * reply goes into responseMsg, and updateUIStats is then posted to show it. If the screen is
 * paused or stopped when the reply arrives, resultPending defers it to onResume. When GANG_INFO is
 * null, the game restarts at StartGame.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PostShoutOutArmy extends Activity implements View.OnClickListener {
	/**
	 * Lifecycle callbacks set isPaused and isStopped. The back key sets avoidUIUpdation, so a
	 * reply that arrives after leaving is dropped entirely.
	 */
	private boolean isPaused = false, isStopped = false, avoidUIUpdation = false;
	/**
	 * These four views are cached in onCreate because the per-second refresh writes them; the
	 * other stat views are looked up on every update.
	 */
	private TextView txtCashTime, txtEnergyTime, txtHealthTime,txtStaminaTime;
	private ProgressBar progressBar;
	private Timer timer;
	/**
	 * A null value means no refresh thread is held, and StartUiThread and StopUiThread use it as
	 * their guard.
	 */
	private Thread myRefreshThread = null;
	/**
	 * Starts a thread only when none is held, so repeated resumes do not stack refresh loops.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * Interrupting ends the loop in updateUI.run, and clearing the reference lets the next
	 * StartUiThread create a fresh thread.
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
		setContentView(UIManager.getUserInterface().getShoutOutArmyMessageScreen());
		findViewById(R.id.BG_PostSoutOut_Army).setLayoutParams(Settings.SCREEN_RESOLUTION);
		prepareGameScreen();
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btn_PostShoutOutArmy).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		txtCashTime = ((TextView) findViewById(R.id.txtCashTime));
		txtEnergyTime = ((TextView) findViewById(R.id.txtEnergyTime));
		txtHealthTime = ((TextView) findViewById(R.id.txtHealthTime));
		txtStaminaTime = ((TextView) findViewById(R.id.txtStaminaTime));

		// Without GANG_INFO no stat can be shown, so control goes back to StartGame instead.
		if(CoreConstants.GANG_INFO==null)
		{
			restartGame();
		}
		else
		{
			// The refresh thread's posts wait in the main queue, so the first refresh runs after
			// onCreate has returned and the fields above are set.
			StartUiThread();
			loadAndDisplayUserData();

			try {
				RelativeLayout.LayoutParams newparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				newparams.setMargins(0, 5, 0, 0);
			} catch (Exception e) {
			}
		}
	}
	
	private void restartGame()
	{
		Intent restart=new Intent(this,StartGame.class);
		startActivity(restart);
		finish();
		// The dashboard activity held in Constants is closed as well, when one is held.
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}
	
	private void prepareGameScreen()
	{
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
		((TextView)findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);
		
		((TextView)findViewById(R.id.labelPostSoutOutArmy)).setTypeface(CoreConstants.Typefaces.BOLD);
		
		// Integer division splits the width: the three boxes get WIDTH/4 each and the gang box
		// takes the remainder. For example, with WIDTH 482 the boxes get 120 each and the gang box
		// gets 482-360=122.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH-(Settings.ScreenSize.WIDTH/4*3),38));
		
	}
	
	 /**
	  * A java.util.Timer fires on its own thread every 1000 ms, starting at once. The view updates
	  * are therefore posted through timerViewsHandler rather than done here.
	  */
	 private void startTimer() {
			timer = new Timer();
		
				timer.scheduleAtFixedRate(new TimerTask() {
					
				public void run() {
					
					Methods.updateAllTimers();
					timerViewsHandler.post(updateTimers);
					
				}

			}, 0, 1000);

	}
	/**
	 * Both Handlers are built during activity construction on the main thread, so runnables posted
	 * to them run there.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler postHandler = new Handler();
	/**
	 * Set when a reply lands while paused or stopped; onResume clears it and shows the reply.
	 */
	private boolean resultPending = false;

	final Runnable updateTimers = new Runnable() {
		public void run() {

			updateCounters();
			updateTimelyStats();
		}
	};
	/**
	 * Runs on the main thread after the worker finishes the post.
	 */
	final Runnable updateUIStats = new Runnable() {
		public void run() {

			if (avoidUIUpdation)
				return;
			if (isPaused || isStopped)
				resultPending = true;
			else
				updateUI();
		}
	};
	
	private void loadAndDisplayUserData() 
	{
		// Re-checked here because onResume and onRestart call this method as well.
		if(CoreConstants.GANG_INFO==null)
		{
			restartGame();
		}
		else
		{
		String cash=Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(cash);
		
		((TextView)findViewById(R.id.txtLevel)).setText("0");
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
		((TextView)findViewById(R.id.txtMaxEnergy)).setText("/"+CoreConstants.GANG_INFO.getMaxEnergy());
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
		((TextView)findViewById(R.id.txtMaxHealth)).setText("/"+CoreConstants.GANG_INFO.getMaxHealth());
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
		((TextView)findViewById(R.id.txtMaxStamina)).setText("/"+CoreConstants.GANG_INFO.getMaxStamina());
		((TextView)findViewById(R.id.txtGangSize)).setText(String.valueOf(CoreConstants.GANG_INFO.getGangSize()));
		((TextView)findViewById(R.id.txtLevel)).setText(String.valueOf(CoreConstants.GANG_INFO.getLevel()));
		
		// Progress is experience within the level. For example, 40 of 100 fills 40% and the label
		// reads "(40/100)".
		progressBar = ((ProgressBar) findViewById(R.id.levelProgress));
		progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
		TextView txtExpPoints = ((TextView) findViewById(R.id.txtExpPoints));
		txtExpPoints.setText("("+ CoreConstants.GANG_INFO.getLevelExperience() + "/"
					+ CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
		
		
		}
	}
	
	private void updateCounters() 
	{
		// The returned array is read in order as cash, energy, health and stamina countdowns, so
		// it must hold at least four entries.
		String[] values=Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
		
	}
	private void updateTimelyStats() {

		// Only the current values are refreshed, at indices 0 to 2 for energy, health and stamina;
		// the maxima stay as loaded.
		int[] stats=Methods.getUpdateTimelyStats();
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));
	
	}
	
	/**
	 * Returns on the first listed character found. For example, "a<b" and "50%" both give true.
	 */
	private boolean isSpecialChar(String message)
	{
		boolean retVal = false;
		String[] spCharacters={">","<","&","\"","%","[","]"};
		for(String c:spCharacters)
		{
			if(message.contains(c))
			{
				retVal=true;
				break;
			}
		}
		return retVal;
	}
	
	private void verifyAndPostMessage(String message)
	{
		// An empty problem string means the message passed both checks.
		String problem="";
	
		// Trimming makes a whitespace-only message count as empty, and the trimmed text is what
		// gets posted.
		String s=message.trim();
		
		if(s.equals(""))
			problem=getString(R.string.msg_enter_message);
		if(isSpecialChar(s))
			problem=getString(R.string.msg_invalid_message);
			
		if(!problem.equals(""))
		{
			// The OK button has no listener, so it only dismisses the dialog and the typed text
			// stays for editing.
			AlertDialog.Builder dialog=new AlertDialog.Builder(this)
											.setTitle(getString(R.string.dialog_title))
											.setMessage(problem)
											.setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
		}
		else
			prepareAndPostMessage(s);
	}
	
	private void prepareAndPostMessage(final String message)
	{
		// Kept in a field so updateUI can dismiss the dialog later on the main thread.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_shouting)+"...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

			// The network call runs off the main thread; the final parameter lets the thread
			// capture the message.
			Thread t = new Thread() {
			public void run() {
				postMessage(message);
				// The result is always handed to the main thread; the flags are read there, so a
				// result arriving while paused or stopped is shown on resume.
				postHandler.post(updateUIStats);
			}
		};
		t.start();
	}
	private String responseMsg;
	private void postMessage(String txtmessage)
	{
		// The response stays "" when sendRequest throws GWException, and the parse step is then
		// skipped.
		String response="";
		String message=txtmessage.trim();
		try {
			// Form encoding in UTF-8. For example, "hi all & co" becomes "hi+all+%26+co".
			message=URLEncoder.encode(message,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try{
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId()+"");
			params.put("message", message);
			// Requires GANG_INFO to hold an army; only GWException is caught around this block.
			params.put("armyId", CoreConstants.GANG_INFO.getMyArmy().getArmyId()+"");
			response=ConnectionManager.sendRequest("sendArmyShoutOut.aspx", params);
		}catch(GWException e)
		{
			
		}
		if(!response.equals(""))
			try {
				// The parser's returned string is what updateUI compares with "success" or shows
				// as the error.
				responseMsg=XMLResponseParser.sendShoutOutArmyMessage(response,(byte) 1);
			} catch (GWException e) {
			}
	}
	
	private void updateUI()
	{
		try {
		
		// The progress dialog is closed before either outcome is shown.
		if(waitDialog!=null)
			waitDialog.dismiss();
		if(responseMsg!=null && responseMsg.equals("success"))
		{
			String message=getString(R.string.msg_sent_success);
			Toast.makeText(this, message,Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			String errormessage=getString(R.string.msg_sent_failed);
			// A non-empty server message replaces the generic failure text.
			if(responseMsg!=null && !responseMsg.equals(""))
				errormessage=responseMsg;
			Toast.makeText(this, errormessage,Toast.LENGTH_LONG).show();
		}
		}catch(Exception e){
			String errormessage=getString(R.string.msg_sent_failed);
			Toast.makeText(this,errormessage,Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// The timer is null unless startTimer has run, and the catch absorbs the exception
				// that call then throws.
				timer.cancel();
			} catch (Exception e) {

			}
			timer = null;
			// Set before finishing so a reply still in flight does not touch this screen.
			this.isStopped=true;
			this.avoidUIUpdation=true;
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private ProgressDialog waitDialog;
	public void onClick(View v) {

		if(v.getId()==R.id.btnBack)
			finish();
		else if(v.getId()==R.id.btn_PostShoutOutArmy)
		{

			// The raw field text is passed on; trimming and validation happen in
			// verifyAndPostMessage.
			String message_body = ((EditText) findViewById(R.id.txtPostShoutOutArmy)).getText().toString();
			verifyAndPostMessage(message_body);
		}	
		
		else if(v.getId()==R.id.txtCash)
		{
			// Each stat area opens its related screen and closes this one.
			Intent bankDialog=new Intent(this, Bank.class);
			startActivity(bankDialog);
			this.finish();
		}

		else if(v.getId()==R.id.EnergyBox || v.getId()==R.id.StaminaBox)
		{
			Intent godfatherdialog=new Intent(this, Godfather.class);
			startActivity(godfatherdialog);
			this.finish();
		}
	
		else if(v.getId()==R.id.HealthBox)
		{
			Intent doctorDialog=new Intent(this, Doctor.class);
			startActivity(doctorDialog);
			this.finish();
		}
	
		else if(v.getId()==R.id.GangBox)
		{
			Intent recruitDialog=new Intent(this, Recruit.class);
			startActivity(recruitDialog);
			this.finish();
		}
	
		else if(v.getId()==R.id.ExperienceBox)
	    {
			Intent gangDialog=new Intent(this, GangInfoDialog.class);
			// The whole GANG_INFO object goes as the "gang" extra, with request code 1901.
			gangDialog.putExtra("gang",CoreConstants.GANG_INFO);
			startActivityForResult(gangDialog,1901);
			this.finish();
		
	    }
	}

	//Pause and Resume code  
	
	
	@Override
	public void onPause() {
		// The refresh is stopped first, so no per-second posts arrive while the screen is hidden.
		StopUiThread();
		isPaused=true;
		super.onPause();
	}
	private void reportErr(String packageName)
	{
		Intent reportErrIntent=new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		this.finish();
	}

	@Override
	public void onResume()
	{
		// Skipped on the first resume after onCreate, which has already started the refresh and
		// loaded the data.
		if(isPaused)
		{
			String packageName=Settings.checkGameChoori(this);
			// A non-empty package name from this check sends the user to ReportErr instead of
			// resuming.
			if(packageName!=null && !packageName.equals(""))
			{
				reportErr(packageName);
				isStopped=false;
			}
			else
			{
				StartUiThread();
				loadAndDisplayUserData();
				// Shows a reply that arrived while the screen was paused or stopped.
				if (resultPending) {
					resultPending = false;
					updateUI();
				}
			}
			isPaused=false;
	}
		super.onResume();
		
	}
	
	@Override
	public void onStop()
	{ 
		isStopped=true;
		super.onStop();
	}
	
	@Override
	public void onRestart()
	{
		// onRestart runs before onResume, so the stats are reloaded when returning from a stop.
		if(isStopped)
		{
			loadAndDisplayUserData();
			isStopped=false;
		}
		super.onRestart();
	}
	
	
	// Posts a timer refresh to the UI once per second until interrupted
	class updateUI implements Runnable {

		public void run() {

			while (!Thread.currentThread().isInterrupted()) {

				 timerViewsHandler.post(updateTimers);

				try {
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					// Catching InterruptedException clears the flag, so it is set again. Without
					// this, an interrupt that lands during sleep would leave the loop running.
					Thread.currentThread().interrupt();

				}
			}
		}

	}
}
