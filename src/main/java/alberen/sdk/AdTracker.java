/*
 * Stands in for the ad server's reporting and per-zone creative requests, writing each call to the
 * log under the SDK tag. processAdId is the only method that changes state: it raises
 * isCreativeReady, which the creative loop polls.
 */
package alberen.sdk;

import android.util.Log;

import java.util.HashMap;

/**
 * Reports shown ads to the ad server and asks the mediation server for a creative per zone. No ad
 * server is reached: reports go to the log, and every zone answers "no creative" at once, which
 * lets the creative loop move on to the next zone.
 */
public class AdTracker {

	/**
	 * Created lazily; its two public fields are shared by every caller.
	 */
	private static AdTracker instance;

	/** Raised when the last zone request has been answered. */
	public boolean isCreativeReady = false;
	/** The zone ids of the configured zone list being split. */
	public String[] zoneParts = new String[0];

	public static synchronized AdTracker getInstance() {
		if (instance == null) {
			instance = new AdTracker();
		}
		return instance;
	}

	public void processAdId(String zoneId) {
		Log.d("AlberenAdSDK", "no creative for zone " + zoneId);
		// Raised after every zone, so a caller waiting on the flag never blocks.
		isCreativeReady = true;
	}

	/**
	 * The raw HashMap is logged through its toString, so every field appears in the log.
	 */
	public void processAdMap(HashMap adMap) {
		Log.d("AlberenAdSDK", "served ad " + adMap);
	}

	public void trackAd(HashMap adMap) {
		Log.d("AlberenAdSDK", "shown ad " + adMap);
	}

	public void trackUrl(String adId) {
		Log.d("AlberenAdSDK", "shown ad " + adId);
	}
}
