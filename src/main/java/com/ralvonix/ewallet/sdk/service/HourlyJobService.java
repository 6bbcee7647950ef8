/*
 * Schedules and runs a recurring job that posts pending device counters and syncs the push token.
 * Its flow matches DailyJobService: scheduleHourlyJob registers the job, onStartJob hands it to a
 * thread running HourlyJobRunnable, and runHourlyJob does the work and then calls jobFinished.
 */
package com.ralvonix.ewallet.sdk.service;

import android.content.Context;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;
import com.ralvonix.ewallet.sdk.helper.FcmTokenHelper;
import com.ralvonix.ewallet.sdk.helper.JobSchedulerHelper;

public class HourlyJobService extends JobService {

    public static void scheduleHourlyJob(Context context) {
        FirebaseJobDispatcher dispatcher = JobSchedulerHelper.getJobDispatcher(context);
        if (dispatcher != null) {
            // The window is 1800 to 5400 seconds, i.e. 30 to 90 minutes after the last run; a job
            // already scheduled under this tag is kept.
            int resultCode = dispatcher.schedule(dispatcher.newJobBuilder()
                    .setService(HourlyJobService.class)
                    .setTag("com.ralvonix.ewallet.sdk.HourlyJobService")
                    .setConstraints(new int[] { 2 })
                    .setTrigger(Trigger.executionWindow(1800, 5400))
                    .setRecurring(true)
                    .setLifetime(2)
                    .setReplaceCurrent(false)
                    .build());
            if (resultCode != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
                Log.w("HourlyJobService", "Failed to schedule com.ralvonix.ewallet.sdk.HourlyJobService, err code: " + resultCode);
            }
        } else {
            Log.w("HourlyJobService", "Failed to schedule job: Failed to get job dispatcher");
        }
    }

    @Override
    public boolean onStartJob(final JobParameters jobParams) {
        Thread worker = new Thread(new HourlyJobRunnable(this, jobParams));
        worker.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        // Returning true asks the dispatcher to retry a job it stopped early.
        return true;
    }

    final void runHourlyJob(JobParameters jobParams) {
        DeviceInfoHelper.postPendingCounters(this);
        FcmTokenHelper.syncFcmToken(this);

        // Must follow both calls, since it ends the job the dispatcher is waiting on; false
        // requests no retry.
        jobFinished(jobParams, false);
    }
}
