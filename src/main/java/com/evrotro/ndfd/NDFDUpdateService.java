/*
 * Runs a background thread that calls NDFDApplication.updatehazards and then sleeps for DELAY,
 * repeating while runFlag is set. onStartCommand sets the flag and starts the thread. onDestroy
 * clears the flag and interrupts the sleep so that the loop ends. START_STICKY asks the system to
 * recreate the service if it is killed.
 */
package com.evrotro.ndfd;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class NDFDUpdateService extends Service {

	/**
	 * Name used for the tag in the Debug window.
	 */
	private static final String TAG="NDFDUpdateService";
	private boolean runFlag = false;
	NDFDApplication ndfdApplication; 
	Updater updater;
	/**
	 * 3600000 ms is one hour between hazard updates.
	 */
	static final int DELAY = 3600000; 

	@Override
	public void onCreate() {
		super.onCreate();
		ndfdApplication = 	(NDFDApplication) getApplication();
		updater = new Updater();
		Log.d(TAG,"onCreate.................");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		runFlag = false;
		// The interrupt wakes the thread from its sleep at once; because runFlag is already false,
		// the loop exits instead of updating again.
		updater.interrupt();
		ndfdApplication.setServiceRunning(false);
		Log.d(TAG,"OnDestroy .......................");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		runFlag  = true;
		updater.start();
		Log.d(TAG,"OnStartCommand ......................");
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients can only start this service; binding is not supported.
		return null;
	}

	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.evrotro.ndfd.NDFDUpdateService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	private class Updater extends Thread {
		public Updater() {
			super("UpdaterService-Updater");
		}
		@Override
		public void run() {
			while (NDFDUpdateService.this.runFlag) {
				Log.d(TAG, "Updater running");
				
				try {
					ndfdApplication.updatehazards();
					Thread.sleep(DELAY);
				} catch (InterruptedException e) {
					// An interrupt that ends the sleep stops the loop for good, so no further
					// updates run on this thread.
					NDFDUpdateService.this.runFlag = false;
				}
			}
		}
	}
	
}
