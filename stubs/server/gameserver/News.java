/*
 * Stand-in for the game's server (not part of the game): one news item in a gang's news, as
 * getNewsUpdates.aspx sends it (type, event title, result detail, time, who started it).
 */
package gameserver;

public class News {

	public final long id;
	public final int type;
	public final String title;
	public final String detail;
	public final long time;
	public final long initiatorId;
	public final String initiatorName;

	public News(long id, int type, String title, String detail, long time, Gang initiator) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.detail = detail;
		this.time = time;
		this.initiatorId = initiator == null ? 0 : initiator.id;
		this.initiatorName = initiator == null ? "" : initiator.name;
	}
}
