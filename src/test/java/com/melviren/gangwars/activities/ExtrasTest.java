/*
 * Covers features around the main game flow, each run against the StandIn server: a Tapjoy
 * featured app shown from the dashboard, level-up sharing, reporting installed hacking software,
 * saving unsynced data when a thread crashes, and the timer service that refills energy. Several
 * tests change static state in CoreConstants and TapjoyConnect, and tearDown resets it so that
 * later tests do not inherit it. Tests that need direct control of activity or service lifecycles
 * build them with Robolectric instead of Play.
 */
package com.melviren.gangwars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.melviren.gangwars.bl.DataReaderWriter;
import com.melviren.gangwars.lite.R;
import com.melviren.gangwars.services.updateTimer;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.SyncIndivisualJobPerformed;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.testing.Play;
import com.melviren.testing.StandIn;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFeaturedAppObject;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The extras: Tapjoy featured app, push registration, level-up share, anti-cheat report, crash save, timers. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

	/**
	 * Base URL for the featured app's icon and page.
	 */
	private String url;

	@Before
	public void setUp() {
		url = StandIn.start();
	}

	@After
	public void tearDown() {
		Play.closeAll();
		// Static fields shared by every test, reset after each test.
		TapjoyConnect.setFeaturedApp(null);
		CoreConstants.TJF_INFO = null;
		CoreConstants.CHOORI = false;
		CoreConstants.ENERGY_UPDATE_REQUIRED = false;
	}

	@Test
	public void featuredAppShowsOnReturnToTheDashboardAndDownloadOpensItsPage() {
		TapjoyFeaturedAppObject app = new TapjoyFeaturedAppObject();
		app.name = "Street Racer";
		app.amount = 50;
		app.cost = "Free";
		app.iconURL = url + "web/street-racer-icon";
		app.redirectURL = url + "web/street-racer";
		// Set before the gang registers so the dashboard can find it.
		TapjoyConnect.setFeaturedApp(app);
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		// The dashboard leaves the push registration URL pointing at the game server's endpoint.
		assertEquals(CoreConstants.URL + "client/updateRigistationId.aspx", C2DMessaging.serverUrl);

		dashboard.findViewById(R.id.ExperienceBox).performClick();
		// Returning cancelled from the screen that ExperienceBox started is what brings up the
		// notifier.
		shadowOf(dashboard).receiveResult(Play.next(), Activity.RESULT_CANCELED, null);
		Intent next = Play.next();
		assertEquals(TJFAppNotifierDisplay.class.getName(), next.getComponent().getClassName());
		TJFAppNotifierDisplay notifier = Play.open(TJFAppNotifierDisplay.class, next);
		assertEquals("Street Racer", ((TextView) notifier.findViewById(R.id.txtsetname)).getText().toString());

		notifier.findViewById(R.id.btnDownloadApp).performClick();
		next = Play.next();
		assertEquals(FeaturedAppWebView.class.getName(), next.getComponent().getClassName());
		FeaturedAppWebView page = Play.open(FeaturedAppWebView.class, next);
		// Download loads the app's redirect URL into the page's WebView.
		assertEquals(app.redirectURL, shadowOf((WebView) page.findViewById(R.id.FeaturedAppWebView1)).getLastLoadedUrl());

		// Once handled, the featured app is not shown again.
		dashboard.findViewById(R.id.ExperienceBox).performClick();
		// A second return while the looper is idle would run any posted start, yet nothing is
		// started.
		shadowOf(dashboard).receiveResult(Play.next(), Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void levelUpSharesOnFacebookAndAFailedTweetShowsWhy() {
		DashBoard dashboard = Play.newGang(StandIn.unique("gang"));
		dashboard.findViewById(R.id.ExperienceBox).performClick();
		// ExperienceBox opens GangInfoDialog, whose upgrade button leads to UpgradeSP.
		Play.open(GangInfoDialog.class, Play.next()).findViewById(R.id.btnUpgradeSP).performClick();
		UpgradeSP upgrade = Play.open(UpgradeSP.class, Play.next());

		upgrade.findViewById(R.id.BtnFacebook).performClick();
		Intent next = Play.next();
		assertEquals(FacebookDialog.class.getName(), next.getComponent().getClassName());
		// The shared message names the gang and level 1.
		assertEquals(CoreConstants.GANG_INFO.getName() + " just reached to Level 1 in Gang Wars", next.getStringExtra("message"));

		// No Twitter is reachable here: twitter4j fails, and its reason is shown; no sign-in page opens.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shown before the click is kept so that the new one can be told apart from it.
		upgrade.findViewById(R.id.BtnTwitter).performClick();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown != before && shown.isShowing());
		assertFalse(shadowOf(shown).getMessage().toString().equals("tweet posted successfully"));
		assertNull(shadowOf(upgrade).getNextStartedActivity());
	}

	@Test
	public void installedHackingSoftwareIsReportedAndEndsTheGame() throws Exception {
		// In the session that registers the gang, with no list from an earlier login.
		CoreConstants.HACKING_SOFTWARE_INFO = null;
		// Play.register returns the dashboard intent, and the screen is built directly so it can
		// be paused and resumed.
		ActivityController<DashBoard> screen = Robolectric.buildActivity(DashBoard.class, Play.register(StandIn.unique("gang"))).setup();
		// Kept because the report clears GANG_INFO; it is restored at the end.
		GangInfo gang = CoreConstants.GANG_INFO;
		PackageInfo hack = new PackageInfo();
		// The list arrives with registration, and its entry at index 1 is installed through the
		// shadow package manager.
		hack.packageName = CoreConstants.HACKING_SOFTWARE_INFO.getHackingSoftware().get(1);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hack);

		// The installed-package check runs again on resume.
		screen.pause().resume();
		Intent next = Play.next();
		assertEquals(ReportErr.class.getName(), next.getComponent().getClassName());
		assertEquals(hack.packageName, next.getStringExtra("packageName"));
		assertTrue(screen.get().isFinishing());

		// ReportErr's shutdown kills the process: it is taken off the queue once posted, unrun. The
		// stand-in answers only after ReportErr is up, so that setup's looper runs it no sooner.
		Object store = store();
		ReportErr report;
		synchronized (store) {
			report = Robolectric.buildActivity(ReportErr.class, next).setup().get();
		}
		// The private handler is read through reflection so its queue can be inspected.
		Handler handler = ReflectionHelpers.getField(report, "reportErrHandler");
		// Polls for up to 15 seconds until the shutdown callback is posted.
		long end = System.currentTimeMillis() + 15000;
		while (!handler.hasCallbacks(report.updateUIAfeterErr) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		boolean shutdown = handler.hasCallbacks(report.updateUIAfeterErr);
		// Removed before the assertion, so the callback is off the queue even when the assertion
		// fails.
		handler.removeCallbacks(report.updateUIAfeterErr);
		assertTrue(shutdown);
		synchronized (store) {
			// The server keeps each report as the gang id and the package name, separated by a
			// space.
			assertTrue(((List<?>) store.getClass().getField("reportedSoftware").get(store)).contains(gang.getId() + " " + hack.packageName));
		}
		// Reporting cleared the local gang.
		assertNull(CoreConstants.GANG_INFO);
		// The process lives on here: screens left running by other tests still read the gang.
		CoreConstants.GANG_INFO = gang;
	}

	@Test
	public void pendingSyncSavedOnACrashReachesTheServerOnTheNextStart() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Play.register(StandIn.unique("gang"));
		// Baseline read before the job is queued.
		long experience = CoreConstants.GANG_INFO.getExperiencePoints();
		// Job 1 of the stand-in's catalogue (2 experience), done and not yet synced.
		SyncIndivisualJobPerformed done = new SyncIndivisualJobPerformed();
		done.setJobId(1);
		done.setJobsPerformedCount(1);
		// Appended to the pending jobs and flagged as changed, so the saved file has something
		// unsynced to carry.
		CoreConstants.SYNCDATA.getSyncJobs().getJobsPerformedList().add(done);
		CoreConstants.SYNCDATA.setIsChanged(true);

		// The wait below expects this uncaught crash to leave DataFile.dat written with changed
		// data.
		new Thread() {
			public void run() {
				throw new IllegalStateException("crash");
			}
		}.start();
		File saved = new File(application.getFilesDir(), "DataFile.dat");
		long end = System.currentTimeMillis() + 15000;
		// Polls for up to 15 seconds until the file exists and reads back as changed.
		while (!(saved.exists() && DataReaderWriter.readDataFromFile(application).getIsChanged()) && System.currentTimeMillis() < end)
			Thread.sleep(50);

		// Cleared so that StartGame has to read the saved file.
		CoreConstants.SYNCDATA = null;
		Robolectric.buildActivity(StartGame.class).setup();
		assertEquals(DashBoard.class.getName(), Play.next().getComponent().getClassName());
		// Job 1 is worth 2 experience, which the server added during the sync.
		assertEquals(experience + 2, CoreConstants.GANG_INFO.getExperiencePoints());
		Object gang = StandIn.gang(CoreConstants.DEVICE_IDENTIFIER);
		// Client energy matches the server record after the sync.
		assertEquals(gang.getClass().getField("energy").getInt(gang), CoreConstants.GANG_INFO.getCurrentEnergy());
		// The saved file is flagged as unchanged once its data reached the server.
		assertFalse(DataReaderWriter.readDataFromFile(application).getIsChanged());
	}

	@Test
	public void timerServiceRefillsEnergyOnTheDashboard() {
		Intent dashboardScreen = Play.register(StandIn.unique("gang"));
		// A point short at the start (no point flagged yet), and the server's counter two seconds
		// before the point comes back.
		final int max = CoreConstants.GANG_INFO.getMaxEnergy();
		CoreConstants.GANG_INFO.setCurrentEnergy(max - 1);
		CoreConstants.ENERGY_UPDATE_REQUIRED = false;
		CoreConstants.GANG_INFO.setEnergyCounter(gameserver.Catalogue.ENERGY_MINUTES * 60 - 2);
		// The dashboard shows max - 1 right after opening.
		final TextView energy = (TextView) Play.open(DashBoard.class, dashboardScreen).findViewById(R.id.txtCurrentEnergy);
		assertEquals("" + (max - 1), energy.getText().toString());

		// Robolectric records started services without running them, so updateTimer is created and
		// started by hand.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(updateTimer.class.getName(), service.getComponent().getClassName());
		ServiceController<updateTimer> timer = Robolectric.buildService(updateTimer.class, service).create().startCommand(0, 1);
		try {
			// The counter starts 2 seconds short of the refill, so the display should reach max
			// shortly.
			assertTrue(Play.until(() -> energy.getText().toString().equals("" + max)));
		} finally {
			// Destroyed in finally so the timer stops even when the wait fails.
			timer.destroy();
		}
	}

	/** The stand-in's store (see gameserver.Store), outside the sandbox like the stand-in. */
	private static Object store() throws Exception {
		// Fails here rather than in a later synchronized block if StandIn has no store.
		Object store = StandIn.store();
		assertNotNull(store);
		return store;
	}
}
