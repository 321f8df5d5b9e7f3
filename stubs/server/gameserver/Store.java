/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): everything the
 * stand-in remembers, in memory only (gone when it stops). Areas keep their own state here.
 */
package gameserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Store {

	public final Catalogue catalogue = new Catalogue();

	/** Gangs by id, and the same gangs by device id and by name (names compared without case). */
	public final Map<Long, Gang> gangs = new LinkedHashMap<Long, Gang>();
	private final Map<String, Gang> byDevice = new LinkedHashMap<String, Gang>();
	private final Map<String, Gang> byName = new LinkedHashMap<String, Gang>();
	private long nextGangId = 1001;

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

	/** A new gang for the device, under a name that the caller has checked is free. */
	public Gang addGang(String deviceId, String name) {
		Gang gang = new Gang(nextGangId++, deviceId, name, now());
		gangs.put(gang.id, gang);
		byDevice.put(deviceId, gang);
		byName.put(name.toLowerCase(), gang);
		return gang;
	}
}
