/*
 * Runs the army screens under Robolectric against the server that StandIn.start brings up, and
 * opens each activity through Play from the intent the previous click recorded. Each test
 * registers gangs with Play.newGang, which leaves the current gang in CoreConstants.GANG_INFO and
 * its device in CoreConstants.DEVICE_IDENTIFIER, so returning to an earlier gang takes a
 * Play.login. Armies are founded through createArmy, and later screens are reached through
 * openArmyButton, which also checks which screen the dashboard's army button picked. Army rows are
 * then found by the names that StandIn.unique handed out.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.bo.UnderWorldArmy;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArmiesTest {

	/**
	 * Base URL returned by StandIn.start; the terms page the create screen loads is checked
	 * against it.
	 */
	private String server;

	@Before
	public void setUp() {
		server = StandIn.start();
	}

	@Test
	public void createdArmyIsListedForAnotherGang() {
		String army = StandIn.unique("army");
		// A new gang has respect points enough for an army.
		Play.newGang(StandIn.unique("gang"));
		// Read before founding, so the price can be checked after the next login.
		int points = CoreConstants.GANG_INFO.getRespectPoints();
		// The reqdRP extra of 10 is the price, so a gang with P points is expected to hold P - 10
		// afterwards.
		CreateArmy create = Play.open(CreateArmy.class, new Intent().putExtra("reqdRP", 10));
		create.findViewById(R.id.btnViewArmy).performClick();
		// The terms dialog's view holds a WebView as its first child, and the URL it last loaded
		// shows which page was asked for.
		WebView terms = (WebView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		assertEquals(server + "web/terms.htm", shadowOf(terms).getLastLoadedUrl());
		createArmy(create, army, "k7Qz");
		// The stand-in took the price and keeps the gang in its army.
		Play.login(CoreConstants.DEVICE_IDENTIFIER);
		assertEquals(points - 10, CoreConstants.GANG_INFO.getRespectPoints());
		assertTrue(CoreConstants.GANG_INFO.getMyArmy() != null);

		// A second gang that belongs to no army, so the army button leads it to the list of
		// armies.
		DashBoard other = Play.newGang(StandIn.unique("gang"));
		ArmiesList list = openArmyButton(other, ArmiesList.class);
		// Rows arrive from the server after the screen opens, so this polls until a join button
		// tagged with this army shows up.
		assertTrue(Play.until(() -> joinButton(list.findViewById(R.id.Army_List), army) != null));
	}

	@Test
	public void joinsWithTheRightCodeAndIsRefusedWithAWrongOne() {
		String army = StandIn.unique("army");
		Play.newGang(StandIn.unique("gang"));
		createArmy(Play.open(CreateArmy.class, new Intent().putExtra("reqdRP", 10)), army, "k7Qz");

		DashBoard other = Play.newGang(StandIn.unique("gang"));
		ArmiesList list = openArmyButton(other, ArmiesList.class);
		// The wait is not asserted because, if it fails, the click on the next line throws on the
		// null button.
		Play.until(() -> joinButton(list.findViewById(R.id.Army_List), army) != null);
		joinButton(list.findViewById(R.id.Army_List), army).performClick();
		// Play.next gives the intent that the row click started, which opens the join screen.
		JoinArmy join = Play.open(JoinArmy.class, Play.next());

		((EditText) join.findViewById(R.id.edtArmySecretCode)).setText("k7QQ");
		// The code differs from the founder's only in its last character, so a dialog naming the
		// army refuses it and the gang stays out of every army.
		join.findViewById(R.id.btnConfirm).performClick();
		assertEquals("Invalid secret code for " + army, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(CoreConstants.GANG_INFO.getMyArmy());

		((EditText) join.findViewById(R.id.edtArmySecretCode)).setText("k7Qz");
		join.findViewById(R.id.btnConfirm).performClick();
		// The success dialog must be confirmed before the army board is started.
		AlertDialog joined = dialogSaying("you have sucessfully joined " + army + " army");
		joined.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The army's board opens, and the stand-in counts the new member.
		ArmyShoutOut board = Play.open(ArmyShoutOut.class, Play.next());
		// Two members are the founder and the joiner; the count is polled because it comes back
		// from the server.
		assertTrue(Play.until(() -> CoreConstants.GANG_INFO.getMyArmy().getTotalMembers() == 2));
		// The board's heading shows the army name upper-cased.
		assertEquals(army.toUpperCase(), ((TextView) board.findViewById(R.id.labelListArmy)).getText().toString());
	}

	@Test
	public void postsToTheArmyAndSeesThePost() {
		// The dashboard is kept because, once the gang has an army, its army button opens the
		// board instead of the list.
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		createArmy(Play.open(CreateArmy.class, new Intent().putExtra("reqdRP", 10)), StandIn.unique("army"), "k7Qz");
		ArmyShoutOut board = openArmyButton(dashboard, ArmyShoutOut.class);
		// Polls until the board's result text is visible, which marks that its first load has
		// finished before anything is clicked.
		Play.until(() -> board.findViewById(R.id.txt_MessageResult).getVisibility() == View.VISIBLE);

		board.findViewById(R.id.btnShoutArmy).performClick();
		PostShoutOutArmy post = Play.open(PostShoutOutArmy.class, Play.next());
		((EditText) post.findViewById(R.id.txtPostShoutOutArmy)).setText("Meet at the docks, and more guns?");
		post.findViewById(R.id.btn_PostShoutOutArmy).performClick();
		// The post screen finishing marks that the post was sent.
		assertTrue(Play.until(post::isFinishing));

		// A refresh reloads the messages, and the post is then matched as any TextView in the
		// message list with exactly the posted text.
		board.findViewById(R.id.btnRefreshArmy).performClick();
		assertTrue(Play.until(() -> Play.find(board.findViewById(R.id.Msg_List), v -> v instanceof TextView
				&& "Meet at the docks, and more guns?".equals(((TextView) v).getText().toString())) != null));
	}

	@Test
	public void leavesTheArmyAndTheArmyButtonListsArmiesAgain() {
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		createArmy(Play.open(CreateArmy.class, new Intent().putExtra("reqdRP", 10)), StandIn.unique("army"), "k7Qz");
		ArmyShoutOut board = openArmyButton(dashboard, ArmyShoutOut.class);
		Play.until(() -> board.findViewById(R.id.txt_MessageResult).getVisibility() == View.VISIBLE);

		board.findViewById(R.id.btnLeaveArmy).performClick();
		// Leaving finishes the board and clears the army from GANG_INFO locally.
		assertTrue(Play.until(board::isFinishing));
		assertNull(CoreConstants.GANG_INFO.getMyArmy());
		// Logged in again, the stand-in no longer counts the gang in the army.
		openArmyButton(Play.login(CoreConstants.DEVICE_IDENTIFIER), ArmiesList.class);
	}

	@Test
	public void givesRespectPointsToAnotherGang() {
		Play.newGang(StandIn.unique("gang"));
		// The target's id, points and device are saved now, because the next registration replaces
		// GANG_INFO and DEVICE_IDENTIFIER.
		long targetId = CoreConstants.GANG_INFO.getId();
		int targetPoints = CoreConstants.GANG_INFO.getRespectPoints();
		String targetDevice = CoreConstants.DEVICE_IDENTIFIER;
		Play.newGang(StandIn.unique("gang"));
		int points = CoreConstants.GANG_INFO.getRespectPoints();

		// The target id goes in as a string extra.
		TransferRespectPoints transfer = Play.open(TransferRespectPoints.class, new Intent().putExtra("targetId", String.valueOf(targetId)));
		// The screen opens showing the sender's current points.
		assertEquals("" + points, ((TextView) transfer.findViewById(R.id.txtRewardPoints)).getText().toString());
		((EditText) transfer.findViewById(R.id.edtRespectPoint)).setText("3");
		transfer.findViewById(R.id.btnTransfer).performClick();
		assertTrue(Play.until(transfer::isFinishing));
		assertEquals("Respect Points has successfully sent", ShadowToast.getTextOfLatestToast());
		// With P points before, a gift of 3 leaves P - 3 with the sender, and the target logs back
		// in with its own points plus 3.
		assertEquals(points - 3, CoreConstants.GANG_INFO.getRespectPoints());

		Play.login(targetDevice);
		assertEquals(targetPoints + 3, CoreConstants.GANG_INFO.getRespectPoints());
	}

	/** On the create-army screen, founds the army and waits for the success message. */
	private static void createArmy(CreateArmy create, String name, String code) {
		((EditText) create.findViewById(R.id.edtArmyName)).setText(name);
		((EditText) create.findViewById(R.id.edtArmySecretCode)).setText(code);
		((CheckBox) create.findViewById(R.id.chkTerms)).setChecked(true);
		// Clicked only after the name, the code and the terms checkbox are all set.
		create.findViewById(R.id.btnCreateArmy).performClick();
		// Fails the test unless the success dialog naming the army appears.
		dialogSaying("you have successfully created '" + name + "' army");
	}

	/**
	 * T is the screen expected behind the army button.
	 */
	private static <T extends android.app.Activity> T openArmyButton(DashBoard dashboard, Class<T> screen) {
		dashboard.findViewById(R.id.btnArmy).performClick();
		Intent next = Play.next();
		// The list when the gang has no army, the board when it has one.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Play.open(screen, next);
	}

	private static AlertDialog dialogSaying(String message) {
		// Play.until polls the latest dialog, and the expected message is also the failure text,
		// so a timeout says which dialog never came.
		assertTrue(message, Play.until(() -> message.equals(Play.dialogMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The join button (id 550, tagged with its army) of the named army's row, or null. */
	private static View joinButton(View view, String army) {
		// Any view with id 550 has its tag cast to UnderWorldArmy, so only the join buttons are
		// expected to carry that id.
		return Play.find(view, v -> v.getId() == 550 && army.equals(((UnderWorldArmy) v.getTag()).getArmyName()));
	}
}
