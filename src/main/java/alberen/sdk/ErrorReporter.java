/*
 * Keeps a bounded list of formatted error lines, each also logged as a warning when reported.
 * sendStoredErrors logs the list and empties it; both methods lock the list, so reports from
 * several threads do not interleave.
 */
package alberen.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs the SDK's caught errors and keeps the latest ones until sendStoredErrors hands them on. No
 * error server is reached: sending writes the stored reports to the log and forgets them.
 */
public class ErrorReporter {

	private static final String TAG = "AlberenAdSDK";
	/**
	 * At most 50 reports are kept; the oldest goes first.
	 */
	private static final int MAX_STORED = 50;
	private static final List<String> stored = new ArrayList<String>();

	/**
	 * Records one error: the exception text, the method it was caught in, the ad URL and ids that
	 * were in use, and the class and line the report names.
	 */
	public static void report(String error, String method, String adUrl, String id, String adId, String extra,
			String className, int line) {
		// e.g. "Foo.bar:12 boom url=u ad=7", with empty or null parts left out.
		String entry = className + "." + method + ":" + line + " " + error + part(" url=", adUrl) + part(" id=", id)
				+ part(" ad=", adId) + part(" ", extra);
		Log.w(TAG, entry);
		synchronized (stored) {
			// Removing index 0 keeps the list at MAX_STORED in report order.
			if (stored.size() == MAX_STORED) {
				stored.remove(0);
			}
			stored.add(entry);
		}
	}

	private static String part(String label, String value) {
		return value == null || value.length() == 0 ? "" : label + value;
	}

	public static void sendStoredErrors() {
		synchronized (stored) {
			for (String entry : stored) {
				Log.i(TAG, "stored error: " + entry);
			}
			stored.clear();
		}
	}
}
