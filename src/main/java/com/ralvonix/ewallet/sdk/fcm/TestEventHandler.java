/*
 * Logs every key and value of a test push event's data, one entry per line, and stores nothing.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class TestEventHandler implements FcmEventHandler {

    private static final String TAG = TestEventHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage event) {
        Log.i(TAG, "Received test FCM event! Data:");


        Map<String, String> dataMap = event.getData();

        // An empty map logs only the header line.
        for (Map.Entry<String, String> entry: dataMap.entrySet()){
            Log.i(TAG, entry.getKey() + ": " + entry.getValue());
        }
    }

}
