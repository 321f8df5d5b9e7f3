/*
 * Exercises the jobs, weapons and properties screens opened from a new gang's dashboard: each
 * action is checked on screen, then the test goes back, logs in again on the same device and
 * checks the same values as reloaded. open taps a dashboard button and checks which screen is
 * asked for, trade drives ItemDialog and returns its answer, and back returns to the dashboard and
 * waits until CoreConstants.SYNCDATA reports no pending change. The amounts expected follow from
 * the catalogue prices noted in the comments, and numeric ids such as 1001 or 1056 are the rows
 * and counters the screens build.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs, weapons and properties, from the dashboard against the server stand-in (its catalogue: job 1, job 5, bat 6, lot 1, store 2). */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		// Closes the activities a test opened so none carries into the next test.
		Play.closeAll();
	}

	@Test
	public void doneJobSpendsEnergyPaysAndSyncs() {
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		// Energy and cash are taken before the job as the baseline for both the screen checks and
		// the reloaded checks.
		int energy = CoreConstants.GANG_INFO.getCurrentEnergy();
		double cash = CoreConstants.GANG_INFO.getCashInHand();
		Intent intent = open(dashboard, R.id.btnJobs, Jobs.class);
		Jobs jobs = Play.open(Jobs.class, intent);
		// The job rows are built after the screen loads, so the tap waits until view 1001 exists.
		assertTrue(Play.until(() -> jobs.findViewById(1001) != null));

		jobs.findViewById(1001).performClick(); // job 1: 1 energy, $150, 2 experience
		// A new gang doing job 1 once shows 2 of 25 experience; waiting on that label ensures the
		// job's result is applied before energy and cash are compared.
		assertTrue(Play.until(() -> Play.text(jobs, R.id.txtExpPoints).equals("(2/25)")));
		assertEquals("" + (energy - 1), Play.text(jobs, R.id.txtCurrentEnergy));
		assertEquals(Methods.getFormattedCash(cash + 150), Play.text(jobs, R.id.txtCash));

		back(dashboard, jobs, intent);
		// Logging in again replaces CoreConstants.GANG_INFO with the gang as reloaded, so the
		// checks below test what was synced.
		Play.login(CoreConstants.DEVICE_IDENTIFIER);
		assertEquals(energy - 1, CoreConstants.GANG_INFO.getCurrentEnergy());
		// A delta of 0 demands the exact sum, the starting cash plus 150.
		assertEquals(cash + 150, CoreConstants.GANG_INFO.getCashInHand(), 0);
		assertEquals(2, CoreConstants.GANG_INFO.getExperiencePoints());
	}

	@Test
	public void jobRefusedForWantOfEnergy() {
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		Jobs jobs = Play.open(Jobs.class, open(dashboard, R.id.btnJobs, Jobs.class));
		assertTrue(Play.until(() -> jobs.findViewById(1005) != null));
		// Job 5 takes 12 of the 20 energy: once leaves too little for a second time.
		jobs.findViewById(1005).performClick();
		// After one job 5 experience reads 8 of 25; the energy and cash shown then are what the
		// refused second tap must leave alone.
		assertTrue(Play.until(() -> Play.text(jobs, R.id.txtExpPoints).equals("(8/25)")));
		String energy = Play.text(jobs, R.id.txtCurrentEnergy), cash = Play.text(jobs, R.id.txtCash);

		jobs.findViewById(1005).performClick();
		// The refusal appears as an alert dialog and changes neither label.
		assertEquals(jobs.getString(R.string.msg_insufficient_energy),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(energy, Play.text(jobs, R.id.txtCurrentEnergy));
		assertEquals(cash, Play.text(jobs, R.id.txtCash));
	}

	@Test
	public void levelUpOpensUpgradeSP() throws Exception {
		Play.newGang(StandIn.unique("gang"));
		// StandIn.gang returns the record kept for the device; its public experience field is set
		// by reflection before login, so the gang logs in with 24 points.
		Object gang = StandIn.gang(CoreConstants.DEVICE_IDENTIFIER);
		gang.getClass().getField("experience").setLong(gang, 24); // a point short of level 2
		DashBoard dashboard = Play.login(CoreConstants.DEVICE_IDENTIFIER);
		Jobs jobs = Play.open(Jobs.class, open(dashboard, R.id.btnJobs, Jobs.class));
		assertTrue(Play.until(() -> jobs.findViewById(1001) != null));

		jobs.findViewById(1001).performClick();
		// Job 1 adds two experience, taking 24 to 26, past the 25 needed, so the next screen asked
		// for is UpgradeSP, with loadFromServer set to true.
		Intent next = Play.next();
		assertEquals(UpgradeSP.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("loadFromServer", false));
		assertEquals("2", Play.text(jobs, R.id.txtLevel));
	}

	@Test
	public void boughtAndSoldWeaponMoveCashAndCountAndSync() throws Exception {
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		double cash = CoreConstants.GANG_INFO.getCashInHand();
		Intent intent = open(dashboard, R.id.btnWeapons, Weapons.class);
		Weapons weapons = Play.open(Weapons.class, intent);
		assertTrue(Play.until(() -> weapons.findViewById(1056) != null)); // the bat's count

		trade(weapons, weapons.findViewById(R.id.Weapons_List).findViewWithTag("6"), 1, R.id.btnBuy); // 2 at $100
		// The bat count goes from 0 to 2 and cash drops by 2 × $100 = $200.
		assertTrue(Play.until(() -> Play.text(weapons, 1056).equals("2")));
		assertEquals(Methods.getFormattedCash(cash - 200), Play.text(weapons, R.id.txtCash));
		trade(weapons, weapons.findViewById(R.id.Weapons_List).findViewWithTag("6"), 0, R.id.btnSell); // 1 for half
		assertTrue(Play.until(() -> Play.text(weapons, 1056).equals("1")));
		// Selling one returns half of $100, leaving cash $200 − $50 = $150 below the start.
		assertEquals(Methods.getFormattedCash(cash - 150), Play.text(weapons, R.id.txtCash));

		back(dashboard, weapons, intent);
		// Login also gives a new dashboard, so the reopened weapons screen is built from the
		// reloaded gang.
		dashboard = Play.login(CoreConstants.DEVICE_IDENTIFIER);
		assertEquals(cash - 150, CoreConstants.GANG_INFO.getCashInHand(), 0);
		Weapons reopened = Play.open(Weapons.class, open(dashboard, R.id.btnWeapons, Weapons.class));
		assertTrue(Play.until(() -> reopened.findViewById(1056) != null));
		assertEquals("1", Play.text(reopened, 1056));
	}

	@Test
	public void boughtPropertyAddsIncomeAndSyncsThenSells() throws Exception {
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		double cash = CoreConstants.GANG_INFO.getCashInHand();
		Intent intent = open(dashboard, R.id.btnProperties, Properties.class);
		Properties properties = Play.open(Properties.class, intent);
		assertTrue(Play.until(() -> properties.findViewById(501) != null)); // the lot's count

		trade(properties, properties.findViewById(R.id.Properties_List).findViewWithTag("1"), 0, R.id.btnBuy); // $1,000, $10 income
		assertTrue(Play.until(() -> Play.text(properties, 501).equals("1")));
		// View 731 shows the income, $10 for one lot, beside the lot's count in view 501.
		assertEquals("10", Play.text(properties, 731));
		assertEquals(Methods.getFormattedCash(cash - 1000), Play.text(properties, R.id.txtCash));

		back(dashboard, properties, intent);
		dashboard = Play.login(CoreConstants.DEVICE_IDENTIFIER);
		assertEquals(cash - 1000, CoreConstants.GANG_INFO.getCashInHand(), 0);
		Properties reopened = Play.open(Properties.class, open(dashboard, R.id.btnProperties, Properties.class));
		assertTrue(Play.until(() -> reopened.findViewById(501) != null));
		assertEquals("1", Play.text(reopened, 501));
		assertEquals("10", Play.text(reopened, 731));

		trade(reopened, reopened.findViewById(R.id.Properties_List).findViewWithTag("1"), 0, R.id.btnSell); // half the base price
		assertTrue(Play.until(() -> Play.text(reopened, 501).equals("0")));
		assertEquals("0", Play.text(reopened, 731));
		// Selling for half the $1,000 base leaves cash $500 below the start and the income back at
		// 0.
		assertEquals(Methods.getFormattedCash(cash - 500), Play.text(reopened, R.id.txtCash));
	}

	@Test
	public void purchaseRefusedForWantOfCash() throws Exception {
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		Properties properties = Play.open(Properties.class, open(dashboard, R.id.btnProperties, Properties.class));
		assertTrue(Play.until(() -> properties.findViewById(502) != null));
		String cash = Play.text(properties, R.id.txtCash);

		trade(properties, properties.findViewById(R.id.Properties_List).findViewWithTag("2"), 0, R.id.btnBuy); // $5,000
		assertEquals(properties.getString(R.string.msg_insufficient_cash_prop),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The store count stays 0 and cash is unchanged, as the new gang cannot pay $5,000.
		assertEquals("0", Play.text(properties, 502));
		assertEquals(cash, Play.text(properties, R.id.txtCash));
		// A refused purchase leaves nothing marked for sync.
		assertFalse(CoreConstants.SYNCDATA.getIsChanged());
	}

	/** Taps the dashboard's button: the screen it opens. */
	private static Intent open(DashBoard dashboard, int button, Class<?> screen) {
		dashboard.findViewById(button).performClick();
		Intent next = Play.next();
		// Only the asked-for class is checked; the caller builds the screen from the returned
		// intent.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps the item, chooses the count (spinner position) in ItemDialog and its button, and hands the answer back. */
	private static void trade(Activity screen, View item, int countPosition, int button) throws InterruptedException {
		Thread.sleep(650); // the screens drop a tap that comes within 600 ms of the last
		item.performClick();
		Intent request = Play.next();
		assertEquals(ItemDialog.class.getName(), request.getComponent().getClassName());
		ItemDialog dialog = Play.open(ItemDialog.class, request);
		((Spinner) dialog.findViewById(R.id.spnItemsCount)).setSelection(countPosition);
		// Spinner position 0 is a count of 1 and position 1 a count of 2, as the weapon purchase
		// shows.
		dialog.findViewById(button).performClick();
		// ItemDialog runs as its own activity, so its result is handed back to the screen by hand.
		shadowOf(screen).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/** Back from the screen to the dashboard, which syncs what was done. */
	private static void back(DashBoard dashboard, Activity screen, Intent intent) {
		screen.findViewById(R.id.btnBack).performClick();
		// The dashboard receives a cancelled result with no data, as on a plain return.
		shadowOf(dashboard).receiveResult(intent, Activity.RESULT_CANCELED, null);
		// Waits until the sync flag clears, so a login after back reads the synced gang.
		assertTrue(Play.until(() -> !CoreConstants.SYNCDATA.getIsChanged()));
	}
}
