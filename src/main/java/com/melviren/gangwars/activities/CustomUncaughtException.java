/*
 * Installs itself as the process-wide uncaught-exception handler when the application starts. On a
 * crash it writes SYNCDATA through DataReaderWriter, shows a toast from a helper thread, waits,
 * and then passes the crash to the previous default handler.
 */
package com.melviren.gangwars.activities;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.melviren.gangwars.bl.DataReaderWriter;
import com.melviren.roleplayinggame.utils.CoreConstants;

public class CustomUncaughtException extends Application implements
		Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler mDfltExceptionHandler;
	Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Default handler assignment
		mDfltExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// We set the handler to this class.
		Thread.setDefaultUncaughtExceptionHandler(this);

	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Runs on the crashing thread before anything else, so the data is written even if the
		// toast fails.
		DataReaderWriter.writeDeltaInFile(this, CoreConstants.SYNCDATA);
		Thread t = new Thread() {

			public void run() {
				// A toast needs a Looper, and the crashing thread may not have a usable one, so
				// the helper thread creates its own.
				Looper.prepare();
				Toast.makeText(mContext, "Application Crashed! Saving Stats",
						Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		};
		t.start();

		// giving some time for toast showing
		try {
			// Gives the toast 2.5 seconds on screen before the previous handler, which usually
			// ends the process, takes over.
			Thread.sleep(2500);

		} catch (InterruptedException e) {
		}

		mDfltExceptionHandler.uncaughtException(thread, ex);
	}
}
