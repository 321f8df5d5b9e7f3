package com.melviren.gangwars.preferences;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;

import com.melviren.roleplayinggame.utils.CoreConstants;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Values of the full version's screens. It extends CoreConstants, so Constants.DEVICE_IDENTIFIER
 * and CoreConstants.DEVICE_IDENTIFIER are one field: the id the screens set is the one
 * ConnectionManager sends. JOBS, WEAPONS and PROPERTIES here are the open screens; they hide
 * CoreConstants' lists of the same names under Constants.X only.
 */
public class Constants extends CoreConstants {

	// package of the screens, compared with getCallingActivity().getClassName()
	public static String ACTIVITIES_PKG = "com.melviren.gangwars.activities";

	// screens that are open, so another screen can close them
	public static Activity dashBoard;
	/**
	 * Each field holds the open screen so another screen can finish it.
	 */
	public static Activity JOBS;
	public static Activity WEAPONS;
	public static Activity PROPERTIES;
	public static Activity NEWS;
	public static Activity FIGHT;
	public static Activity FIGHT_ACTION;

	// id of the push notification shown on the status bar
	public static int PUSHNOTIFICATION_IDENTIFIER = 1;

	// image of the item picked, for ItemDialog
	public static Drawable ITEM_IMAGE;

	/**
	 * Whether it is held follows Settings.GAME_WAKE_ENABLED.
	 */
	public static PowerManager.WakeLock wakeLock;

	// DES key and 8-byte salt (the CBC iv) of the sealed files DataReaderWriter writes
	public static SecretKey KEY = new SecretKeySpec("GangWars".getBytes(), "DES");
	/**
	 * DES needs an 8-byte key and an 8-byte iv. Changing either leaves files already written
	 * unreadable.
	 */
	public static byte[] SALT = new byte[] { (byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32, (byte) 0x56, (byte) 0x35, (byte) 0xE3, (byte) 0x03 };

	// skill points a level-up gives
	public static int spPerLevel = 5;

	// jobs done, weapon trades and property trades since the last ad
	public static int tadadedkamm = 0;
	/**
	 * These counters rise with each trade of their kind and are compared before an ad is shown.
	 */
	public static int tadadedhathair = 0;
	public static int tadadeasasajaat = 0;

	/**
	 * Labels for screen and ad events. Their text is kept exactly as written.
	 */
	public static class FlurryEvents {
		public static String DASHBOARD_SCREEN = "DashBoard Screen";
		public static String JOB_SCREEN = "Job Screen";
		public static String WEAPON_SCREEN = "Weapon Screen";
		public static String WATCHLIST_SCREEN = "WatchList Screen";
		public static String DOCTOR_SCREEN = "Doctor Screen";
		public static String MYSTATS_SCREEN = "MyStats Screen";
		public static String PROPERTIES_SCREEN = "Properties Screen";
		public static String FIGHT_SCREEN = "Fight Screen";
		public static String BANK_SCREEN = "Bank Screen";
		public static String GODFATHER_SCREEN = "Godfather Screen";
		public static String HITLIST_SCREEN = "Hitlist Screen";
		public static String NEWS_SCREEN = "News Screen";
		public static String SHOUTOUT_SCREEN = "ShoutOut Screen";
		public static String ARMY_SHOUTOUT_SCREEN = "Army ShoutOut Screen";
		public static String VIEW_ARMIES_SCREEN = "View Armies Screen";
		public static String JOIN_ARMY_SCREEN = "Join Army Screen";
		public static String CREATE_ARMY_SCREEN = "Create Army Screen";
		public static String TRANSFER_RESPECT_POINTS_SCREEN = "Transfer Respect Points Screen";

		public static String BRAIN_TWISTER_AD = "Brain Twister Ad";
		public static String VAMPIRES_AD = "Vampires Ad";
		public static String STREET_RACING_AD = "Street Racing Ad";
		public static String COLOR_COCKTAIL_AD = "Color Cock Tail Ad";
		public static String MISS_DROID_AD = "Miss Droid Ad";
		public static String PSYCHO_CYCLIST_AD = "Physco Cyclist Ad";
		public static String SOCCER_AD = "Soccer Ad";
	}
}
