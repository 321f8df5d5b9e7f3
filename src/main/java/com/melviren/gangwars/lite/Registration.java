/*
 * Registers a new gang name with the server and, on success, stores the returned gang data
 * globally and opens the dashboard. registerUser checks the name, then a worker thread posts
 * updateUI to swap the button for the waiting message, runs register, and posts
 * continueWithResult. continueWithResult reads gangInfo, which register sets from the parsed
 * response, and either restores the button with an error dialog or moves on to DashBoard. Back
 * sets avoidUIUpdation so the worker posts nothing further.
 */
package com.melviren.gangwars.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.gangwars.lite.UI.UIManager;
import com.melviren.gangwars.lite.bl.ConnectionManager;
import com.melviren.gangwars.lite.bl.XMLResponseParser;
import com.melviren.gangwars.lite.bo.GangInfo;
import com.melviren.gangwars.lite.exception.GWException;
import com.melviren.gangwars.lite.utils.Constants;

public class Registration extends Activity implements View.OnClickListener {

	private String gangName;
	/**
	 * Stays null when the request or parsing fails; continueWithResult treats null the same as an
	 * unreachable server.
	 */
	private GangInfo gangInfo = null;
	private boolean avoidUIUpdation = false;
	/**
	 * Created on the main thread with the activity, so runnables posted from the worker thread
	 * update views there.
	 */
	private final Handler uiHandler = new Handler();

	// Create runnable for posting UI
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

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getRegisterationScreen());

		findViewById(R.id.BG_Screen_Register).setLayoutParams(
				Constants.SCREEN_RESOLUTION);

		TextView txtMessage = ((TextView) findViewById(R.id.txtRegisterationMessage));
		txtMessage.setTypeface(Constants.Typefaces.BOLD);
		txtMessage.setTextSize(12);

		EditText txtGangName = ((EditText) findViewById(R.id.editGangName));
		txtGangName.setTypeface(Constants.Typefaces.REGULAR);
		txtGangName.setTextSize(16);

		setOnClickListeners();
	}

	private void setOnClickListeners() {
		((View) findViewById(R.id.txtRegisterationMessage))
				.setOnClickListener(this);
		((View) findViewById(R.id.btnRegister)).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			registerUser();
			break;
		}

	}

	private void registerUser() {

		gangName = ((TextView) findViewById(R.id.editGangName)).getText()
				.toString();
		String errMsg = "";

		// validating entered data
		if (!gangName.equals("")) {
			// The only character rejected here is a plain space.
			if (gangName.contains(" "))
				errMsg = "Your name must not include spaces and/or special characters.";

			if (!errMsg.equals("")) {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
						.setTitle("Error").setMessage(errMsg)
						.setPositiveButton("OK", null);
				errorDialog.show();
			} else {
				// updateUI is posted before the request, so the button is hidden while it runs;
				// continueWithResult is posted only after register has returned and set gangInfo.
				Thread t = new Thread() {
					public void run() {
						if (!avoidUIUpdation)
							uiHandler.post(updateUIThread);
						register();
						if (!avoidUIUpdation)
							uiHandler.post(updateResults);
					}
				};
				t.start();
			}

		}

	}

	private void updateUI() {
		// Any exception from a missing view is ignored, so registration carries on without the
		// visibility change.
		try {
			findViewById(R.id.txtRegisterationMessage).setVisibility(View.VISIBLE);
			findViewById(R.id.btnRegister).setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}
	}

	private void register() {
		// Perform the call
		String url = "registerUser.aspx?";
		url += "imeiNumber=" + Constants.deviceIMEI;
		// The gang name is URI-encoded; the device value and appType are appended as they are.
		url += "&name=" + Uri.encode(gangName);
		url += ("&appType=" + 1);

		String response = "";
		try {
			response = ConnectionManager.callAction(url);
		} catch (GWException e) {
		}
		if (!response.equals("")) {
			try {
				gangInfo = XMLResponseParser.registration(response);

			} catch (GWException e) {
			}
		}
	}

	private void continueWithResult() {
		// Three outcomes: the exact error "User Already Exists." restores the button and asks for
		// another name, an empty error message means success, and anything else, including a null
		// gangInfo, is reported as an unresponsive server.
		if (gangInfo != null
				&& gangInfo.getErrorMessage().equals("User Already Exists.")) {
			try {
				findViewById(R.id.txtRegisterationMessage).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.btnRegister).setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}

			String msg = "Gang name '" + gangName
					+ "' is already registered. Please try a different name.";

			AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
					.setTitle("Error").setMessage(msg)
					.setPositiveButton("OK", null);
			errorDialog.show();
		} else if (gangInfo != null && gangInfo.getErrorMessage().equals("")) {
			// The parsed gang becomes the global state read by other screens, and finish removes
			// this screen so Back from the dashboard does not return here.
			Constants.GANG_INFO = gangInfo;
			Intent intent = new Intent(Registration.this, DashBoard.class);
			startActivity(intent);

			finish();
		} else {
			try {
				findViewById(R.id.txtRegisterationMessage).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.btnRegister).setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}

			String msg = "Server not responding at the moment. Please try again later.";

			AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
					.setTitle("Error").setMessage(msg)
					.setPositiveButton("OK", null);
			errorDialog.show();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the worker from posting either runnable if it is still running when the screen
			// closes.
			avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
