/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): everything the
 * stand-in remembers, in memory only (gone when it stops). Areas keep their own state here.
 */
package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public final Catalogue catalogue = new Catalogue();

	/** Gangs by id, and the same gangs by device id and by name (names compared without case). */
	public final Map<Long, Gang> gangs = new LinkedHashMap<Long, Gang>();
	private final Map<String, Gang> byDevice = new LinkedHashMap<String, Gang>();
	private final Map<String, Gang> byName = new LinkedHashMap<String, Gang>();
	private long nextGangId = 1001;

	/** Hacking software that games reported (gw_loggame.aspx), each as "gangId packageName". */
	public final List<String> reportedSoftware = new ArrayList<String>();

	/** Each gang's watch list (ids of the gangs it watches, in the order added), by gang id; challenges and invitations, by id - 1. */
	public final Map<Long, List<Long>> watchLists = new LinkedHashMap<Long, List<Long>>();
	public final List<SocialActions.Challenge> challenges = new ArrayList<SocialActions.Challenge>();
	public final List<SocialActions.Invitation> invitations = new ArrayList<SocialActions.Invitation>();

	/** Purchases of counts the game refuses (logInvalidPurchase.aspx): "gangId page count", oldest first. */
	public final List<String> invalidPurchases = new ArrayList<String>();

	/** Armies by id (createArmy.aspx makes them; a gang's armyId says which it belongs to). */
	public final Map<Long, Army> armies = new LinkedHashMap<Long, Army>();

	/** Each gang's news (newest last), by gang id; other areas add to it through news(...). */
	public final Map<Long, List<News>> news = new LinkedHashMap<Long, List<News>>();
	private long nextNewsId = 1;

	/** Private messages by the receiving gang's id (newest last), the shout-outs (newest last), and the next message id. */
	public final Map<Long, List<Message>> messages = new LinkedHashMap<Long, List<Message>>();
	public final List<Message> shoutOuts = new ArrayList<Message>();
	public long nextMessageId = 1;

	/** The open bounties of the hitlist (addToHitlist.aspx), oldest first. */
	public final List<CombatActions.Bounty> bounties = new ArrayList<CombatActions.Bounty>();

	public long now() {
		return System.currentTimeMillis();
	}

	/** Runs every gang's timers up to now; the server calls it before each action. */
	public void tick() {
		long now = now();
		for (Gang gang : gangs.values()) {
			gang.tick(now, catalogue);
		}
	}

	public Gang gang(long id) {
		return gangs.get(id);
	}

	public Gang gangByDevice(String deviceId) {
		return deviceId == null ? null : byDevice.get(deviceId);
	}

	public Gang gangByName(String name) {
		return name == null ? null : byName.get(name.toLowerCase());
	}

	/** The gang that sent a request: by the posted imeiNumber, else by the device header uniqueIMSI. Null if none. */
	public Gang caller(Map<String, String> params) {
		Gang gang = gangByDevice(params.get("imeiNumber"));
		if (gang == null) {
			gang = gangByDevice(params.get(GameServer.DEVICE_HEADER));
		}
		return gang;
	}

	/** Adds a news item (getNewsUpdates.aspx) to the gang's news; initiator is the gang that caused it, or null. */
	public synchronized News news(long gangId, int type, String title, String detail, Gang initiator) {
		List<News> list = news.get(gangId);
		if (list == null) {
			list = new ArrayList<News>();
			news.put(gangId, list);
		}
		News item = new News(nextNewsId++, type, title, detail, now(), initiator);
		list.add(item);
		return item;
	}

	/** A new gang for the device, under a name that the caller has checked is free. */
	public Gang addGang(String deviceId, String name) {
		Gang gang = new Gang(nextGangId++, deviceId, name, now());
		gangs.put(gang.id, gang);
		byDevice.put(deviceId, gang);
		byName.put(name.toLowerCase(), gang);
		return gang;
	}

	/** Gives the gang a new name, which the caller has checked is free. */
	public void rename(Gang gang, String name) {
		byName.remove(gang.name.toLowerCase());
		gang.name = name;
		byName.put(name.toLowerCase(), gang);
	}
}
