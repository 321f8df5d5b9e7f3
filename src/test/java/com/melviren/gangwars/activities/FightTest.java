/*
 * Runs the fight screens against the StandIn server: a full fight that is won, a punch on a gang
 * picked on the map, and a fight refused for lack of stamina. Each test registers the target gang
 * first and the attacker second, so the attacker is the gang in CoreConstants.GANG_INFO when the
 * screens open. openFight waits for the gang list to fill, and fightActionFor finds a row's action
 * button by its id and its GangInfo tag. Intents are taken from Play.next and opened in the order
 * the screens start them.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.SyncWeaponInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FightTest {

	@Before
	public void setUp() {
		StandIn.start();
		// Static flag reset before each test, since it carries over between tests in one process.
		FightActions.isInitialized = false;
	}

	@Test
	public void winningAFightAgainstAWeakerGangChangesBothGangs() throws Exception {
		String targetName = StandIn.unique("gang");
		Play.newGang(targetName);
		// The target's device is kept so its record can be read back later.
		String targetDevice = CoreConstants.DEVICE_IDENTIFIER;
		// armed queues a pistol purchase that the dashboard syncs.
		DashBoard dashboard = armed(Play.newGang(StandIn.unique("gang")));
		Fight fight = openFight(dashboard);
		double cash = CoreConstants.GANG_INFO.getCashInHand();
		long experience = CoreConstants.GANG_INFO.getExperiencePoints();
		int health = CoreConstants.GANG_INFO.getCurrentHealth();

		// 1030 is the fight button.
		fightActionFor(fight, 1030, targetName).performClick();
		Intent actionIntent = Play.next();
		FightActions actions = Play.open(FightActions.class, actionIntent);
		// Opening FightActions starts FightResult straight away.
		Intent resultIntent = Play.next();
		assertEquals(FightResult.class.getName(), resultIntent.getComponent().getClassName());
		FightResult result = Play.open(FightResult.class, resultIntent);
		assertEquals("WON", ((TextView) result.findViewById(R.id.txtResult)).getText().toString());
		result.findViewById(R.id.btnOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
		// Robolectric does not pass results between activities, so the result is handed to
		// FightActions by hand, after which it finishes with RESULT_OK.
		shadowOf(actions).receiveResult(resultIntent, Activity.RESULT_OK, null);
		assertTrue(actions.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(actions).getResultCode());

		assertTrue(CoreConstants.GANG_INFO.getCashInHand() > cash);
		assertTrue(CoreConstants.GANG_INFO.getExperiencePoints() > experience);
		assertTrue(CoreConstants.GANG_INFO.getCurrentHealth() < health);
		// The beaten gang, as the server now has it.
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("imeiNumber", targetDevice);
		login.put("appType", "1");
		XMLResponseParser.login(ConnectionManager.sendRequest("login.aspx", login));
		assertEquals(targetName, CoreConstants.GANG_INFO.getName());
		assertTrue(CoreConstants.GANG_INFO.getCurrentHealth() < CoreConstants.GANG_INFO.getMaxHealth());
		// Below the $1,000 a new gang starts with.
		assertTrue(CoreConstants.GANG_INFO.getCashInHand() < 1000);
		assertEquals(1, CoreConstants.GANG_INFO.getFightsLost());
	}

	@Test
	public void punchingAGangChosenOnTheMap() {
		String targetName = StandIn.unique("gang");
		Play.newGang(targetName);
		Fight fight = openFight(Play.newGang(StandIn.unique("gang")));
		int stamina = CoreConstants.GANG_INFO.getCurrentStamina();
		// The row's tag supplies the target's coordinates.
		GangInfo target = (GangInfo) fightActionFor(fight, 1030, targetName).getTag();

		fight.findViewById(R.id.btnMapView).performClick();
		// GeoPoint takes microdegrees, so the degrees are multiplied by 1,000,000.
		Point marker = fight.mapView.getProjection().toPixels(
				new GeoPoint((int) (target.getLatitude() * 1000000), (int) (target.getLongitude() * 1000000)), null);
		fight.mapView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, marker.x, marker.y - 1, 0));
		// Tapping the marker shows the fight row for that gang.
		assertEquals(View.VISIBLE, fight.findViewById(R.id.FightRow).getVisibility());
		fight.findViewById(R.id.btnPunch).performClick();
		Intent actionIntent = Play.next();
		assertEquals(targetName, actionIntent.getStringExtra("targetName"));
		Play.open(FightActions.class, actionIntent);

		String punched = fight.getString(R.string.msg_punched, targetName);
		assertTrue(Play.until(() -> punched.equals(Play.dialogMessage())));
		// The punch cost one point of stamina.
		assertEquals(stamina - 1, CoreConstants.GANG_INFO.getCurrentStamina());
	}

	@Test
	public void aFightIsRefusedForWantOfStamina() {
		String targetName = StandIn.unique("gang");
		Play.newGang(targetName);
		Fight fight = openFight(Play.newGang(StandIn.unique("gang")));
		// Zero stamina, so any fight must be refused.
		CoreConstants.GANG_INFO.setCurrentStamina(0);

		fightActionFor(fight, 1030, targetName).performClick();
		FightActions actions = Play.open(FightActions.class, Play.next());
		// The refusal dialog appears after the screen opens, so this polls for it.
		Play.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(actions.getString(R.string.msg_insufficient_stamina, actions.getString(R.string.txt_fight_with)),
				shadowOf(dialog).getMessage().toString());
		// Confirming the dialog finishes FightActions.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Play.until(actions::isFinishing));
	}

	/** Records a pistol bought, as the Weapons screen records a purchase for the next sync (the dashboard syncs it). */
	static DashBoard armed(DashBoard dashboard) {
		SyncWeaponInfo pistol = new SyncWeaponInfo();
		pistol.setId(1);
		pistol.setCount(1);
		CoreConstants.SYNCDATA.setIsChanged(true);
		// The pistol's $300 is taken off both the cash in hand and the weapon cash delta.
		CoreConstants.SYNCDATA.setCashInHand(-300);
		CoreConstants.SYNCDATA.setWeaponCashDelta(-300);
		CoreConstants.SYNCDATA.setWeaponGained(pistol);
		return dashboard;
	}

	/** From the dashboard, the fight screen with its list of gangs loaded. */
	static Fight openFight(DashBoard dashboard) {
		dashboard.findViewById(R.id.btnFight).performClick();
		Fight fight = Play.open(Fight.class, Play.next());
		// Rows arrive from the server, so this polls until the list has at least one child.
		assertTrue(Play.until(() -> ((ViewGroup) fight.findViewById(R.id.Fight_List)).getChildCount() > 0));
		return fight;
	}

	/** The button (1010 hitlist, 1020 punch, 1030 fight) of the named gang's row in the fight list. */
	static View fightActionFor(Fight fight, int id, String gangName) {
		View button = Play.find(fight.findViewById(R.id.Fight_List),
				v -> v.getId() == id && v.getTag() instanceof GangInfo && ((GangInfo) v.getTag()).getName().equals(gangName));
		// Fails with the gang's name when no button with this id is tagged with that gang.
		assertNotNull(gangName + " is not in the fight list", button);
		return button;
	}
}
