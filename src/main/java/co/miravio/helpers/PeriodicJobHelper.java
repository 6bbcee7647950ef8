/*
 * Schedules one GcmNetworkManager periodic task for each PeriodicJobType, or records a counter
 * event and stops when Google Play services are unavailable. A single HandlerThread started when
 * the class loads runs the async entry point and any job flagged to run immediately. Jobs whose
 * builder is null are logged and left unscheduled.
 */
package co.miravio.helpers;

import app.logging.Logger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import co.miravio.R;
import co.miravio.periodicjob.BasePeriodicJob;
import co.miravio.periodicjob.PeriodicJobType;
import co.miravio.utilities.ApiClient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;

public class PeriodicJobHelper {

    private static final String TAG = PeriodicJobHelper.class.getSimpleName();

    /**
     * Backed by the HandlerThread started below, whose looper is never quit, so posted work runs
     * in order on that one thread for the life of the process.
     */
    private static final Handler bgThreadHandler;

    static {
        final HandlerThread thread = new HandlerThread("PeriodicJobHelper");
        thread.start();
        bgThreadHandler = new Handler(thread.getLooper());
    }

    public static void schedulePeriodicTasksAsync(final Context ctx) {
        bgThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                schedulePeriodicTasks(ctx);
            }
        });
    }

    /**
     * Runs on the calling thread; schedulePeriodicTasksAsync moves the Play services checks and
     * scheduling off the caller's thread.
     */
    public static void schedulePeriodicTasks(final Context ctx) {

        if (!hasPlayServices(ctx)) {

            ApiClient.count(
                    ctx,
                    new int[]{
                            R.string.k2_system_data_usage,
                            R.string.k3_play_services_missing
                    });

            return;
        }

        GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(ctx);

        for (PeriodicJobType jobType : PeriodicJobType.values()) {
            final BasePeriodicJob job = jobType.getInstance();
            PeriodicTask.Builder task = job.getBuilder(ctx);
            if (task == null) {
                Logger.info(TAG, "Failed to schedule periodic task " + jobType.toString());
            } else {
                gcmNetworkManager.schedule(task.build());
                if (job.shouldRunImmediately()) {
                    // Immediate runs are posted after scheduling; through the async entry point
                    // they start only after this loop has finished, since both share one thread.
                    bgThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            job.execute(ctx);
                        }
                    });
                }
            }
        }
    }

    private static boolean hasPlayServices(Context ctx) {
        int availability = GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(ctx);

        // Only SUCCESS counts; any other status, such as an update being required, is treated as
        // missing.
        return (availability == ConnectionResult.SUCCESS);
    }
}
