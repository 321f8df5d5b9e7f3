/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): builds the XML
 * answers that the game's XMLResponseParser reads. Text is escaped; numbers are written plainly.
 */
package gameserver;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Deque;

public class Xml {

	private final StringBuilder text = new StringBuilder();
	private final Deque<String> open = new ArrayDeque<String>();

	/** Starts an answer with the root element, e.g. new Xml("GangWars"). */
	public Xml(String root) {
		open(root);
	}

	public Xml open(String name) {
		text.append('<').append(name).append('>');
		open.push(name);
		return this;
	}

	public Xml close() {
		text.append("</").append(open.pop()).append('>');
		return this;
	}

	public Xml tag(String name, String value) {
		text.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
		return this;
	}

	public Xml tag(String name, long value) {
		return tag(name, Long.toString(value));
	}

	public Xml tag(String name, double value) {
		return tag(name, number(value));
	}

	public Xml tag(String name, boolean value) {
		return tag(name, Boolean.toString(value));
	}

	/** The answer, with every element still open closed. */
	public String toString() {
		while (!open.isEmpty()) {
			close();
		}
		return text.toString();
	}

	/** A double without exponent or needless ".0": 1500.0 -> "1500", 0.5 -> "0.5". */
	public static String number(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	public static String escape(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&apos;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
