package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
		assertTrue(Play.until(() -> ((LinearLayout) godfather.findViewById(R.id.Promotions_List)).getChildCount() > 0));
		return godfather;
	}

	private static String text(Godfather godfather, int id) {
		return ((TextView) godfather.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
		return message == null ? null : message.toString();
	}

	@Test
	public void cashOfferAddsTheCashAndSpendsThePoints() {
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		Godfather godfather = openGodfather(dashboard);
		int points = Integer.parseInt(text(godfather, R.id.txtRewardPoints));
		int price = Integer.parseInt(text(godfather, R.id.txtCashPoints));
		double cash = CoreConstants.GANG_INFO.getCashInHand();

		godfather.findViewById(R.id.CashStats).performClick();
		assertTrue(Play.until(() -> godfather.getString(R.string.msg_avail_gf_offer_cash_success).equals(dialogMessage())));
		assertTrue(CoreConstants.GANG_INFO.getCashInHand() > cash);
		assertEquals(Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand()), text(godfather, R.id.txtCash));
		assertEquals("" + (points - price), text(godfather, R.id.txtRewardPoints));

		// The server spent them too: the screen opened again shows what it holds.
		godfather.findViewById(R.id.btnBack).performClick();
		assertEquals("" + (points - price), text(openGodfather(dashboard), R.id.txtRewardPoints));
	}

	@Test
	public void renameChangesTheNameOnTheServer() {
		String name = StandIn.unique("gang");
		Godfather godfather = openGodfather(Play.newGang(StandIn.unique("gang")));

		godfather.findViewById(R.id.ChangeGangName).performClick();
		Intent asked = Play.next();
		GangNameDialog dialog = Play.open(GangNameDialog.class, asked);
		((EditText) dialog.findViewById(R.id.editGangName)).setText(name);
		dialog.findViewById(R.id.btnOk).performClick();
		shadowOf(godfather).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertTrue(Play.until(() -> godfather.getString(R.string.msg_avail_gf_offer_changegangname_success).equals(dialogMessage())));

		// Started again, the game logs in (its gang comes from the server) and shows the new name.
		Robolectric.buildActivity(StartGame.class).setup();
		DashBoard dashboard = Play.open(DashBoard.class, Play.next());
		assertEquals(name, ((TextView) dashboard.findViewById(R.id.txtGangName)).getText().toString());
	}

	@Test
	public void tooFewPointsRefusesTheItem() {
		Godfather godfather = openGodfather(Play.newGang(StandIn.unique("gang")));
		int points = CoreConstants.GANG_INFO.getRespectPoints();
		PromotionalItem dear = null;
		for (PromotionalItem item : CoreConstants.PROMOTIONS) {
			if (item.getRequiredRespectPoints() > points)
				dear = item;
		}

		godfather.findViewById((int) (1000 + dear.getItemId())).performClick();
		assertEquals(godfather.getString(R.string.msg_insufficient_respectpoints), dialogMessage());
		assertEquals("" + points, text(godfather, R.id.txtRewardPoints));
	}
}
