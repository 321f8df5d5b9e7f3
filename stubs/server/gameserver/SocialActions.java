/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): the actions
 * between gangs, computed from the stored gangs: the watch list (getWatchList, getGangDetails,
 * addToWatchList, deleteWatchListMember), challenges (addToChallenge, getChallenges,
 * supportChallenge, getChallengeResult), recruiting and invitations (inviteUserByEmail,
 * inviteMemberByFriendCode, getInvitations, acceptInvitations, rejectInvitationById,
 * rejectInvitations) and the leaderboard (LeadersBoard). The stand-in sends no e-mail: an
 * invitation by e-mail is only kept.
 */
package gameserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

public class SocialActions {

	/** The most gangs a watch list holds (the game's list is full at 10), and one page of it. */
	static final int WATCH_LIST_SIZE = 10;

	/** A challenge runs this long; a gang may start this many a day with stamina, more with a respect point each. */
	static final long CHALLENGE_MINUTES = 60;
	static final int CHALLENGES_A_DAY = 3;
	/** What each gang on the winning side gains, and each on the losing side loses (cash at most what it has). */
	static final double CHALLENGE_CASH = 200;
	static final int CHALLENGE_EXPERIENCE = 10;
	static final int CHALLENGE_HEALTH = 10;

	/** One challenge: the gangs in it, each with the side (challenger's or target's id) it is on. */
	public static class Challenge {
		public final long id;
		public final Gang challenger, target;
		public final long started, ends;
		public final Map<Long, Long> sides = new LinkedHashMap<Long, Long>();
		/** 0 while it runs; then the winning side, and what the end did to each gang: cash, health, experience. */
		public long winnerId;
		public final Map<Long, double[]> effects = new LinkedHashMap<Long, double[]>();

		Challenge(long id, Gang challenger, Gang target, long now) {
			this.id = id;
			this.challenger = challenger;
			this.target = target;
			this.started = now;
			this.ends = now + CHALLENGE_MINUTES * 60000L;
			sides.put(challenger.id, challenger.id);
			sides.put(target.id, target.id);
		}

		/** Supporters of a side, the gang of that side not counted. */
		int supporters(long side) {
			int count = 0;
			for (long chosen : sides.values()) {
				if (chosen == side) {
					count++;
				}
			}
			return count - 1;
		}
	}

	/** An invitation to join gangs: to a gang (by its friend code) or to an e-mail address (invitee null). */
	public static class Invitation {
		public final long id;
		public final Gang invitor, invitee;
		public final String email;
		/** 0 waiting, 1 accepted, 2 rejected. */
		public int status;

		Invitation(long id, Gang invitor, Gang invitee, String email) {
			this.id = id;
			this.invitor = invitor;
			this.invitee = invitee;
			this.email = email;
		}

		boolean between(Gang one, Gang other) {
			return invitee != null && (invitor == one && invitee == other || invitor == other && invitee == one);
		}
	}

	public static void register(Map<String, Action> actions) {
		actions.put("getWatchList.aspx", SocialActions::getWatchList);
		actions.put("getGangDetails.aspx", SocialActions::getGangDetails);
		actions.put("addToWatchList.aspx", SocialActions::addToWatchList);
		actions.put("deleteWatchListMember.aspx", SocialActions::deleteWatchListMember);
		actions.put("addToChallenge.aspx", SocialActions::addToChallenge);
		actions.put("getChallenges.aspx", SocialActions::getChallenges);
		actions.put("supportChallenge.aspx", SocialActions::supportChallenge);
		actions.put("getChallengeResult.aspx", SocialActions::getChallengeResult);
		actions.put("inviteUserByEmail.aspx", SocialActions::inviteUserByEmail);
		actions.put("inviteMemberByFriendCode.aspx", SocialActions::inviteMemberByFriendCode);
		actions.put("getInvitations.aspx", SocialActions::getInvitations);
		actions.put("acceptInvitations.aspx", (params, store) -> reactToInvitations(params, store, true));
		actions.put("rejectInvitationById.aspx", (params, store) -> reactToInvitations(params, store, false));
		actions.put("rejectInvitations.aspx", (params, store) -> reactToInvitations(params, store, false));
		actions.put("LeadersBoard.aspx", SocialActions::leadersBoard);
	}

