package com.melviren.gangwars.preferences;

import android.util.Patterns;

/**
 * Checks of text the player types.
 */
public class InputController {

	public static boolean isValidEmailAddress(String emailAddress) {
		// Null gives false instead of throwing, and the pattern must match the whole string.
		return emailAddress != null && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
	}
}
