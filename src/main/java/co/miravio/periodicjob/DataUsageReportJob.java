/*
 * Reports the latest system data usage through SystemUsageHelper, passing the application context
 * rather than the one given. It keeps the base six-hour period and one-hour flex, but asks for the
 * device to be charging.
 */
package co.miravio.periodicjob;

import android.content.Context;

import co.miravio.helpers.SystemUsageHelper;

/**
 * Periodic job for reporting current data usage information.
 */
public class DataUsageReportJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        SystemUsageHelper.reportLatestSystemDataUsage(context.getApplicationContext());
        return 0;
    }

    @Override
    boolean requiresCharging() {
        return true;
    }

    @Override
    String getTag() {
        return PeriodicJobType.DATA_USAGE_REPORT_JOB.toString();
    }
}
