// Stand-in for the game's C2DM push wrapper (not served by any registry): register keeps what it
// was given and registers nothing with any server. Written from DashBoard's 7-argument call.
package com.google.android.c2dm;

import android.content.Context;

public class C2DMessaging {

	public static String sender;
	public static String serverUrl;
	public static int icon;
	public static Class<?> activityClass;
	public static int notificationId;
	public static String deviceId;

	public static void register(Context context, String sender,
			String serverUrl, int icon, Class<?> activityClass,
			int notificationId, String deviceId) {
		C2DMessaging.sender = sender;
		C2DMessaging.serverUrl = serverUrl;
		C2DMessaging.icon = icon;
		C2DMessaging.activityClass = activityClass;
		C2DMessaging.notificationId = notificationId;
		C2DMessaging.deviceId = deviceId;
	}
}
