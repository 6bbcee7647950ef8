/*
 * Stand-in for com.google.android.gms.gcm.GcmNetworkManager of Google Cloud Messaging
 * (play-services-gcm), which no registry serves. Only the members this project calls. With no
 * Play services to hand tasks to, schedule() sets a repeating AlarmManager alarm that starts the
 * task's GcmTaskService with the task's tag once per period; the service then runs onRunTask.
 */
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(Task task) {
        Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setComponent(new ComponentName(context, task.serviceName))
                .putExtra(GcmTaskService.EXTRA_TAG, task.tag);
        int requestCode = task.tag.hashCode();
        // A task already scheduled under this tag is kept unless the task asks to replace it.
        if (!task.updateCurrent && PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        PendingIntent operation = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Only periodic tasks are handled: any other Task subclass fails this cast with
        // ClassCastException, whereas the real manager also schedules one-off tasks.
        long periodMs = ((PeriodicTask) task).periodSeconds * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + periodMs, periodMs, operation);
    }
}
