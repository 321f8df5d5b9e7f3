/*
 * Reports a package name, received in the packageName extra, to the server together with the
 * current gang id, then ends the whole app. The report runs on a worker thread behind an
 * indeterminate progress dialog. Once the request finishes or fails, reportErrHandler posts
 * updateUIAfeterErr back to the UI thread. Back is swallowed, so the user cannot leave this
 * screen.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.HashMap;

public class ReportErr extends Activity{
	private ProgressDialog waitDialog;
	private final Handler reportErrHandler = new Handler();

	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.report_err);

			Bundle extras = getIntent().getExtras();
			final String packageName = extras.getString("packageName");

			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.txt_load) + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();

			Thread t = new Thread() {
				public void run() {
					reportErrToServer(packageName);
					reportErrHandler.post(updateUIAfeterErr);
				}
			};
			t.start();
		}

	private void reportErrToServer(String packageName) {
		String response = "";
		
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			// The gang id must be read before the cached game data is cleared on the following
			// lines.
			param.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			param.put("PackageName", packageName);
			CoreConstants.GANG_INFO = null;
			CoreConstants.SYNCDATA = null;
			CoreConstants.PROPERTIES = null;
			CoreConstants.WEAPONS = null;
			CoreConstants.JOBS = null;
			// A GWException is ignored; the app is closed whether or not the server received the
			// report.
			response = ConnectionManager.sendRequest("gw_loggame.aspx", param);
		}catch (GWException e) {
			response = "";
		}
		
		if(response.equals(""))
			response = "";
	}

	final Runnable updateUIAfeterErr = new Runnable() {
		public void run() {
			updateUIAfeterErr();
		}
	};

	/**
	 * Dismisses the dialog, finishes the activity held in Constants.dashBoard unless it is already
	 * finishing, then kills the process.
	 */
	private void updateUIAfeterErr() {
		if(waitDialog != null) {
			waitDialog.dismiss();
		}
		
		if(!Constants.dashBoard.isFinishing())
			Constants.dashBoard.finish();

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes Back so this screen stays until the process ends.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
