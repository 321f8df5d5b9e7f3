/*
 * Shows one featured app taken from the launching intent's extras (name, cost, amount and an icon
 * fetched from a URL) and offers a download or a skip. onCreate fills the text views and wires
 * both buttons, then starts the icon fetch, which is the only background work here. Download opens
 * FeaturedAppWebView with the stored redirect URL. Both download and skip close this screen. After
 * a pause, onResume asks Settings.checkGameChoori for a package name and, if it is non-empty,
 * passes it to ReportErr and closes.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class TJFAppNotifierDisplay extends Activity implements View.OnClickListener {

	ImageView featuredAppIcon;

	/**
	 * Filled from the "redirectURL" extra and forwarded under the "AppURL" key when download is
	 * tapped.
	 */
	String featuredAppURL;

	TextView txtAppName;

	TextView txtAppPrice;

	TextView txtAppSeacash;

	/**
	 * Lets onResume tell a return from onPause apart from the first resume after onCreate, which
	 * skips the package check.
	 */
	private boolean isPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface()
				.getTJFAppNotifierDisplay());
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with the five keys read below.
		Bundle featuredApp = getIntent().getExtras();
		featuredAppURL = featuredApp.getString("redirectURL");
		((TextView) findViewById(R.id.txtsetname)).setText(featuredApp
				.getString("name"));
		((TextView) findViewById(R.id.txtsetprice)).setText(featuredApp
				.getString("cost"));
		((TextView) findViewById(R.id.txtsetseacash)).setText(featuredApp
				.getString("amount"));
		// Looked up before getFeaturedIcon runs, because the background thread posts the decoded
		// bitmap to this view.
		featuredAppIcon = (ImageView) findViewById(R.id.imgfeaturedicon);
		setClickListner();
		getFeaturedIcon(featuredApp.getString("iconURL"));

	}
	/**
	 * Opens the connection and decodes the stream on a background thread, then sets the bitmap
	 * inside a Runnable posted to the icon view. Any exception in either step is only printed, and
	 * the icon stays as the layout defines it.
	 */
	private void getFeaturedIcon(final String iconurl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final URL iconUrl = new URL(iconurl);
					URLConnection con = iconUrl.openConnection();
					final InputStream inputStream = con.getInputStream();
					final Bitmap icon = BitmapFactory.decodeStream(inputStream);
					featuredAppIcon.post(new Runnable() {
						@Override
						public void run() {
							try {
								featuredAppIcon.setImageBitmap(icon);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void onClick(View v) {
		// Cleared before the button is identified, so both download and skip reset it.
		CoreConstants.TJF_INFO = null;
		if(v.getId() == R.id.btnDownloadApp) {
			Intent featuredAppWebView = new Intent(this,
					FeaturedAppWebView.class);
			featuredAppWebView.putExtra("AppURL", featuredAppURL);
			startActivity(featuredAppWebView);
			// Finishing after starting the web view removes the notifier from the back stack, so
			// Back does not return to it.
			finish();
		} else if(v.getId() == R.id.btnSkipApp) {
			finish();
		}
	}

	private void setClickListner() {
		((Button) findViewById(R.id.btnDownloadApp)).setOnClickListener(this);
		((Button) findViewById(R.id.btnSkipApp)).setOnClickListener(this);
	}

	@Override
	public void onPause() {
		isPaused = true;
		super.onPause();
	}
	
	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(TJFAppNotifierDisplay.this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}
	
	@Override
	public void onResume() {
		if (isPaused){
			String packageName = Settings.checkGameChoori(TJFAppNotifierDisplay.this);
			if(packageName!=null && !packageName.equals("")){
				reportErr(packageName);
			}
		// Reset even after reportErr, so a later resume without a pause does not repeat the check.
		isPaused = false;
		}
		super.onResume();
	}
	
}
