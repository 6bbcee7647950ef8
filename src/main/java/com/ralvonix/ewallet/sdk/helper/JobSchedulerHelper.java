/*
 * Starts the SDK's recurring work by asking the daily and the hourly job service to schedule
 * themselves. It also builds a job dispatcher, backed by the Google Play driver, for code that
 * schedules or cancels jobs.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.ralvonix.ewallet.sdk.service.DailyJobService;
import com.ralvonix.ewallet.sdk.service.HourlyJobService;

/**
 * Schedules the SDK's periodic jobs: the daily history and product sync and the hourly counter
 * and push-token sync.
 */
public class JobSchedulerHelper {

    /**
     * Safe to call on every start: the jobs do not replace one already scheduled.
     */
    public static void scheduleJobs(Context context) {
        DailyJobService.scheduleDailyJob(context);
        HourlyJobService.scheduleHourlyJob(context);
    }

    public static FirebaseJobDispatcher getJobDispatcher(Context context) {
        // Builds a new dispatcher on every call; nothing is cached.
        return new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }
}
