/*
 * Gathers host facts: package name, a stored location, and the MD5 key used to name cached files.
 * The location reads values that GeoCollector keeps in the default shared preferences.
 */
package alberen.sdk;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

/** Facts about the host app and its device that the SDK asks for, and the SDK's key for a URL. */
public class AppInfo {

	private static AppInfo instance;

	public static synchronized AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}

	public String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** The MD5 of the text in hex: the key under which a creative (or a marker file) is stored. */
	public static String hashKey(String text) {
		try {
			// MD5 gives 16 bytes, so the key is always 32 lowercase hex characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from printing as a long sign-extended hex
				// run.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Falls back to the decimal String hashCode, which can be negative and far shorter
			// than an MD5 key.
			return String.valueOf(text.hashCode());
		}
	}

	/** The last path segment of a URL, e.g. "a.jpg" for "http://host/img/a.jpg?x=1". */
	public static String getFileName(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		return name == null ? hashKey(url) : name;
	}

	/** The latitude and longitude GeoCollector stored last, or 0, 0. */
	public double[] getLocationCoords(Context context) {
		if (context == null) {
			return new double[] { 0, 0 };
		}
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored as the raw long bits of each double; a missing key reads 0L, which decodes to
		// 0.0.
		return new double[] { Double.longBitsToDouble(prefs.getLong("alberen.lat", 0)),
				Double.longBitsToDouble(prefs.getLong("alberen.lon", 0)) };
	}

	/** The zones the ad server ties to a location; it names none, as no ad server is reached. */
	public String[] getZonesForLocation(Context context, double latitude, double longitude) {
		return new String[0];
	}
}
