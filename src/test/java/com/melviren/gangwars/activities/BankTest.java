/*
 * Tests the Bank screen's cash and balance against the StandIn server, and the Doctor, who heals
 * by taking money from the bank. openBank enters through the dashboard and waits for the loading
 * dialog to close, so every later check reads values that have already loaded. The first
 * assertions show that a new gang starts with $1,000 in hand and $0 banked. tearDown closes
 * whatever screens Play left open.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BankTest {

	@Before
	public void setUp() {
		// The returned URL goes unused, since no test here checks a page address.
		StandIn.start();
	}

	@After
	public void tearDown() {
		Play.closeAll();
	}

	/** From the dashboard's Bank button: the bank once it has loaded the balance from the server. */
	private static Bank openBank(DashBoard dashboard) {
		dashboard.findViewById(R.id.btnBank).performClick();
		Bank bank = Play.open(Bank.class, Play.next());
		// The latest dialog is the loading dialog, and it closing marks that the balance has
		// arrived.
		assertTrue(Play.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return bank;
	}

	@Test
	public void bankLeftWhileLoadingShowsTheBalanceOnReturn() throws Exception {
		DashBoard dashboard = Play.newGang(StandIn.unique("bank"));
		dashboard.findViewById(R.id.btnBank).performClick();
		Intent intent = Play.next();
		ActivityController<Bank> bank;
		synchronized (StandIn.store()) { // the stand-in answers once the player has left the screen
			// setup runs create, start and resume, and pause follows while the lock is still held.
			bank = Robolectric.buildActivity(Bank.class, intent).setup();
			bank.pause();
		}
		Thread.sleep(1000); // the balance arrives while the screen is paused

		// Resuming after the reply came in while paused must still show the loaded values.
		bank.resume();
		assertTrue(Play.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("$1,000", Play.text(bank.get(), R.id.txtCash));
		assertEquals("$0", Play.text(bank.get(), R.id.txtBankBalance));
		// This controller was built outside Play, so it is torn down here by hand.
		bank.pause().stop().destroy();
	}

	@Test
	public void depositThenWithdrawMovesTheCashOnScreenAndOnTheServer() {
		DashBoard dashboard = Play.newGang(StandIn.unique("bank"));
		Bank bank = openBank(dashboard);
		assertEquals("$1,000", Play.text(bank, R.id.txtCash));
		assertEquals("$0", Play.text(bank, R.id.txtBankBalance));

		((EditText) bank.findViewById(R.id.edtAmount)).setText("400");
		bank.findViewById(R.id.btnDeposit).performClick();
		// Depositing 400 turns the balance from 0 into 400 and the cash from 1,000 into 600.
		assertTrue(Play.until(() -> Play.text(bank, R.id.txtBankBalance).equals("$400")));
		assertEquals("$600", Play.text(bank, R.id.txtCash));

		((EditText) bank.findViewById(R.id.edtAmount)).setText("150");
		bank.findViewById(R.id.btnWithdraw).performClick();
		// Withdrawing 150 turns the balance from 400 into 250 and the cash from 600 into 750.
		assertTrue(Play.until(() -> Play.text(bank, R.id.txtBankBalance).equals("$250")));
		assertEquals("$750", Play.text(bank, R.id.txtCash));

		// The server kept both: a new visit shows its balance and cash.
		CoreConstants.GANG_INFO.setCashInHand(0);
		// Local cash was set to 0 just before, so the figures shown can only come from the server.
		Bank again = openBank(dashboard);
		assertEquals("$250", Play.text(again, R.id.txtBankBalance));
		assertEquals("$750", Play.text(again, R.id.txtCash));
	}

	@Test
	public void moreThanTheCashInHandIsRefused() {
		Bank bank = openBank(Play.newGang(StandIn.unique("bank")));
		((EditText) bank.findViewById(R.id.edtAmount)).setText("1001");
		// 1001 is one more than the 1,000 in hand.
		bank.findViewById(R.id.btnDeposit).performClick();
		assertEquals(bank.getString(R.string.msg_insufficient_cash),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Nothing moved: the cash on screen and the local balance are unchanged.
		assertEquals("$1,000", Play.text(bank, R.id.txtCash));
		assertEquals(0, CoreConstants.GANG_INFO.getBankBalance(), 0);
	}

	@Test
	public void theDoctorHealsForCashFromTheBank() throws Exception {
		Play.newGang(StandIn.unique("doctor"));
		// A fight lost, and savings: put in the stand-in's record, then learnt at the next login.
		Object gang = StandIn.gang(CoreConstants.DEVICE_IDENTIFIER);
		// StandIn.gang returns the server's record object, whose public fields are written through
		// reflection.
		gang.getClass().getField("health").setInt(gang, 40);
		gang.getClass().getField("bankBalance").setDouble(gang, 5000);
		// The next login loads the changed record into GANG_INFO.
		DashBoard dashboard = Play.login(CoreConstants.DEVICE_IDENTIFIER);

		dashboard.findViewById(R.id.btnDoctor).performClick();
		Doctor doctor = Play.open(Doctor.class, Play.next());
		// 60 points of health at $20 a point for a level 1 gang
		assertTrue(Play.until(() -> Play.text(doctor, R.id.txtHealingAmount).equals("$1,200")));
		doctor.findViewById(R.id.btnRefillHealth).performClick();
		// Paying $1,200 from $5,000 leaves $3,800, which is checked both in the client and in the
		// server's record.
		assertTrue(Play.until(() -> Play.text(doctor, R.id.txtHealingAmount).equals("$0")));
		assertEquals("100", Play.text(doctor, R.id.txtCurrentHealth));
		assertEquals(3800, CoreConstants.GANG_INFO.getBankBalance(), 0);
		assertEquals(3800, gang.getClass().getField("bankBalance").getDouble(gang), 0);
	}
}
