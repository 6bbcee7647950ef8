/*
 * Stand-in for com.google.android.gms.gcm.GcmTaskService of Google Cloud Messaging
 * (play-services-gcm), which no registry serves. Started by the stand-in GcmNetworkManager's
 * alarm with a task tag, it runs onRunTask on a worker thread, one task at a time; started with
 * SERVICE_ACTION_INITIALIZE it calls onInitializeTasks so that tasks can be scheduled again.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmTaskService extends Service {

    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
    public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";
    static final String EXTRA_TAG = "tag";

    private ExecutorService worker;

    public abstract int onRunTask(TaskParams taskParams);

    public void onInitializeTasks() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        String action = intent == null ? null : intent.getAction();
        if (SERVICE_ACTION_INITIALIZE.equals(action)) {
            onInitializeTasks();
            stopSelf(startId);
        } else if (SERVICE_ACTION_EXECUTE_TASK.equals(action)) {
            final TaskParams taskParams = new TaskParams(intent.getStringExtra(EXTRA_TAG));
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    onRunTask(taskParams);
                    stopSelf(startId);
                }
            });
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
