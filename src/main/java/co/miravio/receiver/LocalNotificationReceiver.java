/*
 * Counts that a scheduled local notification fired, keyed by the intent's message_key extra. It
 * then forwards the same intent to NotificationIntentService as a wakeful service, so a wake lock
 * is held while that service starts.
 */
package co.miravio.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import co.miravio.R;
import co.miravio.services.NotificationIntentService;
import co.miravio.utilities.ApiClient;

/**
 * Class that receives scheduled broadcast intents for local notifications and launches the
 * {@link co.miravio.services.NotificationIntentService}.
 */
public class LocalNotificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ApiClient.count(context,
                context.getString(R.string.k2_notification),
                intent.getStringExtra("message_key"),
                context.getString(R.string.k4_fired));
        sendNotification(context, intent);
    }

    private void sendNotification(Context context, Intent intent) {
        ComponentName cn = new ComponentName(context.getPackageName(),
                NotificationIntentService.class.getName());
        // Retargets the received intent rather than building a new one, so all of its extras,
        // including message_key, reach the service.
        startWakefulService(context, intent.setComponent(cn));
    }
}
