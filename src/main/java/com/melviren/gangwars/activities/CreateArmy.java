/*
 * Lets a player whose gang data is loaded create an army. It shows the gang's cash, level,
 * experience, energy, health, stamina and size, checks the army name and four-character secret
 * code, and sends them with the respect-point cost to the server on a worker thread. The result
 * returns through createHandler to the main thread: success deducts the cost from the shared
 * CoreConstants.GANG_INFO, and failure shows the server's message. A second background thread
 * posts a refresh of the timer labels and regenerating stats every second; it starts in onCreate
 * and onResume and is interrupted in onPause. Lifecycle flags decide whether stats are reloaded on
 * return and whether a finished request may still update the screen.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;

/**
 * Handles its own clicks; setClickListeners registers this instance on the stat boxes and the
 * three army buttons.
 */
public class CreateArmy extends Activity implements View.OnClickListener {
	private ProgressDialog waitDialog;
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	private ProgressBar progressBar;
	private CheckBox chkTerms;
	private EditText armyName;
	private EditText secretCode;
	/**
	 * Respect-point cost of the army, taken from the "reqdRP" extra. It stays 0 when the intent
	 * has no extras, because the resulting exception is caught.
	 */
	private int requiredRP = 0;
	/**
	 * Written by WriteArmyCall on the worker thread and read by UpdateUIAfterCall on the main
	 * thread after the post; an empty string means no parsed reply.
	 */
	private String resMessage;
	/**
	 * Set by isValid to the message for the first check that failed, and shown by LoadErrorDialog.
	 */
	private String errMessage;
	private WebView webView = null;
	private final Handler createHandler = new Handler();
	/**
	 * Set in onPause so onResume only repeats its checks and reloads after a real pause, not on
	 * the first resume after onCreate.
	 */
	private boolean isPaused = false;
	/**
	 * Set in onStop and by the back key; onRestart reloads the stats only when it is true.
	 */
	private boolean isStopped = false;
	/**
	 * Once the back key sets this, the army worker drops its result instead of posting it.
	 */
	private boolean avoidUIUpdation = false;

	/**
	 * Starts the one-second refresh thread only when none is held, so repeated calls from onCreate
	 * and onResume don't stack threads.
	 */
	public void StartUiThread() {
		if (myRefreshThread == null) {
			myRefreshThread = new Thread(new updateUI());
			myRefreshThread.start();
		}
	}

