/*
 * Checks how StartGame routes by device. An unknown device is sent to Registration, and once it
 * has registered a gang, starting again on the same device goes straight to the dashboard with
 * that gang read from the server. A second test checks that a name such as "two words" is refused
 * with its message before the reference-code step, and that no screen is started.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		Play.closeAll();
	}

	@Test
	public void newDeviceRegistersThenKnownDeviceGoesStraightToTheDashboard() {
		String name = StandIn.unique("gang");
		Play.device(StandIn.unique("dev"));
		Robolectric.buildActivity(StartGame.class).setup();
		Intent next = Play.next();
		// A new unique device is unknown to the server, so registration comes first.
		assertEquals(Registration.class.getName(), next.getComponent().getClassName());

		next = Play.register(next, name);
		assertEquals(DashBoard.class.getName(), next.getComponent().getClassName());
		DashBoard dashboard = Play.open(DashBoard.class, next);
		assertEquals(name, ((TextView) dashboard.findViewById(R.id.txtGangName)).getText().toString());
		// The energy shown must equal the parsed GANG_INFO value, compared as text.
		assertEquals("" + CoreConstants.GANG_INFO.getCurrentEnergy(), ((TextView) dashboard.findViewById(R.id.txtCurrentEnergy)).getText().toString());

		Play.closeAll();
		// All screens are closed and GANG_INFO is cleared, so the second start must load the gang
		// again; the device id set earlier is kept, and the server knows that device now.
		CoreConstants.GANG_INFO = null;
		Robolectric.buildActivity(StartGame.class).setup();
		next = Play.next();
		assertEquals(DashBoard.class.getName(), next.getComponent().getClassName());
		assertEquals(name, CoreConstants.GANG_INFO.getName());
	}

	@Test
	public void refusedNameShowsItsMessageAndRegistersNothing() {
		Play.device(StandIn.unique("dev"));
		Robolectric.buildActivity(StartGame.class).setup();
		Registration registration = Play.open(Registration.class, Play.next());
		((EditText) registration.findViewById(R.id.editGangName)).setText("two words");
		registration.findViewById(R.id.btnNext).performClick();
		assertEquals(registration.getString(R.string.msg_name_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// ReferenceCodeView staying hidden shows that the Next click stopped at the name check.
		assertFalse(registration.findViewById(R.id.ReferenceCodeView).isShown());
		assertNull(shadowOf(registration).getNextStartedActivity());
	}
}
