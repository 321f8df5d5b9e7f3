/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): the actions of
 * the armies (list, create, join, the army's board, leave) and of giving respect points to another
 * gang (sendGift.aspx). The calling gang is the one of the device that sends the request.
 */
package gameserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ArmyActions {

	public static void register(Map<String, Action> actions) {
		actions.put("getArmies.aspx", ArmyActions::getArmies);
		actions.put("createArmy.aspx", ArmyActions::createArmy);
		actions.put("joinArmy.aspx", ArmyActions::joinArmy);
		actions.put("getArmyShoutOut.aspx", ArmyActions::getArmyShoutOut);
		actions.put("sendArmyShoutOut.aspx", ArmyActions::sendArmyShoutOut);
		actions.put("leaveArmy.aspx", ArmyActions::leaveArmy);
		actions.put("sendGift.aspx", ArmyActions::sendGift);
	}

	/** gangId -> getArmies: every army (the game checks a joining gang's code against the army's). */
	static String getArmies(Map<String, String> params, Store store) {
		Gang gang = store.caller(params);
		Xml xml = new Xml("GangWars").open("getArmies");
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		xml.tag("status", "success");
		gang.writeStats(xml, store.now());
		xml.open("ArmyList");
		for (Army army : store.armies.values()) {
			army.write(xml, store);
		}
		return xml.toString();
	}

	/** gangId, armyName, secretCode (single quotes doubled), requiredRespectPoints -> createArmy with the new army. */
	static String createArmy(Map<String, String> params, Store store) {
		Gang gang = store.caller(params);
		String name = text(params, "armyName").trim();
		String code = text(params, "secretCode").trim().replace("''", "'");
		String problem = "";
		if (gang == null) {
			problem = "user doesn't exists";
		} else if (gang.armyId != 0) {
			problem = "You are already in an army.";
		} else if (name.equals("")) {
			problem = "Please enter Army name";
		} else if (code.length() != 4) {
			problem = "Secret code should be 4 characters";
		} else if (gang.respectPoints < Catalogue.ARMY_RESPECT_POINTS) {
			problem = "You need " + Catalogue.ARMY_RESPECT_POINTS + " respect points to create an army.";
		} else {
			for (Army army : store.armies.values()) {
				if (army.name.equalsIgnoreCase(name)) {
					problem = "An army named " + name + " already exists.";
				}
			}
		}
		if (!problem.equals("")) {
			return answer("createArmy", gang, store, problem).toString();
		}
		Army army = new Army(store.armies.size() + 1, name, code, gang.id);
		store.armies.put(army.id, army);
		gang.respectPoints -= Catalogue.ARMY_RESPECT_POINTS;
		gang.armyId = army.id;
		Xml xml = answer("createArmy", gang, store, "");
		army.write(xml, store);
		return xml.toString();
	}

	/** gangId, armyId, secretCode -> joinArmy. */
	static String joinArmy(Map<String, String> params, Store store) {
		Gang gang = store.caller(params);
		Army army = store.armies.get(number(params, "armyId"));
		String problem = "";
		if (gang == null) {
			problem = "user doesn't exists";
		} else if (army == null) {
			problem = "This army no longer exists.";
		} else if (gang.armyId != 0) {
			problem = "You are already in an army.";
		} else if (!army.code.equals(text(params, "secretCode"))) {
			problem = "Invalid secret code for " + army.name;
		} else {
			gang.armyId = army.id;
		}
		return answer("joinArmy", gang, store, problem).toString();
	}

	/** gangId, armyId -> getArmyShoutOutMessages: the army and its board, newest first; only for its members. */
	static String getArmyShoutOut(Map<String, String> params, Store store) {
		Gang gang = store.caller(params);
		Army army = member(gang, params, store);
		Xml xml = answer("getArmyShoutOutMessages", gang, store, army == null ? "You are not in this army." : "");
		if (army != null) {
			army.write(xml, store);
			SimpleDateFormat format = new SimpleDateFormat("MMM dd, hh:mm a");
			xml.open("ArmyShoutOutMessages");
			for (int i = army.posts.size() - 1; i >= 0; i--) {
				Army.Post post = army.posts.get(i);
				xml.open("message")
					.tag("gangId", post.gangId)
					.tag("name", post.gangName)
					.tag("message", post.message)
					.tag("dateSent", format.format(new Date(post.time)))
					.close();
			}
		}
		return xml.toString();
	}

	/** gangId, message (URL-encoded by the game), armyId -> sendArmyShoutOut; only for its members. */
	static String sendArmyShoutOut(Map<String, String> params, Store store) {
		Gang gang = store.caller(params);
		Army army = member(gang, params, store);
		String message = text(params, "message").trim();
		String problem = "";
		if (army == null) {
			problem = "You are not in this army.";
		} else if (message.equals("")) {
			problem = "Please enter message";
		} else {
			army.posts.add(new Army.Post(gang, message, store.now()));
		}
		return answer("sendArmyShoutOut", gang, store, problem).toString();
	}

	/** gangId, armyId -> leaveArmy. */
	static String leaveArmy(Map<String, String> params, Store store) {
		Gang gang = store.caller(params);
		Army army = member(gang, params, store);
		if (army != null) {
			gang.armyId = 0;
		}
		return answer("leaveArmy", gang, store, army == null ? "You are not in this army." : "").toString();
	}

	/** gangId, targetId, quantity, giftType (RespectPoint), itemId -> sendGift: moves respect points to the target gang. */
	static String sendGift(Map<String, String> params, Store store) {
		Gang gang = store.caller(params);
		Gang target = store.gang(number(params, "targetId"));
		long quantity = number(params, "quantity");
		String problem = "";
		if (gang == null) {
			problem = "user doesn't exists";
		} else if (!"RespectPoint".equals(params.get("giftType"))) {
			problem = "Unknown gift.";
		} else if (target == null) {
			problem = "No such gang.";
		} else if (target == gang) {
			problem = "You cannot send respect points to your own gang.";
		} else if (quantity < 1) {
			problem = "Respect point should be at least one!";
		} else if (quantity > gang.respectPoints) {
			problem = "Respect points cannot be greater than total respect points";
		} else {
			gang.respectPoints -= quantity;
			target.respectPoints += quantity;
		}
		return new Xml("GangWars").open("sendGift")
			.tag("status", problem.equals("") ? "success" : "failure")
			.tag("reason", problem)
			.toString();
	}

	/** The army that the posted armyId names, if the gang is one of its members; else null. */
	private static Army member(Gang gang, Map<String, String> params, Store store) {
		Army army = store.armies.get(number(params, "armyId"));
		return gang != null && army != null && gang.armyId == army.id ? army : null;
	}

	/** The answer element with status and reason (success when there is no problem), and the gang's stats. */
	private static Xml answer(String element, Gang gang, Store store, String problem) {
		Xml xml = new Xml("GangWars").open(element)
			.tag("status", problem.equals("") ? "success" : "failure")
			.tag("reason", problem);
		if (gang != null) {
			gang.writeStats(xml, store.now());
		}
		return xml;
	}

	private static String text(Map<String, String> params, String name) {
		return params.get(name) == null ? "" : params.get(name);
	}

	/** A posted whole number; 0 when it is missing or not a number. */
	private static long number(Map<String, String> params, String name) {
		try {
			return Long.parseLong(text(params, name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