	/**
	 * The interrupt ends the updateUI loop, and clearing the reference lets the next StartUiThread
	 * create a fresh thread.
	 */
	public void StopUiThread() {
		if (myRefreshThread != null) {
			myRefreshThread.interrupt();
			myRefreshThread = null;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before prepareGameScreen and the findViewById lookups, which all
		// resolve against it.
		setContentView(UIManager.getUserInterface().getCreateArmyScreen());
		prepareGameScreen();
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
		chkTerms = (CheckBox) findViewById(R.id.chkTerms);
		armyName = (EditText) findViewById(R.id.edtArmyName);
		secretCode = (EditText) findViewById(R.id.edtArmySecretCode);
		// Without gang data nothing here can be shown, so the game restarts and no thread,
		// listener or cost is set up.
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			StartUiThread();
			loadAndDisplayUserData();
			setClickListeners();

			Bundle extras = getIntent().getExtras();
			try {
				this.requiredRP = extras.getInt("reqdRP");
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Sends the player back to StartGame and closes this screen, plus the dashboard held in
	 * Constants when one is open.
	 */
	private void restartGame() {
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}



	private void setClickListeners() {
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnViewArmy).setOnClickListener(this);
		findViewById(R.id.btnCreateArmy).setOnClickListener(this);
		findViewById(R.id.btnCancelArmy).setOnClickListener(this);
	}

	/**
	 * Copies each figure of the shared gang info into its label and skips labels missing from the
	 * layout. Any exception is printed, and the labels after the failing one keep their old text.
	 */
	private void loadAndDisplayUserData() {
		try {
			if (CoreConstants.GANG_INFO != null) {
				String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
						.getCashInHand());
				TextView txtcash = (TextView) findViewById(R.id.txtCash);
				if (txtcash != null)
					txtcash.setText(cash);

				TextView txtLevel = (TextView) findViewById(R.id.txtLevel);
				if (txtLevel != null)
					txtLevel.setText("0");

				TextView txtCurrenyEnergy = (TextView) findViewById(R.id.txtCurrentEnergy);
				if (txtCurrenyEnergy != null)
					txtCurrenyEnergy.setText(Integer
							.toString(CoreConstants.GANG_INFO
									.getCurrentEnergy()));

				TextView txtMaxEnergy = (TextView) findViewById(R.id.txtMaxEnergy);
				if (txtMaxEnergy != null)
					txtMaxEnergy.setText("/"
							+ Integer.toString(CoreConstants.GANG_INFO
									.getMaxEnergy()));

				TextView txtCurrentStamina = (TextView) findViewById(R.id.txtCurrentStamina);
				if (txtCurrentStamina != null)
					txtCurrentStamina.setText(Integer
							.toString(CoreConstants.GANG_INFO
									.getCurrentStamina()));

				TextView txtMaxStamina = (TextView) findViewById(R.id.txtMaxStamina);
				if (txtMaxStamina != null)
					txtMaxStamina.setText("/"
							+ Integer.toString(CoreConstants.GANG_INFO
									.getMaxStamina()));

				TextView txtCurrentHealth = (TextView) findViewById(R.id.txtCurrentHealth);
				if (txtCurrentHealth != null)
					txtCurrentHealth.setText(Integer
							.toString(CoreConstants.GANG_INFO.getCurrentHealth()));

				TextView txtMaxHealth = (TextView) findViewById(R.id.txtMaxHealth);
				if (txtMaxHealth != null)
					txtMaxHealth.setText("/"
							+ Integer.toString(CoreConstants.GANG_INFO
									.getMaxHealth()));

				TextView txtGangSize = (TextView) findViewById(R.id.txtGangSize);
				if (txtGangSize != null)
					txtGangSize.setText(Integer
							.toString(CoreConstants.GANG_INFO.getGangSize()));

				TextView txtGangName = (TextView) findViewById(R.id.txtGangName);
				if (txtGangName != null)
					txtGangName.setText(CoreConstants.GANG_INFO.getName());

				// Looks up the same view as txtLevel above, so the level shown ends up as getLevel
				// rather than the earlier "0".
				TextView txtLevel1 = (TextView) findViewById(R.id.txtLevel);
				if (txtLevel1 != null)
					txtLevel1.setText(Integer.toString(CoreConstants.GANG_INFO
							.getLevel()));

				// The bar's range is the experience needed for the current level; with 30 of 100
				// points it is 30% full and the label reads "(30/100)".
				progressBar = (ProgressBar) findViewById(R.id.levelProgress);
				if (progressBar != null) {
					progressBar.setMax(CoreConstants.GANG_INFO
							.getLevelMaxExperience());
					progressBar.setProgress(CoreConstants.GANG_INFO
							.getLevelExperience());
					TextView txtExpPoints = (TextView) findViewById(R.id.txtExpPoints);
					txtExpPoints.setText("("
							+ CoreConstants.GANG_INFO.getLevelExperience()
							+ "/"
							+ CoreConstants.GANG_INFO.getLevelMaxExperience()
							+ ")");
				}
			} else {
				restartGame();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets figures in bold and labels and timers in regular type, then sizes the four stat boxes
	 * across the screen width.
	 */
	private void prepareGameScreen() {
		((TextView) findViewById(R.id.txtCash)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(CoreConstants.Typefaces.BOLD);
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
		((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);

		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(
						(Settings.ScreenSize.WIDTH / (4)), 38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(
						(Settings.ScreenSize.WIDTH / (4)), 38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(
						(Settings.ScreenSize.WIDTH / (4)), 38));
		// The gang box takes what integer division leaves over. At width 482 the other three boxes
		// get 120 pixels each and this one gets 482 - 360 = 122, so the row fills the width
		// exactly; every box is 38 high.
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(
						(Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH / (4)) * 3)), 38));
	}

	/**
	 * Checks run in this order and stop at the first failure, which sets errMessage: terms ticked,
	 * non-blank name, non-blank code, exactly four characters, then no space, <, >, & or double
	 * quote.
	 */
	private boolean isValid() {
		errMessage = "";
		if (!this.chkTerms.isChecked()) {
			this.errMessage = "Please accept Terms and Conditions before creating an Army";
			return false;
		}

		if (this.armyName.getText().toString().trim().equals("")) {
			this.errMessage = "Please enter Army name";
			return false;
		}
		if (this.secretCode.getText().toString().trim().equals("")) {
			this.errMessage = "Please enter Secret Code";
			return false;
		}
		// The length is measured on the untrimmed text, so " abc" passes here and is then rejected
		// by the space check below.
		if (this.secretCode.getText().toString().length() != 4) {
			this.errMessage = "Secret code should be 4 characters";
			return false;
		}
		if (this.secretCode.getText().toString().contains(" ")) {
			this.errMessage = "special characters are not allowed";
			return false;
		}
		if (this.secretCode.getText().toString().contains("<")) {
			this.errMessage = "special characters are not allowed";
			return false;
		}
		if (this.secretCode.getText().toString().contains(">")) {
			this.errMessage = "special characters are not allowed";
			return false;
		}
		if (this.secretCode.getText().toString().contains("&")) {
			this.errMessage = "special characters are not allowed";
			return false;
		}
		if (this.secretCode.getText().toString().contains("\"")) {
			this.errMessage = "special characters are not allowed";
			return false;
		}
		// Single quotes are doubled before the code is sent
		this.secretCode
				.setText(this.secretCode.getText().toString().replace("'", "''")
						+ "");
		// Length was checked before the doubling, so a code like ab'c passes with four characters
		// and is then held as ab''c.
		return true;
	}

	/**
	 * Each box or button either opens another screen and closes this one, just closes this one,
	 * shows the terms, or validates and submits; ids with no case do nothing.
	 */
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.txtCash:
			intent = new Intent(this, Bank.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.ExperienceBox:
			intent = new Intent(this, GangInfoDialog.class);
			intent.putExtra("gang", CoreConstants.GANG_INFO);
			startActivityForResult(intent, 1901);
			finish();
			break;
		case R.id.EnergyBox:
			finish();
			break;
		case R.id.HealthBox:
			intent = new Intent(this, Doctor.class);
			startActivity(intent);
			finish();
			break;
		case R.id.StaminaBox:
			finish();
			break;
		case R.id.GangBox:
			intent = new Intent(this, Recruit.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnViewArmy:
			this.webViewDialog();
			break;
		case R.id.btnCreateArmy:
			// Input that fails isValid never reaches the server; the dialog shows the message
			// isValid stored.
			if (this.isValid()) {
				CreateNewArmy();
			} else {
				LoadErrorDialog();
			}
			break;
		case R.id.btnCancelArmy:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a dialog holding a WebView that loads the terms page under the server base URL with
	 * JavaScript on. The plain WebViewClient keeps link navigation inside the view.
	 */
	private void webViewDialog() {

		LinearLayout container = new LinearLayout(this);
		container.setMinimumWidth(200);
		container.setMinimumHeight(320);
		this.webView = new WebView(this);
		webView.setMinimumWidth(200);
		webView.setMinimumHeight(380);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(CoreConstants.URL + "web/terms.htm");
		container.addView(webView);
		AlertDialog.Builder webDialog = new AlertDialog.Builder(this);
		webDialog.setView(container)
				.setTitle("Create Army Terms and Conditions")
				.setPositiveButton("Ok",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Shows an indeterminate wait dialog, then makes the network call off the main thread so the
	 * screen stays responsive; the result comes back through runUI.
	 */
	private void CreateNewArmy() {
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("Creating army...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		Thread armyThread = new Thread() {
			public void run() {
				WriteArmyCall();
				// The result is posted only if the screen was not left meanwhile. Otherwise the
				// result is dropped and the wait dialog is not dismissed here.
				if (!avoidUIUpdation && !isFinishing()) {
					createHandler.post(runUI);
				}
			}
		};// end of new Thread
		armyThread.start();
	}

	/**
	 * Posted to createHandler, which is created on the main thread with the activity, so
	 * UpdateUIAfterCall runs where dialogs may be shown.
	 */
	private Runnable runUI = new Runnable() {
		public void run() {
			UpdateUIAfterCall();
		}
	}; // EO Runnable runUI

	/**
	 * Only the exact reply "success" counts as success. It lowers the shared respect points by the
	 * cost, for example 50 - 20 = 30, and closing the success dialog finishes the screen.
	 */
	private void UpdateUIAfterCall() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		if (resMessage.equals("success")) {
			CoreConstants.GANG_INFO.setRespectPoints((CoreConstants.GANG_INFO
					.getRespectPoints() - requiredRP));
			AlertDialog.Builder successDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title)
					.setMessage(
							"you have successfully created '"
									+ this.armyName.getText().toString()
									+ "' army")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							});
			successDialog.show();
		} else {
			// An empty reply, a thrown exception and a parse that gives "" all end here with
			// generic text; a failure leaves the screen open for another try.
			if (resMessage.equals("")) {
				resMessage = "Could not create army.try again";
			}
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title).setMessage(resMessage)
					.setPositiveButton("OK", null);
			failureDialog.show();
		}

	}

	/**
	 * Runs on the worker thread and resets resMessage first, so a failed call can't leave an
	 * earlier reply behind.
	 */
	private void WriteArmyCall() {
		resMessage = "";
		try {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("gangId",
					CoreConstants.GANG_INFO.getId() + "");
			parameters.put("armyName", this.armyName.getText().toString()
					.trim());
			parameters.put("secretCode", this.secretCode.getText().toString()
					.trim());
			// The cost is sent with the request; the local deduction happens only after a success
			// reply.
			parameters.put("requiredRespectPoints", this.requiredRP + "");
			String response = ConnectionManager.sendRequest(
					"createArmy.aspx", parameters);
			// An empty reply skips parsing and leaves resMessage as "".
			if (!response.equals("")) {
				resMessage = XMLResponseParser.ParseCreateArmyXML(response);
			}
		} catch (Exception ex) {

		}
	}

	private void LoadErrorDialog() {
		AlertDialog.Builder failure = new AlertDialog.Builder(this).setMessage(
				this.errMessage).setTitle(R.string.dialog_title).setPositiveButton(
						"OK", null);
		failure.show();
	}

	/**
	 * Loops until interrupted, posting updateTimers to the main thread about once a second.
	 */
	class updateUI implements Runnable {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				timerViewsHandler.post(updateTimers);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Sleep clears the interrupt flag when it throws, so the flag is set again for
					// the loop condition to see and end the thread.
					Thread.currentThread().interrupt();
				}
			}
		}
	}// EO updateUI

