/*
 * Feeds hand-written login and registration answers to XMLResponseParser, with no server and no
 * Robolectric runner. Each test checks the returned status and reason and the GangInfo stored in
 * CoreConstants.GANG_INFO. The shared gangInfo fragment is spliced into each success answer.
 */
package com.melviren.roleplayinggame.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.Before;
import org.junit.Test;

public class XMLResponseParserTest {

	/**
	 * Gang 42, with cash 1500, level 2 and friend code OWL42, supplies the values the tests
	 * assert; the other fields are not checked.
	 */
	private static final String GANG = "<gangInfo><gangId>42</gangId><name>Night Owls</name><armyId>0</armyId>"
			+ "<numberOfJobs>3</numberOfJobs><currentEnergy>10</currentEnergy><maxEnergy>10</maxEnergy>"
			+ "<currentStamina>3</currentStamina><maxStamina>3</maxStamina><currentHealth>100</currentHealth>"
			+ "<maxHealth>100</maxHealth><attackStrength>5</attackStrength><defenseStrength>5</defenseStrength>"
			+ "<skillPoints>0</skillPoints><totalIncome>0</totalIncome><totalUpkeep>0</totalUpkeep>"
			+ "<bankBalance>0</bankBalance><cashInHand>1500</cashInHand><experiencePoints>12</experiencePoints>"
			+ "<gangLevel>2</gangLevel><levelExp>2</levelExp><levelMaxExp>20</levelMaxExp>"
			+ "<friendCode>OWL42</friendCode></gangInfo>";

	@Before
	public void clearGang() {
		// GANG_INFO is static, so it is cleared before each test; otherwise the failure test's
		// null check could see an earlier gang.
		CoreConstants.GANG_INFO = null;
	}

	@Test
	public void loginFillsGangInfo() throws Exception {
		String[] results = XMLResponseParser.login("<GangWars><login><status>success</status>"
				+ "<reason></reason>" + GANG + "<dailyGift><status>false</status></dailyGift></login></GangWars>");

		assertEquals("success", results[0]);
		assertEquals(42, CoreConstants.GANG_INFO.getId());
		assertEquals("Night Owls", CoreConstants.GANG_INFO.getName());
		// Cash is compared as a double with zero tolerance, so 1500 must parse exactly.
		assertEquals(1500.0, CoreConstants.GANG_INFO.getCashInHand(), 0);
		assertEquals(2, CoreConstants.GANG_INFO.getLevel());
	}

	@Test
	public void loginFailureKeepsReasonAndNoGang() throws Exception {
		String[] results = XMLResponseParser.login("<GangWars><login><status>failure</status>"
				+ "<reason>user doesn't exists</reason></login></GangWars>");

		assertEquals("failure", results[0]);
		// On failure the reason text comes back at index 1 and no gang is stored.
		assertEquals("user doesn't exists", results[1]);
		assertNull(CoreConstants.GANG_INFO);
	}

	@Test
	public void registrationFillsGangInfo() throws Exception {
		String[] results = XMLResponseParser.registration("<GangWars><registration><status>success</status>"
				+ "<reason>Welcome to Gang Wars</reason>" + GANG + "</registration></GangWars>");

		assertEquals("success", results[0]);
		// Registration returns its reason even on success.
		assertEquals("Welcome to Gang Wars", results[1]);
		assertEquals(42, CoreConstants.GANG_INFO.getId());
		assertEquals("OWL42", CoreConstants.GANG_INFO.getFriendCode());
	}
}
