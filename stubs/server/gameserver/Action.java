/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): one server
 * action (the PageName the game posts, e.g. "login.aspx").
 */
package gameserver;

import java.util.Map;

public interface Action {

	/**
	 * Answers one request. params holds the posted fields, already URL-decoded, plus the device
	 * header under GameServer.DEVICE_HEADER ("uniqueIMSI"). Actions run one at a time, after the
	 * store's timers have been run up to now. Returns the XML answer (see Xml).
	 */
	String answer(Map<String, String> params, Store store);
}
