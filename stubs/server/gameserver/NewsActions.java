/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): a gang's news
 * (getNewsUpdates.aspx, deleteNewsUpdates.aspx; other areas add news through Store.news), private
 * messages (sendMessage.aspx, getMessages.aspx, deleteMessages.aspx) and the public shout-outs
 * (sendShoutOutMessages.aspx, getShoutOutMessages.aspx, sent to the shout-out address).
 */
package gameserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewsActions {

	/** News type of a private message received: its row gets the View button, which opens the wall. */
	public static final int MESSAGE_NEWS = 7;
	/** Shout-outs per page of getShoutOutMessages.aspx. */
	static final int SHOUT_OUTS_PER_PAGE = 20;

	public static void register(Map<String, Action> actions) {
		actions.put("getNewsUpdates.aspx", NewsActions::getNews);
		actions.put("deleteNewsUpdates.aspx", NewsActions::deleteNews);
		actions.put("sendMessage.aspx", NewsActions::sendMessage);
		actions.put("getMessages.aspx", NewsActions::getMessages);
		actions.put("deleteMessages.aspx", NewsActions::deleteMessages);
		actions.put("sendShoutOutMessages.aspx", NewsActions::sendShoutOut);
		actions.put("getShoutOutMessages.aspx", NewsActions::getShoutOuts);
	}

	/**
	 * gangId, newsId -> newsUpdates: a notice of the gang's standing (id 0, type 0, which the game
	 * shows on top and does not save), then the gang's news newer than newsId (the newest the game
	 * holds), oldest first: the game takes the last item's id as the newest it has saved.
	 */
	static String getNews(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("newsUpdates");
		Gang gang = gang(params, store);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		long after = number(params.get("newsId"));
		xml.tag("status", "success");
		gang.writeStats(xml, store.now());
		xml.open("newsList");
		writeNews(xml, new News(0, 0, gang.name + ", level " + gang.level,
				gang.fightsWon + " fights won, " + gang.fightsLost + " lost, " + gang.respectPoints + " respect points.", store.now(), null));
		List<News> news = store.news.get(gang.id);
		for (int i = 0; news != null && i < news.size(); i++) {
			if (news.get(i).id > after) {
				writeNews(xml, news.get(i));
			}
		}
		return xml.toString();
	}

	/** gangId, newsId -> deleteNewsUpdate: the gang's news up to newsId (0: all) are dropped, the game keeping them now. */
	static String deleteNews(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("deleteNewsUpdate");
		Gang gang = gang(params, store);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		long upTo = number(params.get("newsId"));
		List<News> news = store.news.get(gang.id);
		if (news != null) {
			for (Iterator<News> it = news.iterator(); it.hasNext();) {
				if (it.next().id <= upTo || upTo == 0) {
					it.remove();
				}
			}
		}
		xml.tag("status", "success").tag("reason", "");
		gang.writeStats(xml, store.now());
		return xml.toString();
	}

	/** gangId, targetId, message -> sendMessage: the message goes to the target gang's wall, and a news item tells it. */
	static String sendMessage(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("sendMessage");
		Gang gang = gang(params, store);
		Gang target = store.gang(number(params.get("targetId")));
		String text = params.get("message") == null ? "" : params.get("message").trim();
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		if (target == null) {
			return xml.tag("status", "failure").tag("reason", "The gang you wrote to does not exist.").toString();
		}
		if (text.equals("")) {
			return xml.tag("status", "failure").tag("reason", "Please enter a message.").toString();
		}
		List<Message> wall = store.messages.get(target.id);
		if (wall == null) {
			wall = new ArrayList<Message>();
			store.messages.put(target.id, wall);
		}
		wall.add(new Message(store.nextMessageId++, gang, text, store.now()));
		store.news(target.id, MESSAGE_NEWS, "New message", gang.name + " sent you a message.", gang);
		xml.tag("status", "success").tag("reason", "");
		gang.writeStats(xml, store.now());
		return xml.toString();
	}

	/** gangId, messageId -> getMessages: the messages to the gang newer than messageId (the newest the game holds), newest first. */
	static String getMessages(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("getMessages");
		Gang gang = gang(params, store);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		long after = number(params.get("messageId"));
		xml.tag("status", "success");
		gang.writeStats(xml, store.now());
		xml.open("messageList");
		List<Message> wall = store.messages.get(gang.id);
		for (int i = wall == null ? -1 : wall.size() - 1; i >= 0; i--) {
			Message message = wall.get(i);
			if (message.id > after) {
				xml.open("message")
					.tag("messageId", message.id)
					.tag("senderId", message.senderId)
					.tag("senderName", message.senderName)
					.tag("message", message.text)
					.tag("dateSent", time(message.time))
					.tag("type", 0)
					.close();
			}
		}
		return xml.toString();
	}

	/** gangId, messageId -> deleteMessages: the messages to the gang up to messageId (0: all) are dropped, the game keeping them now. */
	static String deleteMessages(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("deleteMessages");
		Gang gang = gang(params, store);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		long upTo = number(params.get("messageId"));
		List<Message> wall = store.messages.get(gang.id);
		if (wall != null) {
			for (Iterator<Message> it = wall.iterator(); it.hasNext();) {
				if (it.next().id <= upTo || upTo == 0) {
					it.remove();
				}
			}
		}
		xml.tag("status", "success").tag("reason", "");
		gang.writeStats(xml, store.now());
		return xml.toString();
	}

	/** gangId, imeiNumber, message -> sendShoutOutMessage: the message is added to the shout-outs. */
	static String sendShoutOut(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("sendShoutOutMessage");
		Gang gang = gang(params, store);
		String text = params.get("message") == null ? "" : params.get("message").trim();
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		if (text.equals("")) {
			return xml.tag("status", "failure").tag("reason", "Please enter a message.").toString();
		}
		store.shoutOuts.add(new Message(store.nextMessageId++, gang, text, store.now()));
		xml.tag("status", "success").tag("reason", "");
		gang.writeStats(xml, store.now());
		return xml.toString();
	}

	/** gangId, imeiNumber, pageNumber -> getShoutOutMessages: that page (from 0) of the shout-outs, newest first. */
	static String getShoutOuts(Map<String, String> params, Store store) {
		Xml xml = new Xml("GangWars").open("getShoutOutMessages");
		Gang gang = gang(params, store);
		if (gang == null) {
			return xml.tag("status", "failure").tag("reason", "user doesn't exists").toString();
		}
		long page = Math.max(0, number(params.get("pageNumber")));
		xml.tag("status", "success");
		gang.writeStats(xml, store.now());
		xml.open("shoutOutMessages");
		int newest = store.shoutOuts.size() - 1 - (int) (page * SHOUT_OUTS_PER_PAGE);
		for (int i = newest; i >= 0 && i > newest - SHOUT_OUTS_PER_PAGE; i--) {
			Message message = store.shoutOuts.get(i);
			xml.open("shoutOutMessage")
				.tag("gangId", message.senderId)
				.tag("name", message.senderName)
				.tag("message", message.text)
				.tag("dateSent", time(message.time))
				.tag("url", "")
				.close();
		}
		return xml.toString();
	}

	/** One news element of newsUpdates. */
	private static void writeNews(Xml xml, News item) {
		xml.open("news")
			.tag("newsId", item.id)
			.tag("event", item.title)
			.tag("result", item.detail)
			.tag("time", time(item.time))
			.tag("initiatorId", item.initiatorId)
			.tag("initiatorName", item.initiatorName)
			.tag("type", item.type)
			.close();
	}

	/** The gang named by the posted gangId. */
	private static Gang gang(Map<String, String> params, Store store) {
		return store.gang(number(params.get("gangId")));
	}

	private static long number(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
