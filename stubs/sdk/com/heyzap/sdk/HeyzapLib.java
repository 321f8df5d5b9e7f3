// Stand-in for the Heyzap SDK (not served by any registry): load does nothing and contacts no
// server. Written from the game's call HeyzapLib.load(context).
package com.heyzap.sdk;

import android.content.Context;

public class HeyzapLib {

	public static void load(Context context) {
	}
}
