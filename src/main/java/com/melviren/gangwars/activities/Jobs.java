package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.JobView;
import com.melviren.gangwars.bl.DataReaderWriter;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.Sync;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.bo.SyncIndivisualJobPerformed;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.bo.SyncJobsPerformed;
import com.melviren.roleplayinggame.bo.SyncWeaponInfo;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Enums;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/* IMPLEMENTATION CUSTOMIZATIONS:
* 		Background screen is variable - depending on device size
*/
public class Jobs extends Activity implements View.OnClickListener{

	private String errorMsg="";
	private String responseMsg="";
	private String status="";
	
	private boolean isPaused=false;
	private boolean isStopped=false;
	private boolean avoidUIUpdation=false;
	
	private ProgressDialog waitDialog;
	
	private Timer timer;
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	
	private ProgressBar progressBar;
	private final int animItemsCount=14;
	
	private boolean isLevelUp=false;
//	null means the refresh thread is not running
	private Thread myRefreshThread = null;
	
	
	/*
	 * Method Name: StartUiThread
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  Starts the thread that refreshes the timers and stats every second
	 */
	public void StartUiThread() {
		//null means the Thread was not started before
		if(myRefreshThread == null) {
		// CREATE THE THREAD
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();	
		}
	}
	public void StopUiThread() {
//		non null means the thread was started before
		if(myRefreshThread != null) {
//		STOP THE THREAD
			myRefreshThread.interrupt();
			// Clearing the reference lets StartUiThread create a new refresh thread on the next
			// resume.
			myRefreshThread = null;
		}
	}
	
