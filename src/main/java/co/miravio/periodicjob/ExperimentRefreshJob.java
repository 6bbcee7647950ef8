/*
 * Updates experiment data through ExperimentHelper, which decides whether an update is needed. It
 * asks to run immediately and always returns 0.
 */
package co.miravio.periodicjob;

import android.content.Context;

import co.miravio.utilities.ExperimentHelper;

/**
 * Periodic job for updating experiment data.
 */
public class ExperimentRefreshJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        ExperimentHelper.updateExperimentDataIfNecessary(context);
        return 0;
    }

    @Override
    long getPeriod() {
        // 21,600 seconds, the same as the base default period.
        return 1 * 60 * 60 * 6; // once every 6 hours
    }

    @Override
    String getTag() {
        return PeriodicJobType.EXPERIMENT_REFRESH_JOB.toString();
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }

}
