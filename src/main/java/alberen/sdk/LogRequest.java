/*
 * A Runnable that holds a tracking hit's URL, type and location and, when run, only writes them as
 * one debug log line under a fixed tag.
 */
package alberen.sdk;

import android.util.Log;

/**
 * One tracking hit (opportunity, impression, click, video stage...) for the ad server. No ad server
 * is reached: the hit is written to the log instead of being sent.
 */
public class LogRequest implements Runnable {

	/**
	 * Package-private and set once in the constructor.
	 */
	final String url;
	final String type;
	final String location;

	public LogRequest(String url, String type, String location) {
		this.url = url;
		this.type = type;
		this.location = location;
	}

	@Override
	public void run() {
		Log.d("AlberenAdSDK", "tracking " + type + " (" + location + "): " + url);
	}
}
