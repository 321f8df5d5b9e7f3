/*
 * Drives first-time registration of a gang. The player enters a name, which verifyUserName checks
 * locally before swapping the name panel for the reference-code panel. The Register button then
 * sends the name, the device identifier and the friend code to the server on a worker thread.
 * Results come back to the UI thread through uiHandler: first updateUI shows the waiting message,
 * then continueWithResult either opens DashBoard or restores the name panel and explains the
 * failure. gangName, results and isRegistering are shared between the two threads, and the request
 * reads gangName, so it depends on verifyUserName having run first.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.HashMap;

public class Registration extends Activity implements View.OnClickListener {

	private String gangName;
	/**
	 * Set when Back is pressed so the worker thread skips its remaining posts to uiHandler while
	 * the activity is finishing.
	 */
	private boolean avoidUIUpdation = false;
	/**
	 * True from the start of register until continueWithResult runs; onClick ignores every click
	 * while it is set.
	 */
	private boolean isRegistering = false;
	/**
	 * Parsed server reply, read as status at index 0 and message at index 1, or null when no
	 * response arrived.
	 */
	private String[] results = null;
	/**
	 * Lets onResume run the package check only when returning from a pause, not on the first
	 * resume after onCreate.
	 */
	private boolean isPaused = false;

	private final Handler uiHandler = new Handler();

	final Runnable updateUIThread = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	final Runnable updateResults = new Runnable() {
		public void run() {
			continueWithResult();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getRegisterationScreen());

		findViewById(R.id.BG_Screen_Register).setLayoutParams(Settings.SCREEN_RESOLUTION);

		TextView txtMessage = (TextView) findViewById(R.id.txtRegisterationMessage);
		txtMessage.setTypeface(CoreConstants.Typefaces.BOLD);
		txtMessage.setTextSize(12.0F);

		EditText txtGangName = (EditText) findViewById(R.id.editGangName);
		txtGangName.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtGangName.setTextSize(16.0F);

		setOnClickListeners();

		// Replaces SYNCDATA with a fresh SyncInfo and drops the job, property and weapon lists so
		// no previously loaded data carries into the new registration.
		resetAllLists();
/* MissDroid Competition Message */
		{
			AlertDialog.Builder missDroidChallengeMsg = new AlertDialog.Builder(this)
					.setTitle("Welcome to MissDroid\'09")
					.setMessage("The GameBoss is staging \"Miss Droid Comptition 2009\". The top 10 contestants will get Give Aways by the company. Get a fresh start, and work hard till 31-Dec, 09.\nStart the new year as \"Miss Droid\"!")
					.setPositiveButton("OK", null);
		}

	}

	private void setOnClickListeners() {
		findViewById(R.id.txtRegisterationMessage).setOnClickListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.ReferenceCodeView).setOnClickListener(this);
		findViewById(R.id.RegistrationView).setOnClickListener(this);
	}

	private void resetAllLists(){
		CoreConstants.SYNCDATA = new SyncInfo();
		CoreConstants.JOBS = null;
		CoreConstants.PROPERTIES = null;
		CoreConstants.WEAPONS = null;
	}
	
	public void onClick(View v) {
		if(isRegistering) return;

		switch(v.getId()) {

		case R.id.btnRegister :
			// The friend code may be empty and is passed on as entered, with no local checks.
			String friendCode = ((EditText) findViewById(R.id.editReferenceCode)).getText().toString();
			verifyRCAndRegister(friendCode);
			break;

		case R.id.btnNext :
			verifyUserName();
			break;
		}
	}

	private void verifyRCAndRegister(String friendCode) {
		registerUser(friendCode);
	}

	/**
	 * Rejects a name containing a space, <, >, & or a double quote, or one longer than 20
	 * characters. The character checks come first, so a 25-character name with a space gets
	 * msg_name_error rather than msg_name_larger. An empty name passes.
	 */
	private void verifyUserName() {
		gangName = ((TextView) findViewById(R.id.editGangName)).getText().toString();
		String errMsg = "";
		if(gangName.contains(" ")) {
			errMsg = getString(R.string.msg_name_error);
		}else if(gangName.contains("<")) {
			errMsg = getString(R.string.msg_name_error);
		}else if(gangName.contains(">")) {
			errMsg = getString(R.string.msg_name_error);
		}else if(gangName.contains("&")) {
			errMsg = getString(R.string.msg_name_error);
		}else if(gangName.contains("\"")) {
			errMsg = getString(R.string.msg_name_error);
		}else if(gangName.length() > 20) {
			errMsg = getString(R.string.msg_name_larger);
		}

		// Doubles each single quote, so O'Neil becomes O''Neil; register undoes this after the
		// request returns. Any rejected name is read again from the field on the next try.
		gangName = gangName.replace("'", "''");

		if (!errMsg.equals("")) {
			AlertDialog.Builder errorDialog = 
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(errMsg)
				.setPositiveButton(getString(R.string.txt_ok), null);
			errorDialog.show();
		} else {
			// A valid name moves the user to the reference-code panel, which holds btnRegister.
			findViewById(R.id.ReferenceCodeView).setVisibility(View.VISIBLE);
			findViewById(R.id.RegistrationView).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Posts updateUI before the blocking request and updateResults after it, so both view changes
	 * run on the UI thread and in that order.
	 */
	private void registerUser(final String friendCode) {
		Thread t = new Thread() {
			public void run() {

				if(!avoidUIUpdation) 
					uiHandler.post(updateUIThread);

				register(friendCode);

				if(!avoidUIUpdation) 
					uiHandler.post(updateResults);
			}
		};
		t.start();
	}


	/**
	 * Shows the waiting message and hides btnRegister while the request runs; any exception from
	 * the views is swallowed.
	 */
	private void updateUI(){
		try {
			findViewById(R.id.txtRegisterationMessage).setVisibility(View.VISIBLE);
			findViewById(R.id.btnRegister).setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs off the UI thread. An empty response, whether the server returned nothing or a
	 * GWException was thrown, leaves results null.
	 */
	private void register(String friendCode){
		isRegistering = true;
		results = null;
		String response = "";
		try {
			HashMap<String , String> param = new HashMap<String, String>();
			param.put("imeiNumber", Constants.DEVICE_IDENTIFIER);
			param.put("name",gangName.trim());
			param.put("appType", "1");
			param.put("buildType", "43");
			param.put("friendCode", friendCode);
			response = ConnectionManager.sendRequest("registerUser.aspx", param);

			//Revert changes done to handle the name with single Quotes
				gangName = gangName.replace("''", "'");
		} catch (GWException e) {
			response = "";
		}

		if(!response.equals("")) {
			try {
				results = XMLResponseParser.registration(response);
			}
			catch (GWException e) {
				// An unparsable reply becomes two empty strings; continueWithResult treats these
				// as a generic error and shows msg_unreachable_server.
				results = new String[2];
				results[0] = "";
				results[1] = "";
			}
		}
	}

	/**
	 * Runs on the UI thread after register. Success sets Settings.INTRODUCTION_COUNTER to 5 and
	 * opens DashBoard with the server's welcome text. Two known failures send the user back to the
	 * name panel. Anything else, including null results, falls through to the generic error
	 * branch.
	 */
	private void continueWithResult() { 
		boolean showError = false;
		isRegistering = false;
		if(results == null) 
			showError = true;
		else if(results[0].equals("success")) {
			Settings.INTRODUCTION_COUNTER = 5;
			Intent dashboard = new Intent(this, DashBoard.class);
			dashboard.putExtra("isUpdateAvailable", false);
			dashboard.putExtra("welcomeMessage", results[1]);
			startActivity(dashboard);
			finish();
		}
		else if (results[0].equals("failure") && results[1].equals("duplicate_name")) {
			try {
				showNameScreen();
			} catch (Exception e) {
			}
			String msg = getString(R.string.msg_already_registered, gangName);
			AlertDialog.Builder errorDialog = 
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.txt_ok), null);
			errorDialog.show();	
		}
		else if (results[0].equals("failure") && results[1].equals("You must have soldier Name.")) {
			try {
				showNameScreen();
			} catch (Exception e) {
			}
			String msg = results[1];
			AlertDialog.Builder errorDialog = 
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.txt_ok), null);
			errorDialog.show();

		}
		else 
			showError = true;

		if(showError) {
			try {
				findViewById(R.id.txtRegisterationMessage).setVisibility(View.INVISIBLE);
				findViewById(R.id.btnRegister).setVisibility(View.VISIBLE);
				String errorMsg = ""; 
				// Null results mean nothing came back, so the message falls back to
				// msg_unreachable_server; otherwise the server's text in results[1] is shown,
				// unless it is empty.
				if(results != null) { 
					errorMsg = results[1];
				} 

				if(errorMsg.equals(""))
					errorMsg = getString(R.string.msg_unreachable_server);

				AlertDialog.Builder errorDialog = 
					new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(errorMsg)
					.setPositiveButton(getString(R.string.txt_ok), null);
				errorDialog.show();
			} catch (Exception e) {
			}
		}
	}

	/** 
	 * Show Name Screen
	 */
	private void showNameScreen() {
		// Restores the name panel and resets the waiting message and the register button for the
		// next attempt.
		findViewById(R.id.txtRegisterationMessage).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnRegister).setVisibility(View.VISIBLE);
		findViewById(R.id.RegistrationView).setVisibility(View.VISIBLE);
		findViewById(R.id.ReferenceCodeView).setVisibility(View.INVISIBLE);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is not consumed: after setting the flag and finishing, the event still goes to the
		// default handler.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			avoidUIUpdation = true;
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onPause() {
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
		if(isPaused) {
			String packageName = Settings.checkGameChoori(this);
			// A null or empty package name means there is nothing to report.
			if(packageName != null && !packageName.equals("")) {
				reportErr(packageName);
			}
			isPaused = false;
		}
		super.onResume();	
	}
}
