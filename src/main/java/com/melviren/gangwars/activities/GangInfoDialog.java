/*
 * Shows one gang's profile screen: a block of stats, then grids of the gang's owned properties and
 * weapons whose images load in the background. onCreate fills the stats text through
 * prepareGameScreen and then calls loadUserStats. For the signed-in player's own gang,
 * loadUserStats fetches properties and weapons on worker threads and posts the grid builders back
 * through handler. For any other gang it builds the grids straight from the passed gang object. A
 * progress dialog stays up until the shared actions counter drops to zero, and a separate
 * reset-account flow runs a request on a worker and finishes on the main thread in updateUI.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplaying.dto.DBManager;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.ImageLoader;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.PropertyInfo;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for the close, reset-account and upgrade-skill-points
 * buttons wired up in onCreate.
 */
public class GangInfoDialog extends Activity implements View.OnClickListener {

	/**
	 * Read from the "gang" serializable extra; stays null when the extra is missing or has another
	 * type, which loadUserStats turns into a failure alert.
	 */
	private GangInfo gang;
	/**
	 * Pending-work counter for waitDialog. The dialog is dismissed only when this reads zero. Each
	 * worker load raises it by one when started, and each view builder lowers it by one when it
	 * was invoked from a worker thread.
	 */
	private byte actions = 0;
	/**
	 * Only assigned by startTimer; onKeyDown cancels it inside a try, so a null timer there is
	 * tolerated.
	 */
	private Timer timer;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity (the main
	 * thread), so Runnables posted from worker threads run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private final Handler timerViewsHandler = new Handler();
	private ProgressDialog waitDialog;
	/**
	 * Written by resetAccount on a worker and read by updateUI on the main thread; "success" means
	 * the reset went through, empty means no usable response arrived.
	 */
	private String responseMsg = "";
	private final Handler resetHandler = new Handler();
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set on the back key so worker threads that finish later do not post grid builders or the
	 * reset result to a finishing activity.
	 */
	private boolean avoidUIUpdation = false;
	/**
	 * Non-null exactly while a ticking thread is running; StartUiThread and StopUiThread use it to
	 * avoid starting a second one.
	 */
	private Thread myRefreshThread = null;

