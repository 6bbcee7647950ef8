/*
 * Contract for a notification assembled from per-notification hooks. getBuilder gathers the hook
 * results, buildAndNotify posts them, and cancel removes them, both by getNotificationId, which
 * must therefore stay constant between those calls.
 */
package co.miravio.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public interface BrowserNotification {
    NotificationCompat.Builder getBuilder(Context context, Bundle bundle);
    PendingIntent getPendingIntent(Context context);
    void buildAndNotify(Context context, Bundle bundle);
    void cancel(Context context);
    /**
     * Two notifications with the same id replace each other when posted.
     */
    int getNotificationId();
    int getSmallIcon(Context context);
    boolean shouldAutoCancel();
    String getContentTitle(Context context);
    String getContentText(Context context);
    boolean isOngoing(Context context);
    String getCategory(Context context);
    int getColor(Context context);
    NotificationCompat.Style getNotificationStyle(Context context);
    String getGroup(Context context);
    boolean isGroupSummary(Context context);
    int getProgress(Context context);
    boolean isProgressIndeterminate(Context context);
}
