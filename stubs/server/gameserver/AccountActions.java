/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): the player's own
 * account, computed from the calling gang as the store keeps it: skill points
 * (consumeSkillPoints.aspx), account reset (resetAccount.aspx), options (loadOptNotice.aspx,
 * optNotice.aspx) and the daily gift that login.aspx hands out (dailyGift).
 */
package gameserver;

import java.util.Map;

public class AccountActions {

	/** Cash of the gift on days 1 to 4 of a streak, per day; day 5 gives an item. */
	static final int GIFT_CASH_PER_DAY = 1000;
	static final int GIFT_DAYS = 5;
	/** The gift types that the game's DailyGift tells apart (0: cash). */
	static final int GIFT_CASH = 0, GIFT_WEAPON = 4, GIFT_PROPERTY = 5;

	public static void register(Map<String, Action> actions) {
		actions.put("consumeSkillPoints.aspx", AccountActions::consumeSkillPoints);
		actions.put("resetAccount.aspx", AccountActions::resetAccount);
		actions.put("loadOptNotice.aspx", AccountActions::loadOptNotice);
		actions.put("optNotice.aspx", AccountActions::optNotice);
	}

	/**
	 * gangId, attack, defense, maxEnergy, maxHealth, maxStamina (points spent on each) ->
	 * consumeSkillPoints: status, reason. A point adds 1 attack, defence or energy, or 10 health;
	 * stamina takes 2 points a step.
	 */
	static String consumeSkillPoints(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("consumeSkillPoints");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		int attack, defence, energy, health, stamina;
		try {
			attack = Integer.parseInt(params.get("attack"));
			defence = Integer.parseInt(params.get("defense"));
			energy = Integer.parseInt(params.get("maxEnergy"));
			health = Integer.parseInt(params.get("maxHealth"));
			stamina = Integer.parseInt(params.get("maxStamina"));
		} catch (RuntimeException e) {
			gang.writeStats(xml, store.now());
			return xml.tag("status", "failure").tag("reason", "Unknown skills.").toString();
		}
		int points = attack + defence + energy + health + 2 * stamina;
		String problem = "";
		if (attack < 0 || defence < 0 || energy < 0 || health < 0 || stamina < 0 || points == 0) {
			problem = "Choose the skills to upgrade.";
		} else if (points > gang.skillPoints) {
			problem = "You don't have enough skill points.";
		} else {
			gang.skillPoints -= points;
			gang.attackStrength += attack;
			gang.defenceStrength += defence;
			gang.maxEnergy += energy;
			gang.maxHealth += 10 * health;
			gang.maxStamina += stamina;
		}
		gang.writeStats(xml, store.now());
		return xml.tag("status", problem.equals("") ? "success" : "failure").tag("reason", problem).toString();
	}

	/**
	 * imeiNumber -> resetAccount: status, reason. The gang starts again as a new gang would, under
	 * its name, id and friend code: stats, cash, items, news and messages go.
	 */
	static String resetAccount(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("resetAccount");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		long now = store.now();
		Gang start = new Gang(gang.id, gang.deviceId, gang.name, now);
		gang.experience = start.experience;
		gang.level = start.level;
		gang.skillPoints = start.skillPoints;
		gang.respectPoints = start.respectPoints;
		gang.cash = start.cash;
		gang.bankBalance = start.bankBalance;
		gang.energy = start.energy;
		gang.maxEnergy = start.maxEnergy;
		gang.health = start.health;
		gang.maxHealth = start.maxHealth;
		gang.stamina = start.stamina;
		gang.maxStamina = start.maxStamina;
		gang.attackStrength = start.attackStrength;
		gang.defenceStrength = start.defenceStrength;
		gang.numberOfJobs = start.numberOfJobs;
		gang.gangSize = start.gangSize;
		gang.suicideAttackers = start.suicideAttackers;
		gang.fightsWon = start.fightsWon;
		gang.fightsLost = start.fightsLost;
		gang.bountyKills = start.bountyKills;
		gang.killCount = start.killCount;
		gang.deathCount = start.deathCount;
		gang.weapons.clear();
		gang.properties.clear();
		gang.energySince = gang.healthSince = gang.staminaSince = gang.cashSince = now;
		store.news.remove(gang.id);
		store.messages.remove(gang.id);
		return xml.tag("status", "success").tag("reason", "").toString();
	}

	/** gangId -> optNoticeMessage (true while the gang takes push notices), Password ("" none). */
	static String loadOptNotice(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		return xml.tag("optNoticeMessage", !gang.optNotice).tag("Password", gang.password).toString();
	}

	/** gangId, optNotice (true: no push notices), password -> optNotice: status Success. */
	static String optNotice(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("optNotice");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		gang.optNotice = Boolean.parseBoolean(params.get("optNotice"));
		gang.password = params.get("password") == null ? "" : params.get("password");
		return xml.tag("status", "Success").tag("reason", "").toString();
	}

	/**
	 * The dailyGift element of login: the first login of a day (UTC) gives a gift. Logging in on
	 * the next day carries the streak on (day 1 to 5, then again from 1); a day missed starts it
	 * again. Days 1 to 4 give cash, day 5 an item: the dearest weapon the gang's level allows, or the
	 * cheapest property when the gang owns more weapons than properties.
	 */
	static void dailyGift(Xml xml, Gang gang, Store store) {
		long today = Math.floorDiv(store.now(), 86400000L);
		xml.open("dailyGift");
		if (gang.giftDay == today) {
			xml.tag("status", false).close();
			return;
		}
		gang.giftStreak = gang.giftDay == today - 1 ? gang.giftStreak % GIFT_DAYS + 1 : 1;
		gang.giftDay = today;
		xml.tag("status", true).tag("dayCounter", gang.giftStreak);
		if (gang.giftStreak < GIFT_DAYS) {
			double cash = gang.giftStreak * GIFT_CASH_PER_DAY;
			gang.cash += cash;
			xml.tag("giftType", GIFT_CASH).tag("value", cash).close();
		} else if (count(gang.weapons) <= count(gang.properties)) {
			Catalogue.Weapon gift = null;
			for (Catalogue.Weapon weapon : store.catalogue.weapons.values()) {
				if (weapon.levelRequired <= gang.level && (gift == null || weapon.buyingAmount > gift.buyingAmount)) {
					gift = weapon;
				}
			}
			add(gang.weapons, gift.id);
			xml.tag("giftType", GIFT_WEAPON).tag("value", 1)
				.open("item")
				.tag("name", gift.name)
				.tag("attack", gift.attack)
				.tag("defense", gift.defense)
				.tag("imageUrl", gift.imageUrl)
				.close().close();
		} else {
			Catalogue.Property gift = null;
			for (Catalogue.Property property : store.catalogue.properties.values()) {
				if (gift == null || property.basePrice < gift.basePrice) {
					gift = property;
				}
			}
			add(gang.properties, gift.id);
			xml.tag("giftType", GIFT_PROPERTY).tag("value", 1)
				.tag("name", gift.name)
				.tag("imageUrl", gift.imageUrl)
				.tag("income", gift.income)
				.close();
		}
	}

	private static int count(Map<Long, Integer> owned) {
		int count = 0;
		for (int each : owned.values()) {
			count += each;
		}
		return count;
	}

	private static void add(Map<Long, Integer> owned, long id) {
		Integer had = owned.get(id);
		owned.put(id, had == null ? 1 : had + 1);
	}
}
