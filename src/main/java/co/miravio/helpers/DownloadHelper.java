/*
 * Downloads files for the browser, from the user's choice through the byte transfer. A page's
 * download request or a chosen link goes to showDownloadPrompt, which picks a filename and asks
 * about replacing a file that already exists. startDownload then records a PENDING row in the
 * downloads database and starts DownloadService with the row's id; data: uris are written to disk
 * at once. processDownload streams a url into its file, resuming from the file's current length
 * with an HTTP Range header, and reports progress through status notifications and events on the
 * default event bus. Per-id semaphores let one worker at a time hold a download, and a pause or
 * cancel that finds the lock held is left in a shared interrupt map that the transfer loop polls
 * after each buffer.
 */
package co.miravio.helpers;

import app.logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;

import co.miravio.constants.MimeTypes;
import co.miravio.database.download.DownloadsDatabase;
import co.miravio.database.model.BrowserDownload;
import co.miravio.database.model.BrowserDownload.BrowserDownloadStatus;
import co.miravio.dialogs.DialogManager;
import co.miravio.dialogs.FileDownloadDialog;
import co.miravio.events.DownloadStatusChangeEvent;
import co.miravio.models.DataUri;
import co.miravio.notifications.DownloadStatusNotification;
import co.miravio.services.DownloadService;
import co.miravio.utilities.NetworkHelper;
import co.miravio.utilities.SharedPrefs;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import static co.miravio.database.model.BrowserDownload.BrowserDownloadStatus.CANCELLED;
import static co.miravio.database.model.BrowserDownload.BrowserDownloadStatus.COMPLETE;
import static co.miravio.database.model.BrowserDownload.BrowserDownloadStatus.ERROR;
import static co.miravio.database.model.BrowserDownload.BrowserDownloadStatus.PAUSED;
import static co.miravio.database.model.BrowserDownload.BrowserDownloadStatus.PENDING;
import static co.miravio.database.model.BrowserDownload.BrowserDownloadStatus.RUNNING;

/**
 * All members are static, so the three collections below are shared by every thread that starts,
 * pauses or cancels a download.
 */
public class DownloadHelper {

    private static final String TAG = DownloadHelper.class.getSimpleName();

    public static final String DEFAULT_FILENAME = "download";

    /**
     * How long lockDownloadId waits for a download's permit before reporting the id as busy; a
     * pause or cancel that times out becomes an interrupt request instead.
     */
    private static final long SEMAPHORE_ACQUIRE_WAIT_MILLIS = 1000;

    /**
     * Minimum gap in milliseconds between progress updates in the read loop, so a fast transfer
     * posts at most one notification and event every 3 seconds.
     */
    private static final long DOWNLOAD_PROGRESS_NOTIFICATION_INTERVAL = 3000;

    /**
     * One single-permit semaphore per download id, created on first lock and then kept in the map;
     * all access synchronizes on the map because a HashMap is not thread-safe.
     */
    private static final Map<String, Semaphore> downloadSemaphores = new HashMap();

    /**
     * PAUSED or CANCELLED requested for a download whose lock was held by a running transfer;
     * resumeDownloadToFile reads and removes the entry after each buffer it writes. Access
     * synchronizes on the map.
     */
    private static final Map<String, BrowserDownloadStatus> downloadInterruptRequests = new HashMap();