	/*
	 * Method Name: onCreate
	 * Parameters: Bundle savedInstanceState
	 * Response: 
	 * Description:
	 * Initializes the Jobs activity. 
	 * Invoked either when the activity is displayed for the first time or when the screen orientation changes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		 
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getJobsScreen());
		findViewById(R.id.BG_Screen_Jobs).setLayoutParams(Settings.SCREEN_RESOLUTION);//To set the background
		
		prepareGameScreen();
		prepareAnimationViews();
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
	
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
		
		Constants.JOBS=this;
		// With no gang loaded, the game is restarted and no refresh thread is started.
		if(CoreConstants.GANG_INFO==null){
			restartGame();
		}else{
			StartUiThread();
			
			loadAndDisplayUserData();
			getJobsList();
			List<WeaponInfo> weaponsList = CoreConstants.GANG_INFO.getWeaponsList();
			// Weapons are fetched only when the gang has none loaded.
			if(weaponsList==null || weaponsList.size()==0){//If no weapons exist in database then load weapons from server
				loadWeaponsFromServer();
			}
			
		}
	}
	private void restartGame(){
		Intent restart = new Intent(this, StartGame.class);
        startActivity(restart);
        this.finish();
        if(Constants.dashBoard!=null){
        	Constants.dashBoard.finish();
        }
	}
	
	/*
	 * Method Name: prepareGameScreen
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  Used to set the font type for the text views
	 *  Sets the layout parameters for different screen sizes
	 */
	private void prepareGameScreen(){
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
		((TextView)findViewById(R.id.labelJobs)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtJobsExtraInfo)).setTypeface(CoreConstants.Typefaces.REGULAR);
		
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4,38));
		// The gang box takes whatever width is left, so a width of 481 gives 120 for each of the
		// three boxes and 121 for the gang box.
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH/4)*3,38));
	}
	
	/*
	 * Method Name: prepareAnimationViews
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  Loops over the animation items; the loop currently does nothing
	 */
	private void prepareAnimationViews(){
		 for(int i=0;i<animItemsCount;i++){
			 
		 }
	 
	}
	

	/*
	 * Method Name: loadAndDisplayUserData
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  Displays the gang's cash, energy, health, stamina, gang size, level and experience.
	 *  Restarts the game if no gang info is loaded.
	 */
	private void loadAndDisplayUserData(){
		if(CoreConstants.GANG_INFO==null){
			restartGame();
		}else{
			try 
			{
				String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
				
				((TextView)findViewById(R.id.txtCash)).setText(cash);
				((TextView)findViewById(R.id.txtLevel)).setText("0");
				((TextView)findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy()+"");
				((TextView)findViewById(R.id.txtMaxEnergy)).setText("/"+CoreConstants.GANG_INFO.getMaxEnergy());
				((TextView)findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth()+"");
				((TextView)findViewById(R.id.txtMaxHealth)).setText("/"+CoreConstants.GANG_INFO.getMaxHealth());
				((TextView)findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina()+"");
				((TextView)findViewById(R.id.txtMaxStamina)).setText("/"+CoreConstants.GANG_INFO.getMaxStamina());
				
				((TextView)findViewById(R.id.txtGangSize)).setText(CoreConstants.GANG_INFO.getGangSize()+"");
				((TextView) findViewById(R.id.txtLevel)).setText(CoreConstants.GANG_INFO.getLevel()+"");
				
				progressBar = (ProgressBar) findViewById(R.id.levelProgress);
				progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
				progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
				TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
				txtExpPoints.setText("("+CoreConstants.GANG_INFO.getLevelExperience()+"/"+CoreConstants.GANG_INFO.getLevelMaxExperience()+")");
			 }
			 catch (Exception e) 
			 {
				// do nothing
			 } 
		}
	}
	
	
	
	/*
	 * Method Name: startTimer
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  To start the timer
	 */
	private void startTimer(){
		
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
				
				 }
	    }, 0, 1000);
		
	}
	/*
	 * Method Name: updateCounters
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  Updates all the timers
	 */
	private void updateCounters(){
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}
	/*
	 * Method Name: updateTimelyStats
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  Increments the timer values of energy, stamina and health
	 */
	private void updateTimelyStats(){
		int[] stats = Methods.getUpdateTimelyStats();
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(stats[0]+"");
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(stats[1]+"");
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(stats[2]+"");
	}
	
	
	/*
	 * Method Name: getJobsList
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  Displays the jobs which are stored in the Core Constant Jobs
	 *  if it is not empty else call load job on server
	 */
	private void getJobsList(){
		
		if(CoreConstants.JOBS==null || CoreConstants.JOBS.size()==0){//If no jobs exist in database then load jobs from server
			loadJobsFromServer();
		}else{
			// Cached jobs are shown directly and marked as a successful load.
			responseMsg="success";
			updateUIWithResults();
		}
	}
	
	/*
	 * Method Name: loadJobsFromServer
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  Shows a wait dialog and loads the jobs from the server in a background thread
	 */
	private void loadJobsFromServer() {
		waitDialog = new ProgressDialog(Jobs.this);
		waitDialog.setMessage(getString(R.string.msg_load_jobs)+"...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		Thread t = new Thread(){
			public void run() {
				loadJobs();
				// Results are not posted once the activity is finishing or back was pressed.
				if(!avoidUIUpdation && !isFinishing()){
					jobsHandler.post(displayUI);
				}
			}
		};
		t.start();
	}
	
	/*
	 * Method Name: loadJobs
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  takes the gangid and loads the list of jobs for that id
	 */
	private void loadJobs(){
		String response = "";
		
		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId()+"");
			
			response = ConnectionManager.sendRequest("getJobs.aspx",params );
			
		} 
		catch (GWException e) {}
		
		// An empty or failed response leaves responseMsg as it was, so the failure dialog appears
		// unless an earlier load succeeded.
		if(!response.equals("")){
			try 
			{
				responseMsg =  XMLResponseParser.getJobsList(response);
			} 
			catch (GWException e){}
		}
	}
	
	/*
	 * Method Name: updateUIWithResults
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  Fills the jobs list with a view per job and adds an ad if configured,
	 *  otherwise shows a failure dialog which closes the screen
	 */
	private void updateUIWithResults(){
		if(waitDialog!=null){
			waitDialog.dismiss();
		}
		updateUserStats();
		
		if(responseMsg.equals("success")){
			((LinearLayout)findViewById(R.id.Jobs_List)).removeAllViews();
			for(int i=0;i<CoreConstants.JOBS.size();i++){
				JobView jv = new JobView(this, CoreConstants.JOBS.get(i));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(458, 53);
				params.setMargins(0, 4, 0, 4);
				((LinearLayout)findViewById(R.id.Jobs_List)).addView(jv, params);
			}
			
			// The ad is added only when ADS_LEVEL is greater than the jobs setting.
			if(Settings.ADS_LEVEL > AdsConfiguration.getJobsConfig()){
				try{
					AdView adJobs = new AdView(this);
					LinearLayout.LayoutParams adJobsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					adJobsParams.setMargins(0, 5, 0, 0);
					((LinearLayout)findViewById(R.id.Jobs_List)).addView(adJobs, adJobsParams);
				}catch(Exception e1){}
			}
		}else{
			AlertDialog.Builder b = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.msg_load_jobs_failed))
				.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closing the failure dialog also closes this screen.
						finish();
					}
				});
			b.show();
		}
	}
	
	
	/*
	 * Method Name: onClick
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  to load the screens when jobs button is clicked by obtaining the id of the view with
	 *  the R id and loads the screens based on the value
	 */
	public void onClick(View v) {
		if(v.getId()==R.id.btnBack){
			if(!isDoingJob){
				finish();
			}
		}else if(v.getId()>=1000){
			if(v.getId()==R.id.txtCash){
				screenno=1;
				CallToServer();
			}else if(v.getId()==R.id.EnergyBox){
				screenno=2;
				CallToServer();
			}else if(v.getId()==R.id.StaminaBox){
				screenno=2;
				CallToServer();
			}else if(v.getId()==R.id.HealthBox){
				screenno=3;
				CallToServer();
			}else if(v.getId()==R.id.GangBox){
				screenno=4;
				CallToServer();
			}else if(v.getId()==R.id.ExperienceBox){
				screenno=5;
				CallToServer();
			}else{
				if(v.getId()>100000){
					//Check Weapon trade handlers in jobs page
					WeaponBox=(RelativeLayout) v;
					Constants.ITEM_IMAGE=(Drawable) WeaponBox.getChildAt(0).getTag();
					JobInfo job=(JobInfo)v.getTag();
					// Weapon boxes are given the view id 100000 + weapon id + job id + payout, so
					// the weapon id is recovered by subtracting the other three. For example, job
					// 7 with payout 250 and weapon 12 gives id 100269, and 100269 - 100000 - 7 -
					// 250 = 12. This must stay in step with the id built in updateUI and
					// updateUIForWeapons.
					int weaponId=(int) (v.getId()-100000 - job.getId()-job.getPayout());
					
					for(int i=0;i<job.getWeaponsRequired().size();i++){
						if (job.getWeaponsRequired().get(i).getId()==weaponId){
							weapon=job.getWeaponsRequired().get(i);
							break;
						}
					}
					if(weapon!=null){
						if(weapon.getUserWeaponCount() < weapon.getCount()){
							
							// Type 3 items cannot be bought, and type 4 items with status 0 come
							// only from jobs. Type 4 with status 1 opens the Godfather screen.
							if(weapon.getType() == 3){
								String text = "Special Items cannot be purchased";
								int duration = Toast.LENGTH_SHORT;
								Toast toast = Toast.makeText(this, text, duration);
								toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
							}else if(weapon.getType() == 4){
								if(weapon.getStatus() == 0){
									String text = "You can only recieve this item by performing Jobs";
									int duration = Toast.LENGTH_SHORT;
									Toast toast = Toast.makeText(this, text, duration);
									toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
									toast.show();
								}else{
									if(weapon.getStatus() == 1){
										screenno=2;
										CallToServer();
									}
								}
							}else{
								// The purchase dialog opens only when the gang's level reaches the
								// weapon's required level.
								if(CoreConstants.GANG_INFO.getLevel() >= weapon.getRequiredLevel()){
									Intent weaponDialog = new Intent(this, ItemDialog.class);
									weaponDialog.putExtra("itemId", weapon.getId());
									weaponDialog.putExtra("itemName", weapon.getName());
									weaponDialog.putExtra("typeId", weapon.getType());
									weaponDialog.putExtra("builtOn", "");
									weaponDialog.putExtra("upkeep", Methods.getFormattedCash(weapon.getUpkeepAmount()));
									weaponDialog.putExtra("page", "jobs");
									// This asks for the missing count, so needing 5 and owning 2
									// requests 3.
									int count = weapon.getCount() - weapon.getUserWeaponCount();
									weaponDialog.putExtra("reqCount", count);
									weaponDialog.putExtra("BuyingAmount",weapon.getBuyingAmount());
									startActivityForResult(weaponDialog, 1810);
								}else{
									String text = "Required Level for this weapon is "+weapon.getRequiredLevel();
									int duration = Toast.LENGTH_SHORT;
									Toast toast = Toast.makeText(this, text, duration);
									toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
									toast.show();
								}
							}
						}else{
							String text = "You already have the required weapon, and can perform the job";
							int duration = Toast.LENGTH_SHORT;
							Toast toast = Toast.makeText(this, text, duration);
							toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						}
					}
				}else{
						//Check Perform job step
					
						if(!isDoingJob){
							// Job rows use the view id 1000 + job id, so job 5 is row 1005. If no
							// job in the list matches, the empty JobInfo created below is passed
							// on.
							int jobId = v.getId()-1000;
							JobInfo job = new JobInfo();
							
							for(int i=0;i<CoreConstants.JOBS.size();i++){
								if(CoreConstants.JOBS.get(i).getId()==jobId){
									job=CoreConstants.JOBS.get(i);
									break;
								}
							}
							if(!performJobLock){
								int totalJobsPerformed = Constants.tadadedkamm;
								if((totalJobsPerformed < Methods.calculateDialogBoxShowValue(CoreConstants.GANG_INFO.getLevel()))){
									verifyAndPerformJob(job);
								}else{
									// The lock blocks further job taps until AddsDialog returns
									// with request code 2011, which clears it in onActivityResult.
									performJobLock = true;
									Intent addsDialog = new Intent(this,AddsDialog.class);
									addsDialog.putExtra("page", "jobs");
									startActivityForResult(addsDialog, 2011);
								}
							}
						}
				}
			}
		}
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 2015){
			finish();
		}
		// Request 2011 only releases the job lock. Request 1810 handles the ItemDialog purchase
		// result.
		if(requestCode == 2011){
			performJobLock = false;
		}else if(requestCode==1810){
			ItemDialog.isInitialized=false;
			
			if (resultCode == RESULT_OK){
				
				Bundle b = data.getExtras();
				int action = b.getInt("action");
				int weaponCount;
				long itemId;
				// An action of 0 means nothing was chosen. Only action 1 for the weapon tapped
				// last starts a trade.
				if(action != 0){
					weaponCount = b.getInt("count");
					itemId = b.getLong("itemId");
					
					if(weapon.getId() == itemId && action == 1){
						verifyWeaponTrade(weapon, weaponCount);
					}
				}
			}
		}
	}
	
	/*
	 * Method Name: verifyAndPerformJob
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  To verify the job and perform the job
	 */
	private void verifyAndPerformJob(JobInfo job){
			
		String problem="";
		
		if(!hasRequiredWeapons(job)){
			problem = getString(R.string.msg_insufficient_weapon);
		}
		if(CoreConstants.GANG_INFO.getGangSize()<job.getGangstersRequired()){
			problem= getString(R.string.msg_insufficient_gangmembers);
		}
		// Each failed check overwrites the message, so only the last failing one is shown. The
		// order of precedence is level, then energy, then gang members, then weapons.
		if(CoreConstants.GANG_INFO.getCurrentEnergy()<job.getEnergyRequired()){
			problem= getString(R.string.msg_insufficient_energy);
		}
		if(CoreConstants.GANG_INFO.getLevel() < job.getLevelRequired()){
			problem= getString(R.string.msg_required_level,job.getLevelRequired());
		}
		
		if(!problem.equals("")){
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(problem)
				.setPositiveButton(getString(R.string.txt_ok), null);

			dialog.show();
		}else{
			prepareAndPerformJob(job);
		}
		
	}

	/*
	 * Method Name: hasRequiredWeapons
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  compares the required weapons and the weapons the user owns
	 *  user needs should match with the required weapons specified.
	 *  if they are equal then boolean isthere is set to true
	 *  else false
	 */
	private boolean hasRequiredWeapons(JobInfo job){
		
		boolean isThere=false;
		int count=0,i,j;
		List<WeaponInfo> requiredWeaponsList = job.getWeaponsRequired();
		List<WeaponInfo> ownWeaponList = CoreConstants.GANG_INFO.getWeaponsList();
		
		// A job already flagged as having its weapons returns true at once. If the gang owns no
		// weapons, the job's flag (false here) is returned.
		if(job.hasRequiredWeapons()){
			isThere=job.hasRequiredWeapons();
		}else{
			if(ownWeaponList==null || ownWeaponList.size()==0){
				isThere=job.hasRequiredWeapons();
			}else{
				if(requiredWeaponsList!=null && requiredWeaponsList.size()!=0){
					for(i=0;i<requiredWeaponsList.size();i++){
						WeaponInfo weapon = requiredWeaponsList.get(i);
						for(j=0;j<ownWeaponList.size();j++){
							// A required weapon counts as held when an owned entry has the same id
							// and at least the required count. All required weapons must be held,
							// and an empty required list counts as held.
							if(weapon.getId()==ownWeaponList.get(j).getId() && weapon.getCount()<=ownWeaponList.get(j).getCount()){
								count++;
							}
						}
					}
				}
				if(count==requiredWeaponsList.size()){
					isThere=true;
				}
			}
		}
		
		return isThere;
	}
	
	/*
	 * Method Name: prepareAndPerformJob
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  shows a wait dialog, performs the job in a background thread and then updates the ui
	 */
	private void prepareAndPerformJob(final JobInfo job){
		isDoingJob=true;
		
		
		waitDialog = new ProgressDialog(Jobs.this);
		waitDialog.setMessage(getString(R.string.msg_performing_actiom)+"...");
		waitDialog.setIndeterminate(true);
		waitDialog.setCancelable(false);
		waitDialog.show();
				
		Thread t = new Thread(){
			public void run() {
				performJob(job);
				// While the screen is paused or stopped the result is not posted here. onResume
				// posts updateUIStats instead when isDoingJob and jobPerformed are both set.
				if(!avoidUIUpdation && !isPaused && !isStopped){
					jobsHandler.post(updateUIStats);
				}
				
				//When the energy timer is at zero, wait a second before requesting the energy update
				if(CoreConstants.Timers.ENERGY_TIMER.getTime(Enums.Time.MINUTES)==0 && CoreConstants.Timers.ENERGY_TIMER.getTime(Enums.Time.SECONDS)==0){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
				}
				
				// This flag is raised last, after the optional one-second wait, on every job
				// attempt.
				CoreConstants.ENERGY_UPDATE_REQUIRED=true;
			}
		};
		t.start();
		
	}
	
	private boolean jobPerformed=false;
	private String weaponGained="";
	private long weaponGainedId=-1;

	boolean itemGained=false;
	
	/*
	 * Method Name: performJob
	 *  Arguments: 
	 * Response: 
	 * Description:
	 *  rolls a random number to decide whether the job's weapon is gained,
	 *  then writes the job results into the sync data
	 */
	
	private void performJob(JobInfo job){
		
		Random random = new Random();
		int num = random.nextInt(100);
		itemGained=false;
		weaponGained="";
		// nextInt(100) returns 0 to 99, and the test is "<=", so a count of 20 matches 21 of the
		// 100 values. Any count of 99 or more always gives the item.
		if(job.getWeaponGained()!=null && num<=job.getWeaponGained().getCount()){
			itemGained=true;
			weaponGained = job.getWeaponGained().getName();
		}
		
		try
		{
			// The worker waits 750 ms, with the wait dialog still showing, before the results are
			// written.
			Thread.sleep(750);
		}catch(InterruptedException e){}

		//JOB PERFORMED
		Constants.tadadedkamm++;
		calculateAndWriteSyncData(job,itemGained);
	}
	
	
	/*
	 * Method Name: revertBack
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  provide provision to undo 
	 */
	private void revertBack(JobInfo job,boolean  weapongained, boolean isLevelUp){
		// This reverses the sync data changes made for one job. GANG_INFO is not touched.
		CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA.getCashInHand()-job.getPayout());
		CoreConstants.SYNCDATA.setJobCashDelta(CoreConstants.SYNCDATA.getJobCashDelta()-job.getPayout());
		CoreConstants.SYNCDATA.setExperiencePoints(CoreConstants.SYNCDATA.getExperiencePoints()-job.getExperienceGained());
		CoreConstants.SYNCDATA.setNumberOfJobs(CoreConstants.SYNCDATA.getNumberOfJobs()-1);
		CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.SYNCDATA.getCurrentEnergy()+job.getEnergyRequired());
		if(isLevelUp){
			CoreConstants.SYNCDATA.setSkillPoints(CoreConstants.SYNCDATA.getSkillPoints() - Constants.spPerLevel);
		}
		
		if(weapongained){
			SyncWeaponInfo weaponGained = new SyncWeaponInfo();
			weaponGained.setId(job.getWeaponGained().getId());
			// A count of -1 undoes the +1 recorded by calculateAndWriteSyncData.
			weaponGained.setCount(-1);//"-1" check for better solution for reverting
			CoreConstants.SYNCDATA.setWeaponGained(weaponGained);
			weaponGainedId=job.getWeaponGained().getId();
					
		}
	
	}
	
	/*
	 * Method Name: calculateAndUpdateJobsSyncData
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  to keep track of the payment, energy and cash using the payout
	 */
	private void calculateAndUpdateJobsSyncData(JobInfo job){
		SyncJobsPerformed totalJobsPerformed = CoreConstants.SYNCDATA.getSyncJobs();
		List<SyncIndivisualJobPerformed> jobList = totalJobsPerformed.getJobsPerformedList();
		
		boolean jobExist=false;
		if(jobList!=null){
			for(int i=0; i<jobList.size(); i++){
				if((int)job.getId() == jobList.get(i).getJobId()){
					jobList.get(i).setJobsPerformedCount(jobList.get(i).getJobsPerformedCount()+1);
					jobList.get(i).setCashPayout(jobList.get(i).getCashPayout() + job.getPayout());
					jobList.get(i).setEnergyConsumed(jobList.get(i).getEnergyConsumed() + job.getEnergyRequired());
					
					jobExist = true;
					break;
				}
			}
		}else{
			// When there is no list yet, a new SyncJobsPerformed is attached to the sync data, and
			// its list is then used for the first entry.
			totalJobsPerformed = new SyncJobsPerformed();
			CoreConstants.SYNCDATA.setSyncJobs(totalJobsPerformed);
			jobList = totalJobsPerformed.getJobsPerformedList();
		}
		
		// Each job id has one entry. A repeat adds to the existing entry's count, payout and
		// energy.
		if(!jobExist){
			SyncIndivisualJobPerformed indivisualJob = new SyncIndivisualJobPerformed();
			indivisualJob.setJobId((int)job.getId());
			indivisualJob.setJobsPerformedCount(1);
			indivisualJob.setCashPayout(job.getPayout());
			indivisualJob.setEnergyConsumed(job.getEnergyRequired());
			jobList.add(indivisualJob);
		}
		
		totalJobsPerformed.setCashDelta(totalJobsPerformed.getCashDelta()+job.getPayout());
		totalJobsPerformed.setTotalJobsPerformed(totalJobsPerformed.getTotalJobsPerformed()+1);
		totalJobsPerformed.setTotalEnergyConsumed(totalJobsPerformed.getTotalEnergyConsumed()+job.getEnergyRequired());
		
	}
	
	/*
	 * Method Name: calculateAndWriteSyncData
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  calculates the experience, energy, skill points and writes them into the sync data and the gang info
	 */
	private void calculateAndWriteSyncData(JobInfo job,boolean weapongained){

		// Both sums are taken before GANG_INFO gains the experience. For example, level experience
		// 90 with a maximum of 100 plus a job worth 15 gives 105, which counts as a level up.
		long totalExp = CoreConstants.GANG_INFO.getExperiencePoints() + job.getExperienceGained();
		long newExp = CoreConstants.GANG_INFO.getLevelExperience() + job.getExperienceGained();
		if(newExp>=CoreConstants.GANG_INFO.getLevelMaxExperience()){
			// isLevelUp is a field and is only set back to false in updateUI, so a level up stays
			// pending until the UI update runs.
			isLevelUp=true;
		}
		
		CoreConstants.SYNCDATA.setIsChanged(true);
		CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA.getCashInHand()+job.getPayout());
		CoreConstants.SYNCDATA.setJobCashDelta(CoreConstants.SYNCDATA.getJobCashDelta()+job.getPayout());
		Log.d("CashDelta",CoreConstants.SYNCDATA.getJobCashDelta()+"");
		CoreConstants.SYNCDATA.setExperiencePoints(CoreConstants.SYNCDATA.getExperiencePoints()+job.getExperienceGained());
		// The number of jobs and the energy are taken from GANG_INFO before GANG_INFO itself is
		// updated further down. Moving these lines after that update would count the job twice.
		CoreConstants.SYNCDATA.setNumberOfJobs(CoreConstants.GANG_INFO.getNumberOfJobs() + 1);
		CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy()-job.getEnergyRequired());
		// The energy delta keeps adding negatives, so three jobs costing 5 energy each bring it to
		// -15 since the last sync.
		CoreConstants.SYNCDATA.setEnergyDelat(CoreConstants.SYNCDATA.getEnergyDelat()-job.getEnergyRequired());//negative value for energy consumption
		
		CoreConstants.SYNCDATA.setIncome(CoreConstants.GANG_INFO.getIncome());
		CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO.getUpkeep());
		CoreConstants.SYNCDATA.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina());
	
		calculateAndUpdateJobsSyncData(job);
		
		// Jobs 29 to 33 also add their payout and one count to the Halloween job totals in the
		// sync data.
		if(job.getId()==29 || job.getId()==30 || job.getId()==31 || job.getId()==32 || job.getId()==33){
			CoreConstants.SYNCDATA.setHalloweenJobCash(CoreConstants.SYNCDATA.getHalloweenJobCash()+job.getPayout());
			CoreConstants.SYNCDATA.setHalloweenJobsCount(CoreConstants.SYNCDATA.getHalloweenJobsCount()+1);
		}
		
		if(isLevelUp){
			CoreConstants.SYNCDATA.setSkillPoints(CoreConstants.SYNCDATA.getSkillPoints() + Constants.spPerLevel);
			// A respect point is added when the new level is even, so going from 3 to 4 adds one
			// and going from 4 to 5 does not.
			if((CoreConstants.GANG_INFO.getLevel() + 1) % 2 == 0){//Increment respect points every second level
				CoreConstants.SYNCDATA.setRespectPoints(CoreConstants.SYNCDATA.getRespectPoints()+1);
			}
		}
		
		
		if(weapongained){
			SyncWeaponInfo weaponGained = new SyncWeaponInfo();
			weaponGained.setId(job.getWeaponGained().getId());
			weaponGained.setCount(1); //Currently +1 gained
			CoreConstants.SYNCDATA.setWeaponGained(weaponGained);
		}

		//Updating the current in memory values for Gang objects
		CoreConstants.GANG_INFO.setCashInHand(CoreConstants.GANG_INFO.getCashInHand()+job.getPayout());
		CoreConstants.GANG_INFO.setExperiencePoints(CoreConstants.GANG_INFO.getExperiencePoints() +job.getExperienceGained());
		CoreConstants.GANG_INFO.setLevelExperience(CoreConstants.GANG_INFO.getLevelExperience() +job.getExperienceGained());
		CoreConstants.GANG_INFO.setNumberOfJobs(CoreConstants.GANG_INFO.getNumberOfJobs() + 1);
		CoreConstants.GANG_INFO.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy()-job.getEnergyRequired());
		
		if(weapongained){
			
			WeaponInfo weapon=job.getWeaponGained();	
			boolean weaponExist=false;
			List<WeaponInfo> weaponsList = CoreConstants.GANG_INFO.getWeaponsList();
			if(weaponsList!=null && weaponsList.size()!=0){
				for(int i=0;i<weaponsList.size();i++){
					
					if(weaponsList.get(i).getId()== weapon.getId()){
						weaponsList.get(i).addToCount(1);
						gainedWeaponInfo=weaponsList.get(i);
						weaponExist=true;
						break;
					}
				}
			}
			if(!weaponExist){
				// A weapon the gang did not own is added as type 4. If the gang's weapon list is
				// null, the new entry is kept only in gainedWeaponInfo.
				gainedWeaponInfo=new WeaponInfo();
				gainedWeaponInfo.setType(4);
				gainedWeaponInfo.setId(weapon.getId());
				gainedWeaponInfo.addToCount(1);
				if(weaponsList!=null){
					weaponsList.add(gainedWeaponInfo);
				}
			}
		}
		
		jobPerformed = true;
		if(isLevelUp){
			// Both values use the old level, because setLevel runs after them. If
			// getExperiencePoints returned 400 for the old level and 600 for the next, the maximum
			// would be 200, and a total of 615 would give a level experience of 215.
			int levelMaxExperience = 	(int) (Methods.getExperiencePoints(CoreConstants.GANG_INFO.getLevel() + 1) - Methods.getExperiencePoints(CoreConstants.GANG_INFO.getLevel())); 
			int levelExp = (int)(totalExp - Methods.getExperiencePoints(CoreConstants.GANG_INFO.getLevel()));
			CoreConstants.GANG_INFO.setLevel(CoreConstants.GANG_INFO.getLevel()+1);
			CoreConstants.GANG_INFO.setLevelExperience(levelExp);
			CoreConstants.GANG_INFO.setLevelMaxExperience(levelMaxExperience);
		}
	}
	private final Handler timerViewsHandler = new Handler();
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};
	private final Handler jobsHandler = new Handler();
	
	final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults();
		}
	};
	
	final Runnable displayUIForWeapons = new Runnable() {
		public void run() {
			updateUIWithResultsForWeapons();
		}
	};
	
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI();
		}
	};
		
	/*
	 * Method Name: loadWeaponsFromServer
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  loads the gang's weapons from the server in a background thread
	 */
	private void loadWeaponsFromServer() {
		
		Thread t = new Thread(){
			public void run() {
				loadWeapons();
				if(!avoidUIUpdation && !isPaused && !isStopped){
					weaponsHandler.post(displayUIForWeapons);
				}
			}
		};
		t.start();
	}
	
	/*
	 * Method Name: loadWeapons
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  Uses the api for the server to load the weapons of the user using the gang id
	 */
	private void loadWeapons(){
		String response = "";
		
		try 
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId()+"");
			params.put("type", "1");
			
			response = ConnectionManager.sendRequest("getWeaponsList.aspx",params );
			
		} 
		catch (GWException e) {
			errorMsg = getString(R.string.msg_load_weapons_unable);
		}
		
		if(!response.equals("")){
			try 
			{
				errorMsg = XMLResponseParser.getWeaponsList(response);
			} 
			catch (GWException e){}
		}
	}
	/*
	 * Method Name: updateUIWithResultsForWeapons
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  refreshes the user stats after the weapons are loaded
	 */
	
	private void updateUIWithResultsForWeapons(){
		// This locks on the activity, the same lock syncToServer holds.
		synchronized (this) {
			updateUserStats();
		}
	}
	
	/*
	 * Method Name: getMaxExpPoint
	 * Arguments: int level
	 * Response: experience points for the level range the level falls in
	 * Description:
	 *  looks up the experience per level for the given level
	 */
	private int getMaxExpPoint(int level){
		for(int i=0;i<CoreConstants.levels.length;i++){
			int levelToAdd = CoreConstants.levels[i];
			// Levels below 5 use the first entry and levels at or past the last threshold use the
			// last entry. Otherwise the entry after the matching range is used, so with thresholds
			// 5, 10 and 20, level 12 returns entry 2.
			if(level < 5){
				return CoreConstants.experiencePerLevel[0];
			}
			if(level >= CoreConstants.levels[CoreConstants.levels.length-1]){
				return CoreConstants.experiencePerLevel[CoreConstants.levels.length-1];
			}
			if(levelToAdd <= level && CoreConstants.levels[i+1] > level){
				return CoreConstants.experiencePerLevel[i+1];
			}
		}
		return 0;
	}
	
	/*
	 * Method Name: updateUI
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  updates the stats, level and experience after a job,
	 *  marks the weapons gained in the jobs list and opens the skill points screen on level up
	 */
	private void updateUI(){
		if(waitDialog!=null){
			waitDialog.dismiss();
		}
		updateUserStats();
		
		if(jobPerformed){
			try{
				((TextView) findViewById(R.id.txtLevel)).setText(CoreConstants.GANG_INFO.getLevel()+"");
				progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
				progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
				TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
				txtExpPoints.setText("("+CoreConstants.GANG_INFO.getLevelExperience()+"/"+CoreConstants.GANG_INFO.getLevelMaxExperience()+")");
				
				if(!weaponGained.equals("")){
					Iterator<JobInfo> i = CoreConstants.JOBS.iterator();
					while(i.hasNext()){
						JobInfo jobs = i.next();
						for(int w=0;w<jobs.getWeaponsRequired().size();w++){
							WeaponInfo rWeapon=jobs.getWeaponsRequired().get(w);
							if(gainedWeaponInfo!=null && rWeapon.getId()==gainedWeaponInfo.getId()){
								rWeapon.addToUserWeaponCount(1);
								// The job is flagged once the owned count reaches the required
								// count, and its weapon count box is given the weapon_count_bg
								// background.
								if(rWeapon.getCount()<=rWeapon.getUserWeaponCount()){
									jobs.setHasRequiredWeapons(true);
									((TextView)((RelativeLayout)findViewById((int)(100000L + rWeapon.getId()+jobs.getId()+jobs.getPayout()))).getChildAt(1)).setBackgroundResource(R.drawable.weapon_count_bg);
								}
							}
						}
					}
					gainedWeaponInfo=null;
					
					// isDoingJob is cleared only when OK is pressed. Until then the back key and
					// job taps are ignored.
					new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setCancelable(false)
						.setMessage(getString(R.string.msg_weapon_gained, weaponGained))
						.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								isDoingJob=false;
							}
						})
					.show();
					weaponGained="";
					itemGained=false;
				}else{
					isDoingJob=false;
				}
			}catch(Exception e1){
				// do nothing
			}finally{
				// jobPerformed is reset even if the UI update above throws, so a stale result is
				// not shown again on resume.
				jobPerformed=false;
			}
		}else{
			String message="";
			// status is only set to "success" by syncToServer. When it is already set, the dialog
			// shows an empty message.
			if(status.equals("")){
				message=getString(R.string.msg_job_failed);
			}
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isDoingJob=false;
					}
				})
			.show();
		}
		
		// On a level up, UpgradeSP is opened with request code 2015 and this screen is finished.
		if(isLevelUp){
			isLevelUp=false;
			Intent upgradeSP = new Intent(this, UpgradeSP.class);
			upgradeSP.putExtra("loadFromServer", true);
			startActivityForResult(upgradeSP, 2015);
			finish();
		}
		status="";
	}

	/*
	 * Method Name: onKeyDown
	 * Arguments: Int KeyCode, Keyevent event
	 * Response: 
	 * Description:
	 *  when the back button of the phone is pressed the timer is cancelled and the activity is finished,
	 *  unless a job is being performed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(isDoingJob){
				// The back key is consumed while a job is running.
				return true;
			}else{
				
				try {
					// timer is only assigned in startTimer. A null timer throws here, and the
					// exception is ignored.
					timer.cancel();
				}catch (Exception e) {}
				timer=null;
				isStopped=true;
				avoidUIUpdation = true;
				finish();
				
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/*
	 * Method Name: onPause
	 * Response: 
	 * Description:
	 *  hides the progress dialog and removes the pending job UI update
	 *  stops the refresh thread
	 *  boolean is set accordingly 
	 */
	@Override
	public void onPause(){
		//Hiding progress bar
		jobsHandler.post(new Runnable() {
			public void run() {
				if (waitDialog != null && waitDialog.isShowing()){
					waitDialog.dismiss();
				}
			}
		});
		
		// Drops a pending job result update. onResume posts it again if the job finished while the
		// screen was paused.
		jobsHandler.removeCallbacks(updateUIStats);
		
		StopUiThread();//Stop from updating UI in background.
		
		isPaused=true;
		super.onPause();
	}
	
	/*
	 * Method Name: reportErr
	 * Arguments: String packageName
	 * Response: 
	 * Description:
	 *  the intent holds the information for the activity that is about to start
	 *  the mentioned activity is finished
	 */
	private void reportErr(String packageName){
		Intent reportErrIntent = new Intent(this , ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}
	
	/*
	 * Method Name: onResume
	 * Arguments: 
	 * Response: 
	 * Description:
	 *  the check for game choori is performed and if it exists
	 *  it is reported 
	 */	
	@Override
	public void onResume(){
		
		// The checkGameChoori check runs only when resuming from a pause, not on the first resume
		// after onCreate.
		if(isPaused){
			String packageName = Settings.checkGameChoori(this);
			if(packageName!=null && !packageName.equals("")){
				reportErr(packageName);
			}else{
				StartUiThread();
				loadAndDisplayUserData();
				if(isDoingJob && jobPerformed){
					jobsHandler.post(updateUIStats);
				}
			}
			
			isPaused=false;
		}
		super.onResume();
	}
	

	/*
	 * Method Name: onStop
	 * Response: 
	 * Description:
	 *  the boolean is set for isStopped
	 */	
	@Override
	public void onStop(){
	
		isStopped=true;
		super.onStop();
	}
	
	/*
	 * Method Name: onRestart
	 * Response: 
	 * Description:
	 *  on restart, the information is loaded
	 *  job information from server has to be selected
	 *  all the booleans are set to false
	 */
	@Override
	public void onRestart(){
		// After a stop the job list is always reloaded from the server, and both job locks are
		// released.
		if(isStopped){
			loadAndDisplayUserData();
			loadJobsFromServer();
			isDoingJob=false;
			performJobLock = false;
			isStopped=false;
		}
		super.onRestart();
	}

	/*************************************************************WEAPON PART*****************************************************************************/
	/*
	 * Variable Declaration Part. Declares all the required varibles and constants to be used in this class. 
	 */
	
	private RelativeLayout WeaponBox;
	private WeaponInfo weapon=null;
	private boolean isInprocess=false;
	private boolean isDoingJob=false;
	private WeaponInfo weaponForUIUpdation=null;
	private final Handler weaponsHandler = new Handler();
	private String tradeResult="";
	private WeaponInfo gainedWeaponInfo;
		/*
		 * Method Name: verifyWeaponTrade
		 * Arguments: WeaponInfo weapon, int weaponCount
		 * Response: 
		 * Description:
		 *  checks if the cash in hand and upkeep in in account when used the stuff
		 */
		private void verifyWeaponTrade(WeaponInfo weapon, int weaponCount){
			
			isInprocess = true;
			boolean success = true;
			String problem="";
			
			// Cash is checked before income. Buying 3 at 50 needs 150 cash. With an upkeep of 100,
			// income of 150 and 20 upkeep each, 100 + 60 = 160 exceeds the income and fails.
			double totalCost = weapon.getBuyingAmount() * weaponCount;
			// This is the upkeep after the purchase, checked against income below.
			double totalUpkeep = CoreConstants.GANG_INFO.getUpkeep() + weapon.getUpkeepAmount() * weaponCount;
			
			if(CoreConstants.GANG_INFO.getCashInHand() < totalCost){
				
				problem = getString(R.string.msg_insufficient_cash_weapons);
								
			}else if(CoreConstants.GANG_INFO.getIncome() - totalUpkeep < 0){
				
				problem = getString(R.string.msg_insufficient_income,Methods.getFormattedCash(weapon.getUpkeepAmount()*weaponCount));
			}
			
			if(!problem.equals("")){
				success = false;
				isInprocess = false;
				
				new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(problem)
					.setPositiveButton(getString(R.string.txt_ok), null)
				.show();
			}
			
			if(success){
				prepareAndTradeWeapon(weapon, weaponCount);
			}
		}
		
		/*
		 * Method Name: prepareAndTradeWeapon
		 * Arguments: 
		 * Response: 
		 * Description:
		 *  calls UI update for the weapons
		 */
		private void prepareAndTradeWeapon(final WeaponInfo weapon, final int weaponCount) {
			
			weaponForUIUpdation = weapon;
			
			Thread t = new Thread() {
				public void run() {
					try{
						tradeWeapon(weapon, weaponCount);
						// The worker waits 2 seconds after the trade before posting the UI update.
						// Any exception is logged and the update is still posted.
						sleep(2000);
					}catch(Exception e){
						Log.e("prepareAndTradeWeapon():", e.getMessage());
					}
					if(!avoidUIUpdation && !isFinishing()){
						weaponsHandler.post(updateUIStatsDueToWeapons);
					}
				}
			};
			t.start();
			
		}
		
		final Runnable updateUIStatsDueToWeapons = new Runnable() {
			public void run() {
				updateUIForWeapons(weaponForUIUpdation);
			}
		};
		
		/*
		 * Method Name: updateUIForWeapons
		 * Arguments: 
		 * Response: 
		 * Description:
		 *  UI Update has to be done
		 */

		private void updateUIForWeapons(WeaponInfo weapon){
			
			updateUserStats();
			
			if(tradeResult.equals("success")){
				
				Iterator<JobInfo> i = CoreConstants.JOBS.iterator();
				while(i.hasNext()){
					
					JobInfo jobs=i.next();
					
					for(int w=0;w<jobs.getWeaponsRequired().size();w++){
						
						WeaponInfo rWeapon=jobs.getWeaponsRequired().get(w);
														
						if(rWeapon.getId()==weapon.getId() && rWeapon.getCount()<=weapon.getCount()){
							// This rebuilds the weapon box id as 100000 + weapon id + job id +
							// payout, the same sum that onClick takes apart.
							int id =(int)( 100000 + rWeapon.getId()+jobs.getId()+jobs.getPayout());
							TextView txtWeaponCount = (TextView)((RelativeLayout)findViewById(id)).getChildAt(1);
							txtWeaponCount.setBackgroundResource(R.drawable.weapon_count_bg);
							txtWeaponCount.refreshDrawableState();
						}
					}
				}
				
				String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
				((TextView)findViewById(R.id.txtCash)).setText(cash);
				
			}else{
				String message = "Unable to Buy item. Please try again!";
				
				AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton("OK", null);

				failureDialog.show();
			}
			
		}
		/*
		 * Method Name: tradeWeapon
		 * Arguments: WeaponInfo weapon, int weaponCount
		 * Response: 
		 * Description:
		 *  weapon is selected and traded
		 */
		private void tradeWeapon(WeaponInfo weapon, int weaponCount) {
			
			CoreConstants.SYNCDATA.setIsChanged(true);
			SyncWeaponInfo tradWeapon=new SyncWeaponInfo();
			tradWeapon.setId(weapon.getId());
			double totalCost = weapon.getBuyingAmount() * weaponCount;
			double upkeepAmount = CoreConstants.GANG_INFO.getUpkeep();
			// The new upkeep is the current upkeep plus the weapon upkeep times the count, as in
			// verifyWeaponTrade.
			double updatedUpkep = CoreConstants.GANG_INFO.getUpkeep() + weapon.getUpkeepAmount() * weaponCount;
			
			tradWeapon.setCount(weaponCount);
			CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA.getCashInHand()-totalCost);
			CoreConstants.SYNCDATA.setWeaponCashDelta(CoreConstants.SYNCDATA.getWeaponCashDelta() - totalCost);
			CoreConstants.SYNCDATA.setUpkeep(updatedUpkep);
			CoreConstants.SYNCDATA.setWeaponGained(tradWeapon);
			CoreConstants.SYNCDATA.setIncome(CoreConstants.GANG_INFO.getIncome());
			CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy());
			CoreConstants.SYNCDATA.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina());
			CoreConstants.GANG_INFO.setCashInHand(CoreConstants.GANG_INFO.getCashInHand()-totalCost);
			tradeResult="success";
			CoreConstants.GANG_INFO.setUpkeep(updatedUpkep);
			updateUserWeaponsStats(weapon, weaponCount);
			
			isInprocess = false;//This variable should be use before UI update
		}
		
		/*
		 * Method Name: revertBack
		 * Arguments: WeaponInfo weapon, int weaponCount
		 * Response: 
		 * Description:
		 *  Reverts the weapon trade in the sync data
		 */

		private void revertBack(WeaponInfo weapon, int weaponCount){
			
			double totalCost = weapon.getBuyingAmount() * weaponCount;
			SyncWeaponInfo tradWeapon=new SyncWeaponInfo();
			tradWeapon.setId(weapon.getId());
			// A negative count undoes the count sent by tradeWeapon.
			tradWeapon.setCount(weaponCount * -1);//check solution for reverting
			CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA.getCashInHand()+totalCost);
			CoreConstants.SYNCDATA.setWeaponCashDelta(CoreConstants.SYNCDATA.getWeaponCashDelta() + totalCost);
			CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO.getUpkeep());
			CoreConstants.SYNCDATA.setWeaponGained(tradWeapon);
			
		}
		
		/*
		 * Method Name: updateUserWeaponStats
		 * Arguments: WeaponInfo weapon, int weaponCount
		 * Response: 
		 * Description:
		 *  we take the weapon list from the gang info and gives the weapon count after checking if
		 *  the weaponid exists for the gang
		 */
		private void updateUserWeaponsStats(WeaponInfo weapon, int weaponCount){
			int i,j;
			//Updating default information for global variable: WeaponInfo weapon
			weapon.addToUserWeaponCount(weaponCount);
			
			List<WeaponInfo> weaponsList = CoreConstants.GANG_INFO.getWeaponsList();
			if(weaponsList!=null && weaponsList.size()!=0){
				for(i=0;i<weaponsList.size();i++){
					
					if(weaponsList.get(i).getId()==weapon.getId()){
						weaponsList.get(i).addToCount(weaponCount);
						break;
					}
				}
				
			}
			/* Adding weapon count for each job weapon*/
			int counter = 0;
			if(CoreConstants.JOBS!=null && CoreConstants.JOBS.size()!=0){
				for(i=0; i<CoreConstants.JOBS.size(); i++){
					// The counter starts again for each job. The flag is only ever set to true
					// here and never cleared.
					counter=0;
					for(j=0; j<CoreConstants.JOBS.get(i).getWeaponsRequired().size(); j++){
						if(CoreConstants.JOBS.get(i).getWeaponsRequired().get(j).getId() == weapon.getId() ){
							CoreConstants.JOBS.get(i).getWeaponsRequired().get(j).addToUserWeaponCount(weaponCount);
						}
						if(CoreConstants.JOBS.get(i).getWeaponsRequired().get(j).getCount() <= CoreConstants.JOBS.get(i).getWeaponsRequired().get(j).getUserWeaponCount()){
							counter++;
						}
					}
					if(CoreConstants.JOBS.get(i).getWeaponsRequired().size() == counter){
						CoreConstants.JOBS.get(i).setHasRequiredWeapons(true);
						counter=0;
					}
				}
			}
			/* Adding weapon count for each job weapon - Ends*/
			Methods.avoidNegativeStats();
		}
		
		/*
		 * Method Name: updateUserStats
		 * Arguments: 
		 * Response: 
		 * Description:
		 *  updates the UI for the cash, energy, health, stamina for the gang
		 */
		private void updateUserStats(){
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
			((TextView)findViewById(R.id.txtCash)).setText(cash);
			
			((TextView)findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy()+"");
			((TextView)findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth()+"");
			((TextView)findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina()+"");
		}
		
	/**********************************************Weapons part functions- End*****************************************************************************/
	
	
	private int screenno;
	private boolean isSyncing=false;
	private boolean performJobLock=false;
	
	/*
	 * Method Name: CallToServer
	 * Response: 
	 * Description:
	 *  if the stats have changed they are synced to the server first
	 *  screen/page is loaded
	 */
	private void CallToServer() {
		// Unsynced changes are sent to the server before moving to another screen. If a sync is
		// already running, only the dialog is shown and no new thread starts.
		if(CoreConstants.SYNCDATA.getIsChanged()){
			waitDialog = new ProgressDialog(Jobs.this);
			waitDialog.setMessage(getString(R.string.msg_syncing_stats)+"...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();
			if(!isSyncing){
				Thread t = new Thread(){
					public void run(){
						syncToServer();
						uiHandler.post(displayNextScreen);
					}
				};t.start();
			}
		}else{
			LoadScreen();
		}		
	}
	/*
	 * Method Name: LoadScreen
	 * Response: 
	 * Description:
	 *  the status message is dismissed
	 *  the activity is loaded based on the screen no
	 */
	private void LoadScreen(){
		if(waitDialog!=null){
			waitDialog.dismiss();
		}
		// While a restart is pending, no other screen is opened.
		if(!CoreConstants.restart){
						
			switch(screenno){
				case 1:startActivity(new Intent(this,Bank.class));
				finish();break;
				case 2:startActivity(new Intent(this,Godfather.class));
				finish();break;
				case 3:startActivity(new Intent(this,Doctor.class));
				finish();break;
				case 4:startActivity(new Intent(this,Recruit.class));
				finish();break;
				case 5:Intent gangDialog= new Intent(this,GangInfoDialog.class);
				gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
				startActivityForResult(gangDialog,1901);
				finish();
				break;
			}
		}
		
	}
	private final Handler uiHandler = new Handler();
	final Runnable displayNextScreen = new Runnable() {
		public void run() {
			LoadScreen();
		}
	};
	
	/*
	 * Method Name: Thread updateUI
	 * Arguments: Runnable
	 * Response: 
	 * Description:
	 *  the runnable is called for timers and stats that have to be updated after 1000ms=1s
	 */
	class updateUI implements Runnable {
		 public void run() {
		 // Thread.sleep clears the interrupt flag when it throws. Setting it again in the catch is
		 // what ends this loop after StopUiThread.
		 while (!Thread.currentThread().isInterrupted()){
			 
			 timerViewsHandler.post(updateTimers);  //This line is calling updateTimers method
			 try {
				 Thread.sleep(1000);  // Sleep for 1000 ms
			 } catch (InterruptedException e) {
				 Thread.currentThread().interrupt();
			 }
		 }
		 }
	}
	
	private void syncToServer(){
		synchronized(this){
			boolean isChanged = CoreConstants.SYNCDATA.getIsChanged();
			if(isChanged){
				
				isSyncing=true;
				
				//Report the gang's stamina, energy and upkeep and income to server
				CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy());
				CoreConstants.SYNCDATA.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina());
				CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO.getUpkeep());
				CoreConstants.SYNCDATA.setIncome(CoreConstants.GANG_INFO.getIncome());
				
				if(Sync.syncDataToServer("gw_syncRequest.aspx", Constants.DEVICE_IDENTIFIER)){
					status="success";
					Log.d("Status", status);
					// A successful sync replaces the delta with an empty SyncInfo, so later
					// changes build up from zero.
					CoreConstants.SYNCDATA = new SyncInfo();
				}
				// On restart the empty delta is written to file, the dashboard and this screen are
				// closed, and StartGame is opened. isSyncing stays true on this path.
				if(CoreConstants.restart ){ 
					CoreConstants.SYNCDATA = new SyncInfo();
					DataReaderWriter.writeDeltaInFile(this, CoreConstants.SYNCDATA);
					Constants.dashBoard.finish();
					Constants.dashBoard=null;
					startActivity(new Intent(getApplicationContext(), StartGame.class));
					finish();
				}else{
					isSyncing=false;
				}
			}
		}
	}
	
}
