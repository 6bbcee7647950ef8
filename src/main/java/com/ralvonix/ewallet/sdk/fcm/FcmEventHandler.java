/*
 * Contract for push event handlers, each one built reflectively by FcmEventType.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public interface FcmEventHandler {
    void handle(Context context, RemoteMessage event);
}
