package com.melviren.google.c2dm.constants;

import com.google.android.c2dm.OpenWebPage;

/**
 * Process-wide push notification settings held as mutable statics; the -1 and empty values stand
 * until something assigns them.
 */
public class C2DMConstants {
	public static Class<?> activityClass;
	//the server url to connect to when registering device on the google server again with registration id
	public static String serverUrl = "";
	//the id of the icon to be displayed on the status bar
	public static int icon = -1;	
	//the webpage class to redirect user when user taps the notification
	public static Class<?> webpageClass = OpenWebPage.class;
	//the id of the notification to be displayed on the status bar
	public static int notificationId = -1;
	//the type of action to be performed when message received from google c2dm server
	public static String selectActionToPerform = "-1";
	//your game url for registering your device on the data base
	public static String Url = "";
	//your game name for registering your device on the data base
	public static String GameName = "";
	//your device id received from the push notification
	public static String deviceId = "";
}
