/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): combat. The
 * gangs a player can fight (getFights.aspx), a fight (doFights.aspx), a punch (punchOnFace.aspx),
 * and the hitlist: the price of a bounty (getBountyAmount.aspx), putting one on a gang
 * (addToHitlist.aspx), the open bounties (getHitlist.aspx) and attacking a gang on it
 * (attackToHitlist.aspx). The hitlist actions are sent to the shout-out address.
 *
 * A fight is decided by strength: the attacker's attack (attack strength plus its weapons' attack)
 * against the target's defence (defence strength plus its weapons' defence); a tie goes to the
 * target. The loser takes 20 health plus 5 for each point of the difference, the winner 5; the
 * winner takes a tenth of the loser's cash in hand and gains 2 experience plus the loser's level.
 * A gang at HOSPITAL_HEALTH or below is in the hospital (it can be punched or hunted from the
 * hitlist, not fought); at 0 it is dead until its health comes back.
 */
package gameserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CombatActions {

	static final int HOSPITAL_HEALTH = 20;
	/** Gangs listed for a fight: up to this many, within this many levels of the player, newest first. */
	static final int FIGHTERS_LISTED = 10;
	static final int FIGHT_LEVELS = 5;
	/** Open bounties listed on the hitlist, newest first. */
	static final int BOUNTIES_LISTED = 20;

	/** A price put on a gang's head by another: paid out to whoever kills it from the hitlist. */
	public static class Bounty {
		public final long targetId;
		public final long payerId;
		public final double amount;
		public final long time;

		Bounty(long targetId, long payerId, double amount, long time) {
			this.targetId = targetId;
			this.payerId = payerId;
			this.amount = amount;
			this.time = time;
		}
	}

	public static void register(Map<String, Action> actions) {
		actions.put("getFights.aspx", CombatActions::getFights);
		actions.put("doFights.aspx", (params, store) -> attack(params, store, false));
		actions.put("attackToHitlist.aspx", (params, store) -> attack(params, store, true));
		actions.put("punchOnFace.aspx", CombatActions::punch);
		actions.put("getBountyAmount.aspx", CombatActions::getBountyAmount);
		actions.put("addToHitlist.aspx", CombatActions::addToHitlist);
		actions.put("getHitlist.aspx", CombatActions::getHitlist);
	}

	/** The price of a bounty on the gang: 250 a level. */
	static double bounty(Gang target) {
		return 250.0 * target.level;
	}

	/**
	 * Where the map shows a gang: a place of its own by its id (never on the equator or meridian),
	 * within 12 degrees of latitude and 24 of longitude, so that the fight map (zoom 3, about 56
	 * degrees across, centred on a listed gang) shows every listed gang.
	 */
	static double latitude(Gang gang) {
		return 30 + (gang.id * 37) % 120 / 10.0;
	}

	static double longitude(Gang gang) {
		return -11.95 + (gang.id * 101) % 240 / 10.0;
	}

	static int attackOf(Gang gang, Catalogue catalogue) {
		int attack = gang.attackStrength;
		for (Map.Entry<Long, Integer> owned : gang.weapons.entrySet()) {
			attack += catalogue.weapons.get(owned.getKey()).attack * owned.getValue();
		}
		return attack;
	}

	static int defenceOf(Gang gang, Catalogue catalogue) {
		int defence = gang.defenceStrength;
		for (Map.Entry<Long, Integer> owned : gang.weapons.entrySet()) {
			defence += catalogue.weapons.get(owned.getKey()).defense * owned.getValue();
		}
		return defence;
	}

	/** gangId -> getFights: the gangs near the player's level (not itself, not camouflaged), each with its bounty price and place. */
	static String getFights(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("getFights");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		long now = store.now();
		xml.tag("status", "success");
		gang.writeStats(xml, now);
		xml.open("gangList");
		List<Gang> gangs = new ArrayList<Gang>(store.gangs.values());
		int listed = 0;
		for (int i = gangs.size() - 1; i >= 0 && listed < FIGHTERS_LISTED; i--) {
			Gang other = gangs.get(i);
			if (other != gang && Math.abs(other.level - gang.level) <= FIGHT_LEVELS && other.camouflagedUntil <= now) {
				xml.open("gang")
					.tag("gangId", other.id)
					.tag("name", other.name)
					.tag("gangSize", other.gangSize)
					.tag("gangLevel", other.level)
					.tag("bountyAmount", bounty(other))
					.tag("Latitude", latitude(other))
					.tag("Longitude", longitude(other))
					.tag("armyId", other.armyId)
					.close();
				listed++;
			}
		}
		return xml.toString();
	}

	/**
	 * gangId, targetId (healthDelta, currentStamina: the server keeps its own) -> doFight, or
	 * attackToHitlist when fromHitlist: the fight's outcome for both gangs. From the hitlist the
	 * target must have a bounty on it and may be in the hospital; killing it pays its bounties.
	 */
	static String attack(Map<String, String> params, Store store, boolean fromHitlist) {
		Xml xml = new Xml("GangWars").open(fromHitlist ? "attackToHitlist" : "doFight");
		Gang gang = store.caller(params);
		Gang target = store.gang(number(params.get("targetId")));
		String problem = problem(gang, target);
		if (problem == null && !fromHitlist && target.health <= HOSPITAL_HEALTH) {
			problem = target.name + " is in the hospital.";
		}
		if (problem == null && fromHitlist && bounties(store, target.id) == 0) {
			problem = target.name + " is not on the hitlist any more.";
		}
		if (problem != null) {
			return xml.tag("status", "failure").tag("reason", problem).toString();
		}

		int attack = attackOf(gang, store.catalogue);
		int defence = defenceOf(target, store.catalogue);
		boolean won = attack > defence;
		int loserDamage = 20 + 5 * Math.abs(attack - defence);
		int damageToTarget = Math.min(target.health, won ? loserDamage : 5);
		int damageToUser = Math.min(gang.health, won ? 5 : loserDamage);
		Gang winner = won ? gang : target;
		Gang loser = won ? target : gang;
		long cash = (long) Math.floor(Math.max(0, loser.cash) / 10);
		long experience = 2 + loser.level;

		gang.stamina--;
		gang.health -= damageToUser;
		target.health -= damageToTarget;
		loser.cash -= cash;
		winner.cash += cash;
		winner.addExperience(experience);
		winner.fightsWon++;
		loser.fightsLost++;
		if (target.health == 0) {
			gang.killCount++;
			target.deathCount++;
		}
		if (gang.health == 0) {
			target.killCount++;
			gang.deathCount++;
		}
		long cashGained = won ? cash : -cash;
		if (fromHitlist && target.health == 0) {
			long reward = (long) Math.floor(collectBounties(store, target.id));
			gang.cash += reward;
			gang.bountyKills++;
			cashGained += reward;
		}

		store.news(target.id, 3, gang.name + " attacked you", won ? "You lost the fight, " + damageToTarget + " health and $" + cash + "."
				: "You won the fight and took $" + cash + ".", gang);
		long now = store.now();
		xml.tag("status", "success").tag("result", won ? "won" : "lost");
		gang.writeStats(xml, now);
		xml.open("userStats")
			.tag("damageToUser", damageToUser)
			.tag("experienceGained", won ? experience : 0)
			.tag("cashGained", cashGained)
			.tag("deathCount", gang.deathCount)
			.tag("killCount", gang.killCount)
			.tag("gangLevel", gang.level)
			.tag("levelExp", gang.experience - Catalogue.experienceFor(gang.level - 1))
			.tag("levelMaxExp", Catalogue.experienceFor(gang.level) - Catalogue.experienceFor(gang.level - 1))
			.tag("skillPoints", gang.skillPoints)
			.close();
		writeTargetStats(xml.open("targetStats").tag("damageToTarget", damageToTarget), target);
		if (fromHitlist) {
			xml.tag("bountyStatus", gang.bountyKills);
		}
		return xml.toString();
	}

	/** gangId, targetId -> punch: a few points of the target's health for a point of stamina; a hospitalized target can be punched. */
	static String punch(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("punch");
		Gang gang = store.caller(params);
		Gang target = store.gang(number(params.get("targetId")));
		String problem = problem(gang, target);
		if (problem == null) {
			int damage = Math.min(target.health,
					5 + Math.max(0, attackOf(gang, store.catalogue) - defenceOf(target, store.catalogue)));
			gang.stamina--;
			target.health -= damage;
			if (target.health == 0) {
				gang.killCount++;
				target.deathCount++;
			}
			xml.tag("status", "success");
		} else {
			xml.tag("status", "failure").tag("reason", problem);
		}
		// The game reads the target's state and the gang's level even from a refusal.
		writeTargetStats(xml.open("targetStats"), target);
		if (gang != null) {
			long now = store.now();
			gang.writeStats(xml, now);
			gang.writeInfo(xml, store.catalogue, now);
		}
		return xml.toString();
	}

	/** gangId (the target's) -> getBountyAmount: what a bounty on that gang costs. */
	static String getBountyAmount(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("getBountyAmount");
		Gang target = store.gang(number(params.get("gangId")));
		if (target == null) {
			return xml.tag("status", "failure").tag("reason", "No such gang.").toString();
		}
		return xml.tag("status", "success").tag("bountyAmount", bounty(target)).toString();
	}

	/** gangId, targetId (isBack) -> addToHitlist: the player pays the target's bounty price, which goes on the hitlist. */
	static String addToHitlist(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("addToHitlist");
		Gang gang = store.caller(params);
		Gang target = store.gang(number(params.get("targetId")));
		String problem = null;
		if (gang == null) {
			problem = "user doesn't exists";
		} else if (target == null) {
			problem = "No such gang.";
		} else if (target == gang) {
			problem = "You can't put a bounty on your own gang.";
		} else if (gang.cash < bounty(target)) {
			problem = "You don't have enough cash in hand to put a bounty on " + target.name + ".";
		}
		if (problem != null) {
			return xml.tag("status", "failure").tag("reason", problem).toString();
		}
		double amount = bounty(target);
		gang.cash -= amount;
		store.bounties.add(new Bounty(target.id, gang.id, amount, store.now()));
		xml.tag("status", "success").tag("userCashInHand", gang.cash);
		gang.writeStats(xml, store.now());
		return xml.toString();
	}

	/** gangId -> Hitlist: the open bounties, newest first, but those on the player's own gang. */
	static String getHitlist(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("Hitlist");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		xml.tag("status", "success");
		gang.writeStats(xml, store.now());
		xml.open("bountyList");
		SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
		int listed = 0;
		for (int i = store.bounties.size() - 1; i >= 0 && listed < BOUNTIES_LISTED; i--) {
			Bounty bounty = store.bounties.get(i);
			Gang target = store.gang(bounty.targetId);
			Gang payer = store.gang(bounty.payerId);
			if (target != gang) {
				xml.open("bounty")
					.tag("gangId_Target", target.id)
					.tag("gangId_TargetName", target.name)
					.tag("gangId_PaidBy", payer.id)
					.tag("gangId_PaidByName", payer.name)
					.tag("bountyAmount", bounty.amount)
					.tag("target_armyId", target.armyId)
					.tag("bountyDate", format.format(new Date(bounty.time)))
					.close();
				listed++;
			}
		}
		return xml.toString();
	}

	/** Why the gang can't attack or punch the target, or null if it can. */
	private static String problem(Gang gang, Gang target) {
		if (gang == null) {
			return "user doesn't exists";
		} else if (target == null || target == gang) {
			return "You can't attack that gang.";
		} else if (gang.stamina < 1) {
			return "You don't have enough stamina.";
		} else if (gang.health == 0) {
			return "You are dead. Visit the hospital first.";
		} else if (target.health == 0) {
			return target.name + " is already dead.";
		}
		return null;
	}

	private static void writeTargetStats(Xml xml, Gang target) {
		boolean dead = target != null && target.health == 0;
		boolean hospitalized = target != null && !dead && target.health <= HOSPITAL_HEALTH;
		xml.tag("isDead", dead ? 1 : 0).tag("isHospitalized", hospitalized ? 1 : 0).close();
	}

	private static double bounties(Store store, long targetId) {
		double total = 0;
		for (Bounty bounty : store.bounties) {
			if (bounty.targetId == targetId) {
				total += bounty.amount;
			}
		}
		return total;
	}

	/** Takes all the bounties on the target off the hitlist; returns their total. */
	private static double collectBounties(Store store, long targetId) {
		double total = bounties(store, targetId);
		for (Iterator<Bounty> i = store.bounties.iterator(); i.hasNext();) {
			if (i.next().targetId == targetId) {
				i.remove();
			}
		}
		return total;
	}

	private static long number(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
