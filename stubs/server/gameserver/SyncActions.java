/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): the sync
 * action gw_syncRequest.aspx, which applies what the game did offline (jobs done, weapons and
 * properties bought, sold or gained) to the stored gang and answers with its new stats.
 */
package gameserver;

import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SyncActions {

	/** The reason with which the game drops its pending changes and starts again from the server's. */
	static final String NOT_SYNCED = "Records are not synced.";

	public static void register(Map<String, Action> actions) {
		actions.put("gw_syncRequest.aspx", SyncActions::sync);
	}

	/**
	 * imeiNumber, syncRequestXML (URL-encoded once more by the game: GangWars/SyncStats, see
	 * XMLSyncRequestBuilder) -> SyncStatsResponse. Jobs are paid from the catalogue; trades move
	 * the cash the game sends. All or nothing: a request the gang can't afford changes nothing.
	 */
	static String sync(Map<String, String> params, Store store) {
		Gang gang = store.caller(params);
		if (gang == null) {
			return new Xml("GangWars").open("SyncStatsResponse").tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		try {
			String request = URLDecoder.decode(params.get("syncRequestXML"), StandardCharsets.UTF_8);
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(request))).getDocumentElement();
			return apply(gang, child(root, "SyncStats"), store);
		} catch (Exception e) {
			// Unreadable, or a field missing or not a number: nothing is applied.
			return answer(gang, store, "failure", NOT_SYNCED);
		}
	}

	private static String apply(Gang gang, Element stats, Store store) {
		if (stats == null) {
			return answer(gang, store, "failure", NOT_SYNCED);
		}
		if (child(stats, "syncId") == null || text(stats, "syncId").equals(gang.lastSyncId)) {
			// Nothing changed, or this sync was applied already.
			return answer(gang, store, "success", "");
		}
		if (child(stats, "gangId") != null && Long.parseLong(text(stats, "gangId")) != gang.id) {
			return answer(gang, store, "failure", NOT_SYNCED);
		}

		int energy = 0, jobsDone = 0;
		long experience = 0;
		double cash = 0;
		for (Element job : children(child(child(stats, "JobsPerformed"), "IndivisualJobPerformed"), "job")) {
			Catalogue.Job done = store.catalogue.jobs.get(Long.parseLong(text(job, "JobId")));
			int count = Integer.parseInt(text(job, "JobPerformedCount"));
			if (done == null || count < 0 || done.levelRequired > gang.level) {
				return answer(gang, store, "failure", NOT_SYNCED);
			}
			energy += done.energyRequired * count;
			experience += (long) done.experienceGained * count;
			cash += done.payout * count;
			jobsDone += count;
		}
		cash += number(stats, "weaponCashDelta") + number(stats, "propertyCashDelta");

		Map<Long, Integer> weapons = new LinkedHashMap<Long, Integer>(gang.weapons);
		for (Element weapon : children(child(stats, "weapons"), "weapon")) {
			if (!add(weapons, store.catalogue.weapons.keySet(), weapon)) {
				return answer(gang, store, "failure", NOT_SYNCED);
			}
		}
		Map<Long, Integer> properties = new LinkedHashMap<Long, Integer>(gang.properties);
		for (Element property : children(child(stats, "properties"), "property")) {
			if (!add(properties, store.catalogue.properties.keySet(), property)) {
				return answer(gang, store, "failure", NOT_SYNCED);
			}
		}
		if (energy > gang.energy || (cash < 0 && gang.cash + cash < 0)) {
			return answer(gang, store, "failure", NOT_SYNCED);
		}

		gang.energy -= energy;
		gang.cash += cash;
		gang.numberOfJobs += jobsDone;
		gang.addExperience(experience);
		gang.weapons.clear();
		gang.weapons.putAll(weapons);
		gang.properties.clear();
		gang.properties.putAll(properties);
		gang.lastSyncId = text(stats, "syncId");
		return answer(gang, store, "success", "");
	}

	/** Adds an item's count (negative when sold) to the owned counts; false if the item is unknown or the count would fall below 0. */
	private static boolean add(Map<Long, Integer> owned, Set<Long> known, Element item) {
		long id = Long.parseLong(text(item, "Id"));
		Integer had = owned.get(id);
		int count = (had == null ? 0 : had) + Integer.parseInt(text(item, "count"));
		if (!known.contains(id) || count < 0) {
			return false;
		}
		if (count == 0) {
			owned.remove(id);
		} else {
			owned.put(id, count);
		}
		return true;
	}

	private static String answer(Gang gang, Store store, String status, String reason) {
		return new Xml("GangWars").open("SyncStatsResponse")
			.tag("status", status)
			.tag("reason", reason)
			.tag("isSuicideAttack", "False")
			.tag("cashInHand", gang.cash)
			.tag("fightsWon", gang.fightsWon)
			.tag("fightsLost", gang.fightsLost)
			.tag("killCount", gang.killCount)
			.tag("deathCount", gang.deathCount)
			.tag("totalIncome", gang.income(store.catalogue))
			.tag("totalUpkeep", gang.upkeep(store.catalogue))
			.tag("skillPoints", gang.skillPoints)
			.tag("experiencePoints", gang.experience)
			.tag("currentEnergy", gang.energy)
			.tag("currentHealth", gang.health)
			.tag("currentStamina", gang.stamina)
			.toString();
	}

	private static Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(name)) {
				return (Element) node;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		if (parent != null) {
			NodeList nodes = parent.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(name)) {
					found.add((Element) nodes.item(i));
				}
			}
		}
		return found;
	}

	private static String text(Element parent, String name) {
		return child(parent, name).getTextContent().trim();
	}

	private static double number(Element parent, String name) {
		return child(parent, name) == null ? 0 : Double.parseDouble(text(parent, name));
	}
}
