/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): the actions of
 * the game's start, login.aspx and registerUser.aspx.
 */
package gameserver;

import java.util.Map;

public class StartActions {

	public static void register(Map<String, Action> actions) {
		actions.put("login.aspx", StartActions::login);
		actions.put("registerUser.aspx", StartActions::registerUser);
	}

	/** imeiNumber, appType, syncRequestXML -> login: status, reason, and the gang of that device. */
	static String login(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("login");
		Gang gang = store.gangByDevice(params.get("imeiNumber"));
		if (!"1".equals(params.get("appType"))) {
			return xml.tag("status", "failure").tag("reason", "Invalid application version").toString();
		}
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		// Stats that the game could not sync before (a crash) come with the login, and are applied first.
		if (params.get("syncRequestXML") != null) {
			SyncActions.sync(params, store);
		}
		long now = store.now();
		xml.tag("status", "success").tag("reason", "");
		// Before the gang's stats, which then hold what the gift gave.
		AccountActions.dailyGift(xml, gang, store);
		gang.writeInfo(xml, store.catalogue, now);
		xml.open("appInfo")
			.tag("isUpdateAvailable", false)
			.tag("clearList", false)
			.tag("appId", 1)
			.tag("appType", params.get("appType"))
			.tag("latestBuildNumber", 43)
			.tag("alertMessage", "")
			.tag("appURL", "")
			.close();
		writeHackingSoftware(xml);
		return xml.toString();
	}

	/** The packages that the game reports (gw_loggame.aspx) and stops for when installed. */
	private static void writeHackingSoftware(Xml xml) {
		xml.open("hackingSoftwareList");
		for (int i = 0; i < HACKING_SOFTWARE.length; i++) {
			xml.open("software").tag("packageName", HACKING_SOFTWARE[i]).tag("hackingNumber", i + 1).close();
		}
		xml.close();
	}

	/** Cheating tools (memory editors, speed hacks) by package name. */
	static final String[] HACKING_SOFTWARE = { "org.cheattools.memoryeditor", "org.cheattools.speedhack", "org.cheattools.gamecih" };

	/** imeiNumber, name, appType, buildType, friendCode -> registration: status, reason (the welcome message), the new gang, the hacking software as login sends it. */
	static String registerUser(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("registration");
		// The game doubles single quotes in the name before sending it.
		String name = params.get("name") == null ? "" : params.get("name").trim().replace("''", "'");
		String device = params.get("imeiNumber");
		if (name.equals("")) {
			return xml.tag("status", "failure").tag("reason", "You must have soldier Name.").toString();
		}
		if (store.gangByName(name) != null) {
			return xml.tag("status", "failure").tag("reason", "duplicate_name").toString();
		}
		if (device == null || device.equals("")) {
			return xml.tag("status", "failure").tag("reason", "Unknown device.").toString();
		}
		if (store.gangByDevice(device) != null) {
			return xml.tag("status", "failure").tag("reason", "This device already has a gang.").toString();
		}
		Gang gang = store.addGang(device, name);
		// A friend's code makes the new gang a member of the friend's gang.
		String friendCode = params.get("friendCode") == null ? "" : params.get("friendCode").trim();
		for (Gang friend : store.gangs.values()) {
			if (friend != gang && friend.friendCode.equalsIgnoreCase(friendCode)) {
				friend.gangSize++;
			}
		}
		xml.tag("status", "success").tag("reason", "Welcome to Gang Wars, " + name + "!");
		gang.writeInfo(xml, store.catalogue, store.now());
		writeHackingSoftware(xml);
		return xml.toString();
	}
}
