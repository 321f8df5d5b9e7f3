package com.melviren.gangwars.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.FightsView;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.ListContainer;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class defines the procedures related to loading, displaying and
 * interaction with the gangs that can be fought, both as a list and on a map.
 */
public class Fight extends MapActivity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * fightersList_Map holds only fighters with a location and is the list the map markers and the
	 * index refer to.
	 */
	private List<GangInfo> fightersList, fightersList_Map;
	MapView mapView;
	private boolean loadSuccess = false;
	MapController mc;
	GeoPoint p, p1, p2, p3, p4, p5;
	RelativeLayout Map_Layout;
	List<Overlay> mapOverlays;
	Drawable drawable;
	HelloItemizedOverlay itemizedoverlay;
	RelativeLayout row_fight;
	private List<GeoPoint> pointsArray;
	/**
	 * Position of the last tapped marker in fightersList_Map. It is static, so it is shared across
	 * instances of this screen.
	 */
	private static int index = 0;
	private List<Long> hospitalizedList = new ArrayList<Long>();
	private List<Long> deadList = new ArrayList<Long>();
	private int currentLevel;
	ZoomControls mZoom;
	// The ProgressDialog shown for a moment when the screen loads.
	private ProgressDialog waitDialog;

	// The Timer and the TimerTask which handle the updation of the counter
	// TextViews in the Fight.
	private Timer timer;

	// The TextViews which display the counters for Gang's various statistics.
	private TextView txtCashTime, txtEnergyTime, txtHealthTime,
			txtStaminaTime;

	private Button btnlist;

	private Button btnmap;

	// Shows the experience of the Gang within its current level.
	private ProgressBar progressBar;

	// Variables & Handler to handle Activity pause & resume
	private boolean isPaused = false;
	private boolean isStopped = false;
	private boolean avoidUIUpdation = false;
	private final Handler timerViewsHandler = new Handler();
	private final Handler fightsHandler = new Handler();

	private Thread myRefreshThread = null;

	/**
	 * The null check keeps at most one refresh thread running, so onResume cannot start a second
	 * one.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * Interrupting ends the loop in updateUI. The field is nulled so StartUiThread can create a
	 * new thread later.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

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
	final Runnable displayMap = new Runnable() {
		public void run() {
			prepareMapUI();
		}
	};
	
	/**
	 * Posts the counter refresh to the main thread once a second until interrupted. The interrupt
	 * flag is set again in the catch block because sleep clears it when it throws, and the loop
	 * would otherwise never end.
	 */
	class updateUI implements Runnable {

		public updateUI() {
			super();
		}

		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				timerViewsHandler.post(updateTimers);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	/**
	 * On creating the screen, a Thread is fired to get the fighters off the
	 * server. As the fighters are fetched, they are displayed in the list and
	 * on the map. In the meantime, a Thread is started for refreshing the
	 * Gang's counters every second while the screen is active.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(UIManager.getUserInterface().getFightScreen());
		findViewById(R.id.BG_Screen_Fight).setLayoutParams(
				Settings.SCREEN_RESOLUTION);

		// Prepare the Game-Screen for displaying data
		prepareGameScreen();

		setListener();

		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
		row_fight = (RelativeLayout) findViewById(R.id.FightRow);
		// A static reference to this screen is published before loading, so other screens can
		// reach it.
		Constants.FIGHT = this;
		// Check if the CoreConstants.GANG_INFO object is null.
		if (CoreConstants.GANG_INFO == null) {
			// Without gang data the screen cannot be shown, so the game restarts and the dashboard
			// is closed too.
			restartGame();
		} else {
			// Start the Thread to refresh TextView data
			StartUiThread();

			// Load and display gang data on the appropriate view elements
			loadAndDisplayUserData();

			waitDialog = new ProgressDialog(Fight.this);
			waitDialog.setMessage(getString(R.string.msg_load_fight) + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();
			Thread t = new Thread() {
				public void run() {
					// Load and display the fighters list
					loadFighters();
					// Results are posted unless the screen is being closed, so the wait dialog is
					// dismissed and the list and map are built even if the screen was paused or
					// stopped during the load.
					if (!avoidUIUpdation && !isFinishing()) {
						fightsHandler.post(displayUI);
						fightsHandler.post(displayMap);
					}
				}
			};
			t.start();
		}

	}

	/**
	 * This function performs the action of restarting the game immediately.
	 * This is to be done if the current state of the Game is corrupted. The
	 * StartGame screen is opened and this screen and the dashboard are
	 * finished.
	 * */
	private void restartGame() {
		Intent restart = new Intent(Fight.this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	/**
	 * Initialize the map and list buttons; Set the OnClickListeners to the
	 * Views.
	 */

	private void setListener() {

		btnmap = (Button) findViewById(R.id.btnMapView);
		btnmap.setOnClickListener(this);
		btnlist = (Button) findViewById(R.id.btnList);
		btnlist.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnclose_fightRow).setOnClickListener(this);
		findViewById(R.id.AnimationPanel).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
	}

	private void prepareGameScreen() {
		// set type face of screen
		((TextView) findViewById(R.id.txtCash))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.txtExpPoints))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.txtLevel)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.labelGang))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.labelFight)).setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.lblAttack))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.txtAttack))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.lblDefence))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.txtDefence))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.txtFighter1))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtFighter2))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		// The gang box takes the width left by the other three boxes. For a width of 481, it gets
		// 481 - 120*3 = 121, so integer rounding never leaves a gap.
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH
						- Settings.ScreenSize.WIDTH / 4 * 3, 38));

	}

	/**
	 * Start the timer to update the counters.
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
	 * Load and display gang data on the appropriate view elements.
	 */
	private void loadAndDisplayUserData() {

		// Check to see if the CoreConstants.GANG_INFO object is null.
		if (CoreConstants.GANG_INFO == null) {
			restartGame();

		} else {
			// Set the balance in hand Textview to balance in hand of the gang.
			// Get the formatted String of the cash and display it.
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);

			// Experience and level for the game.
			((TextView) findViewById(R.id.txtLevel)).setText("0");

			// Set values for the energy, health and stamina of the gang.
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText("" +
			CoreConstants.GANG_INFO.getCurrentEnergy());

			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" +
			CoreConstants.GANG_INFO.getMaxEnergy());

			((TextView) findViewById(R.id.txtCurrentHealth)).setText("" +
			CoreConstants.GANG_INFO.getCurrentHealth());

			((TextView) findViewById(R.id.txtMaxHealth))
					.setText("/" +
					CoreConstants.GANG_INFO.getMaxHealth());

			((TextView) findViewById(R.id.txtCurrentStamina)).setText("" +
			CoreConstants.GANG_INFO.getCurrentStamina());

			((TextView) findViewById(R.id.txtMaxStamina))
					.setText("/" +
					CoreConstants.GANG_INFO.getMaxStamina());

			((TextView) findViewById(R.id.txtGangSize))
					.setText("" + CoreConstants.GANG_INFO.getGangSize());

			// set attack and defense values
			((TextView) findViewById(R.id.txtLevel))
					.setText("" + CoreConstants.GANG_INFO.getLevel());
			((TextView) findViewById(R.id.txtAttack))
					.setText("" + CoreConstants.GANG_INFO.getAttackStrength());
			((TextView) findViewById(R.id.txtDefence))
					.setText("" + CoreConstants.GANG_INFO.getDefenceStrength());

			// Set the max progress on the ProgressBar as the max experience for
			// the current level,
			// & set the progress accordingly as the experience of this gang in
			// it's current level.
			progressBar = (ProgressBar) findViewById(R.id.levelProgress);
			// The maximum is set before the progress so the progress value is not clamped by the
			// old maximum.
			progressBar.setMax(CoreConstants.GANG_INFO
					.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			txtExpPoints.setText("(" + CoreConstants.GANG_INFO.getLevelExperience() + "/"
					+ CoreConstants.GANG_INFO.getLevelMaxExperience() + ")");
		}
	}

	private void updateCounters() {
		// Expects at least four strings, in the order cash, energy, health, stamina.
		String[] values = Methods.updateCounters();

		// Set the new values of the counters in the respective TextViews.
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	private void updateTimelyStats() {
		// Expects at least three values, in the order energy, health, stamina.
		int[] stats = Methods.getUpdateTimelyStats();

		// Set the new values of the counters in the respective TextViews.
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2]
				+ "");
	}

	/*
	 * gets called when items of the MapView has to be created
	 */
	private void prepareMapUI() {

		Map_Layout = (RelativeLayout) findViewById(R.id.Map_View);

		mapView = (MapView) findViewById(R.id.mapView);

		drawable = this.getResources().getDrawable(
				R.drawable.add_to_hitlist_button);

		findViewById(R.id.btnPunch).setOnClickListener(this);
		findViewById(R.id.btnAddToHitlist).setOnClickListener(this);
		findViewById(R.id.btnFight).setOnClickListener(this);

		mapView.setBuiltInZoomControls(true);
		mapView.displayZoomControls(true);

		mc = mapView.getController();

		pointsArray = new ArrayList<GeoPoint>();
		// The markers are rebuilt, so the last tapped position and its row no longer apply.
		index = 0;
		row_fight.setVisibility(View.GONE);

		// Convert each located fighter to a GeoPoint in microdegrees
		if (fightersList_Map != null) {

			for (int i = 0; i < fightersList_Map.size(); i++) {

				// Degrees are scaled by 1e6 into integer microdegrees; for example latitude
				// 31.5204 becomes 31520400.
				p = new GeoPoint((int) (fightersList_Map.get(i).getLatitude() * 1000000),
						(int) (fightersList_Map.get(i).getLongitude() * 1000000));

				pointsArray.add(p);

			}
		}
		MapOverlay mapOverlay = new MapOverlay();
		mapOverlays = mapView.getOverlays();
		mapOverlays.clear();

		mapOverlays.add(mapOverlay);

		mapView.setBuiltInZoomControls(true);

		itemizedoverlay = new HelloItemizedOverlay(drawable);

		// The single overlay is added to mapOverlays once per point, so it appears in the list as
		// many times as there are points.
		for (int i = 0; i < pointsArray.size(); i++) {
			OverlayItem overlayitem = new OverlayItem(pointsArray.get(i), "",
					"");
			itemizedoverlay.addOverlay(overlayitem);
			mapOverlays.add(itemizedoverlay);
		}

		mc.setZoom(3);
		if (pointsArray != null && pointsArray.size() != 0) {
			// The map centres on the middle entry of the list, for example index 2 of 5, not on
			// the geographic centre of the points.
			mc.setCenter(pointsArray.get(pointsArray.size() / 2));
		}

		mapView.invalidate();
	}

	/*
	 * Overlay of the fighters on the map; tapping one shows its fight row.
	 */
	public class HelloItemizedOverlay extends
			ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		public HelloItemizedOverlay(Drawable defaultMarker) {
			super(defaultMarker);

		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			System.out.println("success");
			populate();

		}

		// Overidden methods from base class

		@Override
		protected OverlayItem createItem(int i) {
			System.out.println("Created" + i);
			return mOverlays.get(i);
		}

		@Override
		public int size() {

			return mOverlays.size();
		}

		@Override
		protected boolean onTap(int indx) {

			// The tapped position is stored before the row is filled, so the Punch, Hitlist and
			// Fight buttons act on this fighter. Overlay item i was built from fightersList_Map
			// entry i, so the same index selects the fighter.
			index = indx;
			populateFightRow(indx);
			return super.onTap(indx);
		}

	}

	/*
	 * draws a marker on the location of each fighter
	 */
	class MapOverlay extends Overlay {
		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {

			super.draw(canvas, mapView, shadow);
			if (pointsArray != null && pointsArray.size() != 0) {
				for (int i = 0; i < pointsArray.size(); i++) {
					// ---translate the GeoPoint to screen pixels---
					Point screenPts = new Point();
					mapView.getProjection().toPixels(pointsArray.get(i),
							screenPts);

					// ---add the marker---
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.marker_yellow);
					// The marker is drawn 44 pixels above the point so its bottom sits on the
					// location. The bitmap is decoded again for every point on every draw.
					canvas.drawBitmap(bmp, screenPts.x, screenPts.y - 44, null);
				}
				return true;
			} else {
				return true;
			}
		}
	}

	/*
	 * dynamically populate the fight Row at the bottom of the MapView screen
	 */
	private void populateFightRow(int i) {

		row_fight = (RelativeLayout) findViewById(R.id.FightRow);

		row_fight.setVisibility(View.VISIBLE);
		String fighter_name;
		int fighter_level, gang_size;

		// A tap index past the end of the list is only logged and the row keeps its previous text.
		try {
			fighter_name = fightersList_Map.get(i).getName();
			fighter_level = fightersList_Map.get(i).getLevel();
			gang_size = fightersList_Map.get(i).getGangSize();

			((TextView) findViewById(R.id.txtGangName)).setText(fighter_name);
			((TextView) findViewById(R.id.txtLevel_Map)).setText(fighter_level
					+ "");
			((TextView) findViewById(R.id.txtGangCount)).setText(gang_size + "");
		} catch (IndexOutOfBoundsException iobe) {

			Log.e("fightersList_Map: ", iobe.getMessage());
		}
	}

	/**
	 * Request the fighters of the gang from the server and parse the XML
	 * response. Fighters with a set location are also kept for the map.
	 */

	private void loadFighters() {
		// Both lists are built locally and published together on the UI thread, so a failed
		// reload never shows stale fighters and the UI never sees a half-built list.
		List<GangInfo> loadedList = null;
		List<GangInfo> loadedMapList = null;
		String getFightsResponse = "";
		try {
			// Hashmap for post parameters.
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("gangId", CoreConstants.GANG_INFO.getId() + "");

			getFightsResponse = ConnectionManager.sendRequest(
					"getFights.aspx", postParams);

		} catch (GWException e) {
		}
		// A failed request leaves the response as "" and skips parsing, so loadSuccess stays false
		// and the failure alert is shown.
		boolean isEmpty = getFightsResponse.equals("");
		try {
			if (!isEmpty) {
				loadedList = XMLResponseParser
						.getFightersList(getFightsResponse);

				// loadSuccess becomes true once parsing returns, even if the list is null or
				// empty; updateUIWithResults also checks fightersList for null.
				loadSuccess = true;
				if ((loadedList != null)
						&& (!(loadedList.size() == 0))) {
					loadedMapList = new ArrayList<GangInfo>();
					// adding those objects for Map which has set location
					for (int i = 0; i < loadedList.size(); i++) {
						// A fighter is shown on the map only if both latitude and longitude are
						// non-zero. A fighter on the equator or the prime meridian is therefore
						// left off the map but stays in the list.
						if (loadedList.get(i).getLatitude() != 0
								&& loadedList.get(i).getLongitude() != 0) {
							loadedMapList.add(loadedList.get(i));
						}

					}
				}

			}
		} catch (GWException e) {
		}
		final List<GangInfo> list = loadedList;
		final List<GangInfo> mapList = loadedMapList;
		fightsHandler.post(new Runnable() {
			public void run() {
				fightersList = list;
				fightersList_Map = mapList;
			}
		});
	}

	/**
	 * Update the UI after load is complete.
	 */
	private void updateUIWithResults() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		updateUserStats();
		// On failure the alert's OK button closes the whole screen.
		if (loadSuccess && fightersList != null) {
			FightsView fightsView = new FightsView(Fight.this,
					fightersList);
			((LinearLayout) findViewById(R.id.Fight_List)).addView(fightsView,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));

		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(Fight.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_load_fight_failed))
					.setPositiveButton(getString(R.string.txt_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Finish the Fight screen when OK is
									// clicked in the
									// alert dialog.
									finish();
								}
							});

			b.show();
		}
	}

	/**
	 * Update the Cash, Energy, Health and Stamina statistics of the Gang.
	 */
	private void updateUserStats() {
		// Set the balance in hand Textview to balance in hand of the gang.
		// Get the formatted String of the cash and display it.
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
				.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);

		// Set the energy, health and stamina of the gang.
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentEnergy());
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentHealth());
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentStamina());
	}

	/*
	 * show the map and mark the map button as pressed
	 */

	private void showMap() {

		btnmap.setBackgroundResource(R.drawable.map_button_pressed);
		btnlist.setBackgroundResource(R.drawable.list_button_up);
		Map_Layout.setVisibility(View.VISIBLE);

		// The map is still shown when it has no markers; the alert only tells the user.
		if (fightersList_Map == null || fightersList_Map.size() == 0) {
			AlertDialog.Builder b = new AlertDialog.Builder(Fight.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_nomarker))
					.setPositiveButton(getString(R.string.txt_ok), null);
			b.show();

		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void showListView() {
		// Map_Layout is null until prepareMapUI has run, so any exception is ignored and the list
		// is left as it is.
		try {
			btnmap.setBackgroundResource(R.drawable.map_button_up);
			btnlist.setBackgroundResource(R.drawable.list_button_pressed);
			Map_Layout.setVisibility(View.GONE);
			row_fight.setVisibility(View.GONE);

		} catch (Exception e) {
			
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnBack) {
			finish();

		} else if (view.getId() == R.id.btnMapView) {
			// Before the first load finishes, and when the list has no entries, the map button
			// does nothing.
			if (fightersList_Map != null) {
				showMap();
			}
		} else if (view.getId() == R.id.btnList) {
			showListView();
		}

		else if (view.getId() == R.id.btnclose_fightRow) {
			row_fight.setVisibility(View.GONE);
		}

		else if (view.getId() == R.id.AnimationPanel) {
		}

		else if (view.getId() < 1000 || view.getId() == R.id.mapView) {
			// No action for these views.
		}

		else if (view.getId() == R.id.btnPunch) {
			// The map buttons act on the marker last tapped. index is static and starts at 0, so
			// before any tap it points at the first located fighter.
			verifyAndPerformAction(fightersList_Map.get(index).getName(),
					fightersList_Map.get(index).getId(),
					(byte) 2, 0);
		} else if (view.getId() == R.id.btnAddToHitlist) {
			verifyAndPerformAction(fightersList_Map.get(index).getName(),
					fightersList_Map.get(index).getId(),
					(byte) 1, fightersList_Map
							.get(index).getCashInHand());
		}

		else if (view.getId() == R.id.btnFight) {
			verifyAndPerformAction(fightersList_Map.get(index).getName(),
					fightersList_Map.get(index).getId(),
					(byte) 3, 0);

		}

		else if (view.getId() == R.id.txtCash) {
			// Each stat box opens its screen and closes this one, so going back does not return
			// here.
			startActivity(new Intent(Fight.this, Bank.class));
			finish();
		}

		else if (view.getId() == R.id.EnergyBox) {
			startActivity(new Intent(Fight.this, Godfather.class));
			finish();
		} else if (view.getId() == R.id.StaminaBox) {
			startActivity(new Intent(Fight.this, Godfather.class));
			finish();
		} else if (view.getId() == R.id.HealthBox) {
			startActivity(new Intent(Fight.this, Doctor.class));
			finish();
		} else if (view.getId() == R.id.GangBox) {
			startActivity(new Intent(Fight.this, Recruit.class));
			finish();
		} else if (view.getId() == R.id.ExperienceBox) {

			Intent gangDialog = new Intent(Fight.this,
					GangInfoDialog.class);
			gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
			// finish() right after startActivityForResult means this screen never receives the
			// 1901 result.
			startActivityForResult(gangDialog, 1901);
			finish();
		} else {
			// Buttons of the fighters list carry their gang as the tag.
			GangInfo currentGang = (GangInfo) view.getTag();
			long targetId = currentGang.getId();
			String targetName = currentGang.getName();
			switch (view.getId()) {
			case 1010:
				verifyAndPerformAction(targetName, targetId,
						(byte) 1, currentGang
								.getCashInHand());
				break;
			case 1020:
				verifyAndPerformAction(targetName, targetId,
						(byte) 2, 0);
				break;
			case 1030:
				verifyAndPerformAction(targetName, targetId,
						(byte) 3, 0);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Open the FightActions screen for the chosen target and action, passing
	 * the hospitalized and dead lists, unless that screen is already open.
	 */
	private void verifyAndPerformAction(String gangName, long targetId,
			byte action, double bounty) {

		Intent performActionIntent = new Intent(Fight.this,
				FightActions.class);
		performActionIntent.putExtra("targetName", gangName);
		performActionIntent.putExtra("targetId", targetId);
		performActionIntent.putExtra("action", action);
		performActionIntent.putExtra("bountyAmount", bounty);
		// Only action 1 carries the page extra. Actions 2 and 3 pass a bounty of 0 from every
		// caller.
		if (action == 1) {
			performActionIntent.putExtra("page", "fightpage");
		}

		// Each list is wrapped in a ListContainer so it can be put in the Intent as one extra and
		// read back the same way in onActivityResult.
		ListContainer container = new ListContainer();
		container.setList(hospitalizedList);

		ListContainer container1 = new ListContainer();
		container1.setList(deadList);

		performActionIntent.putExtra("hospitalizedList", container);

		performActionIntent.putExtra("deadList", container1);

		// Only one FightActions screen is opened at a time. The level is recorded first so
		// onActivityResult can tell whether the gang levelled up during the action.
		if (!FightActions.isInitialized) {
			currentLevel = CoreConstants.GANG_INFO.getLevel();
			startActivityForResult(performActionIntent, 2002);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The flag is cleared for every result of request 2002, including a cancel, so a new
		// action can be opened afterwards.
		if (requestCode == 2002) {
			FightActions.isInitialized = false;
		}

		try {
			if (resultCode == RESULT_OK
					&& requestCode == 2002) {
				// A level gained since the action started resets both lists and reloads fighters,
				// so targets from the previous level are dropped and the fresh server list is
				// shown.
				if (CoreConstants.GANG_INFO.getLevel() > currentLevel) {

					hospitalizedList = new ArrayList<Long>();
					deadList = new ArrayList<Long>();
					ReloadFighterList();
				} else {
					// Otherwise the lists handed back by FightActions replace the local ones, so
					// the hospitalized and dead targets carry over to the next action. Any
					// exception here, such as a missing extra, leaves the old lists unchanged.
					ListContainer container1 = (ListContainer) data
							.getSerializableExtra("hospitalizedList");

					ListContainer container2 = (ListContainer) data
							.getSerializableExtra("deadList");

					hospitalizedList = container1.getList();
					deadList = container2.getList();
				}
			}

		} catch (Exception e) {
			return;

		}

	}

	private void ReloadFighterList() {
		((LinearLayout) findViewById(R.id.Fight_List)).removeAllViews();
		findViewById(R.id.Fight_List).postInvalidate();
		findViewById(R.id.Fight_List).refreshDrawableState();
		waitDialog = new ProgressDialog(Fight.this);
		waitDialog.setMessage(getString(R.string.msg_load_fight) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		Thread t = new Thread() {
			public void run() {
				// Load and display the fighters list

				loadFighters();
				// Both the list and the map are rebuilt on reload, so marker indexes match the
				// new list.
				if (!avoidUIUpdation && !isFinishing()) {
					fightsHandler.post(displayUI);
					fightsHandler.post(displayMap);
				}
			}
		};
		t.start();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.mapView) {
			row_fight.setVisibility(View.GONE);

		}

		return true;
	}

	/**
	 * This function is fired to handle any key down event.
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				// The timer may be null, since it is created only by startTimer; the exception is
				// ignored.
				timer.cancel();

			} catch (Exception e) {
			}
			timer = null;

			// Set the flags so that no further UI updates are posted
			isStopped = true;
			avoidUIUpdation = true;
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * onPause stops the Thread that refreshes the GUI. The value of isPaused
	 * is set to true, indicating that the Activity was paused.
	 * */
	@Override
	public void onPause() {
		// Stop the Thread to refresh TextView data
		isPaused = true;
		StopUiThread();
		super.onPause();
	}

	/**
	 * reportErr() is called if the current state of Game is corrupted. It
	 * opens the ReportErr screen for the given package and finishes this
	 * screen.
	 * */
	private void reportErr(String packageName) {

		// Call to ReportErr Activity to create a report.
		Intent reportErrIntent = new Intent(Fight.this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();

	}

	/**
	 * onResume restarts the Thread that updates the screen-elements and refresh
	 * GUI.
	 * */
	@Override
	public void onResume() {

		if (isPaused) {

			// Check if the current state of Game is not corrupted.
			String packageName = Settings.checkGameChoori(this);

			// A non-empty package name opens the error report screen instead of resuming updates.
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);

				// Set the value of isStopped to false, indicating that the
				// Activity was not stopped.
				isStopped = false;
			} else {

				// Start the Thread to refresh TextView data
				StartUiThread();

				// Load and display user data on the appropriate view elements
				loadAndDisplayUserData();
			}
			// Cleared in both branches, so this check runs again only after the next pause.
			isPaused = false;
		}
		super.onResume();
	}

	/**
	 * This is called to set the value of the flag isStopped
	 */

	@Override
	public void onStop() {
		// Set the value of isStopped to true, indicating that the
		// Activity was stopped.
		isStopped = true;
		super.onStop();
	}

	/*
	 * onRestart reloads the user data shown on the screen if the Activity
	 * was stopped.
	 */
	@Override
	public void onRestart() {
		// onStop sets isStopped, so the stats are reloaded only when coming back from a stop.
		if (isStopped) {

			// Load and display user data on the appropriate view elements
			loadAndDisplayUserData();

			// Set the value of isStopped to false, indicating that the
			// Activity was not stopped.
			isStopped = false;
		}

		super.onRestart();

	}

}
