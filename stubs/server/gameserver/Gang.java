/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): one player's
 * gang as the stand-in keeps it in memory, with the rules that change it over time, and the
 * elements (gangInfo, gangStats) in which many answers report it.
 */
package gameserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Gang {

	public final long id;
	public final String deviceId;
	public String name;
	public final String friendCode;

	public long experience;
	public int level = Catalogue.START_LEVEL;
	public int skillPoints;
	public int respectPoints = Catalogue.START_RESPECT_POINTS;
	public double cash = Catalogue.START_CASH;
	public double bankBalance;

	public int energy = Catalogue.START_ENERGY;
	public int maxEnergy = Catalogue.START_ENERGY;
	public int health = Catalogue.START_HEALTH;
	public int maxHealth = Catalogue.START_HEALTH;
	public int stamina = Catalogue.START_STAMINA;
	public int maxStamina = Catalogue.START_STAMINA;
	public int attackStrength = Catalogue.START_ATTACK;
	public int defenceStrength = Catalogue.START_DEFENCE;

	public int numberOfJobs;
	public int gangSize = 1;
	public int suicideAttackers;
	public int fightsWon;
	public int fightsLost;
	public int bountyKills;
	public int killCount;
	public int deathCount;
	public long armyId;
	/** The challenge the gang is in (0: none) and the side it is on (the challenger's or the target's id); login tells the game. */
	public long challengeId, supportedId;
	/** Until when (ms) the Godfather's camouflage hides the gang. */
	public long camouflagedUntil;

	/** Weapon id -> count owned, property id -> count owned. */
	public final Map<Long, Integer> weapons = new LinkedHashMap<Long, Integer>();
	public final Map<Long, Integer> properties = new LinkedHashMap<Long, Integer>();

	/** The last sync applied, so that a sync sent again (its answer was lost) is not applied twice. */
	public String lastSyncId = "";

	/** Options: push notices turned off (optNotice.aspx), and the account's password ("": none). */
	public boolean optNotice;
	public String password = "";
	/** Daily gift: the day (days since 1970, UTC) of the last gift or of registering, and that gift's day in the streak (1 to 5). */
	public long giftDay;
	public int giftStreak;

	/** When the running period of each timer began (ms). */
	long energySince, healthSince, staminaSince, cashSince;

	public Gang(long id, String deviceId, String name, long now) {
		this.id = id;
		this.deviceId = deviceId;
		this.name = name;
		this.friendCode = Long.toString(id * 7919, 36).toUpperCase();
		energySince = healthSince = staminaSince = cashSince = now;
		// The day of registering counts as the first visit: the gifts start at the next day's login.
		giftDay = Math.floorDiv(now, 86400000L);
	}

	public double income(Catalogue catalogue) {
		double income = 0;
		for (Map.Entry<Long, Integer> owned : properties.entrySet()) {
			income += catalogue.properties.get(owned.getKey()).income * owned.getValue();
		}
		return income;
	}

	public double upkeep(Catalogue catalogue) {
		double upkeep = 0;
		for (Map.Entry<Long, Integer> owned : weapons.entrySet()) {
			upkeep += catalogue.weapons.get(owned.getKey()).upkeepAmount * owned.getValue();
		}
		return upkeep;
	}

	/** Adds experience; each level reached gives skill points, and every second level a respect point. */
	public void addExperience(long points) {
		experience += points;
		int newLevel = Catalogue.levelFor(experience);
		for (int reached = level + 1; reached <= newLevel; reached++) {
			skillPoints += Catalogue.SKILL_POINTS_PER_LEVEL;
			if (reached % 2 == 0) {
				respectPoints++;
			}
		}
		level = Math.max(level, newLevel);
	}

	/** Brings energy, health and stamina back a point per period, and pays the cash flow each hour, up to now. */
	public void tick(long now, Catalogue catalogue) {
		long period = Catalogue.ENERGY_MINUTES * 60000L;
		if (energy >= maxEnergy) {
			energySince = now;
		} else {
			long periods = (now - energySince) / period;
			energy = (int) Math.min(maxEnergy, energy + periods);
			energySince = energy >= maxEnergy ? now : energySince + periods * period;
		}
		period = Catalogue.HEALTH_MINUTES * 60000L;
		if (health >= maxHealth) {
			healthSince = now;
		} else {
			long periods = (now - healthSince) / period;
			health = (int) Math.min(maxHealth, health + periods);
			healthSince = health >= maxHealth ? now : healthSince + periods * period;
		}
		period = Catalogue.STAMINA_MINUTES * 60000L;
		if (stamina >= maxStamina) {
			staminaSince = now;
		} else {
			long periods = (now - staminaSince) / period;
			stamina = (int) Math.min(maxStamina, stamina + periods);
			staminaSince = stamina >= maxStamina ? now : staminaSince + periods * period;
		}
		period = Catalogue.CASH_MINUTES * 60000L;
		long periods = (now - cashSince) / period;
		cash += periods * (income(catalogue) - upkeep(catalogue));
		cashSince += periods * period;
	}

	/** The gangInfo element of login and registration (and of other answers that carry the whole gang). */
	public void writeInfo(Xml xml, Catalogue catalogue, long now) {
		double income = income(catalogue);
		double upkeep = upkeep(catalogue);
		xml.open("gangInfo")
			.tag("gangId", id)
			.tag("name", name)
			.tag("armyId", armyId)
			.tag("numberOfJobs", numberOfJobs)
			.tag("currentEnergy", energy)
			.tag("maxEnergy", maxEnergy)
			.tag("currentHealth", health)
			.tag("maxHealth", maxHealth)
			.tag("currentStamina", stamina)
			.tag("maxStamina", maxStamina)
			.tag("attackStrength", attackStrength)
			.tag("defenseStrength", defenceStrength)
			.tag("skillPoints", skillPoints)
			.tag("totalIncome", income)
			.tag("totalUpkeep", upkeep)
			.tag("fightsWon", fightsWon)
			.tag("fightsLost", fightsLost)
			.tag("bountyKills", bountyKills)
			.tag("killCount", killCount)
			.tag("deathCount", deathCount)
			.tag("gangSize", gangSize)
			.tag("suiCideAttackers", suicideAttackers)
			.tag("bankBalance", bankBalance)
			.tag("cashInHand", cash)
			.tag("experiencePoints", experience)
			.tag("gangLevel", level)
			.tag("levelExp", experience - Catalogue.experienceFor(level - 1))
			.tag("levelMaxExp", Catalogue.experienceFor(level) - Catalogue.experienceFor(level - 1))
			.tag("respectPoints", respectPoints)
			.tag("friendCode", friendCode)
			.tag("challengeId", challengeId)
			.tag("supportedId", supportedId);
		writeCounters(xml, now);
		xml.close();
	}

	/** The gangStats element that list answers (jobs, weapons, properties...) carry. */
	public void writeStats(Xml xml, long now) {
		xml.open("gangStats")
			.tag("currentHealth", health)
			.tag("currentEnergy", energy)
			.tag("currentStamina", stamina)
			.tag("cashInHand", cash)
			.tag("gangSize", gangSize)
			.tag("suiCideAttackers", suicideAttackers)
			.tag("healthCounter", (now - healthSince) / 1000);
		xml.close();
	}

	/** Seconds already gone in each timer's running period. */
	private void writeCounters(Xml xml, long now) {
		xml.tag("cashCounter", (now - cashSince) / 1000)
			.tag("energyCounter", (now - energySince) / 1000)
			.tag("healthCounter", (now - healthSince) / 1000)
			.tag("staminaCounter", (now - staminaSince) / 1000);
	}
}
