// Stand-in for the Tapjoy SDK's featured-app callback interface (not served by any registry),
// written from DashBoard, which implements it.
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier {

	void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject);

	void getFeaturedAppResponseFailed(String error);
}
