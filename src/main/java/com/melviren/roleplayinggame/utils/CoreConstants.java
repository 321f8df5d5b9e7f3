/*
 * Holds the game's process-wide state as public static fields: server and page addresses, loaded
 * game data such as weapons, jobs, properties, gang and challenge lists, sync data with a backup
 * copy, stat regeneration timers and level tables. None of it is final, so any code can read or
 * replace any value at any time. Most object, list and map fields start null, while most strings
 * start empty.
 */
package com.melviren.roleplayinggame.utils;

import android.graphics.Typeface;

import com.melviren.roleplayinggame.bo.ApplicationInfo;
import com.melviren.roleplayinggame.bo.ChallengeInfo;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.GiftInfo;
import com.melviren.roleplayinggame.bo.HackingSoftwareInfo;
import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.bo.NationsMapInfo;
import com.melviren.roleplayinggame.bo.NationsTask;
import com.melviren.roleplayinggame.bo.PromotionalItem;
import com.melviren.roleplayinggame.bo.PropertyInfo;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.bo.TapjoyFeaturedInfo;
import com.melviren.roleplayinggame.bo.UnderWorldArmy;
import com.melviren.roleplayinggame.bo.WeaponInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CoreConstants {

	/**
	 * Groups a single game-name string.
	 */
	public static class GamesNames {
		public static String WORLD_WAR = "nationsatwar";
	}

	/**
	 * Both start null, so whatever draws with them needs them set first.
	 */
	public static class Typefaces {

		public static Typeface REGULAR;
		public static Typeface BOLD;

	}

	public static class StatsNames {
		/**
		 * These start as empty strings, so any text built from them is blank until they are
		 * assigned.
		 */
		public static String CASH = "";

		public static String ENRGY = "";
		public static String HEALTH = "";
		public static String STAMINA = "";
	}

	public static ApplicationInfo APPLICATION_INFO;
	public static TapjoyFeaturedInfo TJF_INFO;

	/**
	 * Starts at zero; as a plain static int, one value is shared by every caller in the process.
	 */
	public static int SERVER_CALL_COUNTER = 0;

	/**
	 * Weapon lists grouped under string keys; starts null rather than empty.
	 */
	public static HashMap<String, List<WeaponInfo>> WEAPONS;
	
	public static WeaponInfo GIFT;

	public static List<ChallengeInfo> ACTIVE_CHALLENGES;
	public static ChallengeInfo MY_CHALLENGE;

	public static List<PropertyInfo> PROPERTIES;
	public static List<JobInfo> JOBS;

	public static List<GangInfo> GANG_MEMBERS;
	public static GangInfo GANG_INFO;
	public static int VOTES = 0;
	public static int VOTETIME = 0;
	public static GiftInfo DAILY_GIFT;

	public static SyncInfo SYNCDATA;

	/**
	 * A second sync snapshot beside SYNCDATA; assigning either field leaves the other unchanged.
	 */
	public static SyncInfo SYNCDATA_BACKUP;
	public static boolean IS_SYNC_FAIL = false;

	/******************************* UnderWorld Info ***************************/
	public static List<UnderWorldArmy> Armies;
	public static boolean IS_TIMER_PAUSE = false;
	public static boolean RESET_TIME_OUT = false;

	/**
	 * These three flags have no initialiser, so they default to false.
	 */
	public static boolean HAS_MORE_MESSAGES;
	public static boolean HAS_MORE_SHOUTOUTS;
	public static boolean HAS_MORE_MEMBERS;
	public static HackingSoftwareInfo HACKING_SOFTWARE_INFO;

	/** The game server's address, the one setting that every server call goes through: this machine unless the system property gangwars.server names another. */
	public static String URL = System.getProperty("gangwars.server", "https://127.0.0.1:8443/");
	/**
	 * Copied from URL once, when the class initialises; assigning URL later does not change this
	 * field, nor the help, tips and shoutout addresses below.
	 */
	public static String SERVER_URL = URL;
	public static String IMAGES_WEAPON_URL = "";
	public static String IMAGES_PROPERTY_URL = "";

	public static String IMAGE_EXTENSION = "";

	/**
	 * Help and tips pages point at the server root itself, with no path appended.
	 */
	public static String HELP_PAGE_URL = URL;
	public static String TIPS_PAGE_URL = URL;

	public static String MARKET_URL = "";
	public static String GAMEBOSS_MARKET_URL = "";
	public static String URL_SHOUTOUT = URL + "shoutout/";

	/**
	 * Store search links made from a quoted search term and a quoted publisher filter; the escaped
	 * quotes put literal double quotes into each link.
	 */
	public static String CHOPPERCONTROL_MARKET_URL = "http://market.android.com/search?q=\"chopper control\"pub:\"The Game Boss\"";
	public static String VAMPIRE_MARKET_URL = "http://market.android.com/search?q=\"vampire\"pub:\"The Game Boss\"";
	public static String STREETRACING_MARKET_URL = "http://market.android.com/search?q=\"street\"pub:\"The Game Boss\"";
	public static String MISSDROID_MARKET_URL = "http://market.android.com/search?q=\"miss\"pub:\"The Game Boss\"";
	public static String SOCCER_MARKET_URL = "http://market.android.com/search?q=\"soccer\"pub:\"The Game Boss\"";
	public static String GANGWARS_MARKET_URL = "http://market.android.com/search?q=\"gang wars\"pub:\"The Game Boss\"";
	public static String COLORCOCKTAIL_MARKET_URL = "http://market.android.com/search?q=\"color cocktail\"pub:\"The Game Boss\"";
	public static String BRAINTWISTER_MARKET_URL = "http://market.android.com/search?q=\"brain twister\"pub:\"The Game Boss\"";
	public static String PHYSCOCYCLIST_MARKET_URL = "http://market.android.com/search?q=\"psycho cyclist\"pub:\"The Game Boss\"";

	

	public static String DB_NAME = "gangwars.db";
	public static String ACTION_PREFIX = "";

	public static String VERIFICATION_KEY = "";
	/**
	 * Unlike the empty-string fields around it, this has no initialiser and starts null.
	 */
	public static String DEVICE_IDENTIFIER;
	public static String ShoutOutMessage = "";
	public static int ShoutOutMessageCount = 0;
	/**
	 * The count starts at 0 and the limit at 2; they are separate plain fields, so comparing them
	 * is left to the code that uses them.
	 */
	public static int ShoutOutMessageLimit = 2;

	/**
	 * Ad levels numbered 1 to 3, from none to full, held as mutable ints rather than an enum.
	 */
	public static class Ads {
		public static int NONE = 1;
		public static int BASIC = 2;
		public static int FULL = 3;
	}

	/**
	 * The cash timer is a Calendar taken when the class loads; each other stat counts down with
	 * its own CustomTime, starting at 0:00.
	 */
	public static class Timers {

		public static Calendar CASH_TIMER = Calendar.getInstance();
		public static CustomTime ENERGY_TIMER = new CustomTime();
		public static CustomTime HEALTH_TIMER = new CustomTime();
		public static CustomTime STAMINA_TIMER = new CustomTime();

		// minutes per point (per cash flow), as the game's server regenerates them
		public static int CASH_GAIN_TIME = 60;
		public static int ENERGY_GAIN_TIME = 5;
		public static int HEALTH_GAIN_TIME = 3;
		public static int STAMINA_GAIN_TIME = 3;
	}

	/**
	 * Both ids start at 0.
	 */
	public static int CHALLENGE_ID = 0;

	public static int SUPPORTED_ID = 0;

	public static boolean ChallengeFound = false;

	public static NationsTask nationTask;

	/**
	 * Unlike the lists above, this map is created at once, so it starts empty rather than null.
	 */
	public static HashMap<String, String> nationsHashList = new HashMap<String, String>();

	public static List<NationsMapInfo> nationsMap;

	public static boolean ENERGY_UPDATE_REQUIRED = false;
	public static boolean HEALTH_UPDATE_REQUIRED = false;
	public static boolean STAMINA_UPDATE_REQUIRED = false;

	public static List<PromotionalItem> PROMOTIONS;

	/**
	 * Both arrays hold 14 entries, so any index valid for one is valid for the other; index 4
	 * gives 50 here and 170 in experiencePerLevel.
	 */
	public static int[] levels = new int[] { 5, 10, 15, 30, 50, 75, 100, 150,
			200, 250, 500, 1000, 5000, 10000 };
	public static int[] experiencePerLevel = new int[] { 25, 50, 75, 100, 170,
			250, 500, 750, 1000, 1500, 3000, 5000, 10000, 100000 };

	public static boolean restart = false;
	public static boolean CHOORI = false;
	/**
	 * The only non-static field, so each CoreConstants object has its own copy, defaulting to
	 * false.
	 */
	public boolean ISRESET;

}
