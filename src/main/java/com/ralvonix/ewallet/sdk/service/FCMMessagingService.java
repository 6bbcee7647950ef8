/*
 * Receives push messages, routes each one by its "event_id" data field to an FcmEventHandler, and
 * stores and syncs new push tokens. Dispatch goes from the raw id through FcmEventType.fromName to
 * createHandler, and the handler then receives this service as its context together with the whole
 * message.
 */
package com.ralvonix.ewallet.sdk.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.fcm.FcmEventHandler;
import com.ralvonix.ewallet.sdk.fcm.FcmEventType;
import com.ralvonix.ewallet.sdk.helper.FcmTokenHelper;

public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = FCMMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Only the data payload is read; a message without an "event_id" key is logged and
        // ignored.
        String eventId = remoteMessage.getData().get("event_id");

        if (eventId == null) {
            Log.w(TAG, "Received FCM message without an event ID");
        } else {
            Log.i(TAG, "Received FCM message with event ID " + eventId);
            FcmEventType eventType = FcmEventType.fromName(eventId);
            // A null type means the id matched no known event, so the message is only logged.
            if (eventType == null) {
                Log.w(TAG, "Failed to find FCM handler for event ID " + eventId);
            } else {
                FcmEventHandler handler = eventType.createHandler();
                // createHandler may yield null; such a message is logged as an error and dropped.
                if (handler == null) {
                    Log.e(TAG, "Failed to instantiate FCM event handler for event " + eventId);
                } else {
                    handler.handle(this, remoteMessage);
                }
            }
        }
    }

    /**
     * The served messaging library hands each new push token here; it no longer calls
     * FCMInstanceIdService.onTokenRefresh. The token is kept and sent the same way.
     */
    @Override
    public void onNewToken(String token) {
        FcmTokenHelper.saveFcmToken(this, token);
        FcmTokenHelper.syncFcmTokenAsync(this);
    }
}
