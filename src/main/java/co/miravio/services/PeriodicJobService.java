/*
 * Lets GcmNetworkManager run periodic jobs. Each task tag is mapped through PeriodicJobType to a
 * BasePeriodicJob, whose result is returned. When tasks are initialized, the periodic tasks are
 * scheduled again through PeriodicJobHelper.
 */
package co.miravio.services;

import app.logging.Logger;

import co.miravio.helpers.PeriodicJobHelper;
import co.miravio.periodicjob.BasePeriodicJob;
import co.miravio.periodicjob.PeriodicJobType;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

/**
 * Runs the periodic job that matches a task's tag, and schedules the periodic tasks
 * when tasks are initialized.
 */
public class PeriodicJobService extends GcmTaskService {
    private static final String TAG = PeriodicJobService.class.getName();

    @Override
    public int onRunTask(TaskParams taskParams) {
        String tag = taskParams.getTag();
        BasePeriodicJob job = PeriodicJobType.forTag(tag);
        // A tag with no matching job is logged and reported to GcmNetworkManager as a failure.
        if (job == null) {
            Logger.w(TAG, "Failed to execute periodic job for tag: " + tag);
            return GcmNetworkManager.RESULT_FAILURE;
        }

        // The job runs with the application context and decides the result code itself.
        return job.execute(getApplicationContext());
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        // Runs after the superclass setup, so the periodic schedules are recreated whenever
        // GcmNetworkManager asks for task initialization.
        PeriodicJobHelper.schedulePeriodicTasks(getApplicationContext());
    }
}
