/*
 * Drives the Godfather screen from a new gang's dashboard and checks three of its offers: buying
 * cash with reward points, renaming the gang, and refusing a promotion the gang cannot afford.
 * Each test first opens the screen through openGodfather, which waits for the promotions list so
 * that the points and prices read afterwards are the loaded ones. The gang's state is read from
 * the shared CoreConstants.GANG_INFO, and a reopened screen or a fresh login checks what was kept.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.bo.PromotionalItem;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GodfatherTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	/** From the dashboard's Godfather button: the screen once its offers and promotions are shown. */
	private static Godfather openGodfather(DashBoard dashboard) {
		dashboard.findViewById(R.id.btnGodfather).performClick();
		Godfather godfather = Play.open(Godfather.class, Play.next());
		// Play.until is asserted, so a list that never fills fails the test here rather than in a
		// later read.
		assertTrue(Play.until(() -> ((LinearLayout) godfather.findViewById(R.id.Promotions_List)).getChildCount() > 0));
		return godfather;
	}

	@Test
	public void cashOfferAddsTheCashAndSpendsThePoints() {
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		Godfather godfather = openGodfather(dashboard);
		// Both numbers are read off the screen before the tap; with, say, 50 points and a price of
		// 20, the points label must read "30" after the purchase.
		int points = Integer.parseInt(Play.text(godfather, R.id.txtRewardPoints));
		int price = Integer.parseInt(Play.text(godfather, R.id.txtCashPoints));
		double cash = CoreConstants.GANG_INFO.getCashInHand();

		godfather.findViewById(R.id.CashStats).performClick();
		// Waits for the success dialog, so the cash and points labels are compared only once the
		// offer has been applied.
		assertTrue(Play.until(() -> godfather.getString(R.string.msg_avail_gf_offer_cash_success).equals(Play.dialogMessage())));
		// The cash must strictly grow; an unchanged amount fails.
		assertTrue(CoreConstants.GANG_INFO.getCashInHand() > cash);
		assertEquals(Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand()), Play.text(godfather, R.id.txtCash));
		assertEquals("" + (points - price), Play.text(godfather, R.id.txtRewardPoints));

		// The server spent them too: the screen opened again shows what it holds.
		godfather.findViewById(R.id.btnBack).performClick();
		assertEquals("" + (points - price), Play.text(openGodfather(dashboard), R.id.txtRewardPoints));
	}

	@Test
	public void renameChangesTheNameOnTheServer() {
		String name = StandIn.unique("gang");
		// The renaming gang registers under its own unique name, which differs from the name it is
		// renamed to.
		Godfather godfather = openGodfather(Play.newGang(StandIn.unique("gang")));

		godfather.findViewById(R.id.ChangeGangName).performClick();
		Intent asked = Play.next();
		GangNameDialog dialog = Play.open(GangNameDialog.class, asked);
		((EditText) dialog.findViewById(R.id.editGangName)).setText(name);
		dialog.findViewById(R.id.btnOk).performClick();
		// The dialog runs as its own activity, so its result code and intent are handed to
		// Godfather by hand, as a return would deliver them.
		shadowOf(godfather).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertTrue(Play.until(() -> godfather.getString(R.string.msg_avail_gf_offer_changegangname_success).equals(Play.dialogMessage())));

		// Started again, the game logs in (its gang comes from the server) and shows the new name.
		DashBoard dashboard = Play.login(CoreConstants.DEVICE_IDENTIFIER);
		// The name is read from the dashboard that login built, so it reflects the gang as
		// reloaded rather than the text typed.
		assertEquals(name, ((TextView) dashboard.findViewById(R.id.txtGangName)).getText().toString());
	}

	@Test
	public void tooFewPointsRefusesTheItem() {
		Godfather godfather = openGodfather(Play.newGang(StandIn.unique("gang")));
		int points = CoreConstants.GANG_INFO.getRespectPoints();
		PromotionalItem dear = null;
		// Keeps the last promotion in list order whose requirement exceeds the gang's respect
		// points; the test needs at least one such promotion, since dear stays null otherwise.
		for (PromotionalItem item : CoreConstants.PROMOTIONS) {
			if (item.getRequiredRespectPoints() > points)
				dear = item;
		}

		// Promotion buttons carry the id 1000 plus the item id, so item 7 is found as view 1007.
		godfather.findViewById((int) (1000 + dear.getItemId())).performClick();
		assertEquals(godfather.getString(R.string.msg_insufficient_respectpoints), Play.dialogMessage());
		// The refusal must leave the points label as it was.
		assertEquals("" + points, Play.text(godfather, R.id.txtRewardPoints));
	}
}
