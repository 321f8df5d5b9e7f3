package com.melviren.gangwars.preferences;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import com.melviren.roleplayinggame.dao.UserData;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.List;

/**
 * The player's settings and the screen size. The settings are kept by UserData in the
 * "md_userdata" preferences; restoreSettings loads them at start.
 */
public class Settings {

	public static class ScreenSize {
		public static int WIDTH;
		/**
		 * Set in pixels by StartGame from the default display at launch.
		 */
		public static int HEIGHT;
	}

	public static LinearLayout.LayoutParams SCREEN_RESOLUTION;

	// compared with CoreConstants.Ads values: a screen shows an ad only when ADS_LEVEL is above its setting
	public static int ADS_LEVEL;

	/**
	 * These defaults hold only until restoreSettings overwrites them.
	 */
	public static boolean SOUNDS_ENABLED = true;
	// true: the wake lock is not held
	public static boolean GAME_WAKE_ENABLED = true;
	// "", "Enable" or "Disable"
	public static String DISABLE_NOTIFICATION = "";
	// "" when no password is set
	public static String PASSWORD_ENABLED = "";
	public static int INTRODUCTION_COUNTER;

	/**
	 * Loads the settings UserData keeps. The password comes back as "empty" when none is stored,
	 * which Options takes as the sign to load the options from the server.
	 */
	public static void restoreSettings(Context context) {
		// Every value is read from "md_userdata", the same file OAuthHelp writes its token to.
		SOUNDS_ENABLED = UserData.getSoundSettings(context, "md_userdata");
		GAME_WAKE_ENABLED = UserData.getGameWakeSettings(context, "md_userdata");
		DISABLE_NOTIFICATION = UserData.getDisableNotificationSettings(context, "md_userdata");
		PASSWORD_ENABLED = UserData.getPasswordSettings(context, "md_userdata");
		INTRODUCTION_COUNTER = UserData.getIntroScreenCounter(context, "md_userdata");
	}

	/**
	 * Anti-cheat check: returns the package name of an installed package that the server's list
	 * of hacking software (CoreConstants.HACKING_SOFTWARE_INFO, filled at login) names, and sets
	 * CoreConstants.CHOORI so no sync is sent; returns "" when none is installed. Touches no views.
	 */
	public static String checkGameChoori(Context context) {
		// Before login fills the list, nothing is checked and "" is returned.
		if (CoreConstants.HACKING_SOFTWARE_INFO == null)
			return "";
		List<String> hackingSoftware = CoreConstants.HACKING_SOFTWARE_INFO.getHackingSoftware();
		if (hackingSoftware == null)
			return "";
		PackageManager packageManager = context.getPackageManager();
		// by index: the list may grow at login while the Timer thread checks
		for (int i = 0; i < hackingSoftware.size(); i++) {
			String packageName = hackingSoftware.get(i);
			try {
				// This throws when the package is absent. The first installed match wins and sets
				// CHOORI, which is never cleared here.
				packageManager.getPackageInfo(packageName, 0);
				CoreConstants.CHOORI = true;
				return packageName;
			} catch (Exception e) {
				// not installed
			}
		}
		return "";
	}
}
