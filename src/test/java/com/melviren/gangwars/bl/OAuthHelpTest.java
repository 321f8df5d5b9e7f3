/*
 * Checks that OAuthHelp keeps its access token in the application's storage rather than in the
 * helper object, so a new helper on the same context sees it. It also checks that configureOAuth
 * turns OAuth on for a Twitter instance that already has its consumer set.
 */
package com.melviren.gangwars.bl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class OAuthHelpTest {

	@Test
	public void storedTokenIsSeenByANewHelper() {
		Context context = RuntimeEnvironment.getApplication();
		// No token has been stored yet in a new Robolectric application.
		assertFalse(new OAuthHelp(context).hasAccessToken());

		new OAuthHelp(context).storeAccessToken(new AccessToken("token", "secret"));

		// A third helper is used, so the token must come from storage and not from the instance
		// that stored it.
		assertTrue(new OAuthHelp(context).hasAccessToken());
	}

	@Test
	public void configureOAuthOnTwitterThatHasAConsumer() {
		Context context = RuntimeEnvironment.getApplication();
		OAuthHelp helper = new OAuthHelp(context);
		helper.storeAccessToken(new AccessToken("token", "secret"));
		// PostTweet sets the consumer before asking for the PIN; the next tweet reuses the instance
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

		helper.configureOAuth(twitter);

		assertTrue(twitter.isOAuthEnabled());
	}
}
