/*
 * A bound service that holds at most one piece of lock screen content and opens it later.
 * queueContentClick stores the content and restarts a 500 ms timer. When the timer fires, the
 * content opens unless the keyguard is still locked; in that case the ACTION_USER_PRESENT receiver
 * opens it on unlock. Both paths go through openPendingContent, which takes the content and clears
 * it, so one engagement opens only once.
 */
package com.ralvonix.lockscreen.sdk.services;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ralvonix.lockscreen.sdk.content.LockscreenContent;

import java.util.UUID;

/**
 * Opens content the user engaged on the lock screen once the lock screen is out of the way: a
 * moment after the engagement, or, while a secure keyguard still shows, when the user unlocks.
 */
public class DelayedContentOpenService extends Service {

    /**
     * Gives the lock screen time to finish before the content comes up.
     */
    private static final long OPEN_DELAY_MS = 500;

    private final DelayedContentOpenServiceBinder binder = new DelayedContentOpenServiceBinder();
    private final Handler handler = new Handler();
    /**
     * Null when nothing is waiting. The binder sets it, and every open clears it.
     */
    private LockscreenContent pendingContent;
    private BroadcastReceiver userPresentReceiver;

    private final Runnable openPendingContent = new Runnable() {
        @Override
        public void run() {
            if (isKeyguardLocked()) return; // opened on ACTION_USER_PRESENT instead
            openPendingContent();
        }
    };

    public class DelayedContentOpenServiceBinder extends Binder {
        /**
         * Replaces any content still waiting to open.
         */
        public void queueContentClick(LockscreenContent content) {
            pendingContent = content;
            // Removing the earlier timer means a second click within 500 ms restarts the wait
            // instead of opening twice.
            handler.removeCallbacks(openPendingContent);
            handler.postDelayed(openPendingContent, OPEN_DELAY_MS);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userPresentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                openPendingContent();
            }
        };
        // The receiver stays registered for the whole life of the service, so an unlock still
        // opens pending content after the timer has deferred it.
        registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public void onDestroy() {
        // Removing the timer stops it from running after the service is gone, and any pending
        // content is dropped.
        handler.removeCallbacks(openPendingContent);
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only binding matters here; a started service is not recreated after it is killed.
        return START_NOT_STICKY;
    }

    private void openPendingContent() {
        LockscreenContent content = pendingContent;
        // Cleared before performClick, so when both the timer and the unlock fire, the second
        // finds nothing to open.
        pendingContent = null;
        if (content != null) {
            // Each engagement gets its own tracking id.
            content.performClick(this, UUID.randomUUID().toString());
        }
    }

    private boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }
}
