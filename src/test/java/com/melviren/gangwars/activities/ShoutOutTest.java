/*
 * Posts shout-outs from a new gang through the ShoutOut board and the PostShoutOut screen, against
 * the server that StandIn.start() sets up, and then refreshes the board to check its message list.
 * One test shows a posted text arriving in the list. The other shows that a blank message gets an
 * alert, leaves the post screen open and adds nothing under the gang's name.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;

import com.melviren.gangwars.lite.R;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShoutOutTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		Play.closeAll();
	}

	@Test
	public void postedShoutOutShowsInTheList() {
		ShoutOut board = openBoard(Play.newGang(StandIn.unique("gang")));
		PostShoutOut post = openPost(board);
		// The text is unique, so the search of the list cannot match a post that another test left
		// on the server.
		String text = StandIn.unique("Hello all ");
		((EditText) post.findViewById(R.id.Message_ShoutOut)).setText(text);
		post.findViewById(R.id.btn_ShoutOut).performClick();
		// The post screen finishes only after the server accepts, which happens off the main
		// thread, so the test waits for isFinishing before it reads the toast.
		assertTrue(Play.until(post::isFinishing));
		assertEquals(post.getString(R.string.msg_sent_success), ShadowToast.getTextOfLatestToast());

		board.findViewById(R.id.btnRefresh).performClick();
		// The refresh is asynchronous; Play.shows searches every TextView under the list for the
		// text.
		assertTrue(Play.until(() -> Play.shows(board.findViewById(R.id.Msg_List), text)));
	}

	@Test
	public void emptyShoutOutIsRefusedAndNothingIsPosted() {
		String name = StandIn.unique("gang");
		ShoutOut board = openBoard(Play.newGang(name));
		PostShoutOut post = openPost(board);
		((EditText) post.findViewById(R.id.Message_ShoutOut)).setText("   ");
		post.findViewById(R.id.btn_ShoutOut).performClick();
		// The alert is read straight after the click with no Play.until, so a message of spaces
		// only must be refused on the click itself.
		assertEquals(post.getString(R.string.msg_enter_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(post.isFinishing());

		board.findViewById(R.id.btnRefresh).performClick();
		// The test waits for the latest dialog the refresh shows to close, so that the list has
		// been refreshed before it checks that the gang's name is absent.
		assertTrue(Play.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertFalse(Play.shows(board.findViewById(R.id.Msg_List), name));
	}

	/** From the dashboard, the shout-out board once its first page has loaded. */
	private static ShoutOut openBoard(DashBoard dashboard) {
		dashboard.findViewById(R.id.btnShoutOut).performClick();
		ShoutOut board = Play.open(ShoutOut.class, Play.next());
		// A board with no messages shows txt_MessageResult instead of list rows, so either one
		// counts as the first page having loaded.
		assertTrue(Play.until(() -> ((ViewGroup) board.findViewById(R.id.Msg_List)).getChildCount() > 0
				|| board.findViewById(R.id.txt_MessageResult).isShown()));
		return board;
	}

	private static PostShoutOut openPost(ShoutOut board) {
		board.findViewById(R.id.btnShout).performClick();
		// The started intent is taken from the board's own shadow rather than from Play.next,
		// which reads the application's.
		return Play.open(PostShoutOut.class, shadowOf(board).getNextStartedActivity());
	}
}
