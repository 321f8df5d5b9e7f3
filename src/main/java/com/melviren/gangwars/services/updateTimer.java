/*
 * Runs a background service that, once created, starts one thread which calls
 * Methods.updateAllTimers and then Methods.updateTimelyStats about once a second, skipping both
 * calls while CoreConstants.GANG_INFO is null. Destroying the service interrupts that thread, and
 * the loop ends when the interrupt surfaces as an InterruptedException.
 */
package com.melviren.gangwars.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.Calendar;
import java.util.Timer;

public class updateTimer extends Service {
	
	private Long counter=0L;
	private Timer timer = new Timer();
	private final Calendar time = Calendar.getInstance();
	private Thread tickThread;


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		try {
			startTickThread();
		} catch(Exception e){
			e.printStackTrace();
		}
	 
	}
	   
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(tickThread!=null){
			tickThread.interrupt();
			tickThread = null;
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("service ", "service onStart ");
		super.onStart(intent, startId);
	}
	
	private void startTickThread()throws Exception {
		tickThread = new Thread() {
			public void run() {
				try {
					while (true) {
						if(CoreConstants.GANG_INFO!=null){	
							Methods.updateAllTimers();
							Methods.updateTimelyStats();
						}	
						
						// Besides pacing the loop, this sleep is where an interrupt from onDestroy
						// surfaces: sleep throws InterruptedException when the flag is set, even
						// if the flag was set during the update calls.
						Thread.sleep(1000);
						
					}
				} catch (InterruptedException e) {
					// interrupted from onDestroy: stop ticking
				}
			}
		};
		tickThread.start();
	}
	
	private void shutdownCounter() {
		if (timer != null) timer.cancel();
	}
}
