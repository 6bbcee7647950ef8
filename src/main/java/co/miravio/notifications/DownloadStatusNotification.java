/*
 * Shows one download's state as a notification, reading every displayed value from the
 * BrowserDownload passed in. getBuilder takes the base builder and adds buttons that start
 * DownloadService with the download id and an action string. Any status other than complete,
 * cancelled or error gets Cancel, plus Resume when paused or Pause when running. The notification
 * id is derived from the download id, so rebuilding for the same download after a state change
 * replaces its earlier notification. All downloads share one group. A click opens the finished
 * file, or the download history in any other state.
 */
package co.miravio.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import co.miravio.R;
import co.miravio.activities.DownloadHistoryActivity;
import co.miravio.database.model.BrowserDownload;
import co.miravio.helpers.DownloadHelper;
import co.miravio.services.DownloadService;
import co.miravio.utilities.StringUtils;

import com.ralvonix.apiclient.util.Strings;

import java.util.Locale;

/**
 * Notification class representing an individual download in whatever state it's in.  Incorporates
 * actions if applicable.
 */
public class DownloadStatusNotification extends BaseBrowserNotification {

    private static final String TAG = DownloadStatusNotification.class.getSimpleName();
    /**
     * Turns the download id into a fixed string whose hash becomes the notification id.
     */
    private static final String NOTIFICATION_ID_TEMPLATE = "DownloadStatusNotification:%s";
    /**
     * Group key shared by every download notification; isGroupSummary stays false, as in the base
     * class.
     */
    private static final String NOTIFICATION_GROUP = "DownloadStatusNotification";

    /**
     * Base request codes per action. Adding the download id's hash gives each download and button
     * its own PendingIntent; otherwise FLAG_UPDATE_CURRENT would let one button's extras overwrite
     * another's, since the service intents differ only in extras. For an id hashing to h, the
     * codes are h+907, h+123 and h+179.
     */
    private static final int REQUEST_CODE_CANCEL = 907;
    private static final int REQUEST_CODE_PAUSE = 123;
    private static final int REQUEST_CODE_RESUME = 179;

    /**
     * Read afresh by every hook, so a build reflects the download's state at that moment.
     */
    private BrowserDownload download;

    public DownloadStatusNotification(BrowserDownload download) {
        this.download = download;
    }

    @Override
    public NotificationCompat.Builder getBuilder(Context context, Bundle bundle) {
        NotificationCompat.Builder builder = super.getBuilder(context, bundle);
        // Finished, cancelled and failed downloads get no buttons; any other status that is
        // neither paused nor running gets Cancel only.
        if (download.getStatus() != BrowserDownload.BrowserDownloadStatus.COMPLETE &&
                download.getStatus() != BrowserDownload.BrowserDownloadStatus.CANCELLED &&
                download.getStatus() != BrowserDownload.BrowserDownloadStatus.ERROR) {
            addCancelButton(context, builder);
            if (download.getStatus() == BrowserDownload.BrowserDownloadStatus.PAUSED) {
                addResumeButton(context, builder);
            } else if (download.getStatus() == BrowserDownload.BrowserDownloadStatus.RUNNING) {
                addPauseButton(context, builder);
            }
        }
        return builder;
    }

