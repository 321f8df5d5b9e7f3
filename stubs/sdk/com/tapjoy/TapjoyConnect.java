// Stand-in for the Tapjoy SDK's TapjoyConnect (not served by any registry): it contacts no
// server. getFeaturedApp reports that there is no featured app, unless setFeaturedApp has given
// one (tests use it). Written from DashBoard's calls.
package com.tapjoy;

public class TapjoyConnect {

	private static final TapjoyConnect instance = new TapjoyConnect();

	private static TapjoyFeaturedAppObject featuredApp;

	private String userId;

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** Sets the featured app that getFeaturedApp answers with; null means none. */
	public static void setFeaturedApp(TapjoyFeaturedAppObject app) {
		featuredApp = app;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void getFeaturedApp(TapjoyFeaturedAppNotifier notifier) {
		TapjoyFeaturedAppObject app = featuredApp;
		if (app == null)
			notifier.getFeaturedAppResponseFailed("no featured app for user " + userId);
		else
			notifier.getFeaturedAppResponse(app);
	}
}
