/*
 * Finds the freshest last-known location among the enabled location providers and saves its
 * latitude and longitude to the default shared preferences, but only when the app holds coarse
 * location permission. A single lazily created instance is handed out, and collect reads
 * SdkConfig.context, so that field must be set before collect is called.
 */
package alberen.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

/** Stores the device's last known location for AppInfo.getLocationCoords, when the app may read it. */
public class GeoCollector {

	private static GeoCollector instance;

	public static synchronized GeoCollector getInstance() {
		if (instance == null) {
			instance = new GeoCollector();
		}
		return instance;
	}

	public void collect() {
		Context context = SdkConfig.context;
		// Without coarse permission nothing is read or stored, and geoEnabled keeps whatever value
		// it had.
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// getProviders(true) lists only enabled providers, and providers with no fix are skipped;
		// the fix with the largest getTime wins, e.g. a network fix at 200 beats a gps fix at 100.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		if (best != null) {
			SdkConfig.geoEnabled = true;
			// SharedPreferences has no double type, so each coordinate goes in as its raw long
			// bits and must be read back with Double.longBitsToDouble.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putLong("alberen.lat", Double.doubleToLongBits(best.getLatitude()))
					.putLong("alberen.lon", Double.doubleToLongBits(best.getLongitude())).apply();
		}
	}
}
