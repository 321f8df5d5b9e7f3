/*
 * Posts the text from the "message" extra to Twitter through twitter4j, using the username and
 * password typed on screen. Tapping post starts a background thread that runs GetAccessToken. It
 * sets the consumer key pair as system properties, gets an OAuth token pair for the entered
 * account and stores it in fields. It then calls PostTweet, which builds a new Twitter instance
 * from those fields and updates the status. Failures in either step are only printed, never shown
 * to the user. After a pause, onResume passes a non-empty package name from
 * Settings.checkGameChoori to ReportErr and closes.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;
import twitter4j.http.RequestToken;

/**
 * Activity that posts a message to Twitter.
 */
public class TwitterDialog extends Activity implements View.OnClickListener {

	private EditText editUsername;

	private EditText editPassword;

	/**
	 * Re-read from the username field on each post attempt.
	 */
	private String TWITTER_ACCOUNT_USERNAME;

	/**
	 * Written by GetAccessToken just before it calls PostTweet, which reads this field and the
	 * next one back as the token pair.
	 */
	private String TWITTER_ACCOUNT_ACCESS_TOKEN;

	private String TWITTER_ACCOUNT_SECRET_TOKEN;

	private String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";

	private String TWITTER_CONSUMER_SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET";
	
	/**
	 * Set once in onCreate and sent as the status text by updateStatus.
	 */
	private String postMessage;
	private boolean isPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getTwitterDialogScreen());
		// The intent must carry extras with a "message" key, because getExtras returns null when
		// there are none.
		postMessage = getIntent().getExtras().getString("message");

		findViewById(R.id.btnPostTwitter).setOnClickListener(this);

		editUsername = (EditText) findViewById(R.id.editUsername);
		editPassword = (EditText) findViewById(R.id.editPassword);
	}

	/**
	 * Authorize User credentials
	 */
	private void GetAccessToken() {
		TWITTER_ACCOUNT_USERNAME = editUsername.getText().toString();
		String twitterconsumerkey = TWITTER_CONSUMER_KEY;
		String twittersecretkey = TWITTER_CONSUMER_SECRET_KEY;
		String username = TWITTER_ACCOUNT_USERNAME;
		String password = editPassword.getText().toString();
		// System properties are process-wide, so this consumer pair applies to every
		// TwitterFactory created after this point, including the one below.
		System.setProperty("twitter4j.oauth.consumerKey", twitterconsumerkey);
		System.setProperty("twitter4j.oauth.consumerSecret", twittersecretkey);
		// The instance is bound to the entered username and password, and getOAuthAccessToken
		// requests the token pair from it.
		Twitter twitter = new TwitterFactory().getInstance(username, password);
		try {
			AccessToken token = twitter.getOAuthAccessToken();
			String accessToken = token.getToken();
			String accessSecretToken = token.getTokenSecret();
			// PostTweet runs only when both token parts are present. Otherwise a message is
			// printed and nothing is posted.
			if (accessToken != null && accessSecretToken != null) {
				TWITTER_ACCOUNT_ACCESS_TOKEN = accessToken;
				TWITTER_ACCOUNT_SECRET_TOKEN = accessSecretToken;
				// Runs on the same background thread as the token request, so the status update
				// also stays off the main thread.
				PostTweet();
			} else {
				System.out.println("User Credentials are wrong");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Post tweets on authorized twitter account.
	 */
	private void PostTweet() {
		String accessToken = TWITTER_ACCOUNT_ACCESS_TOKEN;
		String accessSecretToken = TWITTER_ACCOUNT_SECRET_TOKEN;
		String twitterconsumerkey = TWITTER_CONSUMER_KEY;
		String twittersecretkey = TWITTER_CONSUMER_SECRET_KEY;

		// Set again here so posting does not rely on GetAccessToken having set them first.
		System.setProperty("twitter4j.oauth.consumerKey", twitterconsumerkey);
		System.setProperty("twitter4j.oauth.consumerSecret", twittersecretkey);

		try {
			TwitterFactory factory = new TwitterFactory();
			// No-argument instance: the account comes solely from the access token attached below.
			Twitter twitter = factory.getInstance();
			AccessToken accestoken = new AccessToken(accessToken,
					accessSecretToken);
			twitter.setOAuthAccessToken(accestoken);
			Status status = twitter
					.updateStatus(postMessage);
			// A status id of 0 counts as a failed post, and it is only printed.
			if (status.getId() == 0) {
				System.out.println("Error occured while posting tweets to twitter");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets a request token with the consumer pair set directly on the instance instead of through
	 * system properties, then exchanges it for an access token using the pin string.
	 */
	private void GetAccessToken2() throws TwitterException, IOException{
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET_KEY);
		RequestToken requestToken = twitter.getOAuthRequestToken();
		AccessToken accessToken = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String pin = "8985590";
		while (accessToken == null) {
			try{
				// A non-empty pin is exchanged together with the request token. An empty pin falls
				// back to the no-argument call.
				if(pin.length() > 0){
					accessToken = twitter.getOAuthAccessToken(requestToken, pin);
				}else{
					accessToken = twitter.getOAuthAccessToken();
				}
			} catch (TwitterException te) {
				// A 401 prints a short message, and any other Twitter error prints its stack
				// trace. In both cases accessToken stays null.
				if(401 == te.getStatusCode()){
					System.out.println("Unable to get the access token.");
				}else{
					te.printStackTrace();
				}
			}
			// The post and System.exit sit inside the loop body. The first pass therefore either
			// ends the process or leaves the method with updateStatus's exception, so the loop
			// never repeats.
			Status status = twitter.updateStatus(postMessage);
			System.out.println("Successfully updated the status to [" + status.getText() + "].");
			System.exit(0);
		}
	}
	

	public void onClick(View v) {
		if(v.getId() == R.id.btnPostTwitter) {
			// Both fields are assigned in onCreate, so a post is only attempted after the layout
			// has supplied the two inputs.
			if (editUsername != null
					&& editPassword != null) {
				// The entered account is authorized over the network, off the main thread.
				new Thread() {
					public void run() {
						GetAccessToken();
					}
				}.start();
			}
		}
	}
	
	@Override
	public void onPause() {
		// Lets onResume run the package check only when returning from a pause.
		isPaused = true;
		super.onPause();
	}
	
	private void reportErr(String packageName) {
		Intent reportErrIntent = new Intent(TwitterDialog.this, ReportErr.class);
		reportErrIntent.putExtra("packageName", packageName);
		startActivity(reportErrIntent);
		finish();
	}
	
	@Override
	public void onResume() {
		if (isPaused){
			String packageName = Settings.checkGameChoori(TwitterDialog.this);
			if(packageName!=null && !packageName.equals("")){
				reportErr(packageName);
			}
		isPaused = false;
		}
		super.onResume();
	}

}
