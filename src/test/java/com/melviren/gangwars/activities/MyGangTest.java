/*
 * Tests the watch list on the MyGang screen: a gang added by friend code is listed, shown in
 * detail and removed, challenged with support from a third gang, and its header's invite opens
 * Recruit. openMyGang opens the screen from the dashboard and waits until it shows a listed gang
 * or the empty-list text; watch adds one gang by friend code and waits for its row. View 14010
 * appears once a gang is on the list and is gone once it is removed, and the tests tap it before
 * each list action.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.bo.ChallengeInfo;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyGangTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		Play.closeAll();
	}

	@Test
	public void gangAddedByFriendCodeIsListedShowsItsDetailsAndIsRemoved() {
		String watchedName = StandIn.unique("gang");
		Play.newGang(watchedName);
		// The friend code belongs to the gang just registered, read before the watcher registers
		// and replaces it in CoreConstants.GANG_INFO.
		String friendCode = CoreConstants.GANG_INFO.getFriendCode();
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		// Adding goes through the screen opened inside watch; the test then opens a second one.
		watch(dashboard, friendCode);

		// Opened again, the list comes from the server's watch list.
		MyGang myGang = openMyGang(dashboard);
		assertTrue(Play.until(() -> myGang.findViewById(14010) != null));
		myGang.findViewById(14010).performClick();
		myGang.findViewById(R.id.btnDetails_WL).performClick();
		Intent details = Play.next();
		assertEquals(GangInfoDialog.class.getName(), details.getComponent().getClassName());
		// The details request carries the selected gang as a serializable GangInfo, whose name
		// must be the watched gang's.
		assertEquals(watchedName, ((GangInfo) details.getSerializableExtra("gang")).getName());

		myGang.findViewById(R.id.btnRemove_WL).performClick();
		// The row disappears on this screen; the screen opened again below checks that the list
		// stays empty.
		assertTrue(Play.until(() -> myGang.findViewById(14010) == null));
		MyGang emptied = openMyGang(dashboard);
		// An empty list shows the info text instead of rows.
		assertTrue(Play.until(() -> emptied.findViewById(R.id.txt_WatchListInfo).getVisibility() == View.VISIBLE));
		assertNull(emptied.findViewById(14010));
	}

	@Test
	public void gangChallengedFromTheWatchListGetsASupporter() {
		String targetName = StandIn.unique("gang");
		Play.newGang(targetName);
		String friendCode = CoreConstants.GANG_INFO.getFriendCode();
		String challengerName = StandIn.unique("gang");
		DashBoard dashboard = Play.newGang(challengerName);
		// Stamina before the challenge; adding the gang to a challenge must cost one point.
		int stamina = CoreConstants.GANG_INFO.getCurrentStamina();

		MyGang myGang = watch(dashboard, friendCode);
		myGang.findViewById(14010).performClick();
		myGang.findViewById(R.id.btnAddToChallenge).performClick();
		// The confirmation dialog names the target.
		assertTrue(Play.until(() -> Play.dialogMessage().contains(targetName)));
		assertEquals(stamina - 1, CoreConstants.GANG_INFO.getCurrentStamina());

		// A third gang sees the challenge among the running ones and supports the challenger.
		DashBoard supporter = Play.newGang(StandIn.unique("gang"));
		supporter.findViewById(R.id.btnChallenges).performClick();
		Challenge challenges = Play.open(Challenge.class, Play.next());
		// The challenge list loads after the screen opens, so the wait is on this challenger's
		// support button.
		assertTrue(Play.until(() -> supportButton(challenges.findViewById(R.id.Challenges_List), challengerName) != null));
		supportButton(challenges.findViewById(R.id.Challenges_List), challengerName).performClick();
		// Supporting shows a toast naming the challenger, and the challenger count then reads 1.
		assertTrue(Play.until(() -> ("You support " + challengerName + " in this challenge.").equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Play.until(() -> "1".equals(((TextView) challenges.findViewById(R.id.Challenger_count)).getText().toString())));
		// The same list names the challenged gang.
		assertEquals(targetName, ((TextView) challenges.findViewById(R.id.target_name)).getText().toString());
	}

	@Test
	public void inviteInTheGangsHeaderOpensRecruit() {
		Play.newGang(StandIn.unique("gang"));
		String friendCode = CoreConstants.GANG_INFO.getFriendCode();
		MyGang myGang = watch(Play.newGang(StandIn.unique("gang")), friendCode);
		// View 2002 is tapped once the gang is listed; the next screen asked for must be Recruit.
		myGang.findViewById(2002).performClick();
		assertEquals(Recruit.class.getName(), Play.next().getComponent().getClassName());
	}

	/** From the dashboard's button; returns the screen once its watch list has loaded. */
	private static MyGang openMyGang(DashBoard dashboard) {
		dashboard.findViewById(R.id.btnMyGang).performClick();
		MyGang myGang = Play.open(MyGang.class, Play.next());
		// Not asserted: either outcome ends the wait, and a list still loading afterwards is left
		// to the caller's own checks.
		Play.until(() -> myGang.findViewById(14010) != null
				|| myGang.findViewById(R.id.txt_WatchListInfo).getVisibility() == View.VISIBLE);
		return myGang;
	}

	/** Adds the gang with the friend code to the (empty) watch list: returns the screen once it lists the gang. */
	private static MyGang watch(DashBoard dashboard, String friendCode) {
		MyGang myGang = openMyGang(dashboard);
		myGang.findViewById(R.id.btnAddToWL).performClick();
		((EditText) myGang.findViewById(R.id.edtFriendCode_WL)).setText(friendCode);
		myGang.findViewById(R.id.btnAddByFC).performClick();
		// Asserted, so a code the screen does not accept fails here.
		assertTrue(Play.until(() -> myGang.findViewById(14010) != null));
		return myGang;
	}

	/** The button (id 15010) that supports the challenger of the listed challenge that the named gang started. */
	private static View supportButton(View view, String challengerName) {
		// The id is checked before the cast, so only views with id 15010 need a ChallengeInfo tag.
		return Play.find(view, v -> v.getId() == 15010 && ((ChallengeInfo) v.getTag()).getChallengerName().equals(challengerName));
	}
}
