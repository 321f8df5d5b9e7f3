package com.melviren.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melviren.gangwars.activities.DashBoard;
import com.melviren.gangwars.activities.Registration;
import com.melviren.gangwars.activities.StartGame;
import com.melviren.gangwars.lite.R;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the game as a person would, in Robolectric against the server stand-in: the screens' worker
 * threads talk to the stand-in for real, and their results reach the main looper, which is run here.
 */
public class Play {

	/** The device the game runs on identifies itself with this id. */
	public static void device(String deviceId) {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric's shadow TelephonyManager gives this id to the game when it asks for the
		// device id.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}

	/** Runs the main looper until a screen starts another activity, and returns that intent (null after 15 s). */
	public static Intent next() {
		Application application = RuntimeEnvironment.getApplication();
		// Worker threads post their results to the main looper at their own pace, so the looper is
		// idled again and again rather than once. The 15 s limit bounds a screen that never moves
		// on.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(application).getNextStartedActivity();
			if (started != null)
				return started;
			try {
				// The short sleep gives the worker threads time to post before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the caller then sees null, as on a
				// timeout.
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
				// An interrupt ends the wait early, and the caller then sees false, as on a
				// timeout.
				break;
			}
		}
		return false;
	}

	/** Opens the screen that the intent names, as the system would. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// Kept so closeAll can pause, stop and destroy this screen after the test.
		opened.add(controller);
		return controller.get();
	}

	/**
	 * The list is static, so closeAll must run after every test or controllers from earlier tests
	 * pile up here.
	 */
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

	/** Launches the game on a new device and registers the gang: returns the intent of the screen that follows. */
	public static Intent register(String name) {
		device(StandIn.unique("dev"));
		Robolectric.buildActivity(StartGame.class).setup();
		return register(next(), name);
	}

	/** Launches the game on a new device and registers the gang: returns the dashboard it reaches. */
	public static DashBoard newGang(String name) {
		return open(DashBoard.class, register(name));
	}

	/** Starts the game again on the device, whose gang is registered: returns the dashboard, with the gang fresh from the server. */
	public static DashBoard login(String deviceId) {
		// Kept so the check below can prove that login replaced GANG_INFO with a new object rather
		// than keeping the one already played.
		GangInfo played = CoreConstants.GANG_INFO;
		device(deviceId);
		Robolectric.buildActivity(StartGame.class).setup();
		Intent started = next();
		// If no screen starts within 15 s, started is null and this line throws. A screen other
		// than the dashboard fails the test.
		assertEquals(DashBoard.class.getName(), started.getComponent().getClassName());
		assertNotSame(played, CoreConstants.GANG_INFO);
		return open(DashBoard.class, started);
	}

	/** The text that the screen's text view shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The first view under view (itself included, depth first) that matches, or null. */
	public static View find(View view, java.util.function.Predicate<View> match) {
		if (match.test(view))
			return view;
		// For a view that is not a ViewGroup the loop never runs, so only the view itself is
		// tested.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Whether a text view under the view holds the text. */
	public static boolean shows(View view, String text) {
		return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
	}

	/** The message of the latest alert dialog ("" when there is none, or it is a progress dialog). */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is a subclass of AlertDialog, so it is excluded by name to keep a loading
		// spinner from counting as a message.
		return dialog == null || dialog instanceof ProgressDialog ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}
}
