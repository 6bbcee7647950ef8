package co.miravio.periodicjob;

import android.content.Context;

import co.miravio.services.PeriodicJobService;

import com.google.android.gms.gcm.PeriodicTask;

/**
 * Base periodic job.  This is an offline job that runs periodically.  It is only
 * valid if you can generate a unique tag for each subclass (i.e. no two jobs will clash).  See
 * {@link PeriodicJobType} to see the list of tags that are valid, and to create your own.
 *
 * There is some basic default logic here, which can be overridden.
 */
public abstract class BasePeriodicJob {

    /** Return the tag for this job. */
    abstract String getTag();

    /** Get the period, measured in seconds.  This defaults to 6 hours (21600 secs). */
    long getPeriod() {
        return 21600L;
    }

    /** Get the amount of flexibility in the time that the job runs.  Default is 1 hour (3600 secs). */
    long getFlex() {
        return 3600L;
    }

    /** Should the job persist across restarts (defaults to `true`). */
    boolean shouldPersist() {
        return true;
    }

    /** If the job should run immediately after being created (defaults to `false`). */
    public boolean shouldRunImmediately() {
        return false;
    }

    /**
     * If a job is already registered with this job's tag, whether to update the current job with
     * the new data.  Defaults to `false`.
     */
    boolean shouldUpdateCurrent() {
        return false;
    }

    /** Whether the job requires charging (defaults to `false`). */
    boolean requiresCharging() {
        return false;
    }

    /** What kind of network is required (defaults to `0`). */
    int getRequiredNetwork() {
        // Passed unchanged to PeriodicTask.Builder.setRequiredNetwork.
        return 0;
    }

    /** Actually execute the job. */
    public abstract int execute(Context context);

    // DO NOT OVERRIDE ANYTHING BELOW HERE

    public PeriodicTask.Builder getBuilder(Context context) {
        // The scheduler runs PeriodicJobService, which has to map the tag back to a job via
        // PeriodicJobType.forTag. The tag is also the scheduler's key for replacing an existing
        // task.
        return new PeriodicTask.Builder()
                .setService(PeriodicJobService.class)
                .setPeriod(getPeriod())
                .setFlex(getFlex())
                .setTag(getTag())
                .setPersisted(shouldPersist())
                .setUpdateCurrent(shouldUpdateCurrent())
                .setRequiresCharging(requiresCharging())
                .setRequiredNetwork(getRequiredNetwork());
    }
}
