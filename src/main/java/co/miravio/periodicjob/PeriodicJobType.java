/*
 * Maps each recurring job to its class. The constant's name acts as the job's tag: each job's
 * getTag returns its constant's toString, and forTag resolves a tag back through valueOf. Renaming
 * a constant therefore changes the tag a scheduled job carries. getInstance builds a new job by
 * reflection and returns null when that fails.
 */
package co.miravio.periodicjob;

import app.logging.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Enum to represent the different types of recurring tasks that we launch.  Each task must have a
 * unique string tag.
 */
public enum PeriodicJobType {
    CPI_LIST_UPDATE_JOB(CpiListUpdateJob.class),
    DAILY_PERIODIC_JOB(DailyPeriodicJob.class),
    EXPERIMENT_REFRESH_JOB(ExperimentRefreshJob.class),
    DATA_USAGE_REPORT_JOB(DataUsageReportJob.class),
    USER_TRACKING_JOB(UserTrackingPeriodicJob.class),
    TRENDING_SEARCH_REFRESH_JOB(TrendingSearchRefreshJob.class);

    private static final String TAG = PeriodicJobType.class.getSimpleName();

    /**
     * Each class needs a public no-arg constructor, or getInstance returns null.
     */
    private Class<? extends BasePeriodicJob> jobClass;

    PeriodicJobType(Class<? extends BasePeriodicJob> jobClass) {
        this.jobClass = jobClass;
    }

    public BasePeriodicJob getInstance() {
        Constructor<? extends BasePeriodicJob> constructor;
        try {
            // getConstructor finds only public constructors, so a job class with a non-public
            // no-arg constructor also yields null.
            constructor = jobClass.getConstructor();
        } catch (final NoSuchMethodException e) {
            Logger.d(TAG, "Tried to get no-arg constructor for periodic job: " + toString(), e);
            return null;
        }

        BasePeriodicJob job = null;
        try {
            // A new instance on every call; any exception thrown by the constructor arrives
            // wrapped as InvocationTargetException, is logged, and null is returned.
            job = constructor.newInstance();
        } catch (final IllegalAccessException e) {
            Logger.d(TAG, "Failed to instantiate " + toString() + " job", e);
        } catch (final InstantiationException e) {
            Logger.d(TAG, "Failed to instantiate " + toString() + " job", e);
        } catch (final InvocationTargetException e) {
            Logger.d(TAG, "Failed to instantiate " + toString() + " job", e);
        }
        return job;
    }

    public static BasePeriodicJob forTag(String tag) {
        PeriodicJobType type;
        try {
            // Needs the exact, case-sensitive constant name. An unknown tag returns null, while a
            // null tag makes valueOf throw NullPointerException, which is not caught here.
            type = PeriodicJobType.valueOf(tag);
        } catch (final IllegalArgumentException e) {
            Logger.d(TAG, "Tried to get job class for invalid tag: " + tag);
            return null;
        }
        return type.getInstance();
    }
}
