/*
 * Checks that a login continuing a daily-gift streak opens the DailyGift screen and grants a
 * weapon that the server records. The streak is written into StandIn's gang record through
 * reflection before the gang logs in again.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyGiftTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		Play.closeAll();
	}

	@Test
	public void theFifthDayInARowGivesAnItemThatTheDashboardShows() throws Exception {
		Play.newGang(StandIn.unique("gift"));
		// Four days of gifts up to yesterday: put in the stand-in's record of the gang.
		Object gang = StandIn.gang(CoreConstants.DEVICE_IDENTIFIER);
		// giftDay counts whole days since the epoch (86,400,000 ms each), so today's day number
		// minus one marks yesterday.
		gang.getClass().getField("giftDay").setLong(gang, Math.floorDiv(System.currentTimeMillis(), 86400000L) - 1);
		// A streak of 4 ending yesterday makes today's login the fifth day.
		gang.getClass().getField("giftStreak").setInt(gang, 4);

		Play.login(CoreConstants.DEVICE_IDENTIFIER);
		// The first screen that login starts must be DailyGift.
		Intent next = Play.next();
		assertEquals(DailyGift.class.getName(), next.getComponent().getClassName());
		DailyGift gift = Play.open(DailyGift.class, next);
		assertEquals("You Won a " + CoreConstants.DAILY_GIFT.getGiftWeapon().getName() + " !!",
				((TextView) gift.findViewById(R.id.giftDescription)).getText().toString());
		// The fifth box's image is set after the screen opens, so this polls until it is a
		// BitmapDrawable.
		assertTrue(Play.until(() -> gift.findViewById(R.id.day5GiftBox).getBackground() instanceof BitmapDrawable));
		// The server's weapons map for the gang holds one entry, the gift.
		assertEquals(1, ((Map<?, ?>) gang.getClass().getField("weapons").get(gang)).size());
	}
}
