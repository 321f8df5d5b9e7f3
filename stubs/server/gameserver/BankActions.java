/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): the bank
 * (getBankInfo.aspx, depositCash.aspx, withdrawCash.aspx) and the doctor (getHospitalInfo.aspx,
 * healCharacter.aspx), computed from the calling gang as the store keeps it.
 */
package gameserver;

import java.util.Map;

public class BankActions {

	/** What the doctor asks for each point of health to heal, per level of the gang. */
	static final int HEAL_COST_PER_POINT_AND_LEVEL = 20;

	public static void register(Map<String, Action> actions) {
		actions.put("getBankInfo.aspx", BankActions::bankInfo);
		actions.put("depositCash.aspx", (params, store) -> transfer(params, store, true));
		actions.put("withdrawCash.aspx", (params, store) -> transfer(params, store, false));
		actions.put("getHospitalInfo.aspx", BankActions::hospitalInfo);
		actions.put("healCharacter.aspx", BankActions::heal);
	}

	/** gangId -> bankInfo: the gang's stats and bank balance. */
	static String bankInfo(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("bankInfo");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		gang.writeStats(xml, store.now());
		return xml.tag("bankBalance", gang.bankBalance).toString();
	}

	/**
	 * gangId, cashToDeposit | cashToWithdraw -> depositCash | withdrawCash: status, reason, and the
	 * new bank balance and cash in hand. The amount moves whole between hand and bank.
	 */
	static String transfer(Map<String, String> params, Store store, boolean deposit) {
		Xml xml = new Xml("GangWars").open(deposit ? "depositCash" : "withdrawCash");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		gang.writeStats(xml, store.now());
		double amount;
		try {
			amount = Double.parseDouble(params.get(deposit ? "cashToDeposit" : "cashToWithdraw"));
		} catch (RuntimeException e) {
			amount = Double.NaN;
		}
		String problem = "";
		if (!(amount > 0)) {
			problem = "Enter an amount above zero.";
		} else if (deposit && amount > gang.cash) {
			problem = "You don't have that much cash.";
		} else if (!deposit && amount > gang.bankBalance) {
			problem = "You don't have that much in the bank.";
		}
		if (!problem.equals("")) {
			return xml.tag("status", "failure").tag("reason", problem).toString();
		}
		if (deposit) {
			gang.cash -= amount;
			gang.bankBalance += amount;
		} else {
			gang.bankBalance -= amount;
			gang.cash += amount;
		}
		return xml.tag("status", "success").tag("reason", "")
			.tag("bankBalance", gang.bankBalance)
			.tag("cashInHand", gang.cash)
			.toString();
	}

	/** What healing the gang to full health costs now. */
	static long healingAmount(Gang gang) {
		return (long) Math.max(0, gang.maxHealth - gang.health) * HEAL_COST_PER_POINT_AND_LEVEL * gang.level;
	}

	/** gangId -> hospitalInfo: the gang's stats and the cost of healing it (0, with a reason, when it is healthy). */
	static String hospitalInfo(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("hospitalInfo");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").tag("healingAmount", 0).toString();
		}
		gang.writeStats(xml, store.now());
		long cost = healingAmount(gang);
		return xml.tag("status", "success")
			.tag("reason", cost == 0 ? "Your gang is in full health." : "")
			.tag("healingAmount", cost)
			.toString();
	}

	/** gangId -> healCharacter: heals the gang to full health, paid from its bank balance. */
	static String heal(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("healCharacter");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		long cost = healingAmount(gang);
		String problem = "";
		if (cost == 0) {
			problem = "Your gang is in full health.";
		} else if (cost > gang.bankBalance) {
			problem = "You don't have enough money in the bank.";
		} else {
			gang.bankBalance -= cost;
			gang.health = gang.maxHealth;
		}
		gang.writeStats(xml, store.now());
		return xml.tag("status", problem.equals("") ? "success" : "failure")
			.tag("reason", problem)
			.tag("currentHealth", gang.health)
			.tag("bankBanlance", gang.bankBalance)
			.toString();
	}
}
