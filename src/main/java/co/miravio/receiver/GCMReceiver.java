package co.miravio.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import co.miravio.services.NotificationIntentService;

/**
 * Class that receives broadcast intents for Google Cloud Messaging and launches the
 * {@link NotificationIntentService}.
 */
public class GCMReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Start service and provide it with a wake lock.
        ComponentName cn = new ComponentName(context.getPackageName(),
                NotificationIntentService.class.getName());
        // The received intent, extras included, is sent explicitly to NotificationIntentService in
        // this package. That way the service gets the original message data.
        startWakefulService(context, intent.setComponent(cn));
    }
}
