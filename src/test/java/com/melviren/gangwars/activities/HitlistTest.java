/*
 * Checks the hitlist end to end: one gang puts a bounty on another from the fight list, the bounty
 * leaves its cash and is listed with the payer's name, and a gang that attacks the target from the
 * hitlist until it wins collects the bounty. putBounty walks the fight screen, the FightActions
 * confirmation and its result. openHitlist and attackButton then find the target's row by the
 * HitlistItem in each view's tag.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.HitlistItem;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HitlistTest {

	@Before
	public void setUp() {
		StandIn.start();
		// FightActions.isInitialized is a static flag, so it is reset here to give every test the
		// same starting value.
		FightActions.isInitialized = false;
	}

	@Test
	public void aBountyPutOnAGangIsPaidAndShowsOnTheHitlist() {
		String targetName = StandIn.unique("gang");
		// The target registers first; the gang registered next is the one left in
		// CoreConstants.GANG_INFO and on the dashboard.
		Play.newGang(targetName);
		String payerName = StandIn.unique("gang");
		DashBoard dashboard = Play.newGang(payerName);
		double cash = CoreConstants.GANG_INFO.getCashInHand();

		double bounty = putBounty(dashboard, targetName);
		// The price is the target's cash in hand as read in putBounty, so the payer's cash must
		// drop by exactly that amount, within a cent.
		assertEquals(cash - bounty, CoreConstants.GANG_INFO.getCashInHand(), 0.01);

		HitlistItem item = (HitlistItem) attackButton(openHitlist(dashboard), targetName).getTag();
		assertEquals(payerName, item.getPayerName());
		assertEquals(bounty, item.getBountyAmount(), 0.01);
	}

	@Test
	public void huntingAGangDownFromTheHitlistPaysItsBounty() {
		String targetName = StandIn.unique("gang");
		Play.newGang(targetName);
		DashBoard dashboard = FightTest.armed(Play.newGang(StandIn.unique("gang")));
		double bounty = putBounty(dashboard, targetName);
		Hitlist hitlist = openHitlist(dashboard);
		View attack = attackButton(hitlist, targetName);
		// Cash is taken after the bounty was paid, so the final check measures only what the
		// attacks bring in.
		double cash = CoreConstants.GANG_INFO.getCashInHand();

		String message = "";
		String won = hitlist.getString(R.string.msg_bounty_won);
		// At most one attack per point of stamina; the loop ends early once a dialog reads the
		// bounty-won message, and the assert after it fails if stamina ran out first.
		for (int stamina = CoreConstants.GANG_INFO.getCurrentStamina(); stamina > 0 && !message.equals(won); stamina--) {
			attack.performClick();
			// A ProgressDialog may be the latest dialog while the attack runs, so the wait passes
			// over it and stops only when a result alert is showing.
			assertTrue(Play.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			message = shadowOf(dialog).getMessage().toString();
			// Each result is confirmed and waited off screen before the next tap, so the next pass
			// reads a new dialog.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Play.until(() -> !dialog.isShowing());
		}
		assertEquals(won, message);
		assertEquals(1, CoreConstants.GANG_INFO.getBountykills());
		// At least the earlier cash plus the bounty; any extra cash from the attacks also passes.
		assertTrue(CoreConstants.GANG_INFO.getCashInHand() >= cash + bounty);
	}

	/** From the dashboard's fight list, puts a bounty on the gang as the player does; returns its price. */
	private static double putBounty(DashBoard dashboard, String targetName) {
		Fight fight = FightTest.openFight(dashboard);
		View button = FightTest.fightActionFor(fight, 1010, targetName);
		// The fight list tags the button with the target's GangInfo, and its cash in hand is the
		// bounty price this method returns.
		double bounty = ((GangInfo) button.getTag()).getCashInHand();
		button.performClick();
		Intent actionIntent = Play.next();
		FightActions actions = Play.open(FightActions.class, actionIntent);
		// The first dialog confirms the bounty and the second reports it added; both are answered
		// with the positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String added = actions.getString(R.string.msg_added_to_hitlist, targetName);
		assertTrue(Play.until(() -> added.equals(Play.dialogMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Play.until(actions::isFinishing));
		// FightActions runs as its own activity, so its result is handed to the fight screen by
		// hand.
		shadowOf(fight).receiveResult(actionIntent, shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
		return bounty;
	}

	private static Hitlist openHitlist(DashBoard dashboard) {
		dashboard.findViewById(R.id.btnHitlist).performClick();
		Hitlist hitlist = Play.open(Hitlist.class, Play.next());
		assertTrue(Play.until(() -> ((ViewGroup) hitlist.findViewById(R.id.Hitlist_List)).getChildCount() > 0));
		return hitlist;
	}

	/** The attack button of the named gang's row on the hitlist. */
	private static View attackButton(Hitlist hitlist, String targetName) {
		// Matches on the tag, not on text, so only views tagged with a HitlistItem for this target
		// count.
		View button = Play.find(hitlist.findViewById(R.id.Hitlist_List),
				v -> v.getTag() instanceof HitlistItem && ((HitlistItem) v.getTag()).getTargetName().equals(targetName));
		assertNotNull(targetName + " is not on the hitlist", button);
		return button;
	}
}
