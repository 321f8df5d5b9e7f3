/*
 * Groups two enums: the time units that CustomTime reads, and the Leaders names.
 */
package com.melviren.roleplayinggame.utils;

public class Enums {

	/**
	 * CustomTime acts only on SECONDS and MINUTES; HOURS has no branch there.
	 */
	public static enum Time {
		SECONDS, MINUTES, HOURS;
	}

	public static enum Leaders {
		GameLevel, FightsWon, JobsDone, BountyKills, BankBalance, GangSize, ChallengesWon, HalloweenCash, HalloweenJobs, SpecialItems, Winner, Fight, Strength
	}

}
