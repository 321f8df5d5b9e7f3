/*
 * Robolectric tests of the wall screen: a message posted through PostMessage shows on the
 * addressed gang's wall and can be removed, the wall's timers run again after a reply screen
 * returns, and destroying the wall while its messages load also closes its wait dialog. Gangs are
 * made with Play.newGang, and Play.login starts the game as another device's gang.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyWallTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		Play.closeAll();
	}

	@Test
	public void messageSentByOneGangShowsOnTheOthersWallThenIsDeleted() {
		// The first gang's id and device are read before the second newGang, because afterwards
		// GANG_INFO and DEVICE_IDENTIFIER hold the second gang.
		Play.newGang(StandIn.unique("gang"));
		long otherId = CoreConstants.GANG_INFO.getId();
		String otherDevice = CoreConstants.DEVICE_IDENTIFIER;

		Play.newGang(StandIn.unique("gang"));
		PostMessage post = Play.open(PostMessage.class, new Intent().putExtra("GANGMEMBER_ID", otherId));
		// A unique text stops the checks from matching any other message.
		String text = StandIn.unique("Meet me ");
		((EditText) post.findViewById(R.id.Message)).setText(text);
		post.findViewById(R.id.btnPost).performClick();
		assertTrue(Play.until(post::isFinishing));
		assertEquals(post.getString(R.string.msg_sent_success), ShadowToast.getTextOfLatestToast());

		// The other gang starts the game on its device and opens its wall.
		DashBoard dashboard = Play.login(otherDevice);
		MyWall wall = openWall(dashboard);
		View list = wall.findViewById(R.id.Msg_List);
		assertTrue(Play.until(() -> Play.shows(list, text)));

		// After a click on the view with id 3030 the text must leave the list, and reopening the
		// wall must show txt_no_msg.
		list.findViewById(3030).performClick();
		assertTrue(Play.until(() -> !Play.shows(list, text)));
		wall = openWall(dashboard);
		assertEquals(wall.getString(R.string.txt_no_msg), ((TextView) wall.findViewById(R.id.txt_MessageResult)).getText().toString());
	}

	@Test
	public void timersRunAgainAfterReplying() {
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		PostMessage post = Play.open(PostMessage.class, new Intent().putExtra("GANGMEMBER_ID", CoreConstants.GANG_INFO.getId()));
		((EditText) post.findViewById(R.id.Message)).setText("Note to self");
		post.findViewById(R.id.btnPost).performClick();
		assertTrue(Play.until(post::isFinishing));

		dashboard.findViewById(R.id.btnMyWall).performClick();
		// Built directly rather than with Play.open so the test can step through the lifecycle
		// itself.
		ActivityController<MyWall> wall = Robolectric.buildActivity(MyWall.class, Play.next()).setup();
		View list = wall.get().findViewById(R.id.Msg_List);
		assertTrue(Play.until(() -> Play.shows(list, "Note to self")));
		list.findViewById(2020).performClick();
		Intent reply = Play.next();
		// Pausing, stopping and restarting stands for leaving to the screen the click at 2020
		// started; as on Android, the result arrives before resume.
		wall.pause().stop().restart();
		shadowOf(wall.get()).receiveResult(reply, Activity.RESULT_OK, null);
		wall.resume();

		TextView energy = (TextView) wall.get().findViewById(R.id.txtCurrentEnergy);
		// Clearing the energy text and waiting for it to refill shows that something writes it
		// again after resume.
		energy.setText("");
		assertTrue(Play.until(() -> energy.length() > 0));
		wall.pause().stop().destroy();
	}

	@Test
	public void wallClosedWhileLoadingTakesItsWaitDialogAlong() throws Exception {
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		dashboard.findViewById(R.id.btnMyWall).performClick();
		Intent intent = Play.next();
		synchronized (StandIn.store()) { // the messages arrive after the screen has gone
			ActivityController<MyWall> wall = Robolectric.buildActivity(MyWall.class, intent).setup();
			// Holding the store keeps the messages from arriving before destroy, so the wait
			// dialog must be closed by destroy alone.
			wall.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** From the dashboard, the wall once its messages have loaded. */
	private static MyWall openWall(DashBoard dashboard) {
		dashboard.findViewById(R.id.btnMyWall).performClick();
		MyWall wall = Play.open(MyWall.class, Play.next());
		// Waits for either outcome, at least one message row or the no-message text shown, so it
		// suits both full and empty walls.
		assertTrue(Play.until(() -> ((ViewGroup) wall.findViewById(R.id.Msg_List)).getChildCount() > 0
				|| wall.findViewById(R.id.txt_MessageResult).isShown()));
		return wall;
	}
}
