/*
 * Checks Settings.checkGameChoori against the package list that a parsed login answer provides.
 * With one listed package installed, it returns that package's name and sets CoreConstants.CHOORI.
 * With none installed, it returns an empty result and leaves the flag false.
 */
package com.melviren.gangwars.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Context context;

	@Before
	public void login() throws Exception {
		// Even an answer whose status is failure carries the package list; parsing it fills the
		// statics that clear() resets.
		context = RuntimeEnvironment.getApplication();
		// the server names the hacking software at login
		XMLResponseParser.login("<GangWars><login><status>failure</status><reason></reason><hackingSoftwareList>"
				+ "<software><packageName>com.example.gamehack</packageName><hackingNumber>3</hackingNumber></software>"
				+ "<software><packageName>com.example.cheat</packageName><hackingNumber>4</hackingNumber></software>"
				+ "</hackingSoftwareList></login></GangWars>");
	}

	@After
	public void clear() {
		// Both are statics that outlive the test in the JVM, so they are reset to keep one test's
		// result from leaking into the next.
		CoreConstants.HACKING_SOFTWARE_INFO = null;
		CoreConstants.CHOORI = false;
	}

	@Test
	public void checkGameChooriReportsListedInstalledPackage() {
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "com.example.cheat";
		// Robolectric's package manager then reports this package as installed.
		shadowOf(context.getPackageManager()).installPackage(cheat);

		assertEquals("com.example.cheat", Settings.checkGameChoori(context));
		assertTrue(CoreConstants.CHOORI);
	}

	@Test
	public void checkGameChooriPassesCleanDevice() {
		assertEquals("", Settings.checkGameChoori(context));
		assertFalse(CoreConstants.CHOORI);
	}
}
