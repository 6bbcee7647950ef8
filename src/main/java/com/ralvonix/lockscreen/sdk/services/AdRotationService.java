/*
 * Bound service whose binder runs a background loop that pauses for a set interval and then asks
 * the activity's UI thread to load the next cached ad. The loop stops after a per-cycle count that
 * it reads from the SDK settings.
 */
package com.ralvonix.lockscreen.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralvonix.lockscreen.sdk.LockScreenActivity;
import com.ralvonix.lockscreen.sdk.LockScreenSDK;
import com.ralvonix.lockscreen.sdk.helpers.LockscreenAdHelper;

public class AdRotationService extends Service {

	public static final int DEFAULT_INTERVAL = 30; //seconds
	public static final int DEFAULT_MAX_PER_CYCLE = 5;
	private AdRotationServiceBinder adRotationServiceBinder = new AdRotationServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return adRotationServiceBinder;
	}

	public class AdRotationServiceBinder extends Binder {
		/**
		 * Each call starts its own thread, which runs its own rotation loop.
		 */
		public void startAdRotation(final LockscreenAdHelper helper, final LockScreenActivity activity) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					rotateAds(helper, activity);
				}
			};

			new Thread(r).start();
		}

		final void rotateAds(final LockscreenAdHelper helper, final LockScreenActivity activity) {
			int adCounter = 0;
			try {
				while (adCounter < LockScreenSDK.getRotateAdsMaxPerCycle(activity)) {
					// The interval and the maximum are read again on every pass. For example, an
					// interval of 30 sleeps 30000 ms before each load.
					Thread.sleep(LockScreenSDK.getRotateAdsInterval(activity) * 1000); //seconds -> millis.
					// The ad load is posted to the activity's UI thread instead of running on this
					// worker thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							helper.loadCachedAd();
						}
					});
					adCounter++;
				}
			} catch (InterruptedException e) { }


		}
	}
}
