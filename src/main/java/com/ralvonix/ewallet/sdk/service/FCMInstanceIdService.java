/*
 * Reacts to a refreshed push instance ID by fetching a token for the Firebase app held by
 * FcmTokenHelper, storing it and starting an asynchronous sync.
 */
package com.ralvonix.ewallet.sdk.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralvonix.ewallet.sdk.helper.FcmTokenHelper;

import java.io.IOException;

public class FCMInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = FCMInstanceIdService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance(FcmTokenHelper.getFirebaseApp());
        String token = null;
        // If getToken throws, token stays null and that null is still saved and synced below.
        try {
            token = instanceId.getToken("YOUR_SENDER_ID",
                    "FCM");
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        FcmTokenHelper.saveFcmToken(this, token);
        FcmTokenHelper.syncFcmTokenAsync(this);
    }
}
