/*
 * Carries a DailyJobService and its JobParameters onto a worker thread, where run() hands both
 * back to runDailyJob.
 */
package com.ralvonix.ewallet.sdk.service;

import com.firebase.jobdispatcher.JobParameters;

class DailyJobRunnable implements Runnable {

    final DailyJobService service;
    final JobParameters jobParams;

    DailyJobRunnable(DailyJobService service, JobParameters jobParams) {
        this.service = service;
        this.jobParams = jobParams;
    }

    @Override
    public void run() {
        service.runDailyJob(jobParams);
    }
}
