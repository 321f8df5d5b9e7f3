/*
 * Checks the leaderboard's gang-size tab: three gangs register, two of them with the second's
 * friend code, and the second must show a size of 3 with sizes never rising down the board. The
 * ten name and size views are held in NAMES and STATS, and rowOf finds a gang among them by name.
 * joinWithFriendCode walks registration on a new device from the start screen.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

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

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardTest {

	/**
	 * Row views in display order; NAMES[i] and STATS[i] belong to the same row.
	 */
	private static final int[] NAMES = { R.id.txtPlayerName01, R.id.txtPlayerName02, R.id.txtPlayerName03, R.id.txtPlayerName04,
			R.id.txtPlayerName05, R.id.txtPlayerName06, R.id.txtPlayerName07, R.id.txtPlayerName08, R.id.txtPlayerName09, R.id.txtPlayerName10 };
	private static final int[] STATS = { R.id.txtStats01, R.id.txtStats02, R.id.txtStats03, R.id.txtStats04, R.id.txtStats05,
			R.id.txtStats06, R.id.txtStats07, R.id.txtStats08, R.id.txtStats09, R.id.txtStats10 };

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		Play.closeAll();
	}

	@Test
	public void gangSizeTabRanksTheBiggestGangsFirst() {
		// Of three gangs in the order they joined the game, two join the second with its friend code: it counts 3.
		Play.newGang(StandIn.unique("gang"));
		String bigName = StandIn.unique("gang");
		Play.newGang(bigName);
		String friendCode = CoreConstants.GANG_INFO.getFriendCode();
		joinWithFriendCode(friendCode);
		// Only the last joining gang's dashboard is opened; its leaderboard is the one checked.
		DashBoard dashboard = Play.open(DashBoard.class, joinWithFriendCode(friendCode));

		dashboard.findViewById(R.id.btnLeaderBoard).performClick();
		LeaderBoard leaderBoard = Play.open(LeaderBoard.class, Play.next());
		// "---" fills a name not yet loaded, so waiting past it on the first row means the default
		// tab has loaded before the tab is switched.
		assertTrue(Play.until(() -> !"---".equals(Play.text(leaderBoard, NAMES[0]))));
		leaderBoard.findViewById(R.id.tabGangSize).performClick();
		assertTrue(Play.until(() -> rowOf(leaderBoard, bigName) >= 0));

		// The gang itself plus the two that joined with its code gives 3.
		assertEquals("3", Play.text(leaderBoard, STATS[rowOf(leaderBoard, bigName)]));
		// Each filled row is compared with the one above; a size of "--" marks the first empty row
		// and ends the check, so a board with fewer than ten gangs still passes.
		for (int row = 1; row < STATS.length && !"--".equals(Play.text(leaderBoard, STATS[row])); row++)
			assertTrue(Integer.parseInt(Play.text(leaderBoard, STATS[row])) <= Integer.parseInt(Play.text(leaderBoard, STATS[row - 1])));
	}

	/** Registers a new gang on a new device with a friend's code; returns the intent of the screen that follows. */
	private static Intent joinWithFriendCode(String friendCode) {
		// A new unique device, so the registration below makes a new gang rather than reusing the
		// last device's.
		Play.device(StandIn.unique("dev"));
		// StartGame leads to the registration screen, taken from the next started intent.
		Robolectric.buildActivity(StartGame.class).setup();
		Registration registration = Play.open(Registration.class, Play.next());
		((EditText) registration.findViewById(R.id.editGangName)).setText(StandIn.unique("gang"));
		registration.findViewById(R.id.btnNext).performClick();
		((EditText) registration.findViewById(R.id.editReferenceCode)).setText(friendCode);
		registration.findViewById(R.id.btnRegister).performClick();
		// The intent of whatever screen registration starts, left for the caller to open.
		return Play.next();
	}

	private static int rowOf(LeaderBoard leaderBoard, String name) {
		for (int row = 0; row < NAMES.length; row++)
			if (name.equals(Play.text(leaderBoard, NAMES[row])))
				return row;
		// -1 when the name is in none of the ten rows; the wait for the gang's row depends on
		// that.
		return -1;
	}
}
