/*
 * Reads the device-wide traffic counters and splits them into mobile and non-mobile bytes. It
 * subtracts the totals saved on the previous run, saves the new totals, and sends both differences
 * as one count event.
 */
package co.miravio.helpers;

import android.content.Context;
import android.net.TrafficStats;

import co.miravio.R;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;

/**
 * Reports the whole device's mobile and Wi-Fi traffic since the last report.
 */
public class SystemUsageHelper {

    /**
     * Counts the bytes moved over mobile data and over other networks (Wi-Fi) since the previous
     * run. The device counters restart at boot, so a reading below the stored one counts from zero.
     */
    public static void reportLatestSystemDataUsage(Context context) {
        // Received plus sent bytes since boot.
        long mobileBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        long totalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        // UNSUPPORTED means the device does not expose the counter. Nothing is saved or sent then,
        // so the stored baselines stay as they were.
        if (TrafficStats.getMobileRxBytes() == TrafficStats.UNSUPPORTED
                || TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED) {
            return;
        }
        // Non-mobile traffic is the total minus mobile, clamped at zero.
        long wifiBytes = Math.max(0, totalBytes - mobileBytes);

        long lastMobileBytes = PreferencesManager.getLastMobileBytesValue(context);
        long lastWifiBytes = PreferencesManager.getLastWifiBytesValue(context);
        // Example: stored 5,000 and now 8,000 gives 3,000. After a reboot the counter reads 1,200,
        // which is below the stored 5,000, so all 1,200 count.
        long mobileDelta = mobileBytes >= lastMobileBytes ? mobileBytes - lastMobileBytes : mobileBytes;
        long wifiDelta = wifiBytes >= lastWifiBytes ? wifiBytes - lastWifiBytes : wifiBytes;

        // Baselines are saved before the report goes out, so the next run measures from here
        // however the sending turns out.
        PreferencesManager.setLastMobileBytesValue(context, mobileBytes);
        PreferencesManager.setLastWifiBytesValue(context, wifiBytes);

        ApiClient.count(context,
                context.getString(R.string.k2_system_data_usage),
                String.valueOf(mobileDelta),
                String.valueOf(wifiDelta));
    }
}
