/*
 * Stores and reads small per-user game settings and login details in Android SharedPreferences,
 * with one static getter and saver per setting. Every method takes a Context and a TAG that names
 * the preferences file, so a reader sees a saver's value only when both pass the same TAG. Getters
 * return a fixed default when the key is absent, and return their initial local value if anything
 * throws. Savers write one or two keys, call commit() synchronously and report the outcome as a
 * boolean. The class holds no state beyond the key-name constants.
 */
package com.melviren.roleplayinggame.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {

	/**
	 * Key names inside the preferences file; renaming one leaves values saved under the old name
	 * unread.
	 */
	private static final String USERNAME = "username";
	private static final String SOUNDS = "sounds";
	private static final String MAP = "map";
	private static final String GAMEWAKE = "GameWake";
	/**
	 * Two method pairs below use this one key, one storing an int counter and one a boolean flag,
	 * so a write by either pair replaces what the other pair stored.
	 */
	private static final String INTRODUCTION = "introScreen";
	private static final String LOCATION = "location";
	private static final String NOTIFICATION = "notification";
	/**
	 * Kept apart from PASSWORD below: this key holds the game password and that one the login
	 * password.
	 */
	private static final String GAME_PASSWORD = "password";
	private static final String RATEUS = "rateus";
	
	private static final String PASSWORD = "loginPassword";

	private static final String VERSIONSCREEN = "versionscreen";

	private static final String LASTMESSAGEID = "lastMessageId";
	
	private static final String LASTSELECTEDCOUNT = "lastSelectedCount";

	/**
	 * Returns true when no sound setting has been saved, and also when opening or reading the
	 * preferences throws.
	 */
	public static boolean getSoundSettings(Context mContext, String TAG) {
		boolean sounds = true;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			sounds = settings.getBoolean(SOUNDS, true);
		} catch (Exception e) {
		}
		return sounds;

	}

	/**
	 * commit() blocks until the write finishes; success becomes true once commit returns without
	 * throwing, whatever boolean commit itself returns.
	 */
	public static boolean SaveSoundSettings(Context mContext, String TAG,
			boolean soundEnabled) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(SOUNDS, (soundEnabled) ? true : false);

			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Two fallbacks: an absent key gives the string "empty", while an exception leaves the initial
	 * empty string, so a caller can tell the two cases apart.
	 */
	public static String getPasswordSettings(Context mContext, String TAG) {
		String notification = "";
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			notification = settings.getString(GAME_PASSWORD, "empty");
		} catch (Exception e) {
		}
		return notification;

	}

	public static boolean SavePasswordSettings(Context mContext, String TAG,
			String gamePassword) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(GAME_PASSWORD, gamePassword);

			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * Both an absent key and a thrown exception yield an empty string here.
	 */
	public static String getDisableNotificationSettings(Context mContext, String TAG) {
		String notification = "";
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			notification = settings.getString(NOTIFICATION, "");
		} catch (Exception e) {
		}
		return notification;

	}

	public static boolean SaveDisableNotificationSettings(Context mContext, String TAG,
			String disableNotification) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(NOTIFICATION, disableNotification);

			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Defaults to true when the key is unset or reading fails.
	 */
	public static boolean getMapSettings(Context mContext, String TAG) {
		boolean map = true;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			map = settings.getBoolean(MAP, true);
		} catch (Exception e) {
		}
		return map;

	}

	public static boolean SaveMapSettings(Context mContext, String TAG,
			boolean mapEnabled) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(MAP, (mapEnabled) ? true : false);

			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Defaults to true when the key is unset or reading fails.
	 */
	public static boolean getGameWakeSettings(Context mContext, String TAG) {
		boolean gameWake = true;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			gameWake = settings.getBoolean(GAMEWAKE, true);
		} catch (Exception e) {
		}
		return gameWake;

	}

	/**
	 * Stores its boolean argument under the GameWake key.
	 */
	public static boolean SaveGameWakeSettings(Context mContext, String TAG,
			boolean mapEnabled) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(GAMEWAKE, (mapEnabled) ? true : false);

			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * An absent key yields 5, and the initial 1 comes back only when something throws. For
	 * example, if SaveIntroSettings last wrote a boolean to the shared key, getInt throws
	 * ClassCastException, the catch swallows it and 1 is returned.
	 */
	public static int getIntroScreenCounter(Context mContext, String TAG) {
		int counter = 1;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			counter = settings.getInt(INTRODUCTION, 5);
		} catch (Exception e) {
		}
		return counter;

	}

	/**
	 * Replaces any boolean flag stored under the same key with this int.
	 */
	public static boolean saveIntroScreenCounter(Context mContext, String TAG,
			int counter) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(INTRODUCTION, counter);

			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Reads the key that the counter methods also use. If an int is stored there, getBoolean
	 * throws, and the caught exception leaves the initial true.
	 */
	public static boolean getIntroSettings(Context mContext, String TAG) {
		boolean sounds = true;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			sounds = settings.getBoolean(INTRODUCTION, true);
		} catch (Exception e) {
		}
		return sounds;

	}

	/**
	 * Replaces any intro counter stored under the same key with a boolean.
	 */
	public static boolean SaveIntroSettings(Context mContext, String TAG,
			boolean introEnabled) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(INTRODUCTION, (introEnabled) ? true : false);

			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	public static boolean getLocationSettings(Context mContext, String TAG) {
		boolean location = true;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			location = settings.getBoolean(LOCATION, true);
		} catch (Exception e) {
		}
		return location;

	}

	public static boolean saveLocationSettings(Context mContext, String TAG,
			boolean gpsenabled) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(LOCATION, (gpsenabled) ? true : false);

			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * Defaults to true when the key is unset or reading fails.
	 */
	public static boolean getRatusSettings(Context mContext, String TAG) {
		boolean ratus = true;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			ratus = settings.getBoolean(RATEUS, true);
		} catch (Exception e) {
		}
		return ratus;

	}

	public static boolean saveRatusSettings(Context mContext, String TAG,
			boolean rateusenabled) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(RATEUS, (rateusenabled) ? true : false);

			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * Returns 0 when the key is unset or reading fails, so a stored id of 0 reads the same as no
	 * stored id.
	 */
	public static long getLastMessageId(Context mContext, String TAG) {
		long lastMsgId = 0;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			lastMsgId = settings.getLong(LASTMESSAGEID, 0);
		} catch (Exception e) {
		}
		return lastMsgId;
	}

	public static boolean saveLastMessageId(Context mContext, String TAG,
			long messageId) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(LASTMESSAGEID, messageId);

			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * Same pattern as the other savers: true means commit() ran without throwing.
	 */
	public static boolean saveLastSelectedCount(Context mContext, String TAG,
			int lastCount) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(LASTSELECTEDCOUNT, lastCount);

			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * Returns 0 when nothing has been saved or reading throws.
	 */
	public static int getLastSelectedCount(Context mContext, String TAG) {
		int lastCount = 0;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			lastCount = settings.getInt(LASTSELECTEDCOUNT, 0);
		} catch (Exception e) {
		}
		return lastCount;
	}

	/**
	 * Always returns a two-element array, with the username at index 0 and the password at index
	 * 1. Each value is an empty string when its key is absent. If the second read throws, the
	 * username already read is kept.
	 */
	public static String[] readLoginInfo(Context mContext, String TAG) {
		String username = "";
		String password = "";
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			username = settings.getString(USERNAME, "");
			password = settings.getString(PASSWORD, "");

		} catch (Exception e) {
		}
		return new String[] { username, password };
	}

	/**
	 * Both keys go through one editor, so a single commit stores the username and password
	 * together.
	 */
	public static boolean writeLoginInfo(Context mContext, String TAG,
			String user, String pass) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(USERNAME, user);
			editor.putString(PASSWORD, pass);
			editor.commit();
			success = true;
		} catch (Exception e) {
			
		}
		return success;
	}

	/**
	 * Unlike the other savers, success is the boolean that commit() returns, so a failed write
	 * reports false. Removing keys that are already absent still commits and normally returns
	 * true.
	 */
	public static boolean removeLoginInfo(Context mContext, String TAG) {
		boolean success = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(USERNAME);
			editor.remove(PASSWORD);
			success = editor.commit();

		} catch (Exception e) {
		}
		return success;
	}

}
