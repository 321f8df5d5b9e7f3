/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): the report
 * that the game's anti-cheat screen (ReportErr) sends, gw_loggame.aspx.
 */
package gameserver;

import java.util.Map;

public class ExtrasActions {

	public static void register(Map<String, Action> actions) {
		actions.put("gw_loggame.aspx", ExtrasActions::logGame);
	}

	/** gangId, PackageName -> logGame: status. The report is kept in the store (reportedSoftware). The game reads no answer. */
	static String logGame(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("logGame");
		Gang gang;
		try {
			gang = store.gang(Long.parseLong(params.get("gangId")));
		} catch (NumberFormatException e) {
			gang = null;
		}
		String packageName = params.get("PackageName");
		if (gang == null || packageName == null || packageName.equals("")) {
			return xml.tag("status", "failure").toString();
		}
		store.reportedSoftware.add(gang.id + " " + packageName);
		return xml.tag("status", "success").toString();
	}
}
