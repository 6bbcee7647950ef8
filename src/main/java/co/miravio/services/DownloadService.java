/*
 * Receives download intents carrying a download_id and a download_action. Start and resume hand
 * the download to a three-thread pool, while cancel and pause call DownloadHelper directly on the
 * IntentService worker thread. The pool is created with the service and shut down in onDestroy.
 * The service is also registered with the default EventBus between onCreate and onDestroy.
 */
package co.miravio.services;

import app.logging.Logger;

import android.app.IntentService;
import android.content.Intent;

import co.miravio.events.NetworkStateChangedEvent;
import co.miravio.helpers.DownloadHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Service for handling download requests. Downloads are processed on a fixed thread pool.
 */
public class DownloadService extends IntentService {
    private static final String TAG = DownloadService.class.getSimpleName();
    private static final String SERVICE_NAME = "DownloadService";
    /**
     * Upper bound on downloads running at once; later submissions queue in the pool.
     */
    private static final int MAX_CONCURRENT_DOWNLOADS = 3;

    public static final String ACTION_START = "start";
    public static final String ACTION_CANCEL = "cancel";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_RESUME = "resume";

    private ExecutorService downloadExecutor;

    public DownloadService() {
        super(SERVICE_NAME);
        downloadExecutor = Executors.newFixedThreadPool(MAX_CONCURRENT_DOWNLOADS);
    }

    /**
     * Submits the work and returns, so onHandleIntent does not block while a download runs and can
     * take the next intent.
     */
    private void startDownload(final String downloadId) {
        downloadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                DownloadHelper.processDownload(getApplicationContext(), downloadId);
            }
        });
    }

    private void cancelDownload(String downloadId) {
        Logger.i(TAG, "Cancelling download ID " + downloadId);
        DownloadHelper.cancelDownload(getApplicationContext(), downloadId);
    }

    private void pauseDownload(String downloadId) {
        Logger.i(TAG, "Pausing download ID " + downloadId);
        DownloadHelper.pauseDownload(getApplicationContext(), downloadId);
    }

    @Subscribe
    public void onNetworkStateChanged(NetworkStateChangedEvent event) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // shutdown stops new submissions but does not interrupt downloads already submitted, which
        // keep running on the pool threads.
        downloadExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String downloadId = intent.getStringExtra("download_id");
        // Both extras are checked before the switch, since switching on a null String would throw.
        if (downloadId == null) {
            Logger.w(TAG, "Got null download ID, ignoring");
            return;
        }

        String downloadAction = intent.getStringExtra("download_action");
        if (downloadAction == null) {
            Logger.w(TAG, "Got null download action, ignoring");
            return;
        }

        switch (downloadAction) {
            // Start and resume share one path: both call processDownload for the id.
            case ACTION_START:
            case ACTION_RESUME:
                startDownload(downloadId);
                break;
            case ACTION_CANCEL:
                cancelDownload(downloadId);
                break;
            case ACTION_PAUSE:
                pauseDownload(downloadId);
                break;
            // Unknown actions are logged and dropped.
            default:
                Logger.w(TAG, "Unexpected download action: " +
                        intent.getStringExtra("download_action"));
        }
    }

}