	public void StartUiThread() {
		// onCreate and onResume both call this, so the null check keeps it to a single ticking
		// thread.
		if (myRefreshThread == null) {
			// updateUI runs in a separate thread
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	public void StopUiThread() {
		if (myRefreshThread != null) {
			// The interrupt wakes the thread from its sleep; clearing the field lets the next
			// StartUiThread create a fresh thread.
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	/**
	 * Ticking loop run by myRefreshThread: once per second it posts updateTimers to the UI thread
	 * until interrupted. It shares its name with the updateUI field and method, which belong to
	 * the reset flow.
	 */
	class updateUI implements Runnable {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				// handle Timers
				timerViewsHandler.post(updateTimers);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt flag; setting it again is
					// what makes the while condition end the loop after StopUiThread.
					Thread.currentThread().interrupt();
				}
			} // end, while
		} // end, run
	}

	/**
	 * The URL and view lists are parallel: entry i of a URL list belongs to entry i of the
	 * matching view list. They are only appended to, so their indices must stay in step.
	 */
	private List<String> propertyURLs = new ArrayList<String>();
	private List<ImageView> propertyViews = new ArrayList<ImageView>();
	private List<String> weaponURLs = new ArrayList<String>();
	private List<ImageView> weaponViews = new ArrayList<ImageView>();
	private List<WeaponInfo> weaponsList = new ArrayList<WeaponInfo>();
	private List<PropertyInfo> propertyList = new ArrayList<PropertyInfo>();

	/**
	 * Posted by the weapons worker so createWeaponsView runs on the UI thread with
	 * loadedFromThread true and lowers actions.
	 */
	final Runnable addWeaponsViews = new Runnable() {
		public void run() {
			createWeaponsView(true);
		}
	};
	final Runnable addPropertiesViews = new Runnable() {
		public void run() {
			createPropertiesView(true);
		}
	};

	/**
	 * Any exception from Methods.getUpdateTimelyStats is swallowed so one failing tick does not
	 * stop the next ones.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			try {
				Methods.getUpdateTimelyStats();
			}catch(Exception e){
				
			}
		}
	};

	/**
	 * Posted by the reset worker through resetHandler so the result dialog and finish happen on
	 * the UI thread.
	 */
	final Runnable updateUI = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getProfileScreen());
		try {
			// getExtras() returns null when no extras were passed; the resulting exception is
			// caught and gang stays null.
			gang = (GangInfo) getIntent().getExtras().getSerializable("gang");
		} catch (Exception e) {
		}
		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.btnResetAccount).setOnClickListener(this);
		findViewById(R.id.btnUpgradeSP).setOnClickListener(this);
		// Without a loaded signed-in gang the screen cannot compare ids, so the game is restarted
		// instead.
		if (CoreConstants.GANG_INFO == null)
			restartGame();
		else {
			StartUiThread();
			
			if (gang != null)
				prepareGameScreen();
			loadUserStats();
		}
	}

	/**
	 * Opens StartGame, then finishes both this activity and the dashboard activity held in
	 * Constants.dashBoard when one exists.
	 */
	private void restartGame() {
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	private void loadUserStats() {
		if (CoreConstants.GANG_INFO == null)
			restartGame();
		else {
			// No gang to show: the alert's OK button ends the activity with resetAccount false.
			if (gang == null) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.msg_load_stats_failed))
						.setPositiveButton(getString(R.string.txt_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										endActivity(false);
									}
								});
				dialog.show();
			} else {
				// The dialog is shown before any load starts so that whichever builder brings
				// actions to zero can dismiss it.
				waitDialog = new ProgressDialog(this);
				waitDialog.setMessage(getString(R.string.msg_load_stats) + "...");
				waitDialog.setIndeterminate(true);
				waitDialog.show();
				//=================================================					
				if (gang.getId() == CoreConstants.GANG_INFO.getId()) {
					Thread t = new Thread() {
						public void run() {
							loadProperties();
							if (!avoidUIUpdation)
								handler.post(addPropertiesViews);
						}
					};
					// Raised before start so the matching decrement in the posted builder, which
					// runs later on this same main thread, never comes first. For the own gang
					// actions goes 0, 1, 2 and the second builder to finish dismisses the dialog.
					actions++;
					t.start();
				} else
					createPropertiesView(false);
				
				//=================================================
				if (gang.getId() == CoreConstants.GANG_INFO.getId()) {
					Thread t = new Thread() {
						public void run() {
							loadWeapons();
							if (!avoidUIUpdation)
								handler.post(addWeaponsViews);
						}
					};
					actions++;
					t.start();
				}
				else{
					weaponsList = gang.getWeaponsList();
					createWeaponsView(false);
				}
				//=================================================	
				if (actions == 0)
					waitDialog.dismiss();
			}
		}
	}

	/**
	 * Fills the stats labels from gang. Experience, friend code and the buttons panel show only
	 * for the signed-in gang; the upgrade button also needs skill points above zero.
	 */
	private void prepareGameScreen() {
		TextView tv = (TextView) findViewById(R.id.txtGangName);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv.setText(gang.getName());
		tv = (TextView) findViewById(R.id.lblLevel);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);
		tv = (TextView) findViewById(R.id.txtLevel);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		// Appending "" turns the number into text; passing an int to setText would be taken as a
		// string resource id.
		tv.setText(gang.getLevel() + "");

		tv = (TextView) findViewById(R.id.lblJobsHeading);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv = (TextView) findViewById(R.id.lblFightsHeading);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv = (TextView) findViewById(R.id.lblExpPointsHeading);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv = (TextView) findViewById(R.id.lblMiscHeading);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv = (TextView) findViewById(R.id.lblFCHeading);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv = (TextView) findViewById(R.id.lblPropertiesHeading);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv = (TextView) findViewById(R.id.lblWeaponsHeading);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);

		tv = (TextView) findViewById(R.id.lblJobs);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);
		tv = (TextView) findViewById(R.id.lblWon);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);
		tv = (TextView) findViewById(R.id.lblLost);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);
		tv = (TextView) findViewById(R.id.lblLevelExp);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);
		tv = (TextView) findViewById(R.id.lblTotalExp);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);
		tv = (TextView) findViewById(R.id.lblKillCount);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);
		tv = (TextView) findViewById(R.id.lblDeathCount);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);
		tv = (TextView) findViewById(R.id.lblBountyKills);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);
		tv = (TextView) findViewById(R.id.lblGangSize);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);
		tv = (TextView) findViewById(R.id.lblSuicider);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);
		tv = (TextView) findViewById(R.id.lblFriendCode);
		tv.setTypeface(CoreConstants.Typefaces.REGULAR);

		tv = (TextView) findViewById(R.id.txtJobs);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv.setText(gang.getNumberOfJobs() + "");
		tv = (TextView) findViewById(R.id.txtWon);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv.setText(gang.getFightsWon() + "");
		tv = (TextView) findViewById(R.id.txtLost);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv.setText(gang.getFightsLost() + "");
		tv = (TextView) findViewById(R.id.txtKillCount);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv.setText(gang.getKillCount() + "");
		tv = (TextView) findViewById(R.id.txtDeathCount);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv.setText(gang.getDeathCount() + "");
		tv = (TextView) findViewById(R.id.txtBountyKills);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv.setText(gang.getBountykills() + "");
		tv = (TextView) findViewById(R.id.txtGangSize);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv.setText(gang.getGangSize() + "");
		tv = (TextView) findViewById(R.id.txtSuicider);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv.setText(gang.getSuicideAttackers() + "");
		tv = (TextView) findViewById(R.id.txtLevelExp);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		// Shown as current over maximum, for example 120/500.
		tv.setText(gang.getLevelExperience() + "/"
				+ gang.getLevelMaxExperience());
		tv = (TextView) findViewById(R.id.txtTotalExp);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv.setText(gang.getExperiencePoints() + "");
		tv = (TextView) findViewById(R.id.txtFriendCode);
		tv.setTypeface(CoreConstants.Typefaces.BOLD);
		tv.setText(gang.getFriendCode() + "");
		
		int myOptionsVisibility = View.GONE;
		if (gang.getId() == CoreConstants.GANG_INFO.getId())
			myOptionsVisibility = View.VISIBLE;
		findViewById(R.id.GangDialog_ButtonsPanel).setVisibility(
				myOptionsVisibility);
		findViewById(R.id.lblExpPointsHeading).setVisibility(
				myOptionsVisibility);
		findViewById(R.id.lblFCHeading).setVisibility(myOptionsVisibility);
		findViewById(R.id.LevelExp).setVisibility(myOptionsVisibility);
		findViewById(R.id.TotalExp).setVisibility(myOptionsVisibility);
		findViewById(R.id.FriendCode).setVisibility(myOptionsVisibility);
		if(myOptionsVisibility==View.VISIBLE && gang.getSkillPoints()>0)
			findViewById(R.id.btnUpgradeSP).setVisibility(myOptionsVisibility);
		else
			findViewById(R.id.btnUpgradeSP).setVisibility(View.GONE);
	}

	/**
	 * Runs every 1000 ms from no delay; the TimerTask runs on the Timer's own thread, so
	 * Methods.updateAllTimers runs off the UI thread while updateTimers is posted to it.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
					Methods.updateAllTimers();
					timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}
	
	/**
	 * Runs on a worker. Requests the signed-in gang's weapons with type 1 and myStats 1; a failed
	 * request leaves response empty and weaponsList unchanged.
	 */
	private void loadWeapons() {
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			params.put("type", "1");
			params.put("myStats", "1");
			response = ConnectionManager.sendRequest("getWeaponsList.aspx",
					params);
		} catch (GWException e) {
			// Nothing
		}
		if (!response.equals("")) {
			try {
				XMLResponseParser.getWeaponsList(response);

				// After parsing, the code reads the results from CoreConstants.WEAPONS and
				// concatenates the categories in the order weapons, armor, vehicles, special,
				// skipping any missing one.
				List<WeaponInfo> allWeapons = new ArrayList<WeaponInfo>();
				List<WeaponInfo> temp = CoreConstants.WEAPONS.get("weapons");
				if (temp != null)
					allWeapons.addAll(temp);
				temp = CoreConstants.WEAPONS.get("armor");
				if (temp != null)
					allWeapons.addAll(temp);
				temp = CoreConstants.WEAPONS.get("vehicles");
				if (temp != null)
					allWeapons.addAll(temp);
				temp = CoreConstants.WEAPONS.get("special");
				if (temp != null)
					allWeapons.addAll(temp);
				// Assigned on the worker and read by createWeaponsView only after addWeaponsViews
				// is posted.
				weaponsList = allWeapons;
			} catch (GWException gwe) {
				// Nothing
			}
		}
	}

	/**
	 * Runs on a worker. Same pattern as loadWeapons; on a parsed response the gang takes the list
	 * now held in CoreConstants.PROPERTIES.
	 */
	private void loadProperties() {
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			params.put("myStats", "1");
			response = ConnectionManager.sendRequest("getPropertyInfo.aspx",
					params);
		} catch (GWException e) {
			// Nothing
		}
		if (!response.equals("")) {
			try {
				XMLResponseParser.getPropertiesList(response);
				gang.setPropertiesList(CoreConstants.PROPERTIES);
			} catch (GWException gwe) {
				// Nothing
			}
		}
	}

	/**
	 * Keeps only weapons with a count above zero and lays them out in rows of five 84x64 cells.
	 * With 12 owned, rows are added at i=5 and i=10; since 10 < 12 a new row holds 11 and 12 and
	 * is added after the loop. With exactly 10, the row becomes null at i=10 and nothing is added
	 * afterwards.
	 */
	private void createWeaponsView(boolean loadedFromThread) {
		
		if (weaponsList.size() != 0) {
			List<WeaponInfo> weapons = new ArrayList<WeaponInfo>();
			for (int w = 0; w < weaponsList.size(); w++) {
				if (weaponsList.get(w).getCount() > 0)
					weapons.add(weaponsList.get(w));
			}
			// Nothing owned: the counter is still settled so the wait dialog can close.
			if (weapons.size() == 0) {
				// break from here
				if (loadedFromThread)
					actions--;
				if (actions == 0)
					waitDialog.dismiss();
				return;
			}
			
			LinearLayout weaponsRow = new LinearLayout(this);
			weaponsRow.setPadding(20, 0, 0, 0);
			for (int i = 1; i <= weapons.size(); i++) {
				RelativeLayout weaponView = new RelativeLayout(this);
				ImageView image = new ImageView(this);
				image.setId(image.getId() + 500);
				image.setBackgroundResource(R.drawable.loading_weapons);
				weaponView.addView(image, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				// Count badges sit at the bottom-right of each cell and appear only for the
				// signed-in gang.
				if (gang.getId() == CoreConstants.GANG_INFO.getId()) {
					TextView txtCount = new TextView(this);
					txtCount.setBackgroundResource(R.drawable.weapon_count_bg);
					txtCount.setText(weapons.get(i - 1).getCount() + "");
					txtCount.setTypeface(CoreConstants.Typefaces.BOLD);
					txtCount.setTextSize(10.0f);
					txtCount.setTextColor(Color.BLACK);
					txtCount.setGravity(Gravity.CENTER_HORIZONTAL);
					txtCount.setPadding(1, 0, 1, 0);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					weaponView.addView(txtCount, params);
				}
				weaponsRow.addView(weaponView, new LinearLayout.LayoutParams(
						84, 64));
				weaponURLs.add(weapons.get(i - 1).getImageUrl());
				weaponViews.add(image);
				
				if (i % 5 == 0) {
					((LinearLayout) findViewById(R.id.Section_Weapons))
							.addView(weaponsRow,
									new LinearLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT));
					// A fresh row is started only if more items follow; otherwise null tells the
					// code after the loop there is no partial row left.
					if (i < weapons.size()) {
						weaponsRow = new LinearLayout(this);
						weaponsRow.setPadding(20, 0, 0, 0);
					} else
						weaponsRow = null;
				}
			}
			if (weaponsRow != null)
				((LinearLayout) findViewById(R.id.Section_Weapons))
						.addView(
								weaponsRow,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));
			// Only builders posted from a worker lower the counter, since only worker loads raised
			// it.
			if (loadedFromThread)
				actions--;
			if (actions == 0)
				waitDialog.dismiss();
			// Loads images one by one off the UI thread, in list order; a failed load skips just
			// that entry, which keeps its loading placeholder.
			Thread t = new Thread() {
				public void run() {
					for (int index = 0; index < weaponURLs.size(); index++) {
						String url = weaponURLs.get(index);
						try {
							Drawable d = ImageLoader.load(url);
							displayImage(
									d,weaponViews.get(index),
									((LinearLayout) findViewById(R.id.Section_Weapons)));
						} catch (GWException e) {
						}
					}
				}
			};
			t.start();
		} else {
			if (loadedFromThread)
				actions--;
			if (actions == 0)
				waitDialog.dismiss();
		}
	}

	/**
	 * A null property list shows nothing but still settles the counter. Otherwise owned properties
	 * go in rows of four 91x64 cells with a 5-pixel right margin; for 6 owned, one row is added at
	 * i=4 and the row holding 5 and 6 after the loop.
	 */
	private void createPropertiesView(boolean loadedFromThread) {
		if (gang.getPropertiesList() != null) {
			List<PropertyInfo> properties = new ArrayList<PropertyInfo>();
			for (int w = 0; w < gang.getPropertiesList().size(); w++) {
				if (gang.getPropertiesList().get(w).getCount() > 0)
					properties.add(gang.getPropertiesList().get(w));
			}
			if (properties.size() == 0) {
				// break from here
				if (loadedFromThread)
					actions--;
				if (actions == 0)
					waitDialog.dismiss();
				return;
			}
			LinearLayout propertiesRow = new LinearLayout(this);
			propertiesRow.setPadding(30, 0, 0, 3);
			for (int i = 1; i <= properties.size(); i++) {
				RelativeLayout propertyView = new RelativeLayout(this);
				ImageView image = new ImageView(this);
				image.setId(image.getId() + 600);
				image.setBackgroundResource(R.drawable.loading_properties);
				propertyView.addView(image, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				if (gang.getId() == CoreConstants.GANG_INFO.getId()) {
					TextView txtCount = new TextView(this);
					txtCount.setBackgroundResource(R.drawable.weapon_count_bg);
					txtCount.setText(properties.get(i - 1).getCount() + "");
					txtCount.setTypeface(CoreConstants.Typefaces.BOLD);
					txtCount.setTextSize(10.0f);
					txtCount.setTextColor(Color.BLACK);
					txtCount.setGravity(Gravity.CENTER_HORIZONTAL);
					txtCount.setPadding(1, 0, 1, 0);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					propertyView.addView(txtCount, params);
				}

				propertyURLs.add(properties.get(i - 1).getImageUrl());
				propertyViews.add(image);

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						91, 64);
				param.setMargins(0, 0, 5, 0);
				propertiesRow.addView(propertyView, param);

				// Same row-closing rule as the weapons grid, but every fourth cell.
				if (i % 4 == 0) {
					((LinearLayout) findViewById(R.id.Section_Properties))
							.addView(propertiesRow,
									new LinearLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT));
					if (i < properties.size()) {
						propertiesRow = new LinearLayout(this);
						propertiesRow.setPadding(30, 0, 0, 3);
					} else
						propertiesRow = null;
				}
			}
			if (propertiesRow != null)
				((LinearLayout) findViewById(R.id.Section_Properties))
						.addView(
								propertiesRow,
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));
			
			if (loadedFromThread)
				actions--;
			if (actions == 0)
				waitDialog.dismiss();
			
			// Same background image loading as the weapons grid, using the property lists.
			Thread t = new Thread() {
				public void run() {
					for (int index = 0; index < propertyURLs.size(); index++) {
						String url = propertyURLs.get(index);
						try {
							Drawable d = ImageLoader.load(url);
							displayImage(
									d,propertyViews.get(index),
									((LinearLayout) findViewById(R.id.Section_Properties)));
						} catch (GWException e) {
						}
					}
				}
			};
			t.start();
			
		} else {
			if (loadedFromThread)
				actions--;
			if (actions == 0)
				waitDialog.dismiss();
		}
	}

	/**
	 * Called from the image loader thread; the view work is posted to the main thread. A null
	 * drawable or view is ignored.
	 */
	private void displayImage(final Drawable d, final ImageView imageView, final LinearLayout parent) {
		if (d != null && imageView != null) {
			handler.post(new Runnable() {
				public void run() {
					try{
						// The downloaded drawable replaces the loading placeholder background; any
						// error is ignored and the placeholder stays.
						imageView.setBackgroundDrawable(d);
					}catch(Exception e){
					}
					// Marks the view for a new layout and asks the parent to redraw so the new
					// image appears.
					imageView.forceLayout();
					parent.postInvalidate();
					parent.refreshDrawableState();
				}
			});
		}
	}

	/**
	 * The upgrade button ends this screen with resetAccount false before opening UpgradeSP,
	 * telling it not to load from the server.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClose:
			endActivity(false);
			break;
		case R.id.btnResetAccount:
			AlertDialog.Builder resetDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(
							getString(R.string.msg_reset_account_confirmation))
					.setPositiveButton(getString(R.string.txt_reset),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									prepareAndResetAccount();
								}
							}).setNegativeButton(getString(R.string.txt_cancel),
							null);
			resetDialog.show();
			break;
			
		case R.id.btnUpgradeSP:
			Intent upgradeSP = new Intent(this, UpgradeSP.class);
			upgradeSP.putExtra("loadFromServer", false);
			endActivity(false);
			startActivity(upgradeSP);
			break;
		}
	}

	/**
	 * The caller receives RESULT_OK with a boolean "resetAccount" extra; it is true only after a
	 * successful reset in updateUI.
	 */
	private void endActivity(boolean resetAccount) {
		Intent data = new Intent();
		data.putExtra("resetAccount", resetAccount);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Clears the cached jobs, properties and weapons, including the signed-in gang's own lists,
	 * then resets the local database through DBManager.
	 */
	private void resetAllStats() {
		CoreConstants.JOBS = null;
		CoreConstants.PROPERTIES = null;
		CoreConstants.GANG_INFO.setPropertiesList(null);
		CoreConstants.WEAPONS = null;
		CoreConstants.GANG_INFO.setWeaponsList(null);
		DBManager.resetDB(this);
	}

	private void prepareAndResetAccount() {
		// A new dialog replaces the one used for loading stats.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_reset_account) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		Thread t = new Thread() {
			public void run() {
				resetAccount();
				if (!avoidUIUpdation)
					resetHandler.post(updateUI);
			}
		};
		t.start();
	}

	/**
	 * Runs on a worker; sends the device identifier and stores the parsed result in responseMsg.
	 * Any failure leaves responseMsg empty.
	 */
	private void resetAccount() {
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("imeiNumber", Constants.DEVICE_IDENTIFIER + "");
			response = ConnectionManager.sendRequest("resetAccount.aspx",
					params);
		} catch (GWException e) {
		}
		if (!response.equals("")) {
			try {
				responseMsg = XMLResponseParser.resetAccountResult(response);
			} catch (GWException gwe) {
			}
		}
	}

	/**
	 * Main-thread end of the reset flow: on "success" the caches are cleared and the screen
	 * returns resetAccount true; otherwise the server's message, or a default failure text when
	 * empty, is shown.
	 */
	private void updateUI() {
		if (waitDialog != null)
			waitDialog.dismiss();
		if (responseMsg.equals("success")) {
			resetAllStats();
			endActivity(true);
		} else {
			// Display error message
			if (responseMsg.equals(""))
				responseMsg = getString(R.string.msg_reset_account_failed);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(responseMsg)
					.setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
		}
		// Cleared so a later reset attempt starts without the previous result.
		responseMsg = "";
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back cancels the timer and sets avoidUIUpdation so pending workers stop posting, then
		// finishes; the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPause() {
		// Stops the ticking thread while the screen is not in front; isPaused tells onResume to
		// re-check and restart it.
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

	public void onResume() {
		// The first resume after onCreate is skipped because onCreate already started the ticker.
		if (isPaused) {
			String packageName = Settings.checkGameChoori(this);
			// A non-empty package name from Settings.checkGameChoori opens ReportErr with that
			// name and finishes this screen instead of restarting the ticker.
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				isStopped = false;
			} 
			else
				StartUiThread();
			isPaused = false;
		}
		super.onResume();
	}

	/**
	 * Marks the screen as stopped; onRestart clears the flag again.
	 */
	public void onStop() {
		isStopped = true;
		super.onStop();
	}

	public void onRestart() {
		if (isStopped)
			isStopped = false;
		super.onRestart();
	}
}