	/**
	 * Created with the activity on the main thread, so updateTimers touches views on the thread
	 * that owns them.
	 */
	private final Handler timerViewsHandler = new Handler();

	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	private void updateCounters() {
		// The first four entries go to the cash, energy, health and stamina timer labels, in that
		// order.
		String counters[] = Methods.updateCounters();
		txtCashTime.setText(counters[0]);
		txtEnergyTime.setText(counters[1]);
		txtHealthTime.setText(counters[2]);
		txtStaminaTime.setText(counters[3]);
	}

	private void updateTimelyStats() {
		// Indices 0, 1 and 2 hold current energy, health and stamina.
		int values[] = Methods.getUpdateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(values[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(values[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setText(values[2] + "");

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Besides closing the screen, the back key marks it stopped and blocks a pending army
		// result from being posted.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the refresh thread while the screen is hidden; onResume restarts it.
	 */
	public void onPause() {
		super.onPause();
		this.isPaused = true;
		StopUiThread();
	}
	private Thread myRefreshThread = null;

	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}

	/**
	 * After a pause, a non-empty package name from Settings.checkGameChoori sends the player to
	 * ReportErr and closes this screen. Otherwise the refresh thread and the stats restart.
	 */
	public void onResume() {
		if (isPaused) {
			String packageName = Settings.checkGameChoori(this);
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
				this.isStopped = false;
			} else {
				StartUiThread();
				loadAndDisplayUserData();
			}
			this.isPaused = false;
		}
		super.onResume();
	}

	/**
	 * Ends the analytics session opened in onStart; exceptions from the library are ignored.
	 */
	public void onStop() {
		super.onStop();
		this.isStopped = true;
		try {
			FlurryAgent.onEndSession(this);
		} catch (Exception ex) {
		}
	}

	/**
	 * Opens an analytics session and logs that this screen was shown; failures are swallowed so
	 * analytics can't stop the screen from opening.
	 */
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			FlurryAgent.onEvent(Constants.FlurryEvents.CREATE_ARMY_SCREEN);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onRestart() {
		// Reloads stats that may have changed on other screens while this one was stopped.
		if (this.isStopped) {
			loadAndDisplayUserData();
			this.isStopped = false;
		}
		super.onRestart();
	}
}
