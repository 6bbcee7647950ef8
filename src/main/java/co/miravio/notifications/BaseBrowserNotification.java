/*
 * Builds and posts a status-bar notification from overridable hook methods, each giving a default
 * that a subclass can replace. getBuilder calls every hook and copies only the non-null or
 * non-negative results into a NotificationCompat.Builder. buildAndNotify builds that and posts it
 * under getNotificationId, and cancel removes it by the same id, so the id must stay stable
 * between the two calls. getPendingIntent turns getTargetIntent into a back-stack PendingIntent;
 * the default target is null, so a notification built with the defaults has no click action.
 */
package co.miravio.notifications;

import app.logging.Logger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import co.miravio.R;
import co.miravio.constants.NotificationType;

/**
 * Base class representing a Notification that can appear in the Notification Shade or just on the
 * status bar.  You are free to use the Android API directly in order to create your notification,
 * but you can use this class's helper methods if you prefer.
 */
public class BaseBrowserNotification implements BrowserNotification {

    /**
     * Log tag, used when the target activity class of a click intent cannot be loaded.
     */
    private static final String TAG = BaseBrowserNotification.class.getSimpleName();
    /**
     * One channel id shared by every notification built here; getChannelId registers it before
     * handing it out.
     */
    private static final String CHANNEL_ID = "browser";

    @Override
    public NotificationCompat.Builder getBuilder(Context context, Bundle bundle) {
        // The channel is created again on every build; the platform leaves an existing channel
        // with the same id in place, so repeat calls only refresh its name.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context));
        builder
                .setSmallIcon(getSmallIcon(context))
                .setAutoCancel(shouldAutoCancel())
                .setContentTitle(getContentTitle(context))
                .setOngoing(isOngoing(context))
                .setColor(getColor(context))
                .setContentText(getContentText(context));
        // The default style is a BigTextStyle over getContentText, so long text expands; a
        // subclass returning null keeps the plain collapsed layout.
        NotificationCompat.Style style = getNotificationStyle(context);
        if (style != null) {
            builder.setStyle(style);
        }

        // The group-summary flag only matters inside a group, so it is applied only when a group
        // key is given.
        String group = getGroup(context);
        if (group != null) {
            builder.setGroup(group);
            builder.setGroupSummary(isGroupSummary(context));
        }

        // A negative value means no bar. The maximum is fixed at 100, so progress is a percentage:
        // 40 shows a bar 40% full.
        int progress = getProgress(context);
        if (progress >= 0) {
            builder.setProgress(100, progress, isProgressIndeterminate(context));
        }

        PendingIntent pendingIntent = getPendingIntent(context);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        // Categories exist only from API 21. getCategory is called twice here, so an override must
        // return the same value on both calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getCategory(context) != null) {
            builder.setCategory(getCategory(context));
        }

        return builder;
    }

    /**
     * The app's notification channel, created when missing. From Android 8 on, a notification of
     * an app targeting API 26 or later is not shown without one.
     */
    public static String getChannelId(Context context) {
        // Before Android 8 no channel is registered; the id is still returned and the compat
        // builder ignores it on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // With no NotificationManager the channel is not created, but the id is still
            // returned.
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return CHANNEL_ID;
    }

    @Override
    public PendingIntent getPendingIntent(Context context) {
        // Stays null when there is no target intent or its class cannot be loaded; getBuilder then
        // sets no content intent.
        PendingIntent pendingIntent = null;
        Intent targetIntent = getTargetIntent(context);
        if (targetIntent != null) {
            try {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // The parent chain comes from the parent activities declared for the target's
                // class, so Back from the opened screen walks that chain instead of leaving the
                // app.
                stackBuilder.addParentStack(Class.forName(targetIntent.getComponent().getClassName()));
                stackBuilder.addNextIntent(targetIntent);
                // The notification id as request code keeps one PendingIntent per notification:
                // with FLAG_UPDATE_CURRENT, notifications sharing an equivalent intent under one
                // request code would overwrite each other's counter extras.
                pendingIntent = stackBuilder.getPendingIntent(getNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (ClassNotFoundException e) {
                // A missing class only logs, and the notification is then shown without a click
                // action.
                Logger.d(TAG, e.getMessage());
            }
        }
        return pendingIntent;
    }

    @Override
    public void buildAndNotify(Context context, Bundle bundle) {
        NotificationCompat.Builder builder = getBuilder(context, bundle);
        Notification notification = builder.build();
        // Posts only when the build produced a notification and a manager is available; otherwise
        // the call does nothing.
        if (notification != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Posting again with the same id replaces the earlier notification. Subclasses
                // rely on this to show state changes in place.
                manager.notify(getNotificationId(), notification);
            }
        }
    }

    @Override
    public void cancel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Must use the same id as buildAndNotify, or the posted notification stays.
            manager.cancel(getNotificationId());
        }
    }

    /**
     * No target by default; a subclass returns an explicit component intent here to make the
     * notification open an activity.
     */
    public Intent getTargetIntent(Context context) {
        return null;
    }

    @Override
    public int getNotificationId() {
        // Taken from the enum ordinal, so reordering NotificationType changes this id.
        return NotificationType.BASE_BROWSER_NOTIFICATION.ordinal();
    }

    @Override
    public int getSmallIcon(Context context) {
        return R.drawable.notification_icon;
    }

    @Override
    public boolean shouldAutoCancel() {
        // The notification is dismissed when tapped.
        return true;
    }

    @Override
    public String getContentTitle(Context context) {
        return null;
    }

    @Override
    public String getContentText(Context context) {
        return null;
    }

    @Override
    public boolean isOngoing(Context context) {
        return false;
    }

    @Override
    public String getCategory(Context context) {
        return null;
    }

    @Override
    public int getColor(Context context) {
        // Accent colour taken from the app's notification_bg colour resource.
        return context.getResources().getColor(R.color.notification_bg);
    }

    @Override
    public NotificationCompat.Style getNotificationStyle(Context context) {
        return new NotificationCompat.BigTextStyle().bigText(getContentText(context));
    }

    @Override
    public String getGroup(Context context) {
        return null;
    }

    @Override
    public boolean isGroupSummary(Context context) {
        return false;
    }

    @Override
    public int getProgress(Context context) {
        // -1 tells getBuilder to add no progress bar.
        return -1;
    }

    @Override
    public boolean isProgressIndeterminate(Context context) {
        return false;
    }
}
