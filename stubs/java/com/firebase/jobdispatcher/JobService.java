/*
 * Stand-in for com.firebase.jobdispatcher.JobService of Firebase JobDispatcher, which no registry
 * serves. Started by the stand-in dispatcher's alarm with a job tag, it calls onStartJob on the
 * main thread; when that returns false, or when the job later calls jobFinished, the start is
 * done and the service stops once no job is left running.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";

    private int runningJobs;
    private int lastStartId;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            lastStartId = startId;
        }
        if (intent == null || !ACTION_EXECUTE.equals(intent.getAction())) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        JobParameters job = new JobParameters();
        synchronized (this) {
            runningJobs++;
        }
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
        return START_NOT_STICKY;
    }

    /**
     * A recurring job's alarm keeps repeating, so needsReschedule asks for nothing more here.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        synchronized (this) {
            runningJobs--;
        }
        stopIfIdle();
    }

    private synchronized void stopIfIdle() {
        if (runningJobs <= 0) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
