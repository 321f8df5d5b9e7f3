/*
 * Shows a message passed in the intent and lets the user close the screen, forward the message to
 * FacebookDialog, or post it as a tweet through twitter4j. A Twitter tap starts a worker thread
 * that runs PostTweet. With a stored access token it posts at once. Otherwise it fetches a request
 * token, shows the pin dialog and opens the authorization page in the browser. The pin dialog's OK
 * starts another thread that trades requestToken and the typed pin for an access token, stores it
 * through oHelper and posts. OpenDialogBox reports each outcome on the main thread.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.bl.OAuthHelp;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Settings;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;
import twitter4j.http.RequestToken;

public class CustomDialog extends Activity implements View.OnClickListener
{

	private TextView lblMessage;
	private ProgressDialog waitDialog;
	private String message;
	/**
	 * Set and used only by webViewDialog.
	 */
	private WebView webView=null;
	// Access Token Object
	private AccessToken accessToken=null;
	// Request Token Object
	private RequestToken requestToken=null;
	// Twitter Object
	private Twitter twitter=null;
	/**
	 * Reports whether an access token is stored, saves one after the pin exchange, and configures
	 * the Twitter client from it.
	 */
	private OAuthHelp oHelper=null;
	/**
	 * Copied from the pin field on the main thread before the exchange thread reads it.
	 */
	private String pin="";
	private String result="";
	/**
	 * Set in onPause so that onResume runs its package check only when returning from a pause.
	 */
	private boolean isPaused=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getCustomDialogScreen());
		// getExtras() is null when the intent carries no extras, so the caller must always put a
		// "message" extra.
		message=getIntent().getExtras().getString("message");
		lblMessage=(TextView)findViewById(R.id.lblMsg);
		lblMessage.setText(message);
		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.BtnFacebook).setOnClickListener(this);
		findViewById(R.id.BtnTwitter).setOnClickListener(this);
		// One client serves both worker threads. Its consumer is set in PostTweet before the
		// request token is fetched.
		twitter=new TwitterFactory().getInstance();
		oHelper=new OAuthHelp(this);
	}
	@Override
	public void onClick(View v) 
	{
		Intent connectDialog;
		switch(v.getId())
		{
			case R.id.btnClose : finish();
			break;
			case R.id.BtnFacebook:
				connectDialog=new Intent(CustomDialog.this,FacebookDialog.class);
				connectDialog.putExtra("message",message);
				startActivity(connectDialog);
			break;
			case R.id.BtnTwitter:
				// Twitter is reached over the network, so this runs off the main thread.
				new Thread() {
					public void run() {
						try 
						{
							PostTweet();
						} 
						catch (Exception e) 
						{
							// Any failure, including a network error, is shown as a dialog whose
							// title is the exception message.
							OpenDialogBox(false,e.getMessage());
						}
					}
				}.start();
			break;
		}
	}
	
	/**
	 * With a stored access token the tweet goes out at once; otherwise a request token is fetched,
	 * the pin dialog is shown and the browser opens the authorization page, so the pin entered
	 * later must match this request token. Runs off the main thread; the screens open on it.
	 */
	private void PostTweet() throws TwitterException
	{
		if(oHelper.hasAccessToken())
		{
			oHelper.configureOAuth(twitter);
			twitter.updateStatus(message);
			OpenDialogBox(true,"");
		}
		else
		{
			twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
			requestToken=twitter.getOAuthRequestToken();
			final Intent browser = new Intent(Intent.ACTION_VIEW,Uri.parse(requestToken.getAuthorizationURL()));
			// Dialogs and activities must start on the main thread. The pin dialog stays open on
			// this screen while the browser is in front.
			runOnUiThread(new Runnable() {
				public void run() {
					twitterPinCodeDialog();
					startActivity(browser);
				}
			});
		}
	}
	/**
	 * Loads the URL in an embedded WebView with JavaScript enabled. OK opens the pin dialog only
	 * when type is 0; any other type just lets the dialog close.
	 */
	private void webViewDialog(String authorizationURL,final int type)
	{
		LinearLayout linLayout = new LinearLayout(CustomDialog.this);
		linLayout.setMinimumWidth(200);
		linLayout.setMinimumHeight(320);
		webView=new WebView(CustomDialog.this);
		webView.setMinimumWidth(200);
		webView.setMinimumHeight(380);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(authorizationURL);
		linLayout.addView(webView);
		AlertDialog.Builder webDialog=new AlertDialog.Builder(CustomDialog.this);
		webDialog.setView(linLayout)
		.setTitle("Allow this application to use your twitter account and please note down pin number")
		.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				if(type==0)	
				{
					twitterPinCodeDialog();
					dialog.dismiss();
				}
			}
		}).show();
	}
	public void twitterPinCodeDialog()
	{
		LinearLayout layout=new LinearLayout(CustomDialog.this);
		layout.setGravity(Gravity.CENTER);
		final EditText editPinCode=new EditText(CustomDialog.this);
		editPinCode.setGravity(Gravity.CENTER);
		editPinCode.setHint("Pin Code");
		editPinCode.setWidth(200);
		layout.addView(editPinCode);
		AlertDialog.Builder pinBuilder=new AlertDialog.Builder(CustomDialog.this);
		pinBuilder.setView(layout)
		.setTitle("Twitter Pin Code Entry")
		.setMessage("Please enter displayed twitter code into the field")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(final DialogInterface dialog, int which) 
			{
				// An empty entry does nothing further, because the AlertDialog closes itself on
				// OK.
				if(editPinCode.getText().toString()!=null && !editPinCode.getText().toString().equals(""))
				{
					pin=editPinCode.getText().toString();
					// The exchange and the post go over the network, off the main thread.
					new Thread() {
						public void run() {
							try 
							{
								// Uses the request token from the same PostTweet run. Storing the
								// result makes later taps take PostTweet's direct branch.
								accessToken=twitter.getOAuthAccessToken(requestToken, pin);
								oHelper.storeAccessToken(accessToken);
								twitter.updateStatus(message);
								OpenDialogBox(true,"");
								dialog.dismiss();
							}
							catch (Exception e) 
							{
								OpenDialogBox(false, e.getMessage());
								dialog.dismiss();
							}
						}
					}.start();
				}
			}
		});
		pinBuilder.show();
	}
	
	/** May be called from any thread; the dialog is shown on the main thread. */
	private void OpenDialogBox(boolean isSuccess, String msg) 
	{
		// On success the text is fixed; on failure it is whatever message the caller passed, which
		// may be null.
		final String title= isSuccess ? "tweet posted successfully":msg;
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(CustomDialog.this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(title).setPositiveButton(getString(R.string.txt_ok), null);
				b.show();
			}
		});
	}
	
	@Override
	public void onPause() {
		isPaused=true;
		super.onPause();
	}
	
	private void reportErr(String packageName) {

		Intent reportErrIntent = new Intent(this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}
	
	@Override
	public void onResume() {
		if (isPaused) {
			// A non-empty package name sends the user to ReportErr and closes this screen.
			String packageName = Settings.checkGameChoori(this);
			if (packageName != null && !packageName.equals("")) {
				reportErr(packageName);
			}
			isPaused = false;
		}
		super.onResume();
	}
}