    /**
     * 65536 * 4 = 262144 bytes (256 KiB) read from the connection per call.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 65536 * 4;

    /**
     * Urls already offered as downloads on the current page; each is offered once until the next
     * page is loaded.
     */
    private static final Set<String> offeredDownloadUrls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * A link to a file (its extension names a type other than a web page) rather than a page.
     */
    public static boolean isDownloadable(final String url) {
        // Only http and https urls qualify, so data:, file: and other schemes are never reported
        // as downloadable here.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (Strings.isEmpty(extension)) {
            return false;
        }
        // Lower-casing with a fixed locale keeps the lookup the same on every device locale; an
        // extension MimeTypeMap does not know gives null and so false.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
        // Text types and XHTML are pages rather than files: "zip" maps to application/zip and
        // returns true, "html" maps to text/html and returns false.
        return mimeType != null && !mimeType.startsWith("text/") && !mimeType.equals("application/xhtml+xml");
    }

    /**
     * Offers the file at this url for download, once per page; may be called off the UI thread.
     */
    public static void showDownloadOptionDialog(final Activity activity, final String url) {
        // No disposition or type is known here, so the prompt gets a null mime type and an unknown
        // length of -1.
        onDownloadAttempted(activity, url, null, null);
    }

    /**
     * A page asked to download a file: offers it once per page.
     */
    public static void onDownloadAttempted(final Activity activity, final String url,
                                           final String contentDisposition, final String mimetype) {
        // Set.add returns false when the url is already present, so one call on the synchronized
        // set both tests and records the offer. A plain Activity gets nothing, since the prompt
        // needs a FragmentActivity; contentDisposition is not used.
        if (!(activity instanceof FragmentActivity) || url == null || !offeredDownloadUrls.add(url)) {
            return;
        }
        // Posted to the UI thread because callers may be on another thread and the prompt shows a
        // dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDownloadPrompt((FragmentActivity) activity, url, mimetype, -1);
            }
        });
    }

    /**
     * A new page is being loaded: its downloads may be offered again.
     */
    public static void resetDeclinedDownloadUrls() {
        // Clearing the set lets every url be offered again, including ones the user declined on
        // the previous page.
        offeredDownloadUrls.clear();
    }

    public static void showDownloadPrompt(final FragmentActivity activity, final String uri) {
        // A content length of -1 means the size is unknown.
        showDownloadPrompt(activity, uri, null, -1);
    }

    public static void showDownloadPrompt(final FragmentActivity activity, final String uri, final String mimeType, final long contentLength) {
        if (activity == null || uri == null) {
            return;
        }

        // The application context is what the dialog callbacks and startDownload keep, so a
        // download started from the dialog does not hold the activity.
        final Context applicationContext = activity.getApplicationContext();

        String filename = getFilenameForUrl(uri);

        // The user is asked only when a file of that name already exists in the download
        // directory; otherwise the download starts at once.
        if (new File(getDownloadDirectory(applicationContext), filename).exists()) {
            DialogManager.showDialog(
                    activity,
                    FileDownloadDialog.getInstance(
                            uri,
                            mimeType,
                            contentLength,
                            filename,
                            new FileDownloadDialog.DownloadActionListener() {
                                @Override
                                public void onCancel() {

                                }

                                // replaceFiles true makes startDownload delete the old file; if
                                // that delete fails, it falls back to a numbered name anyway.
                                @Override
                                public void onReplaceFile(
                                        final String url,
                                        final String mimetype,
                                        final long fileSize,
                                        final String filename) {
                                    startDownload(applicationContext, url, mimetype, fileSize, filename, true);
                                }

                                // replaceFiles false keeps the old file, and startDownload saves
                                // to the first free name such as "report (1).pdf".
                                @Override
                                public void onCreateNewFile(
                                        final String url,
                                        final String mimetype,
                                        final long fileSize,
                                        final String filename) {
                                    startDownload(applicationContext, url, mimetype, fileSize, filename, false);
                                }
                            }
                    )
            );
        } else {
            // The file was just found absent, so replaceFiles true only matters if it appears
            // before startDownload checks again.
            startDownload(applicationContext, uri, mimeType, contentLength, filename, true);
        }
    }

    private static String getFilenameForUrl(final String uri) {
        // A data: uri is opaque and has no path segments, so this gives null for it and falls
        // through to the data-uri branch below.
        String filename = Uri.parse(uri).getLastPathSegment();

        if (filename != null) {
            // getLastPathSegment decodes percent escapes, so "a%2Fb.zip" becomes "a/b.zip";
            // getName keeps only "b.zip", leaving a name with no directory part to join to the
            // download directory.
            filename = new File(filename).getName();
            // These names would point at the download directory itself or its parent, so they
            // become "download".
            if (filename.isEmpty() || ".".equals(filename) || "..".equals(filename)) {
                filename = DEFAULT_FILENAME;
            }
        }

        // Null means the uri had no path segment, such as a data uri or a bare host.
        if (filename == null) {
            DataUri dataUri = DataUri.fromString(uri);
            if (dataUri != null) {
                // A data uri's file is named "download." plus the extension MimeTypes gives for
                // its declared type.
                String extension = MimeTypes.extensionForMimetype(dataUri.getMimeType());
                filename = String.format(Locale.ENGLISH, "%s.%s", DEFAULT_FILENAME, extension);
            } else {
                filename = DEFAULT_FILENAME;
            }
        }

        return filename;
    }

    private static void startDownload(
            final Context applicationContext,
            final String uri,
            final String mimeType,
            final long contentLength,
            final String originalFilename,
            final boolean replaceFiles) {
        // filename changes when the existing file is kept and a numbered name is chosen.
        String filename = originalFilename;

        File destinationFile = new File(getDownloadDirectory(applicationContext), filename);

        if (destinationFile.exists()) {
            // Both conditions must hold; a failed delete falls through to the numbered-name branch
            // even when replacing was asked for.
            if (replaceFiles && destinationFile.delete()) {
                Logger.info(TAG, "Deleting old " + destinationFile.getAbsolutePath());
            } else {
                // The counter starts at 1, so "report.pdf" tries "report (1).pdf", then "report
                // (2).pdf", until a name is free.
                int before = 1;
                String newFilename;

                do {
                    newFilename = makeUniqueFilename(originalFilename, before);
                    destinationFile = new File(getDownloadDirectory(applicationContext), newFilename);
                    before++;
                } while (destinationFile.exists());

                filename = newFilename;

                Logger.info(TAG, "Not replacing file, saving to " + filename);
            }
        }

        // New row with a random UUID id, the creation time from Clock, the current download
        // directory and the final filename; contentLength may be -1 for unknown.
        BrowserDownload download = new BrowserDownload(
                UUID.randomUUID().toString(),
                Clock.getInstance().getMillis(),
                uri,
                getDownloadDirectory(applicationContext),
                filename,
                mimeType,
                contentLength,
                PENDING);

        DownloadsDatabase db = DownloadsDatabase.getInstance(applicationContext);

        // The row is stored before anything else refers to its id, both saveDataUri and the
        // service intent below.
        db.recordDownload(download);

        // Data uris are decoded and written on the calling thread, the UI thread when a dialog
        // button started this, and end as COMPLETE or ERROR before the service starts.
        if (DataUri.isDataUri(uri)) {
            saveDataUri(applicationContext, download);
        }

        // The service is started for data uris too; a row already COMPLETE or ERROR is refused by
        // processDownload if that is what handles the id.
        Intent i = new Intent(applicationContext, DownloadService.class);
        // The extra keys "download_id" and "download_action" with value "start" must match what
        // DownloadService reads.
        i.putExtra("download_id", download.getId());
        i.putExtra("download_action", "start");
        applicationContext.startService(i);
    }

    private static void saveDataUri(final Context applicationContext, final BrowserDownload download) {
        DataUri dataUri = DataUri.fromString(download.getUrl());
        // An unparsable data uri is reported like every failure in this class: status in memory,
        // database row, notification and event, in that order.
        if (dataUri == null) {
            download.setStatus(ERROR);

            DownloadsDatabase.getInstance(applicationContext).setDownloadStatus(
                    download.getId(),
                    ERROR);

            new DownloadStatusNotification(download)
                    .buildAndNotify(applicationContext, null);

            EventBus.getDefault().post(new DownloadStatusChangeEvent(download));
        } else {
            // The type declared inside the data uri replaces whatever mime type the row was
            // created with.
            download.setMimetype(dataUri.getMimeType());

            DownloadsDatabase
                    .getInstance(applicationContext)
                    .setDownloadMimetype(
                            download.getId(),
                            dataUri.getMimeType());

            byte[] dataBytes = dataUri.decodeData();

            // A payload that will not decode ends the download as ERROR without creating a file.
            if (dataBytes == null) {
                download.setStatus(ERROR);

                DownloadsDatabase.getInstance(applicationContext).setDownloadStatus(
                        download.getId(),
                        ERROR);

                new DownloadStatusNotification(download)
                        .buildAndNotify(applicationContext, null);

                EventBus.getDefault().post(new DownloadStatusChangeEvent(download));
            } else {
                File destinationFile = new File(download.getDownloadFolder(), download.getDownloadFilename());

                RandomAccessFile downloadFileAccess = null;
                BrowserDownloadStatus finalStatus = COMPLETE;

                try {
                    // "rw" creates the file if missing; seeking to 0 writes the bytes from the
                    // start.
                    downloadFileAccess = new RandomAccessFile(destinationFile, "rw");
                    downloadFileAccess.seek(0);
                    downloadFileAccess.write(dataBytes);
                } catch (FileNotFoundException e) {
                    // Either exception only changes finalStatus, so the outcome is still recorded
                    // and reported once below.
                    finalStatus = ERROR;
                    Logger.error(TAG, e.getMessage(), e);
                    FabricHelper.logExceptionToCrashlytics(e);
                } catch (IOException e) {
                    finalStatus = ERROR;
                    Logger.error(TAG, e.getMessage(), e);
                    FabricHelper.logExceptionToCrashlytics(e);
                } finally {
                    // A failed close is logged but does not change finalStatus.
                    if (downloadFileAccess != null) {
                        try {
                            downloadFileAccess.close();
                        } catch (IOException e) {
                            Logger.error(TAG, e.getMessage(), e);
                            FabricHelper.logExceptionToCrashlytics(e);
                        }
                    }
                }

                download.setStatus(finalStatus);

                DownloadsDatabase.getInstance(applicationContext).setDownloadStatus(
                        download.getId(),
                        finalStatus);

                new DownloadStatusNotification(download)
                        .buildAndNotify(applicationContext, null);

                EventBus.getDefault().post(new DownloadStatusChangeEvent(download));
            }
        }
    }

    /**
     * A downloaded file as other apps open it: through the app's file provider, since a file://
     * uri handed to another app is refused from API 24 on.
     */
    public static Uri getContentUri(final Context context, final File file) {
        // The authority is the package name plus ".downloads"; getUriForFile throws
        // IllegalArgumentException unless a FileProvider with that authority declares a path
        // covering the file.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".downloads", file);
    }

    public static boolean supportsOfflinePages() {
        // KITKAT is API level 19.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    private static String makeUniqueFilename(final String filename, final int before) {
        // lastIndexOf keeps only the final extension after the counter: "a.tar.gz" with 2 gives
        // "a.tar (2).gz", and "readme" with 1 gives "readme (1)".
        int lastDotIndex = filename.lastIndexOf('.');
        if (lastDotIndex == -1) {
            return filename + String.format(" (%s)", before);
        } else {
            return filename.substring(0, lastDotIndex)
                    + String.format(" (%s)", before)
                    + filename.substring(lastDotIndex);
        }
    }

    public static String getDownloadDirectory(final Context context) {
        // The stored preference wins; when it is unset, the public Downloads directory is used.
        return SharedPrefs.getString(
                context,
                "co.miravio.download_directory",
                getDefaultDownloadDirectory());
    }

    private static void setDownloadDirectory(final Context context, final String downloadDirectory) {
        SharedPrefs.putString(context, "co.miravio.download_directory", downloadDirectory);
    }

    private static String getDefaultDownloadDirectory() {
        // Absolute path of the shared external Downloads directory.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static void processDownload(final Context context, final String downloadId) {
        // If another thread holds this id for longer than one second, the call returns without
        // touching the download.
        if (!lockDownloadId(downloadId)) {
            return;
        }

        Context appContext = context.getApplicationContext();

        try {
            DownloadsDatabase db = DownloadsDatabase.getInstance(appContext);

            BrowserDownload download = db.getDownload(downloadId);

            if (download == null) {
                Logger.warn(TAG, "Attempted to process nonexistent download ID " + downloadId);

                return;
            }

            // Finished, cancelled and failed downloads are not restarted; PENDING, RUNNING and
            // PAUSED rows go on.
            if (download.getStatus() == COMPLETE
                    || download.getStatus() == CANCELLED
                    || download.getStatus() == ERROR
                    ) {
                Logger.info(TAG, "Attempted to start download for "
                        + download.getStatus()
                        + " download ID " + download.getId());

                return;
            }

            // Without a network the row's status is left as it was.
            if (!NetworkHelper.isNetworkConnected(appContext)) {
                Logger.debug(TAG, "Not connected to network, postponing download of " + downloadId);

                return;
            }

            File downloadDirectory = new File(download.getDownloadFolder());

            // A missing download directory is created first; if mkdirs fails the download ends as
            // ERROR.
            if (!downloadDirectory.exists()) {
                if (!downloadDirectory.mkdirs()) {
                    Logger.warn(TAG, "Failed to create download directory " + downloadDirectory.getAbsolutePath());

                    download.setStatus(ERROR);

                    db.setDownloadStatus(downloadId, ERROR);

                    new DownloadStatusNotification(download).buildAndNotify(appContext, null);
                    EventBus.getDefault().post(new DownloadStatusChangeEvent(download));

                    return;
                }
            }

            File destinationFile = new File(download.getDownloadFolder(), download.getDownloadFilename());

            // "rw" creates the file when absent, and its current length becomes the resume offset;
            // resumeDownloadToFile closes it on every path.
            BrowserDownload downloadState = resumeDownloadToFile(appContext, download, new RandomAccessFile(destinationFile, "rw"));

            // COMPLETE is persisted here, and the media scanner broadcast lets media apps list the
            // new file.
            if (downloadState.isComplete()) {
                Logger.info(TAG, "Finished download ID " + downloadId);

                db.setDownloadStatus(downloadId, COMPLETE);

                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScannerIntent.setData(Uri.fromFile(destinationFile));
                appContext.sendBroadcast(mediaScannerIntent);
            } else {
                Logger.warn(TAG, "Failed to complete download ID " + downloadId
                        + ", new status: " + downloadState.getStatus().toString());

                // Stores ERROR, PAUSED or CANCELLED as set by the transfer.
                db.setDownloadStatus(downloadId, downloadState.getStatus());
            }
        } catch (FileNotFoundException e) {
            Logger.error(TAG, e.getMessage(), e);
            FabricHelper.logExceptionToCrashlytics(e);

            // The row is read again because the download variable is scoped to the try block; a
            // file that cannot be opened ends the download as ERROR.
            BrowserDownload failedDownload = DownloadsDatabase.getInstance(appContext).getDownload(downloadId);
            failedDownload.setStatus(ERROR);
            DownloadsDatabase.getInstance(appContext).setDownloadStatus(downloadId, ERROR);
            new DownloadStatusNotification(failedDownload).buildAndNotify(appContext, null);
            EventBus.getDefault().post(new DownloadStatusChangeEvent(failedDownload));
        } catch (IOException e) {
            // Other IOExceptions are only logged, and the row keeps the status it already had.
            Logger.error(TAG, e.getMessage(), e);
            FabricHelper.logExceptionToCrashlytics(e);
        } finally {
            // Runs after every exit following a successful lock, including the early returns
            // above.
            unlockDownloadId(downloadId);
        }
    }

    public static void pauseDownload(final Context context, final String downloadId) {
        // Applied directly when no transfer holds the download, otherwise left as an interrupt for
        // the transfer loop.
        setOrInterruptDownloadState(
                context,
                downloadId,
                PAUSED);
    }

    public static void cancelDownload(final Context context, final String downloadId) {
        setOrInterruptDownloadState(
                context,
                downloadId,
                CANCELLED);

        // The row is read after its status is set, and its partial file is then deleted whether or
        // not a transfer was still running.
        BrowserDownload bd = DownloadsDatabase
                .getInstance(context)
                .getDownload(downloadId);

        if (bd == null) {
            Logger.warn(TAG, "Failed to get info for cancelled download " + downloadId);
        } else {
            File partialFile = bd.getLocalFile();

            if (!partialFile.exists()) {
                Logger.warn(TAG, "Cancelled download file "
                        + partialFile.getAbsolutePath()
                        + " doesn't exist, not deleting");
            } else if (!partialFile.delete()) {
                Logger.warn(TAG, "Failed to clean up cancelled download of "
                        + partialFile.getAbsolutePath());
            } else {
                Logger.info(TAG, "Deleted cancelled download of "
                        + partialFile.getAbsolutePath());
            }
        }
    }

    private static void setOrInterruptDownloadState(
            final Context context,
            final String downloadId,
            final BrowserDownloadStatus newState) {
        // A lock not acquired within one second means a transfer holds the id, so the request is
        // queued for its read loop; otherwise no transfer is running and the status is written
        // directly.
        if (!lockDownloadId(downloadId)) {
            setDownloadInterrupt(downloadId, newState);
        } else {
            DownloadsDatabase
                    .getInstance(context).setDownloadStatus(
                    downloadId,
                    newState);

            BrowserDownload download
                    = DownloadsDatabase
                    .getInstance(context)
                    .getDownload(downloadId);

            // In the direct case the notification is removed for both pause and cancel.
            new DownloadStatusNotification(download).cancel(context);
            EventBus.getDefault().post(new DownloadStatusChangeEvent(download));

            // Unlocks only on the branch that acquired the lock.
            unlockDownloadId(downloadId);
        }
    }

    private static void setDownloadInterrupt(final String downloadId, final BrowserDownloadStatus newState) {
        synchronized (downloadInterruptRequests) {
            downloadInterruptRequests.put(downloadId, newState);
        }
    }

    /**
     * With remove true the request is consumed, so the transfer loop acts on it once.
     */
    private static BrowserDownloadStatus getDownloadInterrupt(
            final String downloadId,
            final boolean remove) {
        synchronized (downloadInterruptRequests) {
            BrowserDownloadStatus interruptState = downloadInterruptRequests.get(downloadId);
            if (remove) {
                downloadInterruptRequests.remove(downloadId);
            }
            return interruptState;
        }
    }

    private static boolean lockDownloadId(final String downloadId) {
        synchronized (downloadSemaphores) {
            Semaphore semaphore = downloadSemaphores.get(downloadId);

            if (semaphore == null) {
                // A single permit means at most one holder per download id at a time.
                semaphore = new Semaphore(1);
                downloadSemaphores.put(downloadId, semaphore);
            }

            boolean lockStatus = false;

            try {
                // Returns false when the wait times out or the thread is interrupted; an interrupt
                // is logged and treated as not locked.
                lockStatus = semaphore.tryAcquire(SEMAPHORE_ACQUIRE_WAIT_MILLIS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.error(TAG, e.getMessage(), e);
            }

            return lockStatus;
        }

    }

    private static void unlockDownloadId(final String downloadId) {
        synchronized (downloadSemaphores) {
            Semaphore semaphore = downloadSemaphores.get(downloadId);

            if (semaphore == null) {
                Logger.error(TAG, "Locking exception! Attempted to unlock "
                        + downloadId
                        + " but no semaphore found!");
            } else {
                // Returns the permit taken by lockDownloadId; both callers here call it only after
                // a successful lock.
                semaphore.release();
            }

        }

    }

    /**
     * Returns the same BrowserDownload with its final status set, and closes destinationFile on
     * every path, so callers must not reuse it.
     */
    private static BrowserDownload resumeDownloadToFile(
            final Context applicationContext,
            final BrowserDownload browserDownload,
            final RandomAccessFile destinationFile) throws IOException {
        HttpURLConnection connection = null;
        InputStream stream = null;
        // Bytes already written by an earlier attempt; 0 for a new file.
        long downloadOffset = destinationFile.length();

        // RUNNING is shown before connecting, though only the caller persists the final status to
        // the database.
        browserDownload.setStatus(RUNNING);
        new DownloadStatusNotification(browserDownload).buildAndNotify(applicationContext, null);
        EventBus.getDefault().post(new DownloadStatusChangeEvent(browserDownload));

        try {
            URL url = new URL(browserDownload.getUrl());

            connection = (HttpURLConnection) url.openConnection();

            if (downloadOffset > 0) {
                // For an offset of 1000 this sends "bytes=1000-", asking for everything from byte
                // 1000 to the end.
                connection.setRequestProperty("Range", "bytes=" + downloadOffset + "-");
            }

            connection.connect();

            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
                // HTTP 416 Range Not Satisfiable is taken to mean the file already holds every
                // byte, so the download ends COMPLETE without reading a body.
                if (connection.getResponseCode() == 416) {
                    Logger.debug(TAG, "Range not satisfied; file already downloaded?");

                    browserDownload.setStatus(COMPLETE);
                    new DownloadStatusNotification(browserDownload).buildAndNotify(applicationContext, null);
                    EventBus.getDefault().post(new DownloadStatusChangeEvent(browserDownload));

                    return browserDownload;
                } else {
                    // Any other status outside 200-299 ends the download as ERROR.
                    Logger.warn(TAG, "Unexpected response code "
                            + connection.getResponseCode()
                            + " downloading file");
                    browserDownload.setStatus(ERROR);
                    new DownloadStatusNotification(browserDownload).buildAndNotify(applicationContext, null);
                    EventBus.getDefault().post(new DownloadStatusChangeEvent(browserDownload));
                    return browserDownload;
                }
            }

            // HTTP 206 Partial Content: a header of "bytes 1000-4999/5000" gives start 1000, and
            // if the server's start differs from the requested offset, writing begins at the
            // server's start instead.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                String responseRange = connection.getHeaderField("content-range");

                Pattern pattern = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

                Matcher matcher = pattern.matcher(responseRange);

                if (!matcher.find()) {
                    Logger.warn(TAG, "Unable to parse response range from header: " + responseRange);
                } else {
                    long responseStartOffset = Long.parseLong(matcher.group(1));

                    if (responseStartOffset != downloadOffset) {
                        Logger.warn(TAG, "Server has altered the deal: returning range " + responseRange);

                        downloadOffset = responseStartOffset;
                    }
                }
            } else if (downloadOffset > 0) {
                // A full response to a ranged request carries the whole body, so it is written
                // again from byte 0.
                Logger.warn(TAG, "Server didn't response with HTTP 206: Rewriting entire file");

                downloadOffset = 0;
            }

            // For a 206 this is the length of the remaining part; HttpURLConnection gives -1 when
            // it is unknown or too large for an int, and that is only logged.
            int partialSize = connection.getContentLength();

            if (partialSize < 1) {
                Logger.warn(TAG, "Invalid content-length of "
                        + partialSize
                        + " returned when fetching file");
            }

            // Offset 1000 plus a partial length of 4000 gives a total of 5000, stored both on the
            // object and in the database.
            long totalFileSize = partialSize + downloadOffset;

            browserDownload.setSize(totalFileSize);

            DownloadsDatabase
                    .getInstance(applicationContext).setDownloadSize(
                    browserDownload.getId(),
                    totalFileSize);

            String mimeType = connection.getHeaderField("content-type");

            // A content-type from the server replaces the earlier mime type only when it is
            // present and non-empty.
            if (!Strings.isEmpty(mimeType)) {
                browserDownload.setMimetype(mimeType);

                DownloadsDatabase
                        .getInstance(applicationContext)
                        .setDownloadMimetype(browserDownload.getId(), mimeType);

                Logger.debug(TAG, "Set mimetype for download "
                        + browserDownload.getId()
                        + " to " + browserDownload.getMimeType());
            }

            // Writing starts at the chosen offset, which keeps the bytes before it.
            destinationFile.seek(downloadOffset);

            stream = connection.getInputStream();
            byte[] buf = new byte[DOWNLOAD_BUFFER_SIZE];

            int n;
            // Starting from 0 makes the first buffer produce a progress update at once.
            long lastProgressNotificationTime = 0;
            long downloadStartTime = Clock.getInstance().getMillis();
            // Offset this transfer started from, used for the transfer rate
            long resumeOffset = downloadOffset;

            while ((n = stream.read(buf)) != -1) {
                downloadOffset += n;

                if (Clock.getInstance().getMillis() - lastProgressNotificationTime > DOWNLOAD_PROGRESS_NOTIFICATION_INTERVAL) {
                    // The rate counts only this transfer's bytes: 6,000,000 bytes read in 3
                    // seconds since it started gives 2,000,000 bytes per second.
                    double downloaded = downloadOffset - resumeOffset;
                    double seconds = (Clock.getInstance().getMillis() - downloadStartTime) / 1000.;
                    double bytesPerSecond = downloaded / seconds;

                    browserDownload.setBytesPerSecond(bytesPerSecond);
                    browserDownload.setDownloadedBytes(downloadOffset);

                    new DownloadStatusNotification(browserDownload).buildAndNotify(applicationContext, null);

                    EventBus.getDefault().post(new DownloadStatusChangeEvent(browserDownload));

                    lastProgressNotificationTime = Clock.getInstance().getMillis();
                }

                destinationFile.write(buf, 0, n);

                // Checked after each write, so a pause or cancel takes effect within one buffer of
                // at most 256 KiB; bytes already written stay in the file, and a resumed download
                // continues from its length.
                BrowserDownloadStatus interruptState = getDownloadInterrupt(browserDownload.getId(), true);

                if (interruptState != null) {
                    switch (interruptState) {
                        case PAUSED:
                        case CANCELLED:
                            Logger.debug(TAG, "Download interrupt received: Changing state to "
                                    + interruptState.toString());

                            browserDownload.setStatus(interruptState);

                            // A cancel removes the notification, while a pause updates it to show
                            // the paused state.
                            if (interruptState == CANCELLED) {
                                new DownloadStatusNotification(browserDownload).cancel(applicationContext);
                            } else {
                                new DownloadStatusNotification(browserDownload).buildAndNotify(applicationContext, null);
                            }

                            EventBus.getDefault().post(new DownloadStatusChangeEvent(browserDownload));

                            return browserDownload;
                        default:
                            // Any other requested status is only logged; it was already removed
                            // from the map, so it is not seen again.
                            Logger.warn(TAG, "Got unexpected download interrupt request: "
                                    + interruptState.toString());
                    }
                }
            }

            // End of stream means COMPLETE, and the size is taken from the file itself, which
            // corrects a total built from an unknown content length.
            browserDownload.setStatus(COMPLETE);

            browserDownload.setDownloadedBytes(downloadOffset);

            long finalFileSize = destinationFile.length();
            browserDownload.setSize(finalFileSize);
            DownloadsDatabase
                    .getInstance(applicationContext)
                    .setDownloadSize(browserDownload.getId(), finalFileSize);

            new DownloadStatusNotification(browserDownload).buildAndNotify(applicationContext, null);

            EventBus.getDefault().post(new DownloadStatusChangeEvent(browserDownload));

            return browserDownload;
        } catch (IOException e) {
            // An IOException from connecting, reading or writing leaves the try and ends as ERROR
            // below.
            Logger.error(TAG, e.getMessage(), e);
        } finally {
            try {
                // Closing happens here for every return, including the early ones for response
                // codes and interrupts.
                destinationFile.close();
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage(), e);
                }
            }
        }

        // Reached only after an IOException was caught, since every other path has already
        // returned.
        browserDownload.setStatus(ERROR);
        new DownloadStatusNotification(browserDownload).buildAndNotify(applicationContext, null);
        EventBus.getDefault().post(new DownloadStatusChangeEvent(browserDownload));

        return browserDownload;
    }

    /**
     * WebView download callback that goes straight to showDownloadPrompt, so unlike
     * onDownloadAttempted it does not skip urls already offered on the page.
     */
    public static class BrowserDownloadListener implements DownloadListener {

        WeakReference<FragmentActivity> activityWeakReference;

        public BrowserDownloadListener(final FragmentActivity activity) {
            // A weak reference keeps the listener from holding a finished activity in memory.
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onDownloadStart(final String url,
                                    final String userAgent,
                                    final String contentDisposition,
                                    final String mimetype,
                                    final long contentLength) {
            FragmentActivity activity = activityWeakReference.get();

            // Once the activity has been collected, the download request is dropped without a
            // prompt.
            if (activity != null) {
                showDownloadPrompt(activity, url, mimetype, contentLength);
            }
        }
    }
}
