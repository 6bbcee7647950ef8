/*
 * Sends device data, network data and the install event through ApiClient, in that order. It runs
 * every two days with a six-hour flex and asks to run immediately. It returns 0 whatever the calls
 * do.
 */
package co.miravio.periodicjob;

import android.content.Context;

import co.miravio.utilities.ApiClient;

public class UserTrackingPeriodicJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        ApiClient.trackDeviceData(context);
        ApiClient.trackNetworkData(context);
        ApiClient.trackInstall(context);
        return 0;
    }

    @Override
    long getPeriod() {
        // 172,800 seconds.
        return 2 * 24 * 60 * 60; // 2 days.
    }

    @Override
    long getFlex() {
        // 21,600 seconds.
        return 6 * 60 * 60; // +/- 6 hours.
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }

    @Override
    String getTag() {
        return PeriodicJobType.USER_TRACKING_JOB.toString();
    }
}
