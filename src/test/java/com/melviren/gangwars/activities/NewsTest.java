package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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
		FightActions.isInitialized = false;
	}

	@After
	public void tearDown() {
		Play.closeAll();
	}

	@Test
	public void fightShowsInTheOtherGangsNews() {
		Play.newGang(StandIn.unique("gang"));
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
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		}));
		assertEquals(FightResult.class.getName(), Play.next().getComponent().getClassName());

		// The attacked gang starts the game on its device and opens its news.
		DashBoard dashboard = Play.login(targetDevice);
		dashboard.findViewById(R.id.btnNews).performClick();
		News news = Play.open(News.class, Play.next());
		assertTrue(Play.until(() -> Play.shows(news.findViewById(R.id.News_List), attacker + " attacked you")));
	}
}
