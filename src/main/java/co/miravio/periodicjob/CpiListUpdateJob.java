package co.miravio.periodicjob;

import android.content.Context;

import co.miravio.ads.AdController;

/**
 * Periodic job that's responsible for updating the list of CPI offers.
 */
public class CpiListUpdateJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        // The return value of 0 is the result code reported for every run.
        AdController.getInstance().refreshDirectAds(context);
        return 0;
    }

    @Override
    long getPeriod() {
        // 4 hours is 14,400 seconds, using the default 1-hour flex.
        return 1 * 60 * 60 * 4; // once every 4 hours
    }

    @Override
    String getTag() {
        return PeriodicJobType.CPI_LIST_UPDATE_JOB.toString();
    }
}
