/*
 * A lazily created singleton that marks when the current ad started, on the elapsed-realtime
 * clock, and stores runtime config text in the default preferences. reset moves the mark to now;
 * elapsedRealtime counts from boot, sleep included, so changes to the wall clock do not shift it.
 */
package alberen.sdk;

import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.InputStream;

/**
 * Times the ad on screen (reset when an ad starts) and fetches the runtime config that the
 * monitor thread asks for. No runtime config server is reached: downloadStream answers with no
 * stream, so the settings in SdkConfig stay as they are.
 */
public class ProgressTimerTask {

	private static ProgressTimerTask instance;
	/**
	 * Starts at construction, so until the first reset the time runs from the first getInstance
	 * call.
	 */
	private long startedAt = SystemClock.elapsedRealtime();

	public static synchronized ProgressTimerTask getInstance() {
		if (instance == null) {
			instance = new ProgressTimerTask();
		}
		return instance;
	}

	public void reset() {
		startedAt = SystemClock.elapsedRealtime();
	}

	public InputStream downloadStream(String url) {
		return null;
	}

	/** Keeps the downloaded runtime config text in the preferences under "runtimeConfig". */
	public void cacheStream(InputStream stream) {
		// The whole stream is read into text by DisplayAds.readStream before it is stored, and
		// SdkConfig.context must already be set.
		String config = DisplayAds.readStream(stream);
		PreferenceManager.getDefaultSharedPreferences(SdkConfig.context).edit().putString("runtimeConfig", config).apply();
	}
}
