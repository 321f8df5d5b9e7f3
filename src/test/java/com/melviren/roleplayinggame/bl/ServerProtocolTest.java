/*
 * Runs the game's request and parsing code with no screens. The register and login helpers build
 * the same parameter maps the app posts, send them with ConnectionManager.sendRequest, and parse
 * the answer with XMLResponseParser, which returns the status and reason and fills
 * CoreConstants.GANG_INFO. The tests cover registering and then logging in, a duplicate name, and
 * a job synced with Sync.syncDataToServer that changes the gang the next login reads. Device ids
 * and names are unique in every test because the server keeps gangs between tests.
 */
package com.melviren.roleplayinggame.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.bo.SyncIndivisualJobPerformed;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.bo.SyncJobsPerformed;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.StandIn;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's requests and parsing (ConnectionManager, XMLResponseParser, Sync) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {

	@Before
	public void pointAtStandIn() {
		StandIn.start();
	}

	/** As Registration.register posts it. */
	private static String[] register(String device, String name) throws Exception {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("imeiNumber", device);
		param.put("name", name);
		param.put("appType", "1");
		param.put("buildType", "43");
		param.put("friendCode", "");
		// The tests read the returned array as status at index 0 and reason at index 1.
		return XMLResponseParser.registration(ConnectionManager.sendRequest("registerUser.aspx", param));
	}

	private static String[] login(String device) throws Exception {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("imeiNumber", device);
		param.put("appType", "1");
		// Login sends only the device id and app type; the gang's name comes back in the answer.
		return XMLResponseParser.login(ConnectionManager.sendRequest("login.aspx", param));
	}

	@Test
	public void registeredDeviceLogsInToItsGang() throws Exception {
		String device = StandIn.unique("dev");
		String name = StandIn.unique("gang");
		assertEquals("success", register(device, name)[0]);

		// GANG_INFO is cleared so that the name check proves the login itself filled it.
		CoreConstants.GANG_INFO = null;
		assertEquals("success", login(device)[0]);
		assertEquals(name, CoreConstants.GANG_INFO.getName());
	}

	@Test
	public void takenNameFailsToRegister() throws Exception {
		String name = StandIn.unique("gang");
		// The first registration's result is ignored; only the second one, with the same name from
		// another device, is checked.
		register(StandIn.unique("dev"), name);

		String[] results = register(StandIn.unique("dev"), name);
		assertEquals("failure", results[0]);
		assertEquals("duplicate_name", results[1]);
	}

	@Test
	public void syncedJobChangesTheGangOnTheServer() throws Exception {
		String device = StandIn.unique("dev");
		register(device, StandIn.unique("gang"));
		login(device);
		// Cash, experience and energy are read before the sync so the later login can be compared
		// against them.
		double cash = CoreConstants.GANG_INFO.getCashInHand();
		long experience = CoreConstants.GANG_INFO.getExperiencePoints();
		int energy = CoreConstants.GANG_INFO.getCurrentEnergy();

		// Job 1 of the stand-in's catalogue, recorded as Jobs.calculateAndWriteSyncData records a done job.
		JobInfo job = new JobInfo();
		job.setId(1);
		job.setPayout(150);
		job.setEnergyRequired(1);
		job.setExperienceGained(2);
		// SYNCDATA carries both totals and deltas. Cash in hand and the job cash delta are the
		// payout of 150. Energy becomes energy minus 1, with a delta of -1. The job count becomes
		// the current count plus one.
		CoreConstants.SYNCDATA = new SyncInfo();
		CoreConstants.SYNCDATA.setIsChanged(true);
		CoreConstants.SYNCDATA.setCashInHand(job.getPayout());
		CoreConstants.SYNCDATA.setJobCashDelta(job.getPayout());
		CoreConstants.SYNCDATA.setExperiencePoints(job.getExperienceGained());
		CoreConstants.SYNCDATA.setNumberOfJobs(CoreConstants.GANG_INFO.getNumberOfJobs() + 1);
		CoreConstants.SYNCDATA.setCurrentEnergy(energy - job.getEnergyRequired());
		CoreConstants.SYNCDATA.setEnergyDelat(-job.getEnergyRequired());
		// The per-job entry records job 1 done once, with its payout and energy, and the list's
		// totals repeat these for that single job.
		SyncIndivisualJobPerformed done = new SyncIndivisualJobPerformed();
		done.setJobId((int) job.getId());
		done.setJobsPerformedCount(1);
		done.setCashPayout(job.getPayout());
		done.setEnergyConsumed(job.getEnergyRequired());
		SyncJobsPerformed jobs = CoreConstants.SYNCDATA.getSyncJobs();
		jobs.getJobsPerformedList().add(done);
		jobs.setCashDelta(job.getPayout());
		jobs.setTotalJobsPerformed(1);
		jobs.setTotalEnergyConsumed(job.getEnergyRequired());

		// Sync posts SYNCDATA for this device and must report success.
		assertTrue(Sync.syncDataToServer("gw_syncRequest.aspx", device));

		CoreConstants.GANG_INFO = null;
		login(device);
		// Only directions are checked: cash and experience rise and energy falls; the exact values
		// are left to the server.
		assertTrue(CoreConstants.GANG_INFO.getCashInHand() > cash);
		assertTrue(CoreConstants.GANG_INFO.getExperiencePoints() > experience);
		assertTrue(CoreConstants.GANG_INFO.getCurrentEnergy() < energy);
	}
}
