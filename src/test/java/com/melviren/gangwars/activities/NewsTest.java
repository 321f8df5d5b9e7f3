package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() {
		StandIn.start();
		// Cleared so that FightActions initializes again in this test and does not keep the static
		// value set by an earlier one.
		FightActions.isInitialized = false;
	}

	@After
	public void tearDown() {
		Play.closeAll();
	}

	@Test
	public void fightShowsOnceInTheOtherGangsNewsUntilAllIsDeleted() {
		Play.newGang(StandIn.unique("gang"));
		// The target's id, name and device are kept now, because the attacker's newGang replaces
		// all three in CoreConstants.
		long targetId = CoreConstants.GANG_INFO.getId();
		String targetName = CoreConstants.GANG_INFO.getName();
		String targetDevice = CoreConstants.DEVICE_IDENTIFIER;

		String attacker = StandIn.unique("gang");
		Play.newGang(attacker);
		// The fight as the Fight screen starts it (action 3).
		Intent fight = new Intent().putExtra("targetName", targetName).putExtra("targetId", targetId)
				.putExtra("action", (byte) 3).putExtra("bountyAmount", 0.0);
		Play.open(FightActions.class, fight);
		// The result shows once the fight's animation (about 5 s of the screen's clock) has run.
		assertTrue(Play.until(() -> {
			// Each poll advances the main looper by 500 ms so the animation's delayed work runs.
			// About 5 s of animation takes roughly ten polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		}));
		// The fight has to end on FightResult and not on some other screen.
		assertEquals(FightResult.class.getName(), Play.next().getComponent().getClassName());

		// The attacked gang starts the game on its device and opens its news.
		DashBoard dashboard = Play.login(targetDevice);
		String attacked = attacker + " attacked you";
		// The first visit loads the news from the server. openNews also asserts that the fight
		// text appears exactly once.
		openNews(dashboard, attacked);
		// On a later visit the news comes from the saved list: the notice on top, the fight once, no blank row.
		News news = openNews(dashboard, attacked);
		// Child 0 of News_List holds the rows. Two rows are the level notice plus the single
		// fight, so a repeated or blank row fails here.
		ViewGroup rows = (ViewGroup) ((ViewGroup) news.findViewById(R.id.News_List)).getChildAt(0);
		assertEquals(2, rows.getChildCount());
		assertTrue(Play.shows(rows.getChildAt(0), ", level "));

		news.findViewById(R.id.btnDeleteAll).performClick();
		assertTrue(Play.until(() -> Play.dialogMessage().equals(news.getString(R.string.msg_delete_allnews))));
		assertFalse(Play.shows(news.findViewById(R.id.News_List), attacked));
		// A null text waits for the result line, because an emptied news list has no row to wait
		// for.
		News again = openNews(dashboard, null);
		assertEquals(again.getString(R.string.txt_no_news), Play.text(again, R.id.txt_NewsResult));
	}

	/** From the dashboard, the news screen once it shows the text (or, for null, its result line). */
	private static News openNews(DashBoard dashboard, String text) {
		dashboard.findViewById(R.id.btnNews).performClick();
		News news = Play.open(News.class, Play.next());
		View list = news.findViewById(R.id.News_List);
		assertTrue(Play.until(() -> text == null ? news.findViewById(R.id.txt_NewsResult).isShown()
				: Play.shows(list, text)));
		if (text != null)
			assertEquals(1, count(list, text));
		return news;
	}

	/**
	 * Counts every TextView in the tree whose text contains the string. A fight listed twice gives
	 * 2, which the once-only check in openNews rejects.
	 */
	private static int count(View view, String text) {
		int found = view instanceof TextView && ((TextView) view).getText().toString().contains(text) ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found += count(((ViewGroup) view).getChildAt(i), text);
		return found;
	}
}
