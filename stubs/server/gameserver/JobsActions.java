/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): the lists of the
 * game's economy screens, getJobs.aspx, getWeaponsList.aspx and getPropertyInfo.aspx, computed from
 * the catalogue and the calling gang's owned items, and logInvalidPurchase.aspx. The jobs and trades
 * themselves reach the server through the sync (SyncActions).
 */
package gameserver;

import java.util.Map;

public class JobsActions {

	public static void register(Map<String, Action> actions) {
		actions.put("getJobs.aspx", JobsActions::getJobs);
		actions.put("getWeaponsList.aspx", JobsActions::getWeaponsList);
		actions.put("getPropertyInfo.aspx", JobsActions::getPropertyInfo);
		actions.put("logInvalidPurchase.aspx", JobsActions::logInvalidPurchase);
	}

	/** gangId -> jobs: each job with the weapons and properties it needs and whether the gang has them. */
	static String getJobs(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("jobs");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		gang.writeStats(xml, store.now());
		xml.tag("status", "success").tag("reason", "").open("jobList");
		for (Catalogue.Job job : store.catalogue.jobs.values()) {
			xml.open("job")
				.tag("jobId", job.id)
				.tag("description", job.description)
				.tag("levelRequired", job.levelRequired)
				.tag("energyRequired", job.energyRequired)
				.tag("gangsterRequired", job.gangstersRequired)
				.tag("experienceGained", job.experienceGained)
				.tag("payout", job.payout)
				.tag("itemChance", job.itemChance);
			if (job.itemChance > 0) {
				xml.open("itemGained");
				writeWeapon(xml, store.catalogue.weapons.get(job.itemGainedId), owned(gang.weapons, job.itemGainedId));
				xml.close();
			}
			boolean hasWeapons = true;
			xml.open("ItemsRequired");
			for (Map.Entry<Long, Integer> required : job.weaponsRequired.entrySet()) {
				Catalogue.Weapon weapon = store.catalogue.weapons.get(required.getKey());
				int owned = owned(gang.weapons, weapon.id);
				hasWeapons &= owned >= required.getValue();
				xml.open("item")
					.tag("itemId", weapon.id)
					.tag("itemCount", required.getValue())
					.tag("type", weapon.type)
					.tag("userWeaponCount", owned)
					.tag("name", weapon.name)
					.tag("attack", weapon.attack)
					.tag("defense", weapon.defense)
					.tag("buyingAmount", weapon.buyingAmount)
					.tag("sellingAmount", weapon.sellingAmount)
					.tag("upkeepAmount", weapon.upkeepAmount)
					.tag("levelRequired", weapon.levelRequired)
					.tag("imageUrl", weapon.imageUrl)
					.tag("status", onSale(weapon) ? 1 : 0)
					.close();
			}
			xml.close();
			boolean hasProperties = true;
			xml.open("PropertiesRequired");
			for (Map.Entry<Long, Integer> required : job.propertiesRequired.entrySet()) {
				Catalogue.Property property = store.catalogue.properties.get(required.getKey());
				hasProperties &= owned(gang.properties, property.id) >= required.getValue();
				writeProperty(xml, store.catalogue, property, required.getValue());
			}
			xml.close();
			xml.open("gangRequirementStatus")
				.tag("itemsRequirement", hasWeapons ? 1 : 0)
				.tag("propertiesRequirement", hasProperties ? 1 : 0)
				.close();
			xml.close();
		}
		return xml.toString();
	}

	/** gangId, type -> Weapons: every item of the catalogue by category, with the count the gang owns. */
	static String getWeaponsList(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("Weapons");
		Gang gang = store.caller(params);
		if (gang == null) {
			writeIncome(xml, 0, 0);
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		gang.writeStats(xml, store.now());
		writeIncome(xml, gang.income(store.catalogue), gang.upkeep(store.catalogue));
		xml.tag("status", "success").tag("reason", "").open("items");
		String[] categories = { "weapons", "armor", "vehicle", "specialItems", "gift" };
		int[] types = { Catalogue.WEAPON, Catalogue.ARMOR, Catalogue.VEHICLE, Catalogue.SPECIAL, Catalogue.GIFT };
		for (int i = 0; i < categories.length; i++) {
			xml.open(categories[i]);
			for (Catalogue.Weapon weapon : store.catalogue.weapons.values()) {
				if (weapon.type == types[i]) {
					writeWeapon(xml, weapon, owned(gang.weapons, weapon.id));
				}
			}
			xml.close();
		}
		return xml.toString();
	}

	/** gangId, myStats -> properties: every property of the catalogue with the count the gang owns. */
	static String getPropertyInfo(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("properties");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		gang.writeStats(xml, store.now());
		xml.tag("status", "success").tag("reason", "");
		writeIncome(xml, gang.income(store.catalogue), gang.upkeep(store.catalogue));
		xml.open("propertyList");
		for (Catalogue.Property property : store.catalogue.properties.values()) {
			writeProperty(xml, store.catalogue, property, owned(gang.properties, property.id));
		}
		return xml.toString();
	}

	/** gangId, weaponCount, page: a purchase of a count the game refuses, kept in the store's log. */
	static String logInvalidPurchase(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("logInvalidPurchase");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		store.invalidPurchases.add(gang.id + " " + params.get("page") + " " + params.get("weaponCount"));
		return xml.tag("status", "success").tag("reason", "").toString();
	}

	private static void writeIncome(Xml xml, double income, double upkeep) {
		xml.open("incomeStats")
			.tag("totalIncome", income)
			.tag("totalUpkeep", upkeep)
			.tag("cashFlow", income - upkeep)
			.close();
	}

	private static void writeWeapon(Xml xml, Catalogue.Weapon weapon, int owned) {
		xml.open("item")
			.tag("itemId", weapon.id)
			.tag("name", weapon.name)
			.tag("itemCount", owned)
			.tag("attack", weapon.attack)
			.tag("defense", weapon.defense)
			.tag("buyingAmount", weapon.buyingAmount)
			.tag("sellingAmount", weapon.sellingAmount)
			.tag("upkeepAmount", weapon.upkeepAmount)
			.tag("type", weapon.type)
			.tag("levelRequired", weapon.levelRequired)
			.tag("imageUrl", weapon.imageUrl)
			.tag("isActive", onSale(weapon) ? 1 : 0)
			.close();
	}

	private static void writeProperty(Xml xml, Catalogue catalogue, Catalogue.Property property, int count) {
		Catalogue.Property base = catalogue.properties.get(property.builtOn);
		xml.open("property")
			.tag("propertyId", property.id)
			.tag("name", property.name)
			.tag("propertyCount", count)
			.tag("income", property.income)
			.tag("basePrice", property.basePrice)
			.tag("sellingAmount", property.sellingAmount)
			.tag("builtOn", property.builtOn)
			.tag("builtOnName", base == null ? "" : base.name)
			.tag("type", property.type)
			.tag("imageUrl", property.imageUrl)
			.tag("isActive", 1)
			.close();
	}

	/** Items with a price are sold; the others (special items, gifts) only come from jobs and offers. */
	private static boolean onSale(Catalogue.Weapon weapon) {
		return weapon.buyingAmount > 0;
	}

	private static int owned(Map<Long, Integer> counts, long id) {
		Integer count = counts.get(id);
		return count == null ? 0 : count;
	}
}
