/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): the Godfather's
 * respect-point shop. godfatherPage.aspx lists the offers and promotional items with their prices,
 * availGodfatherOffer.aspx and availPromotionalItems.aspx sell them, changeName.aspx renames the
 * gang; client/offers.aspx lists the other applications whose offers pay respect points.
 */
package gameserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class GodfatherActions {

	/** The offers by offerId, in the order the game reads them (godfatherOffers: 1 first, then the promotional items). */
	public static final int WEAPON = 1, CASH = 2, GANGSTERS = 3, ENERGY = 4, HEALTH = 5, STAMINA = 6,
			CAMOUFLAGE = 7, SUICIDER = 8, CHANGE_NAME = 9, CREATE_ARMY = 10;
	static final String[] DESCRIPTIONS = { "", "A special weapon", "Cash", "New gang members", "Refill energy",
			"Refill health", "Refill stamina", "Camouflage for a day", "A suicide bomber", "Change the gang name",
			"Found an army" };
	/** Respect points each offer costs, by offerId (founding an army: the catalogue's price, which createArmy.aspx takes). */
	public static final int[] PRICES = { 0, 5, 3, 4, 2, 1, 2, 5, 6, 5, Catalogue.ARMY_RESPECT_POINTS };
	/** What the offers give: the catalogue's weapon, cash, gang members, hours of camouflage. */
	static final long OFFERED_WEAPON = 5;
	static final long CASH_GAINED = 5000;
	static final int MEMBERS_GAINED = 2;
	static final int CAMOUFLAGE_HOURS = 24;

	/** Promotional items: catalogue weapon id -> respect points. */
	static final Map<Long, Integer> PROMOTIONS = new LinkedHashMap<Long, Integer>();
	static {
		PROMOTIONS.put(2L, 4);
		PROMOTIONS.put(4L, 12);
	}

	/** The applications whose offers pay respect points: application id, name, tag line, description, market address, image, respect points. */
	static final String[][] APPLICATIONS = {
		{ "1", "Gang Wars", "Rule the streets", "Build your gang and take the city.", "market://details?id=com.melviren.gangwars.lite", "gangwars.png", "2" },
		{ "2", "Soccer Manager", "Lead your club", "Install and open it to earn respect points.", "market://details?id=com.melviren.soccer", "soccer.png", "3" },
		{ "3", "Street Racer", "Win the night", "Install and open it to earn respect points.", "market://details?id=com.melviren.racer", "racer.png", "5" },
	};

	public static void register(Map<String, Action> actions) {
		actions.put("godfatherPage.aspx", GodfatherActions::godfatherPage);
		actions.put("availGodfatherOffer.aspx", GodfatherActions::availOffer);
		actions.put("availPromotionalItems.aspx", GodfatherActions::availPromotionalItem);
		actions.put("changeName.aspx", GodfatherActions::changeName);
		actions.put("client/offers.aspx", GodfatherActions::offers);
	}

	/** The gang that sent the request, if the posted gangId is its own; else null. */
	private static Gang caller(Map<String, String> params, Store store) {
		Gang gang = store.caller(params);
		return gang != null && Long.toString(gang.id).equals(params.get("gangId")) ? gang : null;
	}

	/** gangId -> Godfather: status, the gang's respect points and stats, and the offers with their prices. */
	static String godfatherPage(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("Godfather");
		Gang gang = caller(params, store);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		xml.tag("status", "success").tag("reason", "").tag("respectPoints", gang.respectPoints);
		gang.writeStats(xml, store.now());
		xml.open("godfatherOffers");
		for (int offerId = WEAPON; offerId <= CREATE_ARMY; offerId++) {
			// A gang in an army can't found one: price 0 hides the offer.
			int price = offerId == CREATE_ARMY && gang.armyId != 0 ? 0 : PRICES[offerId];
			xml.open("offer").tag("offerId", offerId).tag("description", DESCRIPTIONS[offerId]).tag("respectPointsRequired", price);
			if (offerId == WEAPON) {
				xml.open("specialItem");
				writeItem(xml, gang, store.catalogue.weapons.get(OFFERED_WEAPON), true);
				xml.close();
			} else if (offerId == CASH) {
				xml.tag("cashGained", CASH_GAINED);
			} else if (offerId == GANGSTERS) {
				xml.tag("members", MEMBERS_GAINED);
			}
			xml.close();
		}
		for (Map.Entry<Long, Integer> promotion : PROMOTIONS.entrySet()) {
			xml.open("offer").tag("respectPointsRequired", promotion.getValue()).open("promotionalItem");
			writeItem(xml, gang, store.catalogue.weapons.get(promotion.getKey()), false);
			xml.close().close();
		}
		return xml.toString();
	}

	/** An item element: the catalogue weapon with the count the gang owns (with prices and level for a weapons list). */
	private static void writeItem(Xml xml, Gang gang, Catalogue.Weapon weapon, boolean full) {
		Integer owned = gang.weapons.get(weapon.id);
		xml.open("item")
			.tag("itemId", weapon.id)
			.tag("name", weapon.name)
			.tag("itemCount", owned == null ? 0 : owned)
			.tag("attack", weapon.attack)
			.tag("defense", weapon.defense)
			.tag("type", weapon.type)
			.tag("imageUrl", weapon.imageUrl);
		if (full) {
			xml.tag("buyingAmount", weapon.buyingAmount)
				.tag("sellingAmount", weapon.sellingAmount)
				.tag("upkeepAmount", weapon.upkeepAmount)
				.tag("levelRequired", weapon.levelRequired);
		}
		xml.close();
	}

	/** gangId, offerId (1 to 8) -> availOffer: status, reason, the gang's stats after the offer. */
	static String availOffer(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("availOffer");
		Gang gang = caller(params, store);
		int offerId;
		try {
			offerId = Integer.parseInt(params.get("offerId"));
		} catch (NumberFormatException e) {
			offerId = 0;
		}
		String refusal = gang == null ? "user doesn't exists"
				: offerId < WEAPON || offerId > SUICIDER ? "There is no such offer."
				: gang.respectPoints < PRICES[offerId] ? "You do not have enough respect points for this offer." : null;
		if (refusal != null) {
			return xml.tag("status", "failure").tag("reason", refusal).toString();
		}
		long now = store.now();
		switch (offerId) {
		case WEAPON: gang.weapons.merge(OFFERED_WEAPON, 1, Integer::sum); break;
		case CASH: gang.cash += CASH_GAINED; break;
		case GANGSTERS: gang.gangSize += MEMBERS_GAINED; break;
		case ENERGY: gang.energy = gang.maxEnergy; break;
		case HEALTH: gang.health = gang.maxHealth; break;
		case STAMINA: gang.stamina = gang.maxStamina; break;
		case CAMOUFLAGE: gang.camouflagedUntil = Math.max(now, gang.camouflagedUntil) + CAMOUFLAGE_HOURS * 3600000L; break;
		case SUICIDER: gang.suicideAttackers++; break;
		}
		gang.respectPoints -= PRICES[offerId];
		xml.tag("status", "success").tag("reason", "");
		gang.writeStats(xml, now);
		return xml.toString();
	}

	/** gangId, itemId, respectPoints -> availPromotionalItem: status, reason. The price is the stand-in's own. */
	static String availPromotionalItem(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("availPromotionalItem");
		Gang gang = caller(params, store);
		Integer price = null;
		long itemId = 0;
		try {
			itemId = Long.parseLong(params.get("itemId"));
			price = PROMOTIONS.get(itemId);
		} catch (NumberFormatException e) {
		}
		String refusal = gang == null ? "user doesn't exists"
				: price == null ? "There is no such item."
				: gang.respectPoints < price ? "You do not have enough respect points for this offer." : null;
		if (refusal != null) {
			return xml.tag("status", "failure").tag("reason", refusal).toString();
		}
		gang.weapons.merge(itemId, 1, Integer::sum);
		gang.respectPoints -= price;
		return xml.tag("status", "success").tag("reason", "").toString();
	}

	/** gangId, newName, respectPoints -> changeName: status, reason. The name follows registration's rules. */
	static String changeName(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("changeName");
		Gang gang = caller(params, store);
		String name = params.get("newName") == null ? "" : params.get("newName").trim();
		Gang holder = store.gangByName(name);
		String refusal = gang == null ? "user doesn't exists"
				: name.equals("") ? "Enter the gang's new name."
				: name.matches(".*[\\s<>&\"].*") ? "The gang name may not contain spaces or the characters < > & \"."
				: holder != null && holder != gang ? "That gang name is taken."
				: gang.respectPoints < PRICES[CHANGE_NAME] ? "You do not have enough respect points for this offer." : null;
		if (refusal != null) {
			return xml.tag("status", "failure").tag("reason", refusal).toString();
		}
		store.rename(gang, name);
		gang.respectPoints -= PRICES[CHANGE_NAME];
		return xml.tag("status", "success").tag("reason", "").toString();
	}

	/** phoneId or imei_Number, applicationID -> the offers of the applications other than the asking one. */
	static String offers(Map<String, String> params, Store store) {
		Xml xml = new Xml("offers");
		for (String[] application : APPLICATIONS) {
			if (application[0].equals(params.get("applicationID"))) {
				continue;
			}
			xml.open("offer")
				.tag("offer-id", application[0])
				.tag("app-name", application[1])
				.tag("tagLine", application[2])
				.tag("description", application[3])
				.tag("incentive", application[4])
				.tag("image", application[5])
				.tag("respectPoints", application[6])
				.close();
		}
		return xml.toString();
	}
}
