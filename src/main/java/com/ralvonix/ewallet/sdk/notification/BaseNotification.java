/*
 * Template for system notifications. Subclasses override small hooks such as title, text, icon,
 * intent, progress and category, and buildNotification assembles them into a NotificationCompat
 * notification that show posts through the NotificationManager. The notification id is the type's
 * enum ordinal, so each type has a single slot and a new post of the same type replaces the
 * previous one. By default a notification cancels itself when tapped, is not ongoing, and opens
 * EWalletMainActivity.
 */
package com.ralvonix.ewallet.sdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.EWalletMainActivity;

abstract public class BaseNotification implements Notifier {
    protected static final String TAG = BaseNotification.class.getSimpleName();

    public Notification buildNotification(Context context, Bundle args) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder
                .setSmallIcon(getIconRes(context))
                .setAutoCancel(isAutoCancel())
                .setContentTitle(getTitle(context))
                .setOngoing(isOngoing(context));
        String text = getText(context);
        if (text != null) {
            builder.setContentText(text);
        }
        // The default style repeats getText in a BigTextStyle, so longer text can expand instead
        // of being cut to one line.
        NotificationCompat.Style style = getStyle(context);
        if (style != null) builder.setStyle(style);
        ProgressInfo progress = getProgress(context);
        if (progress != null) {
            builder.setProgress(progress.max, progress.progress, false);
        }
        // This check runs after the determinate progress is set, so indeterminate mode wins when a
        // subclass supplies both.
        if (isIndeterminate()) {
            builder.setProgress(0, 0, true);
        }

        Intent intent = getIntent(context);
        if (intent != null) {
            try {
                // The intent must name an explicit component, because its class is loaded to build
                // the parent back stack. Back from the opened screen then walks that parent chain.
                // If the class cannot be loaded, the error is only logged and the notification has
                // no tap action.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(Class.forName(intent.getComponent().getClassName()));
                stackBuilder.addNextIntent(intent);
                // Request code 0 with FLAG_UPDATE_CURRENT means later notifications reuse the same
                // PendingIntent and overwrite its extras.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // A category is set only on API 21 and later, and only when the subclass returns one.
        if (Build.VERSION.SDK_INT >= 21 && getCategory(context) != null) {
            builder.setCategory(getCategory(context));
        }
        return builder.build();
    }

    @Override
    public void show(Context context, Bundle args) {
        Notification notification = buildNotification(context, args);
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an id already in use replaces the notification of this type that is
            // still shown.
            if (notificationManager != null) notificationManager.notify(getId(), notification);
        }
    }

    public Intent getIntent(Context context) {
        return new Intent(context, EWalletMainActivity.class);
    }

    public boolean isOngoing(Context context) {
        return false;
    }

    public int getId() {
        // Because the id is the enum ordinal, reordering NotificationType constants changes ids,
        // and an already-shown notification would then no longer be replaced by its new
        // counterpart.
        return getType().ordinal();
    }

    public int getIconRes(Context context) {
        return R.drawable.ic_check_red_24dp;
    }

    public boolean isAutoCancel() {
        return true;
    }

    public String getTitle(Context context) {
        // The default title comes from the type's optional title resource. It is null when the
        // type defines none, and the notification then has no title.
        Integer titleRes = getType().getTitleRes();
        return titleRes == null ? null : context.getString(titleRes);
    }

    public String getText(Context context) {
        return null;
    }

    public String getCategory(Context context) {
        return null;
    }

    public NotificationCompat.Style getStyle(Context context) {
        return new NotificationCompat.BigTextStyle().bigText(getText(context));
    }

    public ProgressInfo getProgress(Context context) {
        return null;
    }

    public boolean isIndeterminate() {
        return false;
    }

    /**
     * Determinate progress handed to setProgress as max and current value. Both fields default to
     * 0.
     */
    public static class ProgressInfo {
        public int progress;
        public int max;
    }

}
