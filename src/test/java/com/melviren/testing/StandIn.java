package com.melviren.testing;

import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.UUID;

/**
 * Points the app's server setting at the stand-in for the game's server (stubs/server/gameserver),
 * which is started once per JVM on a free port. Call start() from each server test's @Before.
 *
 * The stand-in is loaded through the system class loader, outside Robolectric's sandbox: so it is
 * one server for all tests (whatever sandbox they run in), its classes are not instrumented, and its
 * clock is the real one. Gangs stay on it from test to test: give each test its own names (unique).
 */
public class StandIn {

	public static String start() {
		String url;
		try {
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			try {
				loader.loadClass("gameserver.GameServer");
			} catch (ClassNotFoundException e) {
				loader = StandIn.class.getClassLoader();
			}
			url = (String) loader.loadClass("gameserver.GameServer").getMethod("shared").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("The game server stand-in did not start", e);
		}
		CoreConstants.URL = url;
		CoreConstants.SERVER_URL = url;
		CoreConstants.HELP_PAGE_URL = url;
		CoreConstants.TIPS_PAGE_URL = url;
		CoreConstants.URL_SHOUTOUT = url + "shoutout/";
		return url;
	}

	/**
	 * The stand-in's record of the device's gang (a gameserver.Gang from outside the sandbox: reach
	 * its fields by reflection), to arrange what a test needs that playing would take days to reach.
	 */
	public static Object gang(String deviceId) throws Exception {
		Object stored = store();
		return stored.getClass().getMethod("gangByDevice", String.class).invoke(stored, deviceId);
	}

	/** The stand-in's store (a gameserver.Store from outside the sandbox); it answers each request while holding it. */
	public static Object store() throws Exception {
		return ClassLoader.getSystemClassLoader().loadClass("gameserver.GameServer").getMethod("sharedStore").invoke(null);
	}

	/** A name or device id that no other test uses (at most 20 characters for a prefix of up to 8). */
	public static String unique(String prefix) {
		// This adds 12 hex digits of a random UUID, so the prefix "dev" gives a 15-character id.
		return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}
}
