/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): the game's
 * fixed catalogue (jobs, weapons, properties) and the rules that the stand-in applies with it, as
 * plain numbers. Actions that list jobs, weapons or properties read them from here.
 */
package gameserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Catalogue {

	/** A new gang's stats. */
	public static final int START_LEVEL = 1;
	public static final double START_CASH = 1000;
	public static final int START_ENERGY = 20;
	public static final int START_HEALTH = 100;
	public static final int START_STAMINA = 5;
	public static final int START_ATTACK = 5;
	public static final int START_DEFENCE = 5;
	/** Enough for a first Godfather offer (more come every second level). */
	public static final int START_RESPECT_POINTS = 10;

	/** Minutes for one point of energy, health or stamina to come back, and for one hour's cash flow. */
	public static final int ENERGY_MINUTES = 5;
	public static final int HEALTH_MINUTES = 3;
	public static final int STAMINA_MINUTES = 3;
	public static final int CASH_MINUTES = 60;

	public static final int SKILL_POINTS_PER_LEVEL = 5;

	/** Respect points that founding an army costs (createArmy.aspx; the Godfather's createArmy offer). */
	public static final int ARMY_RESPECT_POINTS = 10;

	/** Experience needed per level, in tiers: the first 5 levels take 25 points each, the next 10 take 50 each, ... */
	public static final int[] LEVELS_IN_TIER = { 5, 10, 15, 30, 50, 75, 100, 150, 200, 250, 500, 1000, 5000, 10000 };
	public static final int[] EXPERIENCE_PER_LEVEL = { 25, 50, 75, 100, 170, 250, 500, 750, 1000, 1500, 3000, 5000, 10000, 100000 };

	/** Weapon types as the game groups them (Methods.getWeaponsList, Jobs): 0 weapons, 1 armor, 2 vehicles, 3 special items, 4 gifts. */
	public static final int WEAPON = 0, ARMOR = 1, VEHICLE = 2, SPECIAL = 3, GIFT = 4;

	public static class Job {
		public final long id;
		public final String description;
		public final int levelRequired;
		public final int energyRequired;
		public final int gangstersRequired;
		public final int experienceGained;
		public final double payout;
		/** Chance in percent of gaining the weapon itemGainedId (0: none). */
		public final int itemChance;
		public final long itemGainedId;
		/** Weapon id -> count, property id -> count that the job needs. */
		public final Map<Long, Integer> weaponsRequired;
		public final Map<Long, Integer> propertiesRequired;

		Job(long id, String description, int levelRequired, int energyRequired, int gangstersRequired,
				int experienceGained, double payout, int itemChance, long itemGainedId,
				Map<Long, Integer> weaponsRequired, Map<Long, Integer> propertiesRequired) {
			this.id = id;
			this.description = description;
			this.levelRequired = levelRequired;
			this.energyRequired = energyRequired;
			this.gangstersRequired = gangstersRequired;
			this.experienceGained = experienceGained;
			this.payout = payout;
			this.itemChance = itemChance;
			this.itemGainedId = itemGainedId;
			this.weaponsRequired = weaponsRequired;
			this.propertiesRequired = propertiesRequired;
		}
	}

	public static class Weapon {
		public final long id;
		public final int type;
		public final String name;
		public final int attack;
		public final int defense;
		public final double buyingAmount;
		public final double sellingAmount;
		public final double upkeepAmount;
		public final int levelRequired;
		public String imageUrl;

		Weapon(long id, int type, String name, int attack, int defense, double buyingAmount, double upkeepAmount, int levelRequired) {
			this.id = id;
			this.type = type;
			this.name = name;
			this.attack = attack;
			this.defense = defense;
			this.buyingAmount = buyingAmount;
			this.sellingAmount = buyingAmount / 2;
			this.upkeepAmount = upkeepAmount;
			this.levelRequired = levelRequired;
			this.imageUrl = "weapon" + id + ".png";
		}
	}

	public static class Property {
		public final long id;
		public final String name;
		public final double income;
		public final double basePrice;
		public final double sellingAmount;
		/** The property this one is built on (0: bare land). */
		public final long builtOn;
		/** 0 undeveloped, 1 developed. */
		public final int type;
		public String imageUrl;

		Property(long id, String name, double income, double basePrice, long builtOn) {
			this.id = id;
			this.name = name;
			this.income = income;
			this.basePrice = basePrice;
			this.sellingAmount = basePrice / 2;
			this.builtOn = builtOn;
			this.type = builtOn == 0 ? 0 : 1;
			this.imageUrl = "property" + id + ".png";
		}
	}

	public final Map<Long, Job> jobs = new LinkedHashMap<Long, Job>();
	public final Map<Long, Weapon> weapons = new LinkedHashMap<Long, Weapon>();
	public final Map<Long, Property> properties = new LinkedHashMap<Long, Property>();

	/** Puts the item images under the server's address (GameServer answers GET images/<name>): the game loads them by full address. */
	public void imagesAt(String address) {
		for (Weapon weapon : weapons.values()) {
			weapon.imageUrl = address + weapon.imageUrl;
		}
		for (Property property : properties.values()) {
			property.imageUrl = address + property.imageUrl;
		}
	}

	public Catalogue() {
		add(new Weapon(1, WEAPON, "Pistol", 3, 1, 300, 10, 1));
		add(new Weapon(2, WEAPON, "Shotgun", 6, 2, 900, 25, 3));
		add(new Weapon(3, ARMOR, "Kevlar vest", 1, 5, 700, 15, 1));
		add(new Weapon(4, VEHICLE, "Motorbike", 2, 2, 1500, 40, 2));
		add(new Weapon(5, SPECIAL, "Brass knuckles", 2, 1, 0, 0, 1));
		add(new Weapon(6, WEAPON, "Baseball bat", 1, 0, 100, 0, 1));

		add(new Property(1, "Empty lot", 10, 1000, 0));
		add(new Property(2, "Corner store", 100, 5000, 1));
		add(new Property(3, "Night club", 400, 20000, 1));

		add(new Job(1, "Rob a corner store", 1, 1, 1, 2, 150, 0, 0, none(), none()));
		add(new Job(2, "Collect protection money", 1, 2, 1, 4, 400, 0, 0, one(1, 1), none()));
		add(new Job(3, "Hijack a truck", 3, 5, 3, 12, 1800, 20, 5, one(2, 1), none()));
		add(new Job(4, "Run a gambling den", 5, 8, 5, 20, 4000, 0, 0, one(4, 1), one(2, 1)));
		add(new Job(5, "Rob an armoured van", 1, 12, 1, 8, 1200, 0, 0, none(), none()));
	}

	private void add(Job job) {
		jobs.put(job.id, job);
	}

	private void add(Weapon weapon) {
		weapons.put(weapon.id, weapon);
	}

	private void add(Property property) {
		properties.put(property.id, property);
	}

	private static Map<Long, Integer> none() {
		return Collections.emptyMap();
	}

	private static Map<Long, Integer> one(long id, int count) {
		return Collections.singletonMap(id, count);
	}

	/** Total experience that finishes the given level (0 for level 0): level L runs from experienceFor(L-1) to experienceFor(L). */
	public static long experienceFor(int level) {
		long experience = 0;
		int levels = 0;
		for (int i = 0; i < LEVELS_IN_TIER.length; i++) {
			if (levels + LEVELS_IN_TIER[i] >= level) {
				return experience + (long) (level - levels) * EXPERIENCE_PER_LEVEL[i];
			}
			experience += (long) LEVELS_IN_TIER[i] * EXPERIENCE_PER_LEVEL[i];
			levels += LEVELS_IN_TIER[i];
		}
		return experience + (long) (level - levels) * EXPERIENCE_PER_LEVEL[EXPERIENCE_PER_LEVEL.length - 1];
	}

	/** The level a gang with this much experience is at. */
	public static int levelFor(long experience) {
		int level = START_LEVEL;
		while (experience >= experienceFor(level)) {
			level++;
		}
		return level;
	}
}