    private void addCancelButton(Context context, NotificationCompat.Builder builder) {
        // An explicit service intent carrying the download id and the action name as extras;
        // Resume and Pause below follow the same shape.
        Intent cancelIntent = new Intent(context, DownloadService.class);
        cancelIntent.putExtra("download_id", download.getId());
        cancelIntent.putExtra("download_action", "cancel");

        PendingIntent pendingIntent = PendingIntent.getService(context,
                REQUEST_CODE_CANCEL + download.getId().hashCode(), cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(new NotificationCompat.Action(R.drawable.ic_close_grey_700_24dp,
                context.getString(R.string.cancel), pendingIntent));
    }

    private void addResumeButton(Context context, NotificationCompat.Builder builder) {
        Intent resumeIntent = new Intent(context, DownloadService.class);
        resumeIntent.putExtra("download_id", download.getId());
        resumeIntent.putExtra("download_action", "resume");

        PendingIntent pendingIntent = PendingIntent.getService(context,
                REQUEST_CODE_RESUME + download.getId().hashCode(), resumeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(new NotificationCompat.Action(R.drawable.ic_get_app_grey_700_24dp,
                context.getString(R.string.resume), pendingIntent));
    }

    private void addPauseButton(Context context, NotificationCompat.Builder builder) {
        Intent pauseIntent = new Intent(context, DownloadService.class);
        pauseIntent.putExtra("download_id", download.getId());
        pauseIntent.putExtra("download_action", "pause");

        PendingIntent pendingIntent = PendingIntent.getService(context,
                REQUEST_CODE_PAUSE + download.getId().hashCode(), pauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(new NotificationCompat.Action(R.drawable.ic_pause_grey_700_24dp,
                context.getString(R.string.pause), pendingIntent));
    }

    @Override
    public int getSmallIcon(Context context) {
        int smallIcon;
        // An icon per status; any status not listed falls back to the base class icon.
        switch (download.getStatus()) {
            case RUNNING:
                smallIcon = R.drawable.ic_get_app_grey_700_24dp;
                break;
            case PAUSED:
                smallIcon = R.drawable.ic_pause_grey_700_24dp;
                break;
            case CANCELLED:
                smallIcon = R.drawable.ic_close_grey_700_24dp;
                break;
            case ERROR:
                smallIcon = R.drawable.ic_warning_grey_700_24dp;
                break;
            case COMPLETE:
                smallIcon = R.drawable.ic_done_grey_700_24dp;
                break;
            default:
                smallIcon = super.getSmallIcon(context);
                break;
        }
        return smallIcon;
    }

    @Override
    public String getGroup(Context context) {
        return NOTIFICATION_GROUP;
    }

    @Override
    public int getProgress(Context context) {
        // Only a running download shows a bar; -1 makes getBuilder skip it.
        if (download.getStatus() != BrowserDownload.BrowserDownloadStatus.RUNNING) {
            return -1;
        } else {
            // Integer percentage, truncated: 1,500,000 of 4,000,000 bytes gives 37.5, which
            // becomes 37. If either count is unknown (negative), the result is 0 and
            // isProgressIndeterminate turns true.
            return download.getDownloadedBytes() >= 0 && download.getSize() >= 0 ?
                    (int) (100.0 * download.getDownloadedBytes() / download.getSize()) : 0;
        }
    }

    @Override
    public boolean isProgressIndeterminate(Context context) {
        // Consulted only when getProgress is non-negative, which happens only while the download
        // is running.
        return download.getDownloadedBytes() < 0 || download.getSize() < 0;
    }

    @Override
    public int getNotificationId() {
        // Locale.ENGLISH keeps the formatted key, and so its hash, the same for a given download
        // id on any device locale.
        String key = String.format(Locale.ENGLISH, NOTIFICATION_ID_TEMPLATE, download.getId());
        return key.hashCode();
    }

    @Override
    public String getContentTitle(Context context) {
        return download.getDownloadFilename();
    }

    @Override
    public boolean isOngoing(Context context) {
        // A running download cannot be swiped away; once it is rebuilt in another state it becomes
        // dismissible.
        return download.getStatus() == BrowserDownload.BrowserDownloadStatus.RUNNING;
    }

    @Override
    public String getContentText(Context context) {
        // Stays empty for any status the switch does not list.
        String contentText = "";

        switch (download.getStatus()) {
            case RUNNING:
                // Download progress
                if (download.getDownloadedBytes() >= 0 && download.getSize() >= 0) {
                    contentText = String.format(Locale.ENGLISH, "%s / %s",
                            StringUtils.formatBytesWithUnit(download.getDownloadedBytes()),
                            StringUtils.formatBytesWithUnit(download.getSize()));
                    // Speed and time remaining
                    String downloadRateString = null;
                    // A NaN rate means no speed yet, so no remaining time is shown. Otherwise
                    // 3,000,000 bytes left at 100,000 bytes/s gives 30 s, formatted as 00:30.
                    // Negative results, from downloaded bytes exceeding the size, are clamped to
                    // 0.
                    if (!Double.isNaN(download.getBytesPerSecond())) {
                        long secondsRemaining = (long) ((download.getSize() -
                                download.getDownloadedBytes()) / download.getBytesPerSecond());
                        secondsRemaining = Math.max(secondsRemaining, 0);
                        downloadRateString = context.getString(R.string.s_remaining,
                                DateUtils.formatElapsedTime(secondsRemaining));
                    }
                    if (!Strings.isEmpty(downloadRateString)) {
                        // %n puts the remaining time on its own line under the byte counts.
                        contentText = String.format(Locale.ENGLISH, "%s%n%s", contentText,
                                downloadRateString);
                    }
                } else {
                    contentText = context.getString(R.string.starting_download);
                }
                break;
            case PAUSED:
                contentText = context.getString(R.string.download_paused);
                break;
            case CANCELLED:
                contentText = context.getString(R.string.download_cancelled);
                break;
            case COMPLETE:
                contentText = context.getString(R.string.download_complete);
                break;
            case ERROR:
                contentText = context.getString(R.string.download_failed);
                break;
            default:
                break;
        }

        return contentText;
    }

    @Override
    public PendingIntent getPendingIntent(Context context) {
        // A finished download opens its file by ACTION_VIEW on a content URI from DownloadHelper.
        // The read grant lets the viewing app open that URI, and the MIME type is set when known
        // so a matching app is chosen.
        if (download.getStatus() == BrowserDownload.BrowserDownloadStatus.COMPLETE) {
            // open file on click
            Intent homeIntent = new Intent(Intent.ACTION_VIEW);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (download.getMimeType() != null) {
                homeIntent.setDataAndType(DownloadHelper.getContentUri(context, download.getLocalFile()), download.getMimeType());
            } else {
                homeIntent.setData(DownloadHelper.getContentUri(context, download.getLocalFile()));
            }

            return PendingIntent.getActivity(context, 0, homeIntent, 0);
        } else {
            // show downloads history
            Intent homeIntent = new Intent(context, DownloadHistoryActivity.class);
            // Any state other than complete opens the download history screen.
            return PendingIntent.getActivity(context, 0, homeIntent, 0);
        }
    }
}
