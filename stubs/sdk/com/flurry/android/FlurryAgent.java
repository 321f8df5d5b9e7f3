// Stand-in for the Flurry analytics SDK (not served by any registry): events are kept in a local
// list and nothing is sent anywhere. Written from the game's calls.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlurryAgent {

	/** Every event name passed to onEvent, in order. */
	public static final List<String> EVENTS = Collections
			.synchronizedList(new ArrayList<String>());

	public static void onStartSession(Context context, String apiKey) {
		// no remote session
	}

	public static void onEndSession(Context context) {
		// no remote session
	}

	public static void onEvent(String eventId) {
		EVENTS.add(eventId);
	}
}
