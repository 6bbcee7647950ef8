/*
 * Keeps the push token in the SDK's preferences and registers it with the server for the signed-in
 * session. saveFcmToken stores whatever token it is given under one preferences key and overwrites
 * the previous one. syncFcmToken later reads that key back, pairs it with the session token and
 * the source app, and sends one AddFcmTokenRequest on the calling thread. syncFcmTokenAsync runs
 * the same sync on a new thread. initFirebase must run before getFirebaseApp returns anything but
 * null, and both methods share one static field under the class lock.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.request.fcm.AddFcmTokenRequest;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.ralvonix.ewallet.sdk.util.PreferenceHelper;
import com.ralvonix.ewallet.sdk.util.StringUtils;

/**
 * The push token: kept when Firebase hands out a new one, and registered with the server for the
 * signed-in user and the host app.
 */
public class FcmTokenHelper {

    private static final String TAG = FcmTokenHelper.class.getSimpleName();
    private static final String FCM_TOKEN = "com.ralvonix.ewallet.sdk.FCM_TOKEN";

    /**
     * Null until initFirebase runs. It is set once and never cleared, so later calls keep the
     * first app.
     */
    private static FirebaseApp firebaseApp;

    /**
     * Starts Firebase from the app's Firebase settings, or takes the app already started. Without
     * settings there is no Firebase app and no push.
     */
    public static synchronized void initFirebase(Context context) {
        if (firebaseApp == null) {
            // When any Firebase app is already registered, the default instance is taken instead
            // of starting Firebase a second time.
            firebaseApp = FirebaseApp.getApps(context).isEmpty()
                    ? FirebaseApp.initializeApp(context)
                    : FirebaseApp.getInstance();
        }
    }

    public static synchronized FirebaseApp getFirebaseApp() {
        return firebaseApp;
    }

    /**
     * A null or empty token is stored as given, and syncFcmToken then skips the request until a
     * real token is saved.
     */
    public static void saveFcmToken(Context context, String token) {
        PreferenceHelper.putString(context, FCM_TOKEN, token);
    }

    /**
     * Sends the saved token for the current session. Blocks: call it off the main thread.
     */
    public static void syncFcmToken(Context context) {
        String token = PreferenceHelper.getString(context, FCM_TOKEN);
        String sessionToken = AppInfo.getSessionToken(context);
        JanaApiClient client = ApiClientProvider.getClient(context);
        // Nothing to register before Firebase gave a token or before the user signed in.
        if (client == null || StringUtils.isEmpty(token) || StringUtils.isEmpty(sessionToken)) {
            return;
        }
        // execute runs the request synchronously and returns it with its response attached. A
        // failed registration is only logged, and the token stays saved, so a later syncFcmToken
        // sends it again.
        AddFcmTokenRequest request = client.execute(
                new AddFcmTokenRequest(sessionToken, AppInfo.getSourceApp(context), token));
        if (!request.getResponse().isSuccessful()) {
            Log.w(TAG, "Failed to register the push token");
        }
    }

    public static void syncFcmTokenAsync(Context context) {
        // The thread keeps the application context rather than the caller's, so it holds no
        // activity alive while the request runs.
        new Thread(new SyncTokenRunnable(context.getApplicationContext())).start();
    }

    private static class SyncTokenRunnable implements Runnable {
        private final Context context;

        SyncTokenRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            syncFcmToken(context);
        }
    }
}
