/*
 * Countdown of minutes and seconds, kept twice: once in plain fields and once as copies XORed with
 * a fixed key. Before changing anything, the setters and addTime check that the decoded copies
 * still match the plain fields. On a mismatch they reset both to 59:59. getTime reads only the
 * encoded copies.
 */
package com.melviren.roleplayinggame.utils;

public class CustomTime {

	// key must be initialised before the encoded copies that depend on it
	private int key = 786;
	private int lahza = encode(0);
	private int saat = encode(0);
	private int minute, second;

	public CustomTime() {
		this.minute = 0;
		this.second = 0;
	}

	public CustomTime(int minute, int second) {
		this.minute = minute;
		this.second = second;
		lahza = encode(this.minute);
		saat = encode(this.second);
	}

	public void setTime(Enums.Time time, int value) {

		if (time == Enums.Time.SECONDS) {
			// For example, 125 gives minute 2 and second 5; any unit other than SECONDS is
			// ignored.
			minute = value / 60;
			second = value % 60;
			lahza = encode(minute);
			saat = encode(second);
		}

	}

	public void setTimeInSeconds(int value) {

		if (minute == encode(lahza) && second == encode(saat)) {
			minute = value / 60;
			second = value % 60;
			lahza = encode(minute);
			saat = encode(second);
		} else
			reset();

	}

	/**
	 * value is not used; each call steps back exactly one second.
	 */
	public void addTime(int value) {

		if (second == 0) {

			if (minute == encode(lahza) && second == encode(saat)) {
				// Borrows a minute, so 2:00 becomes 1:59, and 0:00 becomes -1:59.
				minute--;
				second = 59;
				lahza = encode(minute);
				saat = encode(second);
			} else
				reset();

		} else {

			if (minute == encode(lahza) && second == encode(saat)) {
				second--;
				saat = encode(second);

			} else
				reset();
		}

	}

	public int getTime(Enums.Time time) {

		int value = 0;

		if (time == Enums.Time.MINUTES)
			value = encode(this.lahza);
		else if (time == Enums.Time.SECONDS)
			value = encode(this.saat);

		return value;

	}

	private void reset() {
		minute = 59;
		second = 59;
		lahza = encode(59);
		saat = encode(59);
	}

	/**
	 * XOR is its own inverse, so this one method both encodes and decodes.
	 */
	private int encode(int key) {
		return this.key ^ key;
	}

}
