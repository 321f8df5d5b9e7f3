/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): one army as the
 * stand-in keeps it in memory. Its members are the gangs whose armyId is its id.
 */
package gameserver;

import java.util.ArrayList;
import java.util.List;

public class Army {

	/** One post on the army's board; the text is kept as the game sends it (URL-encoded). */
	public static class Post {
		public final long gangId;
		public final String gangName;
		public final String message;
		public final long time;

		Post(Gang gang, String message, long time) {
			this.gangId = gang.id;
			this.gangName = gang.name;
			this.message = message;
			this.time = time;
		}
	}

	public final long id;
	public final String name;
	public final String code;
	public final long leaderId;
	public int warsWon;
	public int warsLost;
	/** The board, oldest first. */
	public final List<Post> posts = new ArrayList<Post>();

	public Army(long id, String name, String code, long leaderId) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.leaderId = leaderId;
	}

	public int members(Store store) {
		int members = 0;
		for (Gang gang : store.gangs.values()) {
			if (gang.armyId == id) {
				members++;
			}
		}
		return members;
	}

	/** The army element of createArmy, getArmies (one per army) and getArmyShoutOut. */
	public void write(Xml xml, Store store) {
		xml.open("army")
			.tag("armyId", id)
			.tag("name", name)
			.tag("code", code)
			.tag("warsWon", warsWon)
			.tag("warsLost", warsLost)
			.tag("totalMembers", members(store))
			.tag("leaderId", leaderId)
			.tag("imageUrl", "")
			.tag("armyIncentives", "")
			.close();
	}
}
