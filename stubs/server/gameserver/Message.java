/*
 * Stand-in for the game's server (not part of the game): one private message (sendMessage.aspx) or
 * shout-out (sendShoutOutMessages.aspx). The text is kept as the game sent it (URL-encoded once by
 * the game, which decodes it again when it reads a list).
 */
package gameserver;

public class Message {

	public final long id;
	public final long senderId;
	public final String senderName;
	public final String text;
	public final long time;

	public Message(long id, Gang sender, String text, long time) {
		this.id = id;
		this.senderId = sender.id;
		this.senderName = sender.name;
		this.text = text;
		this.time = time;
	}
}
