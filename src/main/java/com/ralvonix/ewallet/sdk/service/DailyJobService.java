/*
 * Schedules and runs a recurring background job that refreshes wallet data through four helpers.
 * scheduleDailyJob registers this service with the job dispatcher. When the job fires, onStartJob
 * starts a thread with a DailyJobRunnable, which calls runDailyJob to run the syncs in turn and
 * then report the job finished. Because the work leaves the calling thread, onStartJob returns
 * true and jobFinished must stay the last step.
 */
package com.ralvonix.ewallet.sdk.service;

import android.content.Context;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.ralvonix.ewallet.sdk.helper.AirtimeGiftHelper;
import com.ralvonix.ewallet.sdk.helper.BalanceSyncHelper;
import com.ralvonix.ewallet.sdk.helper.CreditHistoryHelper;
import com.ralvonix.ewallet.sdk.helper.JobSchedulerHelper;
import com.ralvonix.ewallet.sdk.helper.TopupPacksHelper;

public class DailyJobService extends JobService {

    public static void scheduleDailyJob(Context context) {
        FirebaseJobDispatcher dispatcher = JobSchedulerHelper.getJobDispatcher(context);
        if (dispatcher != null) {
            // executionWindow takes seconds, so 79200 to 93600 means 22 to 26 hours after the last
            // run; setReplaceCurrent(false) keeps a job already scheduled under this tag instead
            // of replacing it.
            int resultCode = dispatcher.schedule(dispatcher.newJobBuilder()
                    .setService(DailyJobService.class)
                    .setTag("com.ralvonix.ewallet.sdk.DailyJobService")
                    .setConstraints(new int[] { 2 })
                    .setTrigger(Trigger.executionWindow(79200, 93600))
                    .setRecurring(true)
                    .setLifetime(2)
                    .setReplaceCurrent(false)
                    .build());
            if (resultCode != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
                Log.w("DailyJobService", "Failed to schedule com.ralvonix.ewallet.sdk.DailyJobService, err code: " + resultCode);
            }
        } else {
            Log.w("DailyJobService", "Failed to schedule job: Failed to get job dispatcher");
        }
    }

    @Override
    public boolean onStartJob(final JobParameters jobParams) {
        Thread worker = new Thread(new DailyJobRunnable(this, jobParams));
        worker.start();
        // True tells the dispatcher the work goes on in the worker thread, so it waits for
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        return true;
    }

    final void runDailyJob(JobParameters jobParams) {
        CreditHistoryHelper.syncCreditHistoryIfDue(this, 0L);
        AirtimeGiftHelper.fetchAirtimeGiftHistory(this, 0L);
        BalanceSyncHelper.syncBalanceIfDue(this, 0L);
        TopupPacksHelper.syncTopupPacks(this);

        // False asks for no retry; the recurring trigger sets up the next run.
        jobFinished(jobParams, false);
    }
}
