/*
 * Maps a message key string to a notification class and builds a fresh instance of that class by
 * reflection. fromString turns empty or unknown keys into null instead of throwing.
 * getNotificationInstance logs any construction failure and returns null, so callers must check
 * both results.
 */
package co.miravio.constants;

import app.logging.Logger;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import co.miravio.notifications.BaseBrowserNotification;
import co.miravio.notifications.BrowserNotification;
import co.miravio.notifications.ChinaPrepayNotification;
import co.miravio.notifications.DataOnNotification;
import co.miravio.notifications.HoroscopeNotification;
import co.miravio.notifications.ReminderNotification;
import co.miravio.notifications.TopUpCompleteNotification;

/**
 * Notifications the app shows for a "message_key". The constant names are the message keys (and
 * the counter values); the ordinals are the notification ids, so the order must not change.
 */
public enum NotificationType {
    BASE_BROWSER_NOTIFICATION(BaseBrowserNotification.class),
    REMINDER_NOTIFICATION(ReminderNotification.class),
    DATA_ON_NOTIFICATION(DataOnNotification.class),
    CHINA_PREPAY_NOTIFICATION(ChinaPrepayNotification.class),
    TOP_UP_COMPLETE_NOTIFICATION(TopUpCompleteNotification.class),
    HOROSCOPE_NOTIFICATION(HoroscopeNotification.class);

    private static final String TAG = NotificationType.class.getSimpleName();

    /**
     * Each class needs a public no-argument constructor, because getConstructor finds only public
     * ones.
     */
    private final Class<? extends BrowserNotification> notificationClass;

    NotificationType(Class<? extends BrowserNotification> notificationClass) {
        this.notificationClass = notificationClass;
    }

    /**
     * Null for an empty or unknown key.
     */
    public static NotificationType fromString(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // valueOf is exact and case-sensitive, so "reminder_notification" gives null.
            return NotificationType.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A new instance of the notification class, or null if it cannot be built.
     */
    public BrowserNotification getNotificationInstance() {
        try {
            // Builds a new object on every call; nothing is cached.
            Constructor<? extends BrowserNotification> constructor = notificationClass.getConstructor();
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            // Reached when the class has no public no-arg constructor, for example one whose only
            // constructor takes a Context.
            Logger.d(TAG, "No no-arg constructor for notification: " + name(), e);
        } catch (IllegalAccessException e) {
            Logger.d(TAG, "Failed to instantiate " + name(), e);
        } catch (InstantiationException e) {
            Logger.d(TAG, "Failed to instantiate " + name(), e);
        } catch (InvocationTargetException e) {
            // Wraps an exception thrown inside the constructor, which is available as its cause.
            Logger.d(TAG, "Failed to instantiate " + name(), e);
        }
        return null;
    }
}