	static final String NO_GANG = "user doesn't exists";

	// ---- Watch list

	private static List<Long> watchList(Store store, Gang gang) {
		List<Long> list = store.watchLists.get(gang.id);
		if (list == null) {
			list = new ArrayList<Long>();
			store.watchLists.put(gang.id, list);
		}
		return list;
	}

	/** A watched gang as the watch list shows it, with the price of a bounty on it (memberId or gangId, name or Name: the two answers differ). */
	private static void writeMember(Xml xml, String element, String idName, String nameName, Gang member) {
		xml.open(element)
			.tag(idName, member.id)
			.tag(nameName, member.name)
			.tag("Level", member.level)
			.tag("bountyAmount", CombatActions.bounty(member))
			.tag("armyId", member.armyId)
			.close();
	}

	/** gangId, pageNumber -> myGang: status, gangStats, gangMembers (one page of the caller's watch list). */
	static String getWatchList(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("myGang");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", NO_GANG).toString();
		}
		int page = (int) number(params.get("pageNumber"));
		List<Long> list = watchList(store, gang);
		xml.tag("status", "success");
		gang.writeStats(xml, store.now());
		xml.open("gangMembers");
		for (int i = page * WATCH_LIST_SIZE; i >= 0 && i < list.size() && i < (page + 1) * WATCH_LIST_SIZE; i++) {
			writeMember(xml, "member", "memberId", "name", store.gang(list.get(i)));
		}
		return xml.toString();
	}

	/** gangId (the gang to show) -> gangMember: its gangStats, gangWeapons and gangProperty. */
	static String getGangDetails(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("gangMember");
		Gang member = store.gang(number(params.get("gangId")));
		if (member == null) {
			return xml.tag("status", "failure").tag("reason", "No such gang.").toString();
		}
		xml.tag("status", "success");
		xml.open("gangStats")
			.tag("name", member.name)
			.tag("numberOfJobs", member.numberOfJobs)
			.tag("fightsWon", member.fightsWon)
			.tag("fightsLost", member.fightsLost)
			.tag("bountyKills", member.bountyKills)
			.tag("killCount", member.killCount)
			.tag("deathCount", member.deathCount)
			.tag("gangSize", member.gangSize)
			.tag("experiencePoints", member.experience)
			.tag("gangLevel", member.level)
			.tag("suiCideAttackers", member.suicideAttackers)
			.close();
		xml.open("gangWeapons");
		for (Map.Entry<Long, Integer> owned : member.weapons.entrySet()) {
			Catalogue.Weapon weapon = store.catalogue.weapons.get(owned.getKey());
			xml.open("weapon")
				.tag("weaponID", weapon.id)
				.tag("name", weapon.name)
				.tag("imageURL", weapon.imageUrl)
				.tag("weaponType", weapon.type)
				.tag("itemCount", owned.getValue())
				.close();
		}
		xml.close().open("gangProperty");
		for (Map.Entry<Long, Integer> owned : member.properties.entrySet()) {
			Catalogue.Property property = store.catalogue.properties.get(owned.getKey());
			xml.open("property")
				.tag("propertyId", property.id)
				.tag("name", property.name)
				.tag("imageUrl", property.imageUrl)
				.tag("count", owned.getValue())
				.tag("type", property.type)
				.close();
		}
		return xml.toString();
	}

	/** gangId, friendCode -> addToWatchList: status, reason, addedMember. */
	static String addToWatchList(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("addToWatchList");
		Gang gang = store.caller(params);
		Gang member = gangByFriendCode(store, params.get("friendCode"));
		String problem = "";
		if (gang == null) {
			problem = NO_GANG;
		} else if (member == null) {
			problem = "No gang has this friend code.";
		} else if (member == gang) {
			problem = "That is your own friend code.";
		} else if (watchList(store, gang).contains(member.id)) {
			problem = member.name + " is on your watch list already.";
		} else if (watchList(store, gang).size() >= WATCH_LIST_SIZE) {
			problem = "Your watch list is full.";
		}
		if (!problem.equals("")) {
			return xml.tag("status", "failure").tag("reason", problem).toString();
		}
		watchList(store, gang).add(member.id);
		xml.tag("status", "success").tag("reason", "");
		writeMember(xml, "addedMember", "gangId", "Name", member);
		return xml.toString();
	}

	/** gangId, memberId (0: all) -> deleteWatchListMember: status, reason. */
	static String deleteWatchListMember(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("deleteWatchListMember");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", NO_GANG).toString();
		}
		long memberId = number(params.get("memberId"));
		List<Long> list = watchList(store, gang);
		if (memberId == 0) {
			list.clear();
		} else if (!list.remove(memberId)) {
			return xml.tag("status", "failure").tag("reason", "That gang is not on your watch list.").toString();
		}
		return xml.tag("status", "success").tag("reason", "").toString();
	}

	// ---- Challenges

	private static Challenge challenge(Store store, long id) {
		return id < 1 || id > store.challenges.size() ? null : store.challenges.get((int) id - 1);
	}

	private static boolean inRunningChallenge(Store store, Gang gang) {
		Challenge challenge = challenge(store, gang.challengeId);
		return challenge != null && challenge.winnerId == 0;
	}

	/** Ends the challenges whose time is up: the side with more supporters wins (the target on a tie). */
	private static void settle(Store store) {
		long now = store.now();
		for (Challenge challenge : store.challenges) {
			if (challenge.winnerId != 0 || now < challenge.ends) {
				continue;
			}
			boolean challengerWins = challenge.supporters(challenge.challenger.id) > challenge.supporters(challenge.target.id);
			challenge.winnerId = challengerWins ? challenge.challenger.id : challenge.target.id;
			for (Map.Entry<Long, Long> side : challenge.sides.entrySet()) {
				Gang gang = store.gang(side.getKey());
				if (side.getValue() == challenge.winnerId) {
					gang.cash += CHALLENGE_CASH;
					gang.addExperience(CHALLENGE_EXPERIENCE);
					challenge.effects.put(gang.id, new double[] { CHALLENGE_CASH, 0, CHALLENGE_EXPERIENCE });
				} else {
					double cash = Math.max(0, Math.min(CHALLENGE_CASH, gang.cash));
					int health = Math.min(CHALLENGE_HEALTH, gang.health);
					gang.cash -= cash;
					gang.health -= health;
					challenge.effects.put(gang.id, new double[] { cash, health, 0 });
				}
			}
		}
	}

	/** gangId, targetId, useRespectPoint (1: past the day's limit, for a respect point) -> addToChallenge: status, challngeId, message. */
	static String addToChallenge(Map<String, String> params, Store store) {
		settle(store);
		Xml xml = new Xml("GangWars").open("addToChallenge");
		Gang gang = store.caller(params);
		Gang target = store.gang(number(params.get("targetId")));
		boolean useRespectPoint = "1".equals(params.get("useRespectPoint"));
		long now = store.now();
		int today = 0;
		for (Challenge challenge : store.challenges) {
			if (challenge.challenger == gang && now - challenge.started < 24 * 3600000L) {
				today++;
			}
		}
		String problem = "";
		if (gang == null) {
			problem = NO_GANG;
		} else if (target == null || target == gang) {
			problem = "No such gang to challenge.";
		} else if (inRunningChallenge(store, gang)) {
			problem = "You already take part in a running challenge.";
		} else if (inRunningChallenge(store, target)) {
			problem = target.name + " is in a challenge already.";
		} else if (gang.stamina < 1) {
			problem = "You don't have enough stamina to challenge.";
		} else if (useRespectPoint && gang.respectPoints < 1) {
			problem = "You have no respect points.";
		} else if (!useRespectPoint && today >= CHALLENGES_A_DAY) {
			problem = "Your daily challenge limit exceeded. Press OK to challenge for a respect point.";
		}
		if (!problem.equals("")) {
			return xml.tag("status", "failure").tag("message", problem).toString();
		}
		if (useRespectPoint) {
			gang.respectPoints--;
		}
		gang.stamina--;
		Challenge challenge = new Challenge(store.challenges.size() + 1, gang, target, now);
		store.challenges.add(challenge);
		gang.challengeId = target.challengeId = challenge.id;
		gang.supportedId = gang.id;
		target.supportedId = target.id;
		return xml.tag("status", "success").tag("challngeId", challenge.id)
				.tag("message", "You challenged " + target.name + ". Gather supporters before the time is up!").toString();
	}

	/** gangId -> getChallenges: status, ChallengeList (the running challenges). */
	static String getChallenges(Map<String, String> params, Store store) {
		settle(store);
		Xml xml = new Xml("GangWars").open("getChallenges");
		if (store.caller(params) == null) {
			return xml.tag("status", "failure").tag("reason", NO_GANG).open("ChallengeList").toString();
		}
		xml.tag("status", "success").open("ChallengeList");
		long now = store.now();
		for (Challenge challenge : store.challenges) {
			if (challenge.winnerId == 0) {
				xml.open("Challenge")
					.tag("ChallengeId", challenge.id)
					.tag("ChallengeBy", challenge.challenger.id)
					.tag("ChallengeTo", challenge.target.id)
					.tag("ChallengeByName", challenge.challenger.name)
					.tag("ChallengeToName", challenge.target.name)
					.tag("InitiatorSupporterCount", challenge.supporters(challenge.challenger.id))
					.tag("defenderSupporterCount", challenge.supporters(challenge.target.id))
					.tag("totalSeconds", (challenge.ends - now) / 1000)
					.close();
			}
		}
		return xml.toString();
	}

	/** gangId, supportedId (the challenger's or the target's id), challengeId -> supportChallenge: status, challngeId, message. */
	static String supportChallenge(Map<String, String> params, Store store) {
		settle(store);
		Xml xml = new Xml("GangWars").open("supportChallenge");
		Gang gang = store.caller(params);
		Challenge challenge = challenge(store, number(params.get("challengeId")));
		long side = number(params.get("supportedId"));
		String problem = "";
		if (gang == null) {
			problem = NO_GANG;
		} else if (challenge == null || challenge.winnerId != 0) {
			problem = "This challenge is over.";
		} else if (inRunningChallenge(store, gang)) {
			problem = "You already take part in a running challenge.";
		} else if (side != challenge.challenger.id && side != challenge.target.id) {
			problem = "Support one side of the challenge.";
		}
		if (!problem.equals("")) {
			return xml.tag("status", "failure").tag("message", problem).toString();
		}
		challenge.sides.put(gang.id, side);
		gang.challengeId = challenge.id;
		gang.supportedId = side;
		String name = side == challenge.challenger.id ? challenge.challenger.name : challenge.target.name;
		return xml.tag("status", "success").tag("challngeId", challenge.id)
				.tag("message", "You support " + name + " in this challenge.").toString();
	}

	/** gangId, challengeId, supportedId -> getChallengesResult: the end of a challenge the caller was in, and what it did to the caller. */
	static String getChallengeResult(Map<String, String> params, Store store) {
		settle(store);
		Xml xml = new Xml("GangWars").open("getChallengesResult");
		Gang gang = store.caller(params);
		Challenge challenge = challenge(store, number(params.get("challengeId")));
		String problem = "";
		if (gang == null) {
			problem = NO_GANG;
		} else if (challenge == null || !challenge.sides.containsKey(gang.id)) {
			problem = "You took no part in this challenge.";
		} else if (challenge.winnerId == 0) {
			problem = "The challenge is not over yet.";
		}
		if (!problem.equals("")) {
			return xml.tag("status", "failure").tag("message", problem).toString();
		}
		if (gang.challengeId == challenge.id) {
			gang.challengeId = 0;
			gang.supportedId = 0;
		}
		boolean challengerWon = challenge.winnerId == challenge.challenger.id;
		Gang winner = challengerWon ? challenge.challenger : challenge.target;
		Gang loser = challengerWon ? challenge.target : challenge.challenger;
		double[] effect = challenge.effects.get(gang.id);
		boolean won = challenge.sides.get(gang.id) == challenge.winnerId;
		xml.tag("status", "success")
			.tag("message", won ? "Your side won against " + loser.name + "." : "Your side lost against " + winner.name + ".");
		gang.writeStats(xml, store.now());
		return xml.tag("WinnerName", winner.name)
			.tag("WinnerSupporters", challenge.supporters(winner.id))
			.tag("LooserName", loser.name)
			.tag("LosserSupporters", challenge.supporters(loser.id))
			.tag("cashEffect", effect[0])
			.tag("healthEffect", (long) effect[1])
			.tag("experienceEffect", (long) effect[2])
			.toString();
	}

	// ---- Recruit and invitations

	private static Gang gangByFriendCode(Store store, String friendCode) {
		String code = friendCode == null ? "" : friendCode.trim();
		for (Gang gang : store.gangs.values()) {
			if (gang.friendCode.equalsIgnoreCase(code)) {
				return gang;
			}
		}
		return null;
	}

	private static String inviteAnswer(String element, Gang gang, Store store, String problem) {
		Xml xml = new Xml("GangWars").open(element);
		if (!problem.equals("")) {
			return xml.tag("status", "failure").tag("reason", problem).toString();
		}
		xml.tag("status", "success").tag("reason", "");
		gang.writeStats(xml, store.now());
		return xml.toString();
	}

	/** gangId, targetEmail -> inviteByEmail: status, reason, gangStats. The invitation is kept; no mail is sent. */
	static String inviteUserByEmail(Map<String, String> params, Store store) {
		Gang gang = store.caller(params);
		String email = params.get("targetEmail") == null ? "" : params.get("targetEmail").trim();
		String problem = "";
		if (gang == null) {
			problem = NO_GANG;
		} else {
			for (Invitation invitation : store.invitations) {
				if (invitation.invitor == gang && invitation.email.equalsIgnoreCase(email)) {
					problem = "You have invited " + email + " already.";
				}
			}
		}
		if (problem.equals("")) {
			store.invitations.add(new Invitation(store.invitations.size() + 1, gang, null, email));
		}
		return inviteAnswer("inviteByEmail", gang, store, problem);
	}

	/** gangId, friendCode -> inviteMember: status, reason, gangStats. */
	static String inviteMemberByFriendCode(Map<String, String> params, Store store) {
		Gang gang = store.caller(params);
		Gang invitee = gangByFriendCode(store, params.get("friendCode"));
		String problem = "";
		if (gang == null) {
			problem = NO_GANG;
		} else if (invitee == null) {
			problem = "No gang has this friend code.";
		} else if (invitee == gang) {
			problem = "That is your own friend code.";
		} else {
			for (Invitation invitation : store.invitations) {
				if (invitation.between(gang, invitee) && invitation.status == 1) {
					problem = invitee.name + " is in your gang already.";
				} else if (invitation.between(gang, invitee) && invitation.status == 0) {
					problem = "An invitation between you and " + invitee.name + " is waiting already.";
				}
			}
		}
		if (problem.equals("")) {
			store.invitations.add(new Invitation(store.invitations.size() + 1, gang, invitee, ""));
		}
		return inviteAnswer("inviteMember", gang, store, problem);
	}

	/** gangId -> invitations: status, gangStats, invitationList (the invitations waiting for the caller). */
	static String getInvitations(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("invitations");
		Gang gang = store.caller(params);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", NO_GANG).toString();
		}
		xml.tag("status", "success");
		gang.writeStats(xml, store.now());
		xml.open("invitationList");
		for (Invitation invitation : store.invitations) {
			if (invitation.invitee == gang && invitation.status == 0) {
				xml.open("invitation")
					.tag("invitationId", invitation.id)
					.tag("invitorId", invitation.invitor.id)
					.tag("invitorName", invitation.invitor.name)
					.tag("email", invitation.email)
					.tag("status", invitation.status)
					.close();
			}
		}
		return xml.toString();
	}

	/**
	 * gangId, invitationIds (one id, or * for all waiting) -> acceptInvitations or rejectInvitations:
	 * status, reason, gangStats. Accepting joins the two gangs: each grows by one.
	 */
	static String reactToInvitations(Map<String, String> params, Store store, boolean accept) {
		Xml xml = new Xml("GangWars").open(accept ? "acceptInvitations" : "rejectInvitations");
		Gang gang = store.caller(params);
		String ids = params.get("invitationIds") == null ? "" : params.get("invitationIds").trim();
		List<Invitation> chosen = new ArrayList<Invitation>();
		if (gang != null) {
			for (Invitation invitation : store.invitations) {
				if (invitation.invitee == gang && invitation.status == 0
						&& (ids.equals("*") || ids.equals(Long.toString(invitation.id)))) {
					chosen.add(invitation);
				}
			}
		}
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", NO_GANG).toString();
		} else if (chosen.isEmpty() && !ids.equals("*")) {
			return xml.tag("status", "failure").tag("reason", "No such invitation.").toString();
		}
		for (Invitation invitation : chosen) {
			invitation.status = accept ? 1 : 2;
			if (accept) {
				invitation.invitor.gangSize++;
				gang.gangSize++;
			}
		}
		xml.tag("status", "success").tag("reason", "");
		gang.writeStats(xml, store.now());
		return xml.toString();
	}

	// ---- Leaderboard

	/** GangLimitSize, GangID, LeaderType (Levels, Fighters, ChallangeWon, Bounty, GangSize) -> LeaderBoard: ArrayOfGangBO, best first. */
	static String leadersBoard(Map<String, String> params, Store store) {
		settle(store);
		String type = params.get("LeaderType") == null ? "" : params.get("LeaderType");
		ToDoubleFunction<Gang> stat;
		if (type.equals("Levels")) {
			stat = gang -> gang.level;
		} else if (type.equals("Fighters")) {
			stat = gang -> gang.fightsWon;
		} else if (type.equals("ChallangeWon")) {
			stat = gang -> challengesWon(store, gang);
		} else if (type.equals("Bounty")) {
			stat = gang -> gang.bountyKills;
		} else if (type.equals("GangSize")) {
			stat = gang -> gang.gangSize;
		} else {
			return new Xml("GangWars").tag("Exception", "Unknown leader type: " + type).toString();
		}
		List<Gang> ranked = new ArrayList<Gang>(store.gangs.values());
		// Best first; gangs level on the stat keep the order in which they joined.
		ranked.sort(Comparator.comparingDouble(stat).reversed());
		int limit = params.get("GangLimitSize") == null ? 10 : (int) number(params.get("GangLimitSize"));
		Xml xml = new Xml("GangWars").open("LeaderBoard").open("ArrayOfGangBO");
		for (Gang gang : ranked.subList(0, Math.max(0, Math.min(limit, ranked.size())))) {
			xml.open("GangBO")
				.tag("name", gang.name)
				.tag("gangLevel", gang.level)
				.tag("FightsWon", gang.fightsWon)
				.tag("challengeWon", challengesWon(store, gang))
				.tag("BountyKills", gang.bountyKills)
				.tag("gangSize", gang.gangSize)
				.close();
		}
		return xml.toString();
	}

	private static int challengesWon(Store store, Gang gang) {
		int won = 0;
		for (Challenge challenge : store.challenges) {
			if (challenge.winnerId == gang.id) {
				won++;
			}
		}
		return won;
	}

	/** A posted whole number, 0 if missing or not a number. */
	private static long number(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
