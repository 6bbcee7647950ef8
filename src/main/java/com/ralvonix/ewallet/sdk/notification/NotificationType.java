/*
 * Lists the push notification kinds. Each one carries the string key it is known by, a title
 * string resource and the Notifier class that handles it. toString returns the key, so a constant
 * prints as its key rather than its enum name. createNotifier builds a new handler through
 * reflection on every call, and returns null after logging when reflection fails.
 */
package com.ralvonix.ewallet.sdk.notification;

import android.util.Log;

import com.ralvonix.ewallet.sdk.R;

import java.lang.reflect.InvocationTargetException;

public enum NotificationType {

    TOP_UP_SUCCESS_NOTIFICATION("top_up_success_notification", R.string.topup_success_notification_title, TopUpSuccessNotification.class),
    TOP_UP_FAILED_NOTIFICATION("top_up_failed_notification", R.string.topup_failed_notification_title, TopUpFailedNotification.class),
    AIRTIME_GIFT_RECEIVED_NOTIFICATION("airtime_gift_received_notification", R.string.airtime_gift_notification_title, AirtimeGiftNotification.class);

    private static final String TAG = NotificationType.class.getSimpleName();
    private Integer titleRes = null;
    private String key;

    NotificationType(String key, Integer titleRes, Class handlerClass) {
        this.key = key;
        this.titleRes = titleRes;
        this.handlerClass = handlerClass;
    }

    public Notifier createNotifier() {
        Notifier notifier = null;
        try {
            // Every handler class needs a public no-argument constructor and must implement
            // Notifier. A class that does not implement it throws ClassCastException here, and
            // that exception is not among those caught below.
            notifier = (Notifier) handlerClass.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        }
        return notifier;
    }

    private Class handlerClass;

    @Override
    public String toString() {
        return key;
    }

    public Integer getTitleRes() {
        return titleRes;
    }
}
