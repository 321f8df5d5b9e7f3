package com.melviren.gangwars.bl;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.http.AccessToken;

/**
 * Keeps the player's Twitter access token in the app's preferences ("md_userdata", as UserData),
 * so a tweet after the first one needs no PIN.
 */
public class OAuthHelp {

	/**
	 * This is the same preferences file UserData uses for settings, so the keys must not clash
	 * with its keys.
	 */
	private static final String TAG = "md_userdata";
	private static final String TOKEN = "twitterToken";
	private static final String TOKEN_SECRET = "twitterTokenSecret";

	// the consumer TwitterDialog and CustomDialog use
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	private SharedPreferences settings;

	public OAuthHelp(Context context) {
		settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public boolean hasAccessToken() {
		// A token counts only when both the token and its secret are stored.
		return settings.getString(TOKEN, null) != null && settings.getString(TOKEN_SECRET, null) != null;
	}

	public void storeAccessToken(AccessToken accessToken) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(TOKEN, accessToken.getToken());
		editor.putString(TOKEN_SECRET, accessToken.getTokenSecret());
		// commit writes before returning, so the token is stored when this method ends.
		editor.commit();
	}

	/**
	 * Sets the consumer and the stored access token on twitter.
	 */
	public void configureOAuth(Twitter twitter) {
		try {
			twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		} catch (IllegalStateException e) {
			// a consumer is already set on this instance (or by the twitter4j.oauth.* properties)
		}
		// Callers check hasAccessToken first. Otherwise the empty defaults are set as the token.
		twitter.setOAuthAccessToken(new AccessToken(settings.getString(TOKEN, ""), settings.getString(TOKEN_SECRET, "")));
	}
}
