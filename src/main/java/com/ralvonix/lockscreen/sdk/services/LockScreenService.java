/*
 * Started service that registers a receiver for screen-off and for the SDK's lock, unlock and
 * view-ad actions, and keeps it registered while the service lives. On creation it also asks
 * AdCacheService to warm its cache. The receiver created in onCreate is unregistered in onDestroy.
 * Each start command may switch the receiver's debug flag.
 */
package com.ralvonix.lockscreen.sdk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ralvonix.lockscreen.sdk.receivers.LockScreenReceiver;

public class LockScreenService extends Service {

    private static final String TAG = "LockScreenService";
    LockScreenReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        IntentFilter filter = new IntentFilter();
        // Need to listen to the actions explicitly
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Custom lockscreen actions
        filter.addAction("com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_LOCK");
        filter.addAction("com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_UNLOCK");
        filter.addAction("com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_VIEW_AD");
        // Priority 999 puts this receiver ahead of lower-priority receivers when a broadcast is
        // delivered in order.
        filter.setPriority(999);

        receiver = new LockScreenReceiver();
        // On API 33 and up the receiver is registered as not exported, so other apps cannot send
        // it the custom actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }



        //try to cache first ad
        Intent i = new Intent(this, AdCacheService.class);
        // This extra marks the start request as a cache warm-up for AdCacheService.
        i.putExtra("WARM_CACHE_NOW", true);
        startService(i);

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // The null check and the reset stop a repeated onDestroy from unregistering twice, which
        // would throw IllegalArgumentException.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");

        // A sticky service restarted by the system receives a null intent, so the debug flag is
        // left unchanged then. A missing extra gives false.
        if (intent != null) {
            receiver.setDebuggable(intent.getBooleanExtra("DEBUG_MODE", false));
        }

        // START_STICKY asks the system to recreate the service after it is killed. This runs
        // onCreate again and registers the receiver again.
        return START_STICKY;
    }
}
