/*
 * Carries a HourlyJobService and its JobParameters onto a worker thread, where run() hands both
 * back to runHourlyJob.
 */
package com.ralvonix.ewallet.sdk.service;

import com.firebase.jobdispatcher.JobParameters;

class HourlyJobRunnable implements Runnable {

    final HourlyJobService service;
    final JobParameters jobParams;

    HourlyJobRunnable(HourlyJobService service, JobParameters jobParams) {
        this.service = service;
        this.jobParams = jobParams;
    }

    @Override
    public void run() {
        service.runHourlyJob(jobParams);
    }
}
