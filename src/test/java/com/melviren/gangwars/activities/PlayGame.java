package com.melviren.gangwars.activities;

import android.content.Intent;

import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.Play;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game in Robolectric against the server that the server-address setting names (the
 * stand-in started as the README says): `mvn test -Dtest=PlayGame`. A device that the server does
 * not know registers the gang -Dgangwars.gang; a known one goes straight to the dashboard. Not part
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

	@Test
	public void play() {
		// The port comes from CoreConstants.URL, the address the game itself calls.
		GameServer.trust(java.net.URI.create(CoreConstants.URL).getPort());
		// Without -Dgangwars.device every run uses the same device, so later runs log in to the
		// gang of the first.
		Play.device(System.getProperty("gangwars.device", "robolectric-device"));
		Robolectric.buildActivity(StartGame.class).setup();
		Intent next = Play.next();
		if (next.getComponent().getClassName().equals(Registration.class.getName()))
			next = Play.register(next, System.getProperty("gangwars.gang", "Player" + System.currentTimeMillis() % 100000));
		Play.open(DashBoard.class, next);
		GangInfo gang = CoreConstants.GANG_INFO;
		System.out.println("Dashboard of " + gang.getName() + ": level " + gang.getLevel() + ", cash " + gang.getCashInHand()
				+ ", energy " + gang.getCurrentEnergy() + ", health " + gang.getCurrentHealth() + ", stamina " + gang.getCurrentStamina());
	}
}
