package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.HashMap;

/**
 * Lets the user give some of the gang's respect points to the gang identified by the "targetId"
 * extra. On success the local total is reduced.
 */
public class TransferRespectPoints extends Activity implements View.OnClickListener {

	private EditText edtRespectPoint;

	private TextView txtRewardPoints;

	private int targetId;

	private ProgressDialog waitDialog;
	private boolean isPaused = false;
	private boolean isStopped = false;
	private boolean avoidUIUpdation = false;
	private String responseMsg;
	private int sentPoints = 0;
	private final Handler postHandler = new Handler();
	private boolean resultPending = false;
	
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			if (isPaused || isStopped) {
				resultPending = true;
			} else {
				updateUI();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface()
				.getTransferRespectPointsScreen());

		// Without gang info nothing can be shown or validated, so the game restarts from StartGame
		// and the dashboard is closed too.
		if (CoreConstants.GANG_INFO == null) {
			restartGame();
		} else {
			findViewById(R.id.btnCancel).setOnClickListener(this);
			findViewById(R.id.btnTransfer).setOnClickListener(this);
			edtRespectPoint = (EditText) findViewById(R.id.edtRespectPoint);
			txtRewardPoints = (TextView) findViewById(R.id.txtRewardPoints);
			txtRewardPoints.setText(String.valueOf(CoreConstants.GANG_INFO.getRespectPoints()));
			String txtTargetId = getIntent().getExtras().getString("targetId");
			// The extra must be a decimal integer string, or parseInt throws here.
			targetId = Integer.parseInt(txtTargetId);
		}
	}

	private void restartGame() {
		Intent restart = new Intent(this, StartGame.class);
		startActivity(restart);
		finish();
		if (Constants.dashBoard != null)
			Constants.dashBoard.finish();
	}

	public void onClick(View v) {
		if(v.getId() == R.id.btnCancel) {
			finish();
		} else if(v.getId() == R.id.btnTransfer) {
			verifyAndsendRespectPoints(edtRespectPoint.getText().toString());
		}
	}

	/**
	 * This method will validate the input Respect Points and if valid send this
	 * value to Web server via networking module.
	 * It creates an AlertDialog box to show the validation messages.
	 * 
	 * @param txtRespectPoints
	 *            Respect Points to be sent to Web server.
	 */
	private void verifyAndsendRespectPoints(String txtRespectPoints) {
		// An empty problem string means the input passed. Any other value is shown in a dialog and
		// nothing is sent.
		String problem = "";
		try {
			// If parsing fails, sentPoints keeps its earlier value. The checks below may then
			// replace the parse message with another one, but some message always remains.
			sentPoints = Integer.parseInt(txtRespectPoints);
		} catch(NumberFormatException e) {
			problem = "Please enter the correct value";
		}
		// Checked after parsing so that empty input gets its own message rather than the parse
		// error.
		if(txtRespectPoints.equals("")) {
			problem = "Please enter respect point!";
		} else if(sentPoints < 1) {
			problem = "Respect point should be at least one!";
		} else if(sentPoints > CoreConstants.GANG_INFO.getRespectPoints()) {
			problem = "Respect points cannot be greater than total respect points";
		}
		if(!problem.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title)).setMessage(
							problem).setPositiveButton(
							getString(R.string.txt_ok), null);
			dialog.show();
		} else {
			prepareAndPostRespectPoint(txtRespectPoints);
		}

	}

	/**
	 * This method will send the input Respect Points to Web server on a separate
	 * Thread. It will create a ProgressDialog and wait for the response from
	 * Web server.
	 * 
	 * @param message
	 *            Respect Points to be sent to Web srver.
	 */
	private void prepareAndPostRespectPoint(String message) {
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("sending points...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		final String m = message;
		Thread t = new Thread() {
			public void run() {
				postRespectPoint(m, targetId);
				// When the screen is paused or stopped, the result is held and shown on resume.
				// The dialog stays up until then.
				if(!avoidUIUpdation) {
					postHandler.post(updateUIStats);
				}
         }
		};
		t.start();
	}

	/**
	 * This method will transfer the input Respect Point to WebServer. It
	 * will make a networking call to send the input data to Web server.
	 * 
	 * @param respectPoints
	 *            Number of Respect Points to be sent to Web server.
	 * @param targetId
	 *            A uniqueID which uniquely identifies respective gang of users in
	 *            Web server.
	 */
	private void postRespectPoint(String respectPoints, int targetId) {
		// On a request failure the response stays "" and parsing is skipped. responseMsg then
		// keeps whatever value it last had.
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", String.valueOf(CoreConstants.GANG_INFO.getId()));
			params.put("targetId", String.valueOf(targetId));
			params.put("quantity", String.valueOf(respectPoints));
			params.put("giftType", "RespectPoint");
			params.put("itemId", "0"); 
			response = ConnectionManager.sendRequest("sendGift.aspx", params);
		} catch (GWException e) {
		}
		if (!response.equals("")) {
			try {
				responseMsg = XMLResponseParser
						.sendRespectPointMessage(response);
			} catch (GWException e) {
			}
		}
	}

	/**
	 * This method will update the UI accordingly once it get the successful
	 * response from Web server. It will dismiss the ProgressDialog if busy.
	 */
	private void updateUI() {
		try {
			String message = "";
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			// Only the exact reply "success" counts. The local total drops by sentPoints without
			// refetching, e.g. 50 - 20 leaves 30.
			if (responseMsg != null && responseMsg.equals("success")) {
				message = "Respect Points has successfully sent";
				Toast.makeText(TransferRespectPoints.this,
						message, Toast.LENGTH_LONG).show();
				CoreConstants.GANG_INFO.setRespectPoints(
						CoreConstants.GANG_INFO.getRespectPoints()-sentPoints);
				finish();
			} else {
				String errormessage = "Unable to send respect Points. Please try again!";
				// A non-empty server reply other than "success" is shown to the user as the error
				// text.
				if (responseMsg != null && !responseMsg.equals("")) {
					errormessage = responseMsg;
				}
				Toast.makeText(TransferRespectPoints.this,
						errormessage, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			String errormessage = "Error occure during sending Respect Points.";
			Toast.makeText(TransferRespectPoints.this,
					errormessage, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onPause() {
		isPaused = true;
		super.onPause();
	}
	
	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(TransferRespectPoints.this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}
	
	@Override
	public void onResume() {
		if (isPaused){
			String packageName = Settings.checkGameChoori(TransferRespectPoints.this);
			if(packageName!=null && !packageName.equals("")){
				reportErr(packageName);
				// Fires only after a pause, and only when checkGameChoori returns a non-empty
				// package name. That name is passed on to ReportErr.
				isStopped = false;
			}
		isPaused = false;
		}
		super.onResume();
		if (resultPending) {
			resultPending = false;
			postHandler.post(updateUIStats);
		}
	}
	
	/* for Flurry report */
	@Override
	public void onStop() {
			// Set before super.onStop so results arriving from this point on are held until the
			// screen resumes.
			isStopped = true;
			super.onStop();
			try {
				FlurryAgent.onEndSession(this);
			} catch (Exception e) {
			}
		}
		
		@Override
		public void onStart() {
			super.onStart();
			try {
				FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
				FlurryAgent.onEvent(Constants.FlurryEvents.TRANSFER_RESPECT_POINTS_SCREEN);
			} catch (Exception e) {
			}
		}
		@Override
	    public void  onRestart () {	
			// Cleared on restart so results arriving after the screen is visible again can update
			// it.
			if(isStopped) {
				isStopped = false;
			}
			super.onRestart();
		}
}
