/*
 * Stateless static getters give each game sound's raw resource id, so callers can read them in any
 * order.
 */
package com.melviren.gangwars.preferences;

import com.melviren.gangwars.lite.R;

/**
 * Raw resource ids of the game's sounds, for MediaPlayer.create.
 */
public class Sounds {

	public static int getSplashSound() {
		return R.raw.splash;
	}

	public static int getFightAnimationSound() {
		return R.raw.fight;
	}

	public static int getFightLostSound() {
		return R.raw.fight_lost;
	}

	public static int getFightWonSound() {
		return R.raw.fight_won;
	}

	public static int getPunchSound() {
		return R.raw.punch;
	}
}
