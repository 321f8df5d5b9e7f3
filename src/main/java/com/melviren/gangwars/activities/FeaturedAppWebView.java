/*
 * Opens a screen whose web view loads the URL from the intent's "AppURL" extra, once, when the
 * activity is created.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.melviren.gangwars.lite.R;

/**
 * Shows the featured app's page ("AppURL") that TJFAppNotifierDisplay hands on.
 */
public class FeaturedAppWebView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.featuredappwebview);

		((WebView) findViewById(R.id.FeaturedAppWebView1)).loadUrl(getIntent().getStringExtra("AppURL"));
	}
}
