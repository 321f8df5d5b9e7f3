/*
 * Drives the Recruit and Invitations screens through Play against the server that StandIn.start()
 * sets up before each test. In the first test one gang invites another by friend code, the invited
 * gang accepts, and both the Invitations screen and a resumed dashboard then show a gang size of
 * 2. The other tests check bad input: an invalid email gets a dialog and starts nothing, and an
 * empty friend code gets a message after which a second try still invites. Each test registers new
 * gangs under unique names because gangs stay on the server from test to test.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.ViewGroup;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecruitTest {

	/** A dashboard that the test itself pauses and resumes (open() keeps no controller for it). */
	private ActivityController<DashBoard> dashboard;

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		Play.closeAll();
		// Play.closeAll closes only the controllers that Play.open built, so the dashboard this
		// class builds itself is closed here; the field stays null in tests that never build one.
		if (dashboard != null)
			dashboard.pause().stop().destroy();
	}

	@Test
	public void invitedGangAcceptsAndItsGangSizeGrows() {
		// The recruit reads its friend code on its own Recruit screen.
		DashBoard recruitDashboard = Play.newGang(StandIn.unique("gang"));
		// Saved before the second gang is made, because making it runs the game on another device,
		// and the recruit's device is needed later to start the game again as the recruit.
		String recruitDevice = CoreConstants.DEVICE_IDENTIFIER;
		String friendCode = ((TextView) openRecruit(recruitDashboard).findViewById(R.id.txtMyFriendCode)).getText().toString();

		String bossName = StandIn.unique("gang");
		Recruit recruit = openRecruit(Play.newGang(bossName));
		((EditText) recruit.findViewById(R.id.edtFriendCode)).setText(friendCode);
		recruit.findViewById(R.id.btnInviteByFC).performClick();
		// The invite is answered on a worker thread, so Play.until keeps running the main looper
		// until the success text is the latest alert's message; it gives up after 15 seconds and
		// the assertion fails.
		assertTrue(Play.until(() -> recruit.getString(R.string.msg_invite_success).equals(Play.dialogMessage())));

		// The recruit starts the game again and accepts on its Invitations screen.
		Play.device(recruitDevice);
		// The recruit's device is now known to the server, so the next activity started is the
		// dashboard rather than Registration.
		Robolectric.buildActivity(StartGame.class).setup();
		dashboard = Robolectric.buildActivity(DashBoard.class, Play.next()).setup();
		// Before it accepts, the recruit's gang counts only itself: size 1.
		assertEquals("1", ((TextView) dashboard.get().findViewById(R.id.txtGangSize)).getText().toString());
		dashboard.get().findViewById(R.id.btnInvitations).performClick();
		Invitations invitations = Play.open(Invitations.class, Play.next());
		// The invitation rows appear only after the server answers, so the test waits for the view
		// with id 1020; its row's first child must hold the inviting gang's name.
		assertTrue(Play.until(() -> invitations.findViewById(1020) != null));
		assertEquals(bossName, ((TextView) ((ViewGroup) invitations.findViewById(1020).getParent()).getChildAt(0)).getText().toString());
		invitations.findViewById(1020).performClick();
		// Accepting removes the row, so the view with id 1020 disappearing shows that the answer
		// was handled, and the screen's own gang size then reads 2.
		assertTrue(Play.until(() -> invitations.findViewById(1020) == null));
		assertEquals("2", ((TextView) invitations.findViewById(R.id.txtGangSize)).getText().toString());

		// The dashboard is cycled as the system would cycle it when the player returns to it, and
		// its resumed view must read 2, not the earlier 1.
		dashboard.pause().stop().restart().start().resume();
		assertEquals("2", ((TextView) dashboard.get().findViewById(R.id.txtGangSize)).getText().toString());
	}

	@Test
	public void invalidEmailAddressShowsTheMessageAndSendsNothing() {
		Recruit recruit = openRecruit(Play.newGang(StandIn.unique("gang")));
		((EditText) recruit.findViewById(R.id.edtEmailAddress)).setText("not an address");
		recruit.findViewById(R.id.btnInviteByEmail).performClick();
		// The invalid address is refused on the spot: the alert carries the message, no progress
		// dialog follows it, and Recruit starts no other activity.
		assertEquals("Invalid Email Address", Play.dialogMessage());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertNull(shadowOf(recruit).getNextStartedActivity());
	}

	@Test
	public void friendCodeAskedForAfterBackStillInvites() {
		Play.newGang(StandIn.unique("gang"));
		// Right after newGang, GANG_INFO holds the gang just registered, so the first gang's
		// friend code is read here before the second gang replaces it.
		String friendCode = CoreConstants.GANG_INFO.getFriendCode();
		Recruit recruit = openRecruit(Play.newGang(StandIn.unique("gang")));
		recruit.findViewById(R.id.btnInviteByFC).performClick();
		// With the friend code field empty, the click asks for a code instead of sending an
		// invite.
		assertEquals(recruit.getString(R.string.msg_enter_fricode), Play.dialogMessage());
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		asked.cancel(); // the player closes the message with Back
		// The dialog closes through the main looper, so the test waits until it is hidden; the
		// next click with a code filled in must still reach the server and succeed.
		assertTrue(Play.until(() -> !asked.isShowing()));

		((EditText) recruit.findViewById(R.id.edtFriendCode)).setText(friendCode);
		recruit.findViewById(R.id.btnInviteByFC).performClick();
		assertTrue(Play.until(() -> recruit.getString(R.string.msg_invite_success).equals(Play.dialogMessage())));
	}

	/**
	 * Opens the Recruit screen from a dashboard's button and returns the screen that the click
	 * started.
	 */
	private static Recruit openRecruit(DashBoard dashboard) {
		dashboard.findViewById(R.id.btnRecruit).performClick();
		return Play.open(Recruit.class, Play.next());
	}
}
