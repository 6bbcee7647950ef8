/*
 * Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher of Firebase JobDispatcher, which
 * no registry serves. Only the members this project calls. schedule() sets an AlarmManager alarm
 * at the start of the job's execution window (repeating at that interval for a recurring job)
 * that starts the job's JobService with the job's tag; the service then runs onStartJob.
 */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final Context context;

    public FirebaseJobDispatcher(Driver driver) {
        this.context = driver.getContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setComponent(new ComponentName(context, job.serviceName))
                .putExtra(JobService.EXTRA_TAG, job.tag);
        int requestCode = job.tag.hashCode();
        // A job already scheduled under this tag is kept unless the job asks to replace it.
        if (!job.replaceCurrent && PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return SCHEDULE_RESULT_SUCCESS;
        }
        PendingIntent operation = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long startMs = job.trigger.windowStart * 1000L;
        long triggerAt = SystemClock.elapsedRealtime() + startMs;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (job.recurring) {
            // Unlike the real dispatcher, windowEnd is never read; a recurring window of 0..30
            // gives a 0 ms start, which the one-minute floor raises to a 60000 ms interval.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt,
                    Math.max(startMs, 60000L), operation);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, operation);
        }
        return SCHEDULE_RESULT_SUCCESS;
    }
}
