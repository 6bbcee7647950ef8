/*
 * Handles incoming GCM messages by their message_key. The key is looked up both as a
 * NotificationType, which posts a system notification and counts a view, and as a
 * RichGcmMessageType, which builds a message object and invokes it with this service. The two
 * lookups are independent, so a key matching both runs both paths, and a key matching neither does
 * nothing. Messages without message_key are ignored.
 */
package co.miravio.services;

import app.logging.Logger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import co.miravio.R;
import co.miravio.constants.NotificationType;
import co.miravio.gcmmessage.RichGcmMessage;
import co.miravio.gcmmessage.RichGcmMessageType;
import co.miravio.notifications.BrowserNotification;
import co.miravio.utilities.ApiClient;

import com.google.android.gms.gcm.GcmListenerService;

public class NotificationIntentService extends GcmListenerService {
    private static final String TAG = NotificationIntentService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (data.containsKey("message_key")) {
            Logger.i(TAG, "Received GCM message with id: " +
                    data.getString("message_key"));

            NotificationType notificationType = NotificationType
                    .fromString(data.getString("message_key"));
            // fromString returns null for keys it does not know, which skips the notification
            // path.
            if (notificationType != null) {
                handleNotificationGcm(notificationType, data);
            }

            RichGcmMessageType richGcmMessageType = RichGcmMessageType
                    .fromString(data.getString("message_key"));
            if (richGcmMessageType != null) {
                handleRichGcm(richGcmMessageType, data);
            }
        }
    }

    private void handleRichGcm(RichGcmMessageType type, Bundle data) {
        // getMessageInstance may return null, for example when the bundle does not suit that type,
        // and then nothing is invoked.
        RichGcmMessage message = type.getMessageInstance(data);
        if (message != null) {
            message.invoke(this);
        }
    }

    private void handleNotificationGcm(NotificationType type, Bundle data) {
        BrowserNotification notification = type.getNotificationInstance();
        if (notification == null) {
            return;
        }

        // With no notification manager there is nowhere to post, so no view is counted.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        Notification notificationItem = notification.getBuilder(this, data).build();
        // Posting with the notification's fixed id replaces any notification already shown under
        // that id.
        notificationManager
                .notify(notification.getNotificationId(), notificationItem);
        // The view is counted only after notify has been called.
        ApiClient.count(this,
                getString(R.string.k2_notification),
                type.toString(),
                getString(R.string.k4_view));
    }
}
