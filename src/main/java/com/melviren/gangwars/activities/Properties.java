/*
 * Runs the properties screen: it shows the gang's stats bar and the property list, lets the player
 * buy or sell properties, and opens other screens after pending changes are synced. onCreate
 * checks the global gang data, starts a background thread that posts a timer and stats refresh to
 * the main thread every second, and then shows the properties from the cached list or from a
 * server request. Tapping a property tile opens ItemDialog or AddsDialog; the ItemDialog result
 * goes to onActivityResult, is checked by verifyPropertyTrade, and is applied by tradeProperty on
 * a worker thread, after which updateUI redraws the changed rows. Trades change the static
 * CoreConstants.GANG_INFO and CoreConstants.SYNCDATA directly, and CallToServer sends SYNCDATA
 * before LoadScreen leaves for the chosen screen.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.PropertiesView;
import com.melviren.gangwars.bl.DataReaderWriter;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.Sync;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.PropertyInfo;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.bo.SyncPropertyInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Properties extends Activity implements View.OnClickListener {

	/**
	 * Read by updateUI to choose the buy or sell wording when a trade did not succeed.
	 */
	private int action;
	/**
	 * Shared progress dialog: each loading path replaces it, and the runnables that finish those
	 * paths dismiss it if it is set.
	 */
	private ProgressDialog waitDialog;
	/**
	 * Holds "success" when the property list can be shown, or otherwise an exception message or
	 * the parser's result; updateUIWithResults uses this value to choose between the list and an
	 * error alert.
	 */
	private String responseMsg = "";
	/**
	 * Set to "success" by tradeProperty; updateUI compares against it to decide between redrawing
	 * the rows and showing the failure alert.
	 */
	private String tradeResult = "";
	/**
	 * Only cancelled on the back key, inside a try block, so it may still be null there.
	 */
	Timer timer;
	ProgressBar progressBar;
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	/**
	 * True while AddsDialog (request 2011) is open; openPropertyDialog opens nothing while it is
	 * set, and onActivityResult clears it.
	 */
	private boolean puchasePropertyLock;
	/**
	 * Property that the posted updateUIStats runnable redraws; set before the trade thread starts
	 * and replaced by updateStats with the matching list entry.
	 */
	private PropertyInfo propertyForUIUpdation = null;
	/**
	 * Set in onPause so that onResume repeats its checks only after a real pause and not on the
	 * first resume after onCreate.
	 */
	private boolean isPaused = false;
	/**
	 * Set by onStop and the back key; onRestart reloads the stats only when it is set.
	 */
	private boolean isStopped = false;
	/**
	 * Set on back so a property load that is still running does not post displayUI to a screen
	 * that has been left.
	 */
	private boolean avoidUIUpdation = false;
	private boolean isSomethingClicked = false;
	/**
	 * True from the start of verifyPropertyTrade until the trade completes or fails validation;
	 * the back key is swallowed while it is true.
	 */
	private boolean isInprocess = false;

	/**
	 * Null when no refresh thread is running; StartUiThread and StopUiThread use it to keep at
	 * most one refresh thread.
	 */
	private Thread myRefreshThread = null;

	/**
	 * The null check keeps onCreate and a later onResume from starting a second refresh loop.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * Interrupting ends the loop in updateUI; the reference is cleared so the next StartUiThread
	 * creates a fresh thread.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}

	/**
	 * Background loop that never touches views itself; it only posts updateTimers to the
	 * main-thread handler once a second until it is interrupted.
	 */
	class updateUI implements Runnable {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				timerViewsHandler.post(updateTimers);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt flag, so it is set again
					// here; without this the loop test would stay false and the thread would never
					// stop.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Both handlers are created during field initialisation of the activity, so they are bound to
	 * the main looper and the runnables posted to them can update views.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler propertiesHandler = new Handler();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout resource is chosen by the current UIManager user interface rather than being
		// fixed.
		int id = UIManager.getUserInterface().getPropertiesScreen();
		setContentView(id);

		// Fits the screen background to the resolution stored in Settings.
		findViewById(R.id.BG_Screen_Properties).setLayoutParams(
				Settings.SCREEN_RESOLUTION);

		prepareGameScreen();

		// Each of these views routes its clicks to onClick, which dispatches on the view id.
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);

		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
		Constants.PROPERTIES = this;
		// Without GANG_INFO there is no data to show, so the game restarts instead of starting the
		// refresh loop and loading properties.
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			// The refresh thread starts before the views are filled; its first post waits in the
			// main-thread queue until onCreate has returned.
			StartUiThread();
			loadAndDisplayUserData();
			getPropertyList();
		}
	}

	/**
	 * Restarts the game when the user data is cleared.
	 * StartGame Activity is launched from this method
	 */

	private void restartGame() {

		// Launches StartGame and closes this screen.
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		this.finish();
		// The dashboard is finished only when it is still registered.
		if (Constants.dashBoard != null) {
			Constants.dashBoard.finish();
		}

	}

	/*
	 * To prepare the screen according to the device
	 */

	private void prepareGameScreen() {
		((TextView) findViewById(R.id.txtCash))
				.setTypeface(CoreConstants.Typefaces.BOLD); // Cash
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR); // Cash Timer
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(CoreConstants.Typefaces.REGULAR); // Experience
		((TextView) findViewById(R.id.txtExpPoints))
				.setTypeface(CoreConstants.Typefaces.BOLD); // Experience
															// Percentage
		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(CoreConstants.Typefaces.REGULAR); // Level
		((TextView) findViewById(R.id.txtLevel))
				.setTypeface(CoreConstants.Typefaces.BOLD); // Level Percentage
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(CoreConstants.Typefaces.BOLD); // Current Energy
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(CoreConstants.Typefaces.BOLD); // Current Health
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD); // Current Stamina
		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(CoreConstants.Typefaces.BOLD); // Gang Size
		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(CoreConstants.Typefaces.BOLD); // Max Energy
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(CoreConstants.Typefaces.BOLD); // Max Health
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD); // Max Stamina
		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR); // Energy Timer
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR); // Health Timer
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR); // Stamina Timer
		((TextView) findViewById(R.id.labelProperties))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.labelGang))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		// Energy, health and stamina boxes each take a quarter of the screen width at a height of
		// 38, and the gang box takes the remainder; for a width of 481 the three boxes are 120
		// each and the gang box is 481 - 360 = 121, so the rounding of the integer division ends
		// up in the gang box.
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(
						Settings.ScreenSize.WIDTH / 4, 38)); // Energy Bar
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(
						Settings.ScreenSize.WIDTH / 4, 38)); // Health Bar
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(
						Settings.ScreenSize.WIDTH / 4, 38)); // Stamina Bar
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(
						Settings.ScreenSize.WIDTH
								- (Settings.ScreenSize.WIDTH / 4) * 3, 38)); // Gang
																				// Box
	}

	/**
	 * Starts a timer that updates all timers and refreshes the counters every
	 * second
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
	 * Fetch the User Data from the Global Data
	 */

	private void loadAndDisplayUserData() {
		// Checked again because onResume and onRestart also call this method, not only onCreate.
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash); // Cash
			((TextView) findViewById(R.id.txtLevel)).setText("0"); // Level
			((TextView) findViewById(R.id.txtCurrentEnergy))
					.setText(String.valueOf(CoreConstants.GANG_INFO
							.getCurrentEnergy()));
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxEnergy());
			((TextView) findViewById(R.id.txtCurrentHealth))
					.setText(String.valueOf(CoreConstants.GANG_INFO
							.getCurrentHealth()));
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxHealth());
			((TextView) findViewById(R.id.txtCurrentStamina))
					.setText(String.valueOf(CoreConstants.GANG_INFO
							.getCurrentStamina()));
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
					+ CoreConstants.GANG_INFO.getMaxStamina());
			((TextView) findViewById(R.id.txtGangSize))
					.setText(String.valueOf(CoreConstants.GANG_INFO
							.getGangSize()));
			((TextView) findViewById(R.id.txtLevel)).setText(String
					.valueOf(CoreConstants.GANG_INFO.getLevel()));

			// The level bar is scaled to the level's maximum experience; for example, 40 of 100
			// shows a bar at 40 percent and the text "(40/100)".
			progressBar = (ProgressBar) findViewById(R.id.levelProgress);

			progressBar.setMax(CoreConstants.GANG_INFO
					.getLevelMaxExperience());
			progressBar.setProgress(CoreConstants.GANG_INFO
					.getLevelExperience());

			TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
			txtExpPoints.setText("("
					+ CoreConstants.GANG_INFO
							.getLevelExperience()
					+ "/"
					+ CoreConstants.GANG_INFO
							.getLevelMaxExperience() + ")");

		}
	}

	/*
	 * Updates the Timers on the top Bar
	 */

	private void updateCounters() {
		// Methods.updateCounters is expected to return at least four strings, in the order cash,
		// energy, health and stamina timer.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	/*
	 * Updates the current energy, health and stamina on the top Bar
	 */

	private void updateTimelyStats() {
		// The stats array is read in the order energy, health, stamina.
		int[] stats = Methods.getUpdateTimelyStats();

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
				.valueOf(stats[0]));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
				.valueOf(stats[1]));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
				.valueOf(stats[2]));
	}

	/*
	 * To get the Property List from Global Data if not present then it will
	 * check the Service and fetch it.
	 */
	private void getPropertyList() {
		// Assumes GANG_INFO is not null, which the callers have checked. A non-empty cached list
		// becomes CoreConstants.PROPERTIES, which every id lookup in this class searches, and
		// responseMsg is forced to "success" so the list is built without a request; a null or
		// empty list leads to a server request instead.
		List<PropertyInfo> propertiesList = CoreConstants.GANG_INFO
				.getPropertiesList();
		if (propertiesList != null && propertiesList.size() != 0) {
			CoreConstants.PROPERTIES = propertiesList;
			responseMsg = "success";
			updateUIWithResults();
		} else {
			loadPropertiesFromServer();
		}
	}

	/**
	 * The progress dialog is shown on the main thread before the request starts; the network call
	 * runs on its own thread, and the result returns through propertiesHandler.
	 */
	private void loadPropertiesFromServer() {
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_properties) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {
			public void run() {
				loadProperties();
				// UI results are not posted if the screen has been left in the meantime.
				if (!avoidUIUpdation && !isFinishing()) {
					propertiesHandler.post(displayUI);
				}
			}
		};
		t.start();
	}

	/**
	 * When the request throws, response stays empty, parsing is skipped and responseMsg keeps the
	 * exception message; otherwise responseMsg is whatever the parser returns, and only "success"
	 * leads to the list being shown.
	 */
	private void loadProperties() {
		String response = "";

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId",
					String.valueOf(CoreConstants.GANG_INFO.getId()));
			params.put("myStats", "1");

			response = ConnectionManager.sendRequest(
					"getPropertyInfo.aspx", params);
		} catch (GWException exception) {
			responseMsg = exception.getMessage();
		}

		if (!response.equals("")) {
			try {
				responseMsg = XMLResponseParser.getPropertiesList(response);
			} catch (GWException exception) {
				responseMsg = exception.getMessage();
			}
		}
	}

	/**
	 * Posted once a second by the refresh thread, so the timers and current stats redraw on the
	 * main thread.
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

	/**
	 * Used only by GenerateLog to bring showError back to the main thread after the report
	 * request.
	 */
	final Handler errorHandler = new Handler();

	final Runnable showError = new Runnable() {
		public void run() {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			ShowDialogBox();
		}
	};

	/**
	 * Carries displayNextScreen from the sync thread back to the main thread.
	 */
	final Handler uiHandler = new Handler();

	/*
	 * To update the UI with the Data
	 */
	private void updateUIWithResults() {
		// On the cached path waitDialog is still null at the first call, hence the check. On
		// "success" a new PropertiesView is added to fill Properties_List; any other message shows
		// a load-failure alert.
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		updateUserStats();

		if (responseMsg.equals("success")) {

			// Each call adds another PropertiesView to the layout; in this class it is reached
			// once per onCreate, from either getPropertyList or displayUI.
			PropertiesView props = new PropertiesView(this);

			LinearLayout layout = (LinearLayout) findViewById(R.id.Properties_List);

			layout.addView(props, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));

		} else {
			AlertDialog.Builder b;
			b = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(
							getString(R.string.msg_load_properties_failed))
					.setPositiveButton(getString(R.string.txt_ok), null);
			b.show();
		}

	}

	/*
	 * To update the User Data
	 */

	private void updateUserStats() {
		// Refreshes only cash and the current energy, health and stamina from GANG_INFO; the
		// maximum values and level are not redrawn here.
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
				.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash); // Cash
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setText(String.valueOf(CoreConstants.GANG_INFO
						.getCurrentEnergy()));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
				.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
				.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
	}

	/**
	 * Time of the last click that was accepted, used for the 600 ms debounce in onClick.
	 */
	private long clickedTime = 0;

	/**
	 * Opens the property purchase dialog when a property is clicked, or moves
	 * to the screen of the clicked box
	 */
	public void onClick(View v) {

		// A click less than 600 ms after the last accepted one is ignored; for example, with an
		// accepted click at 1000, a click at 1500 is dropped and one at 1600 is handled.
		long cr = System.currentTimeMillis();

		if (cr >= (clickedTime + 600)) {
			clickedTime = System.currentTimeMillis();
			isSomethingClicked = true;
			if (v.getId() == R.id.btnBack) {
				finish();
			} else if (v.getId() == 499) {
				waitDialog = new ProgressDialog(this);
				waitDialog.setMessage(getString(R.string.msg_load_properties)
						+ "...");
				waitDialog.setIndeterminate(true);
				waitDialog.show();

				final View view = v;
				// openPropertyDialog runs on a new thread; the static isClicked flag drops a
				// second open that arrives while one is already running.
				Thread t = new Thread() {
					public synchronized void run() {
						if (!isClicked) {
							isClicked = true;
							openPropertyDialog(view);
							isClicked = false;
						}
					}
				};
				t.start();

			} else if (v.getId() == R.id.txtCash) {
				// Screen numbers used by LoadScreen: 1 Bank, 2 Godfather (from both the energy and
				// stamina boxes), 3 Doctor, 4 Recruit, 5 GangInfoDialog.
				screenno = 1;
				CallToServer();
			}

			else if (v.getId() == R.id.EnergyBox) {
				screenno = 2;
				CallToServer();
			}

			else if (v.getId() == R.id.StaminaBox) {
				screenno = 2;
				CallToServer();
			}

			else if (v.getId() == R.id.HealthBox) {
				screenno = 3;
				CallToServer();
			}

			else if (v.getId() == R.id.GangBox) {
				screenno = 4;
				CallToServer();
			}

			else if (v.getId() == R.id.ExperienceBox) {
				screenno = 5;
				CallToServer();
			}

			else if (v.getId() == R.id.btnSave) {
				// btnSave leaves screenno unchanged; with its initial 0, LoadScreen starts no
				// screen and only the sync-failure check runs.
				CallToServer();
			}
		}

	}

	private RelativeLayout propertyBox = null;
	/**
	 * Static, so the guard is shared by every instance of this screen, not only the current one.
	 */
	private static boolean isClicked = false;

	/**
	 * Expects the tile to be a RelativeLayout whose first child is a LinearLayout whose second
	 * child is the item ImageView; that image's background is stored in Constants.ITEM_IMAGE for
	 * the dialog. A tag that is not a decimal long makes Long.parseLong throw.
	 */
	private void openPropertyDialog(View v) {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		propertyBox = (RelativeLayout) v;
		LinearLayout layout = (LinearLayout) propertyBox.getChildAt(0);
		Constants.ITEM_IMAGE = ((ImageView) layout.getChildAt(1))
				.getBackground();

		long propertyId = Long.parseLong(v.getTag().toString());
		PropertyInfo property = null;

		// Linear search by id; if no entry matches, property stays null and nothing is opened.
		for (int i = 0; i < CoreConstants.PROPERTIES.size(); i++) {
			if (CoreConstants.PROPERTIES.get(i).getId() == propertyId) {
				property = CoreConstants.PROPERTIES.get(i);
				break;
			}
		}

		if (property != null && !puchasePropertyLock) {
			
			// Compares Constants.tadadeasasajaat, which goes up by one after each trade that
			// passes validation, with the threshold Methods computes from the level. Below the
			// threshold ItemDialog opens under request 1901; at or above it, for example a counter
			// of 3 against a threshold of 3, AddsDialog opens under request 2011 and purchases
			// stay locked until it returns.
			if (Constants.tadadeasasajaat < Methods
					.calculateDialogBoxShowValue(CoreConstants.GANG_INFO
							.getLevel())) {
				Intent propertyDialog = new Intent(this, ItemDialog.class);
				propertyDialog.putExtra("itemId",
						property.getId());
				propertyDialog.putExtra("itemName",
						property.getName());
				// typeId is 0 for UNDEVELOPED properties and 1 for every other type.
				propertyDialog
						.putExtra(
								"typeId",
								(property.getType() == PropertyInfo.PropertyType.UNDEVELOPED ? 0
										: 1));
				propertyDialog.putExtra(
						"builtOn",
						property.getBuiltOnName());
				propertyDialog.putExtra(
						"upkeep", "");
				propertyDialog.putExtra("page", "properties");
				propertyDialog.putExtra("isActive", property.isActive());
				startActivityForResult(propertyDialog, 1901);
			} else {
				puchasePropertyLock = true;
				Intent adsDialog = new Intent(this, AddsDialog.class);
				adsDialog.putExtra("page", "properties");
				startActivityForResult(adsDialog, 2011);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// ItemDialog.isInitialized is reset whatever the result code; only RESULT_OK goes on to
		// read the extras, and data is assumed to be present then.
		if (requestCode == 1901) {
			ItemDialog.isInitialized = false;
			if (resultCode == Activity.RESULT_OK) {

				Bundle b = data.getExtras();
				int action = b
						.getInt("action");

				// Action 0 ends the handling with no trade.
				if (action == 0) {
					return;
				}

				int propertyCount = b
						.getInt("count");

				// Counts outside 0 to 100 are reported through GenerateLog and not traded; 0 and
				// 100 themselves pass this check.
				if (propertyCount > 100 || propertyCount < 0) {
					GenerateLog(propertyCount);
					return;
				}

				long propertyId = b.getLong(
						"itemId");

				PropertyInfo property = null;

				for (int i = 0; i < CoreConstants.PROPERTIES.size(); i++) {
					if (CoreConstants.PROPERTIES.get(i).getId() == propertyId) {
						property = CoreConstants.PROPERTIES.get(i);
						break;
					}
				}

				// Only action 1 (buy) and action 2 (sell) go on to validation; any other value is
				// dropped.
				if (action == 1 || action == 2) {
					verifyPropertyTrade(property, propertyCount, action);
				}
			}
		}
		// The lock set before AddsDialog opened is cleared whatever that dialog returns.
		if (requestCode == 2011) {
			puchasePropertyLock = false;
		}
	}

	/**
	 * Reports an invalid purchase count to the server while a ProgressDialog
	 * is shown
	 */

	private void GenerateLog(final int propertyCount) {

		// The progress dialog stays up while the report is sent on a background thread; showError
		// then dismisses it on the main thread and shows the alert.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("Loading...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {

			public void run() {
				try {

					SendError(propertyCount);
					errorHandler.post(showError);

				} catch (Exception e) {
				}
			}
		};
		t.start();

	}

	/**
	 * Dialog is displayed when the user buys a number of items than
	 * permissible
	 */

	private void ShowDialogBox() {

		String msg = getString(R.string.msg_insufficient_memory);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.txt_ok), null);
		dialog.show();
	}

	/**
	 * Error Report is sent to the server with Specific Error Code Instant
	 * Reaction for Invalid Purchases
	 * 
	 * @param propertyCount
	 * @throws Exception
	 */

	private void SendError(int propertyCount) throws Exception {

		// Sends the gang id, the count under the key "weaponCount" and page "Property"; a
		// GWException is printed and swallowed, so the caller still posts showError.
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId",
					String.valueOf(CoreConstants.GANG_INFO.getId()));
			params.put("weaponCount",
					String.valueOf(propertyCount));
			params.put("page", "Property");

			ConnectionManager.sendRequest(
					"logInvalidPurchase.aspx", params);

		} catch (GWException exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Buying checks cash against buying amount times count, for example 2000 x 3 = 6000 against
	 * 5000 in hand fails, and then needs at least count units of the built-on property; if that
	 * property is not in the list, the check is skipped. Selling needs at least count units owned
	 * and requires that income minus the sold income stays at least the upkeep; for example,
	 * income 1000 minus 300 x 2 leaves 400, which is below an upkeep of 500, so the sale fails.
	 * Each failure clears isInprocess; on success it stays set until tradeProperty finishes.
	 */
	private void verifyPropertyTrade(PropertyInfo property, int propertyCount,
			int action) {
		isInprocess = true;
		boolean success = true;
		if (action == 1) {
			double totalCost = property.getBuyingAmount() * propertyCount;
			if (CoreConstants.GANG_INFO.getCashInHand() < totalCost) {
				isInprocess = false;
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(
								getString(R.string.msg_insufficient_cash_prop))
						.setPositiveButton(getString(R.string.txt_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
				return;
			}

			long requiredPropertyId = property.getBuiltOn();
			if (requiredPropertyId != 0 && success) {
				PropertyInfo reqProperty = null;
				for (int i = 0; i < CoreConstants.PROPERTIES.size(); i++) {
					if (CoreConstants.PROPERTIES.get(i).getId() == requiredPropertyId) {
						reqProperty = CoreConstants.PROPERTIES.get(i);
						break;
					}
				}
				if (reqProperty != null && reqProperty.getCount() < propertyCount) {
					success = false;
					isInprocess = false;
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.dialog_title))
							.setMessage(getString(R.string.msg_no_required_prop,reqProperty.getName()))
							.setPositiveButton(getString(R.string.txt_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,int whichButton) {
										}
									}).show();
				}
			}
		} else if (action == 2) {
			if (property.getCount() < propertyCount) {
				success = false;
				isInprocess = false;
				String msg;
				if (property.getCount() == 0) {
					msg = getString(R.string.msg_not_own_prop);
				} else {
					msg = getString(R.string.msg_cant_sell_prop,property.getCount(),property.getName());
				}
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(msg)
						.setPositiveButton(getString(R.string.txt_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} else {
				double remainingIncome = CoreConstants.GANG_INFO.getIncome()
						- property.getIncome() * propertyCount;
				if (remainingIncome
						- CoreConstants.GANG_INFO.getUpkeep() < 0) {
					success = false;
					isInprocess = false;
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.dialog_title))
							.setMessage(
									getString(R.string.msg_sell_prop_failed))
							.setPositiveButton(getString(R.string.txt_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				}
			}
		}
		if (success) {
			// The counter is raised before the trade thread starts, so the next openPropertyDialog
			// compares the new value with the threshold.
			Constants.tadadeasasajaat++;
			prepareAndTradeProperty(property, propertyCount, action);
		}
	}

	/**
	 * propertyForUIUpdation is set before the thread starts so updateUIStats has a target; the
	 * thread applies the trade with stats updates enabled and then posts the redraw to the main
	 * thread.
	 */
	private void prepareAndTradeProperty(final PropertyInfo property,
			final int propertyCount, final int action) {
		String message;
		if (action == 1) {
			message = getString(R.string.txt_buying);
		} else {
			message = getString(R.string.txt_selling);
		}

		propertyForUIUpdation = property;
		Thread t = new Thread() {
			public void run() {
				tradeProperty(property, propertyCount, action, true);
				propertiesHandler.post(updateUIStats);
			}
		};
		t.start();
	}

	/**
	 * Price after the trade is base x (1 + 0.1 x new quantity), rounded; for example, base 1000
	 * with 2 owned and 3 bought gives quantity 5 and a price of 1000 x 1.5 = 1500.
	 */
	private double getPropertyNextBuyingPrice(PropertyInfo property,
			int propertyCount) {
		int quantity = property.getCount() + propertyCount;
		
		return Math.round(property.getBasePrice()*( 1 + (quantity * 0.1)));
	}

	/**
	 * Records the trade in SYNCDATA and applies it to GANG_INFO. Action 1 buys at the current
	 * buying amount; action 2 sells at half the base price; action 3 only lowers the count of a
	 * built-on property, with no cash change. For action 3 the else branch below subtracts that
	 * property's income times the count.
	 */
	private void tradeProperty(PropertyInfo property, int propertyCount,
			int action, boolean isUpdateStats) {
		CoreConstants.SYNCDATA.setIsChanged(true);
		SyncPropertyInfo tradProperty = new SyncPropertyInfo();
		tradProperty.setId(property.getId());
		double newBuyingPrice;

		newBuyingPrice = property.getBuyingAmount();
		
		double totalSellingCost = property.getBasePrice() * propertyCount;
		double totalCost = newBuyingPrice * propertyCount;
		double currentIncome = CoreConstants.GANG_INFO.getIncome();
		double updatedIncome;
		if (action == 1) {
			updatedIncome = (CoreConstants.GANG_INFO.getIncome() + property
					.getIncome() * propertyCount);
		} else {
			updatedIncome = (CoreConstants.GANG_INFO.getIncome() - property
					.getIncome() * propertyCount);
		}

		double nextBuyingAmount = getPropertyNextBuyingPrice(property,
				propertyCount);

		if (action == 1) {
			tradProperty.setCount(propertyCount);
			tradProperty.setPropertyPrice(newBuyingPrice);
			CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA
					.getCashInHand() - totalCost);

			CoreConstants.SYNCDATA.setPropertyCashDelta(CoreConstants.SYNCDATA
					.getPropertyCashDelta() - totalCost);

			CoreConstants.SYNCDATA.setIncome(updatedIncome);
			CoreConstants.SYNCDATA.setProperty(tradProperty);
			CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO
					.getUpkeep());
			CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO
					.getCurrentEnergy());
			CoreConstants.SYNCDATA.setCurrentStamina(CoreConstants.GANG_INFO
					.getCurrentStamina());
		} else if (action == 2) {
			// For selling, the cash in hand gets half the base total rounded, while the cash delta
			// gets the unrounded half; for example, 3 x 333 = 999 adds 500 to cash and 499.5 to
			// the delta.
			tradProperty.setCount(propertyCount * -1);
			tradProperty.setPropertyPrice(property.getBasePrice() / 2);
			
			CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA
					.getCashInHand() + Math.round(totalSellingCost / 2));
			CoreConstants.SYNCDATA.setPropertyCashDelta(CoreConstants.SYNCDATA
					.getPropertyCashDelta() + totalSellingCost / 2);

			CoreConstants.SYNCDATA.setIncome(updatedIncome);
			CoreConstants.SYNCDATA.setProperty(tradProperty);
			CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO
					.getUpkeep());
			CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO
					.getCurrentEnergy());
			CoreConstants.SYNCDATA.setCurrentStamina(CoreConstants.GANG_INFO
					.getCurrentStamina());
		}

		else if (action == 3) {

			// Action 3 is reached from updateStats for the built-on property, with isUpdateStats
			// false so the call does not run updateStats again.
			tradProperty.setCount(propertyCount * -1);
			tradProperty.setPropertyPrice(property.getBasePrice());

			CoreConstants.SYNCDATA.setIncome(updatedIncome);
			CoreConstants.SYNCDATA.setProperty(tradProperty);
			CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO
					.getUpkeep());
			CoreConstants.SYNCDATA.setCurrentEnergy(CoreConstants.GANG_INFO
					.getCurrentEnergy());
			CoreConstants.SYNCDATA.setCurrentStamina(CoreConstants.GANG_INFO
					.getCurrentStamina());
		}

		// GANG_INFO cash changes only for buy and sell, but the income is rewritten for every
		// action, including action 3.
		if (action == 1) {
			CoreConstants.GANG_INFO.setCashInHand(CoreConstants.GANG_INFO
					.getCashInHand() - totalCost);
		} else if (action == 2) {
			CoreConstants.GANG_INFO.setCashInHand(CoreConstants.GANG_INFO
					.getCashInHand() + Math.round(totalSellingCost / 2));
		}
		CoreConstants.GANG_INFO.setIncome(updatedIncome);

		// Set here unconditionally, so every trade that reaches this point is shown by updateUI as
		// successful.
		tradeResult = "success";
		if (isUpdateStats) {
			updateStats(property, propertyCount, nextBuyingAmount, action);
		}
		isInprocess = false;
	}

	@SuppressWarnings("unused")
	private void revertBack(PropertyInfo property, int propertyCount, int action) {

		double totalCost = property.getBuyingAmount() * propertyCount;
		double totalSellingCost = property.getBasePrice() * propertyCount;
		SyncPropertyInfo tradProperty = new SyncPropertyInfo();
		tradProperty.setId(property.getId());
		if (action == 1) {
			tradProperty.setCount(propertyCount * -1);

			CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA
					.getCashInHand() + totalCost);

			CoreConstants.SYNCDATA.setPropertyCashDelta(CoreConstants.SYNCDATA
					.getPropertyCashDelta() + totalCost);

			CoreConstants.SYNCDATA
					.setIncome(CoreConstants.GANG_INFO.getIncome());
			CoreConstants.SYNCDATA.setProperty(tradProperty);
		} else {
			tradProperty.setCount(propertyCount);

			CoreConstants.SYNCDATA.setCashInHand(CoreConstants.SYNCDATA
					.getCashInHand() - Math.round(totalSellingCost / 2));

			CoreConstants.SYNCDATA.setPropertyCashDelta(CoreConstants.SYNCDATA
					.getPropertyCashDelta() - totalSellingCost / 2);

			CoreConstants.SYNCDATA
					.setIncome(CoreConstants.GANG_INFO.getIncome());
			CoreConstants.SYNCDATA.setProperty(tradProperty);
		}

	}

	/**
	 * Scans the whole list without breaking so that both the built-on entry and the traded entry
	 * are found. Buying raises the traded count and sets its next price; it also lowers the
	 * built-on count by the same number, recomputes its price, for example base 500 with 4 left
	 * gives 700, and records it as action 3. Selling lowers the count and recomputes the price
	 * without rounding. Methods.avoidNegativeStats runs last.
	 */
	private void updateStats(PropertyInfo property, int propertyCount,
			double nextPrice, int action) {
		PropertyInfo reqProperty = null;
		PropertyInfo tradedProperty = null;
		for (int i = 0; i < CoreConstants.PROPERTIES.size(); i++) {
			if (CoreConstants.PROPERTIES.get(i).getId() == property
					.getBuiltOn()) {
				reqProperty = CoreConstants.PROPERTIES.get(i);
			}

			if (CoreConstants.PROPERTIES.get(i).getId() == property.getId()) {
				tradedProperty = CoreConstants.PROPERTIES.get(i);
			}
		}

		if (action == 1) {
			tradedProperty.addToCount(propertyCount);
			tradedProperty.setBuyingAmount(nextPrice);
			if (reqProperty != null) {
				reqProperty.setCount(reqProperty.getCount() - propertyCount);
				reqProperty.setBuyingAmount(Math.round((reqProperty.getBasePrice() * (1 + reqProperty.getCount() * 0.1))));
				tradeProperty(reqProperty, propertyCount, 3, false);
			}
		} else {
			tradedProperty.addToCount(propertyCount * -1);
			
			tradedProperty.setBuyingAmount(tradedProperty.getBasePrice() * (1 + 0.1*tradedProperty.getCount()));
		}
		propertyForUIUpdation = tradedProperty;
		
		Methods.avoidNegativeStats();
	}

	/**
	 * Posted by the trade thread so updateUI runs on the main thread.
	 */
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI(propertyForUIUpdation);
		}
	};

	/**
	 * Views 731, 732 and 733 get income, income minus upkeep, and upkeep with "$" removed; a
	 * missing view returns null from findViewById, and the catch lets the rest of the update
	 * continue. The count text has id 500 plus the property id and the price text 1500 plus it, so
	 * property 7 uses 507 and 1507.
	 */
	private void updateUI(PropertyInfo property) {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		updateUserStats();

		try {
			String income = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getIncome());
			((TextView) findViewById(731))
					.setText(income.replace("$", ""));

			String cashFlow = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getIncome()
					- CoreConstants.GANG_INFO.getUpkeep());
			((TextView) findViewById(732))
					.setText(cashFlow.replace("$", ""));

			String upkeep = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getUpkeep());
			((TextView) findViewById(733))
					.setText(upkeep.replace("$", ""));
		} catch (Exception ex) {
		}

		if (tradeResult.equals("success")) {
			((TextView) findViewById((int) (500 + property.getId())))
					.setText("" + property.getCount());
			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);

			String buyingAmount = Methods.getFormattedCash(property
					.getBuyingAmount());
			((TextView) findViewById((int) (1500 + property.getId())))
					.setText(buyingAmount.replace("$", ""));

			PropertyInfo reqProperty = null;
			for (int i = 0; i < CoreConstants.PROPERTIES.size(); i++) {
				if (CoreConstants.PROPERTIES.get(i).getId() == property
						.getBuiltOn()) {
					reqProperty = CoreConstants.PROPERTIES.get(i);
					break;
				}
			}
			// After a purchase the built-on property's count and price have also changed, so its
			// row is redrawn too.
			if (reqProperty != null) {
				((TextView) findViewById((int) (500 + reqProperty.getId())))
						.setText("" + reqProperty.getCount());
				
				String requiredProerty_buyingAmount = Methods.getFormattedCash(reqProperty.getBuyingAmount());
				((TextView) findViewById((int) (1500 + reqProperty.getId())))
				.setText(requiredProerty_buyingAmount.replace("$", ""));
				
				
			}

		} else {
			String message = "";
			message = getString(R.string.msg_unable,((action == 1) ? getString(R.string.txt_buy) : getString(R.string.txt_sell)));

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok), null).show();
		}
	}

	/**
	 * With pending changes, the sync runs on a background thread behind a progress dialog and then
	 * posts displayNextScreen; without them, the next screen loads at once.
	 */
	private void CallToServer() {

		if (CoreConstants.SYNCDATA.getIsChanged()) {

			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.msg_syncing_stats)
					+ "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();

			if (!isSyncing) {
				Thread t = new Thread() {
					public void run() {
						syncToServer();
						uiHandler.post(displayNextScreen);
					}
				};

				t.start();
			}
		} else {
			LoadScreen();
		}

	}

	/**
	 * Target screen chosen in onClick and read by LoadScreen; 0 until a box has been tapped.
	 */
	private int screenno = 0;

	/**
	 * This method loads the selected Screen
	 */
	private void LoadScreen() {
		// Does nothing while CoreConstants.restart is set, since syncToServer has already started
		// StartGame in that case. Each screen case finishes this activity; the sync-failure check
		// runs after any case.
		if (waitDialog != null) {
			waitDialog.dismiss();
		}

		if (!CoreConstants.restart) {

			switch (screenno) {

			case 1:

				Intent i = new Intent(this, Bank.class);
				startActivity(i);
				this.finish();

				break;

			case 2:

				startActivity(new Intent(this, Godfather.class));
				this.finish();

				break;

			case 3:

				startActivity(new Intent(this, Doctor.class));
				this.finish();

				break;

			case 4:
				startActivity(new Intent(this, Recruit.class));
				this.finish();

				break;

			case 5:
				Intent gangDialog = new Intent(this, GangInfoDialog.class);
				gangDialog.putExtra("gang", CoreConstants.GANG_INFO);
				startActivityForResult(gangDialog, 1901);
				this.finish();
				break;
			}
			syncFailDialog();
		}

	}

	/**
	 * Retry runs CallToServer again; Cancel writes the pending SYNCDATA to file through
	 * DataReaderWriter and clears the failure flag.
	 */
	private void syncFailDialog() {
		if (CoreConstants.IS_SYNC_FAIL) {
			AlertDialog.Builder syncFailDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_sync_fail))
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							CallToServer();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							DataReaderWriter.writeDeltaInFile(Properties.this,CoreConstants.SYNCDATA);
							CoreConstants.IS_SYNC_FAIL = false;
						}
					});
			syncFailDialog.show();
		}

	}

	private boolean isSyncing = false;

	/**
	 * This method sends the data to the server for syncing Data
	 */

	private synchronized void syncToServer() {

		boolean isChanged = CoreConstants.SYNCDATA.getIsChanged();

		if (isChanged) {
			isSyncing = true;
			CoreConstants.SYNCDATA
					.setCurrentEnergy(CoreConstants.GANG_INFO.getCurrentEnergy());
			CoreConstants.SYNCDATA
					.setCurrentStamina(CoreConstants.GANG_INFO.getCurrentStamina());
			CoreConstants.SYNCDATA.setUpkeep(CoreConstants.GANG_INFO.getUpkeep());
			CoreConstants.SYNCDATA.setIncome(CoreConstants.GANG_INFO.getIncome());

			boolean success = Sync.syncDataToServer("gw_syncRequest.aspx", Constants.DEVICE_IDENTIFIER);

			if (success) {
				status = "success";
				Log.d("Status", status);
				CoreConstants.SYNCDATA = new SyncInfo();
				
			}
			if (CoreConstants.restart) {
				CoreConstants.SYNCDATA = new SyncInfo();
				DataReaderWriter.writeDeltaInFile(this, CoreConstants.SYNCDATA);
				Constants.dashBoard.finish();
				Constants.dashBoard = null;
				startActivity(new Intent(getApplicationContext(),
						StartGame.class));
				this.finish();

			}else{
				isSyncing = false;
			}
			

			
		}
	}

	/**
	 * Set to "success" after a successful sync and written to the log.
	 */
	private String status = "";

	/**
	 * Posted after a sync so LoadScreen runs on the main thread.
	 */
	final Runnable displayNextScreen = new Runnable() {
		public void run() {
			LoadScreen();

		}

	};

	/**
	 * Stops the timer and closes the screen when back is pressed, unless a
	 * trade is in process
	 */

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A back press during a trade is consumed with no action. Otherwise the timer cancel is
		// wrapped in a try because timer may be null, the flags stop further UI posts, the screen
		// finishes, and the key still passes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			try {
				if (isInprocess) {
					return true;
				}

				try {
					timer.cancel();
				} catch (Exception ex) {
				}
				timer = null;
				isStopped = true;
				avoidUIUpdation = true;
				this.finish();
			} catch (Exception ex) {
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the refresh thread so nothing is posted while the screen is hidden; isPaused tells
	 * onResume to start it again.
	 */
	public void onPause() {
		StopUiThread();
		isPaused = true;
		super.onPause();
	}

	/**
	 * Opens ReportErr with the given package name and closes this screen.
	 */
	private void reportErr(String appName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", appName);
		startActivity(reportErrIntent);
		finish();
	}

	/**
	 * Runs only after a pause, because onCreate has already started the refresh thread. A
	 * non-empty package name from Settings.checkGameChoori sends the user to ReportErr; otherwise
	 * the refresh thread restarts and the stats reload.
	 */
	public void onResume() {

		if (isPaused) {
			String packageName = Settings.checkGameChoori(this);
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				isStopped = false;
			} else {
				StartUiThread();
				loadAndDisplayUserData();
			}
			isPaused = false;
		}

		super.onResume();
	}

	public void onStop() {
		isStopped = true;
		super.onStop();
	}

	/**
	 * Reloads the stats only when onStop or the back key has marked the screen stopped, then
	 * clears the mark.
	 */
	public void onRestart() {
		if (isStopped) {
			loadAndDisplayUserData();
			isStopped = false;
		}
		super.onRestart();
	}

}
