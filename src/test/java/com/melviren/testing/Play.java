package com.melviren.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.melviren.gangwars.activities.DashBoard;
import com.melviren.gangwars.activities.Registration;
import com.melviren.gangwars.activities.StartGame;
import com.melviren.gangwars.lite.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the game as a person would, in Robolectric against the server stand-in: the screens' worker
 * threads talk to the stand-in for real, and their results reach the main looper, which is run here.
 */
public class Play {

	/** The device the game runs on identifies itself with this id. */
	public static void device(String deviceId) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}

	/** Runs the main looper until a screen starts another activity, and returns that intent (null after 15 s). */
	public static Intent next() {
		Application application = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(application).getNextStartedActivity();
			if (started != null)
				return started;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds (false after 15 s). */
	public static boolean until(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return false;
	}

	/** Opens the screen that the intent names, as the system would. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

	/**
	 * Leaves every screen that open() opened (pause, stop, destroy), as the system would: their refresh
	 * threads, which post to the main looper every second, then end with the test (call it @After).
	 */
	public static void closeAll() {
		for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		opened.clear();
	}

	/** On the registration screen that the intent opens, registers the gang: returns the intent of the screen that follows. */
	public static Intent register(Intent registrationScreen, String name) {
		Registration registration = open(Registration.class, registrationScreen);
		((EditText) registration.findViewById(R.id.editGangName)).setText(name);
		registration.findViewById(R.id.btnNext).performClick();
		registration.findViewById(R.id.btnRegister).performClick();
		return next();
	}

	/** Launches the game on a new device and registers the gang: returns the dashboard it reaches. */
	public static DashBoard newGang(String name) {
		device(StandIn.unique("dev"));
		Robolectric.buildActivity(StartGame.class).setup();
		return open(DashBoard.class, register(next(), name));
	}
}
