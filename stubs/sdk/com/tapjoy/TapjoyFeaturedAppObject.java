// Stand-in for the Tapjoy SDK's featured-app record (not served by any registry): the fields
// DashBoard reads. amount is the in-game currency offered, cost the app's price as shown.
package com.tapjoy;

public class TapjoyFeaturedAppObject {
	public String name;
	public int amount;
	public String cost;
	public String iconURL;
	public String redirectURL;
}
