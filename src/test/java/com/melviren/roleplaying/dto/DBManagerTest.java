/*
 * Robolectric tests that save news and messages through DBManager with the application context,
 * read them back field by field, and check how getTypeWiseNews splits saved news by type.
 */
package com.melviren.roleplaying.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melviren.roleplayinggame.bo.MessageInfo;
import com.melviren.roleplayinggame.bo.NewsInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	/**
	 * News items differ only by id and type; every other field is fixed so the read-back checks
	 * can compare constants.
	 */
	private static NewsInfo news(long id, int type) {
		NewsInfo n = new NewsInfo();
		n.setId(id);
		n.setTitle("Fight " + id);
		n.setDetail("You won");
		n.setTime("6/1/2011 10:00:00 PM");
		n.setInitiatorId(7);
		n.setInitiatorName("Night Owls");
		n.setnewsType(type);
		return n;
	}

	@Test
	public void savedNewsIsReadBack() {
		Context context = RuntimeEnvironment.getApplication();

		// One saved item means the read-back list must hold exactly one entry with the same
		// values.
		assertTrue(DBManager.saveNews(Arrays.asList(news(11, 2)), context));
		List<NewsInfo> read = DBManager.getNews(context);

		assertEquals(1, read.size());
		NewsInfo n = read.get(0);
		assertEquals(11, n.getId());
		assertEquals("Fight 11", n.getTitle());
		assertEquals("You won", n.getDetail());
		assertEquals("6/1/2011 10:00:00 PM", n.getTime());
		assertEquals(7, n.getInitiatorId());
		assertEquals("Night Owls", n.getInitiatorName());
		assertEquals(2, n.getNewstype());
	}

	@Test
	public void savedMessageIsReadBackWithItsTimeAndType() {
		Context context = RuntimeEnvironment.getApplication();
		MessageInfo m = new MessageInfo();
		m.setId(21);
		m.setSenderId(7);
		m.setSenderName("Night Owls");
		m.setTime("6/1/2011 10:00:00 PM");
		m.setDetail("Meet me");
		m.setMessageType(2);

		assertTrue(DBManager.saveMessages(Arrays.asList(m), context));
		MessageInfo read = DBManager.getMessages(context).get(0);

		assertEquals(21, read.getId());
		assertEquals("6/1/2011 10:00:00 PM", read.getTime());
		assertEquals(2, read.getMessagetype());
	}

	@Test
	public void typeThreeGathersGroupedTypesAndTypeZeroTheRest() {
		Context context = RuntimeEnvironment.getApplication();
		List<NewsInfo> list = new ArrayList<NewsInfo>(Arrays.asList(news(1, 1), news(2, 3), news(3, 8), news(4, 2)));
		DBManager.saveNews(list, context);

		List<NewsInfo> fights = DBManager.getTypeWiseNews(context, 3);
		List<NewsInfo> others = DBManager.getTypeWiseNews(context, 0);

		// Worked case: of types 1, 3, 8 and 2 (ids 1 to 4), type 3 returns two items with id 3
		// first, and type 0 returns only id 1; that makes three, so one saved item is in neither
		// list.
		assertEquals(2, fights.size());
		assertEquals(3, fights.get(0).getId());
		assertEquals(1, others.size());
		assertEquals(1, others.get(0).getId());
	}
}
