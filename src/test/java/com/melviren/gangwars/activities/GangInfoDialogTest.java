/*
 * Robolectric tests that open GangInfoDialog from the dashboard's My Stats button and check what
 * it shows and changes. Each test first creates a gang through Play. It then writes chosen values
 * into that gang's StandIn record by reflection on public fields, so the dialog reads values set
 * by the test. Results are checked on screen, in CoreConstants.GANG_INFO and in the StandIn
 * record.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplaying.dto.DBManager;
import com.melviren.roleplayinggame.bo.NewsInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The player's own stats card (GangInfoDialog) from the dashboard, its skill points and account reset. */
@RunWith(RobolectricTestRunner.class)
public class GangInfoDialogTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		Play.closeAll();
	}

	/**
	 * Takes the intent the click started from Play.next and opens the dialog from it, so the
	 * dashboard must already be shown.
	 */
	private static GangInfoDialog openMyStats(DashBoard dashboard) {
		dashboard.findViewById(R.id.btnMyStats).performClick();
		return Play.open(GangInfoDialog.class, Play.next());
	}

	/** The count shown on the first tile of a weapons or properties section (null: no tile yet). */
	private static String firstCount(LinearLayout section) {
		// Returning null keeps the Play.until predicate false until the section has a second child
		// holding the tiles.
		if (section.getChildCount() < 2)
			return null;
		// Child 1 of the section is a row whose first child is the tile; the tile's second child
		// holds the count, e.g. "2" for weapon 1 in the test below.
		RelativeLayout tile = (RelativeLayout) ((LinearLayout) section.getChildAt(1)).getChildAt(0);
		return ((TextView) tile.getChildAt(1)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void ownStatsShowTheGangWithItsWeaponsAndProperties() throws Exception {
		String name = StandIn.unique("stats");
		DashBoard dashboard = Play.newGang(name);
		Object gang = StandIn.gang(CoreConstants.DEVICE_IDENTIFIER);
		((Map<Long, Integer>) gang.getClass().getField("weapons").get(gang)).put(1L, 2);
		((Map<Long, Integer>) gang.getClass().getField("properties").get(gang)).put(1L, 3);

		GangInfoDialog stats;
		synchronized (StandIn.store()) { // the lists load once the stand-in answers
			stats = openMyStats(dashboard);
			// While the lock is held the lists cannot have arrived, so a dialog is showing during
			// loading; the last assertion expects it to close after they do.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals(name, Play.text(stats, R.id.txtGangName));
		assertEquals("1", Play.text(stats, R.id.txtLevel));
		assertEquals(CoreConstants.GANG_INFO.getFriendCode(), Play.text(stats, R.id.txtFriendCode));
		LinearLayout weapons = (LinearLayout) stats.findViewById(R.id.Section_Weapons);
		LinearLayout properties = (LinearLayout) stats.findViewById(R.id.Section_Properties);
		assertTrue(Play.until(() -> "2".equals(firstCount(weapons)) && "3".equals(firstCount(properties))));
		assertTrue(Play.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void aSkillPointSpentOnAttack() throws Exception {
		Play.newGang(StandIn.unique("skills"));
		// Points that reaching level 2 gives: put in the stand-in's record, learnt at the next login.
		Object gang = StandIn.gang(CoreConstants.DEVICE_IDENTIFIER);
		// Five points on the record; spending one on attack must leave 4 on screen before
		// upgrading and in the record afterwards.
		gang.getClass().getField("skillPoints").setInt(gang, 5);
		int attack = gang.getClass().getField("attackStrength").getInt(gang);

		GangInfoDialog stats = openMyStats(Play.login(CoreConstants.DEVICE_IDENTIFIER));
		stats.findViewById(R.id.btnUpgradeSP).performClick();
		UpgradeSP upgrade = Play.open(UpgradeSP.class, Play.next());
		upgrade.findViewById(R.id.btnAddAttack).performClick();
		assertEquals("4", Play.text(upgrade, R.id.txtAvailable_SP));
		upgrade.findViewById(R.id.btnUpgrade).performClick();
		assertTrue(Play.until(() -> upgrade.getString(R.string.msg_upgrad_skills_success).equals(Play.dialogMessage())));
		assertEquals(attack + 1, CoreConstants.GANG_INFO.getAttackStrength());
		assertEquals(attack + 1, gang.getClass().getField("attackStrength").getInt(gang));
		assertEquals(4, gang.getClass().getField("skillPoints").getInt(gang));
	}

	@Test
	public void resetAccountStartsTheGangAgain() throws Exception {
		String name = StandIn.unique("reset");
		Play.newGang(name);
		Object gang = StandIn.gang(CoreConstants.DEVICE_IDENTIFIER);
		// Cash, experience and level are raised so that the reset can be seen bringing them back
		// to 1000 cash, 0 experience and level 1, with the name unchanged.
		gang.getClass().getField("cash").setDouble(gang, 9000);
		gang.getClass().getField("experience").setLong(gang, 80);
		gang.getClass().getField("level").setInt(gang, 4);
		DashBoard dashboard = Play.login(CoreConstants.DEVICE_IDENTIFIER);
		NewsInfo news = new NewsInfo();
		news.setId(7);
		news.setTitle("Attacked");
		news.setDetail("You won");
		news.setTime("today");
		news.setInitiatorName("rival");
		// One local news row exists before the reset, and the reset must leave that table empty.
		DBManager.saveNews(Collections.singletonList(news), dashboard);
		assertEquals(1, DBManager.getNews(dashboard).size());

		dashboard.findViewById(R.id.btnMyStats).performClick();
		Intent request = Play.next();
		GangInfoDialog stats = Play.open(GangInfoDialog.class, request);
		stats.findViewById(R.id.btnResetAccount).performClick();
		// The reset button first opens an alert, and only its positive button goes ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Play.until(stats::isFinishing));
		// Robolectric does not deliver the finished dialog's result by itself, so it is handed to
		// the dashboard here; that result is what brings up msg_account_reset.
		shadowOf(dashboard).receiveResult(request, shadowOf(stats).getResultCode(), shadowOf(stats).getResultIntent());
		assertEquals(dashboard.getString(R.string.msg_account_reset),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, DBManager.getNews(dashboard).size());

		Play.login(CoreConstants.DEVICE_IDENTIFIER);
		assertEquals(name, CoreConstants.GANG_INFO.getName());
		assertEquals(1, CoreConstants.GANG_INFO.getLevel());
		assertEquals(0, CoreConstants.GANG_INFO.getExperiencePoints());
		assertEquals(1000, CoreConstants.GANG_INFO.getCashInHand(), 0);
	}
}
