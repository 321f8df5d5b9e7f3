/*
 * Checks that the options screen keeps its checkboxes both on the server and on the device: the
 * test toggles sounds, wake and notifications, saves, reads the server's optNotice flag, then
 * resets the static Settings fields and logs in again to see them read back. openOptions waits
 * until the latest dialog has closed, so the boxes read afterwards hold the loaded values.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		Play.closeAll();
	}

	/** From the dashboard's Options button: the screen once it shows the settings. */
	private static Options openOptions(DashBoard dashboard) {
		dashboard.findViewById(R.id.btnOptions).performClick();
		Options options = Play.open(Options.class, Play.next());
		assertTrue(Play.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return options;
	}

	private static boolean checked(Options options, int id) {
		return ((CheckBox) options.findViewById(id)).isChecked();
	}

	@Test
	public void optionsAreSavedAndReadBackAtTheNextStart() throws Exception {
		Options options = openOptions(Play.newGang(StandIn.unique("options")));
		// A new gang starts with sounds on and notifications off.
		assertTrue(checked(options, R.id.chkSounds));
		assertFalse(checked(options, R.id.chkNotification));
		options.findViewById(R.id.chkSounds).performClick();
		options.findViewById(R.id.chkGameWake).performClick();
		// Each click toggles its box, so all three end opposite to where they began.
		options.findViewById(R.id.chkNotification).performClick();
		options.findViewById(R.id.btnSave).performClick();
		// Saving shows a dialog; the server record is read only after it closes.
		assertTrue(Play.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		Object gang = StandIn.gang(CoreConstants.DEVICE_IDENTIFIER);
		// optNotice is read by reflection from the record StandIn holds for this device.
		assertTrue(gang.getClass().getField("optNotice").getBoolean(gang));

		// The next start, in a new process: the settings come back from the device.
		Settings.SOUNDS_ENABLED = true;
		// These statics would still hold the saved values, so they are set back to their defaults
		// to make the login read them again.
		Settings.GAME_WAKE_ENABLED = true;
		Settings.DISABLE_NOTIFICATION = "";
		options = openOptions(Play.login(CoreConstants.DEVICE_IDENTIFIER));
		assertFalse(checked(options, R.id.chkSounds));
		assertFalse(checked(options, R.id.chkGameWake));
		assertTrue(checked(options, R.id.chkNotification));
		// With notifications checked, the device setting reads "Disable".
		assertEquals("Disable", Settings.DISABLE_NOTIFICATION);
	}
}
