/*
 * Builds each list view inside a Robolectric activity from two entries and checks the ids and tags
 * of its buttons, in the form the screens' onClick handlers read them. Several rows share one id,
 * so the tests walk the whole tree with withId and compare tag lists in row order. Static
 * CoreConstants fields are set before a view is built when the view reads them instead of taking a
 * list. tearDown resets those statics so one test does not leak into the next.
 */
package com.melviren.gangwars.UI.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.roleplayinggame.bo.ChallengeInfo;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.HitlistItem;
import com.melviren.roleplayinggame.bo.InvitationInfo;
import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.bo.MessageInfo;
import com.melviren.roleplayinggame.bo.OfferInfo;
import com.melviren.roleplayinggame.bo.ShoutOutInfo;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Each list view, built from two entries, gives the buttons (id and tag) that its screen's onClick
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

	/** Stands in for the screen: the views cast their context to OnClickListener. */
	public static class Screen extends Activity implements View.OnClickListener {
		/**
		 * Holds the last view passed to onClick, or null if no click reached the screen. The offer
		 * test relies on that null.
		 */
		View clicked;

		/**
		 * Records the view without acting on it, so tests can check which button, and through it
		 * which tag, reached the screen.
		 */
		public void onClick(View v) {
			clicked = v;
		}
	}

	private Screen screen;

	/**
	 * Gives every test a fresh activity and a new GangInfo in CoreConstants.GANG_INFO, replacing
	 * whatever an earlier test left there.
	 */
	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so views built with it have
		// a live context.
		screen = Robolectric.buildActivity(Screen.class).setup().get();
		CoreConstants.GANG_INFO = new GangInfo();
	}

	@After
	public void tearDown() {
		// Resets the statics the tests set. GANG_INFO is left out here because setUp replaces it
		// before every test.
		CoreConstants.HAS_MORE_MEMBERS = false;
		CoreConstants.HAS_MORE_MESSAGES = false;
		CoreConstants.GANG_MEMBERS = null;
		CoreConstants.ACTIVE_CHALLENGES = null;
	}

	/**
	 * A depth-first search that collects every view with the given id, the root included, in tree
	 * order. findViewById would return only the first match, but list rows repeat their ids. For
	 * example, two rows each holding a 1010 button yield a list of two.
	 */
	private static List<View> withId(View root, int id) {
		List<View> found = new ArrayList<View>();
		if (root.getId() == id)
			found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(withId(((ViewGroup) root).getChildAt(i), id));
		return found;
	}

	/**
	 * Maps the result of withId to tags in the same order. A null tag stays a null entry.
	 */
	private static List<Object> tags(View root, int id) {
		List<Object> tags = new ArrayList<Object>();
		for (View v : withId(root, id))
			tags.add(v.getTag());
		return tags;
	}

	/** Tags as the screens read them: Long.parseLong(v.getTag().toString()). */
	private static List<Long> idTags(View root, int id) {
		// Each tag goes through toString and then Long.parseLong, so a tag of Long 7 or of String
		// "7" both give 7L. A null tag throws NullPointerException, and non-numeric text throws
		// NumberFormatException.
		List<Long> ids = new ArrayList<Long>();
		for (Object tag : tags(root, id))
			ids.add(Long.parseLong(tag.toString()));
		return ids;
	}

	/**
	 * Builds a GangInfo with the given id and the name "gang" followed by the id, so gang(31) is
	 * named gang31.
	 */
	private static GangInfo gang(long id) {
		GangInfo g = new GangInfo();
		g.setId(id);
		g.setName("gang" + id);
		return g;
	}

	/**
	 * Each 1010 button is tagged with the HitlistItem object itself, in list order. Clicking the
	 * second one hands the screen the entry whose target is 12.
	 */
	@Test
	public void hitlistAttackButtonCarriesTheEntry() {
		List<HitlistItem> list = new ArrayList<HitlistItem>();
		for (long target : new long[] { 11, 12 }) {
			HitlistItem item = new HitlistItem();
			item.setTargetId(target);
			item.setBountyDate(Calendar.getInstance());
			list.add(item);
		}
		HitlistView view = new HitlistView(screen, list);

		assertEquals(Arrays.asList((Object) list.get(0), list.get(1)), tags(view, 1010));
		// performClick runs the listener the view installed, which is the Screen activity, so
		// clicked receives the button.
		withId(view, 1010).get(1).performClick();
		assertEquals(12L, ((HitlistItem) screen.clicked.getTag()).getTargetId());
	}

	/**
	 * MyGangView gets no list argument. It reads GANG_MEMBERS and HAS_MORE_MEMBERS, so both are
	 * set before it is constructed.
	 */
	@Test
	public void myGangMembersAre14010WithTheirGangAndMoreIs2003() {
		CoreConstants.GANG_MEMBERS = new ArrayList<GangInfo>(Arrays.asList(gang(31), gang(32)));
		CoreConstants.HAS_MORE_MEMBERS = true;
		MyGangView view = new MyGangView(screen);

		// Copying the members into an ArrayList<Object> lets assertEquals compare them element by
		// element with the tag list.
		assertEquals(new ArrayList<Object>(CoreConstants.GANG_MEMBERS), tags(view, 14010));
		// With HAS_MORE_MEMBERS true, exactly one 2003 view is expected. The test also expects
		// exactly one 2001 view.
		assertEquals(1, withId(view, 2003).size());
		assertEquals(1, withId(view, 2001).size());
	}

	@Test
	public void jobWeaponTilesAreFoundByIdAndHoldJobImageAndCount() throws Exception {
		// A real 4x4 ARGB PNG on disk gives the view an image it can load from a file URI.
		// deleteOnExit removes the file when the JVM exits.
		File png = File.createTempFile("weapon", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
		JobInfo job = new JobInfo();
		job.setId(5);
		job.setName("Rob a bank");
		job.setPayout(200);
		List<WeaponInfo> weapons = new ArrayList<WeaponInfo>();
		for (long id : new long[] { 3, 4 }) {
			WeaponInfo w = new WeaponInfo();
			w.setId(id);
			w.setCount(2);
			// Weapon 3 gets the file URI and weapon 4 a null URL, so tiles are built both with and
			// without an image.
			w.setImageUrl(id == 3 ? png.toURI().toString() : null);
			weapons.add(w);
		}
		job.setWeaponsRequired(weapons);
		JobView view = new JobView(screen, job);

		for (WeaponInfo w : weapons) {
			// Tile ids are 100000 plus the weapon id, the job id and the payout. For weapon 3, job
			// 5 and payout 200 that is 100208, and for weapon 4 it is 100209. Each tile's tag is
			// the job itself.
			RelativeLayout tile = (RelativeLayout) view.findViewById((int) (100000 + w.getId() + job.getId() + job.getPayout()));
			assertSame(job, tile.getTag());
			assertTrue(tile.getChildAt(1) instanceof TextView);
		}
		// The 200.0 literal makes the sum a double, as the payout getter's result does above, so
		// it is cast to int the same way.
		View tile3 = view.findViewById((int) (100000 + 3 + 5 + 200.0));
		// The tile itself handles the click, so clicked is the tile and not one of its children.
		tile3.performClick();
		assertSame(tile3, screen.clicked);
		// The loaded image reaches child 0's tag through the main looper.
		for (int i = 0; i < 100 && ((ViewGroup) tile3).getChildAt(0).getTag() == null; i++) {
			// The image arrives by a post to the main looper. Each round sleeps 50 ms and then
			// drains that looper, for up to 100 rounds, about 5 seconds in all.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Once the load is done, child 0 of the tile carries the loaded Drawable as its tag.
		assertTrue(((ViewGroup) tile3).getChildAt(0).getTag() instanceof Drawable);
	}

	/**
	 * Two invitations give exactly two child rows. Each row's 1020 and 1010 buttons are tagged
	 * with the invitation id, and no 1030 or 1040 view appears anywhere inside.
	 */
	@Test
	public void invitationRowsCarryTheirIdAndNoBulkButtons() {
		List<InvitationInfo> list = new ArrayList<InvitationInfo>();
		for (long id : new long[] { 7, 8 }) {
			InvitationInfo inv = new InvitationInfo();
			inv.setId(id);
			list.add(inv);
		}
		InvitationsView view = new InvitationsView(screen, list);

		assertEquals(2, view.getChildCount());
		assertEquals(Arrays.asList(7L, 8L), idTags(view, 1020));
		assertEquals(Arrays.asList(7L, 8L), idTags(view, 1010));
		// Summing both sizes makes one assertion fail if either id is present.
		assertEquals(0, withId(view, 1030).size() + withId(view, 1040).size());
	}

	/**
	 * All three row buttons, ids 1010, 1020 and 1030, carry their row's GangInfo object, in list
	 * order.
	 */
	@Test
	public void fightRowButtonsCarryTheFighter() {
		List<GangInfo> list = Arrays.asList(gang(41), gang(42));
		FightsView view = new FightsView(screen, list);

		for (int id : new int[] { 1010, 1020, 1030 })
			assertEquals(new ArrayList<Object>(list), tags(view, id));
	}

	/**
	 * The details are padded with spaces so the view's trimming runs on real text. The 6060 tags
	 * must parse to the sender ids 21 and 22.
	 */
	@Test
	public void armyShoutOutMessageButtonCarriesTheSenderGang() {
		List<ShoutOutInfo> list = new ArrayList<ShoutOutInfo>();
		for (long sender : new long[] { 21, 22 }) {
			ShoutOutInfo s = new ShoutOutInfo();
			s.setSenderId(sender);
			s.setSenderName("gang" + sender);
			s.setDetail(" hello ");
			list.add(s);
		}
		ArmyShoutOutView view = new ArmyShoutOutView(screen, list);

		assertEquals(Arrays.asList(21L, 22L), idTags(view, 6060));
	}

	/**
	 * ChallengesView reads CoreConstants.ACTIVE_CHALLENGES, so that list is filled before
	 * construction. Its 15010 and 16010 buttons must each carry the ChallengeInfo of their row.
	 */
	@Test
	public void challengeSupportButtonsCarryTheChallenge() {
		CoreConstants.ACTIVE_CHALLENGES = new ArrayList<ChallengeInfo>();
		for (long id : new long[] { 51, 52 }) {
			ChallengeInfo c = new ChallengeInfo();
			c.setId(id);
			CoreConstants.ACTIVE_CHALLENGES.add(c);
		}
		ChallengesView view = new ChallengesView(screen);

		List<Object> expected = new ArrayList<Object>(CoreConstants.ACTIVE_CHALLENGES);
		assertEquals(expected, tags(view, 15010));
		assertEquals(expected, tags(view, 16010));
	}

	/**
	 * Each 1400 button starts an ACTION_VIEW intent for its own market URL without calling the
	 * screen's onClick, so clicked stays null after the second button is pressed.
	 */
	@Test
	public void dashBoardOfferOpensItsMarketUrlWithoutTheScreensHandler() {
		List<OfferInfo> list = new ArrayList<OfferInfo>();
		for (String app : new String[] { "one", "two" }) {
			OfferInfo o = new OfferInfo();
			o.setDescription("Install " + app);
			o.setMarketUrl("market://details?id=" + app);
			list.add(o);
		}
		DashBoardOffersView view = new DashBoardOffersView(screen, list);

		List<View> buttons = withId(view, 1400);
		assertEquals(2, buttons.size());
		buttons.get(1).performClick();
		// The shadow activity records each startActivity call, and getNextStartedActivity returns
		// the oldest intent it has not yet returned.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=two", started.getDataString());
		assertNull(screen.clicked);
	}

	/**
	 * Sender ids are the message id plus 100, so the 2020 tags must be 161 and 162 while the 3030
	 * tags are 61 and 62. HAS_MORE_MESSAGES true must add exactly one 2003 view.
	 */
	@Test
	public void myWallRowsCarrySenderAndMessageIdsAndMoreIs2003() {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		for (long id : new long[] { 61, 62 }) {
			MessageInfo m = new MessageInfo();
			m.setId(id);
			m.setSenderId(id + 100);
			list.add(m);
		}
		CoreConstants.HAS_MORE_MESSAGES = true;
		MyWallView view = new MyWallView(screen, list);

		assertEquals(Arrays.asList(161L, 162L), idTags(view, 2020));
		assertEquals(Arrays.asList(61L, 62L), idTags(view, 3030));
		assertEquals(1, withId(view, 2003).size());
	}
}
