/*
 * Runs the browser's download flow under Robolectric against a local HTTP server that sends a
 * 200000-byte file in two halves, holding the second half behind a semaphore so the test can act
 * while a transfer is in progress. The main test takes one download from a page link through
 * pause, resume and completion, then repeats it as a second copy that is cancelled. Along the way
 * it checks database status, file bytes, notification texts and actions, and the Downloads
 * screen's tabs and counts. The helpers at the end find a tab, a notification or a notification
 * action by its title. The second test tears down the Downloads screen while holding
 * DownloadsDatabase's class lock.
 */
package co.miravio.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.DownloadHistoryActivity;
import co.miravio.database.download.DownloadsDatabase;
import co.miravio.database.model.BrowserDownload;
import co.miravio.database.model.BrowserDownload.BrowserDownloadStatus;
import co.miravio.fragments.DownloadHistoryFragment;
import co.miravio.helpers.DownloadHelper;
import co.miravio.testing.AppTests;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Downloads: a page's file link downloads through DownloadService with its notifications;
 * pause (Downloads screen), resume and cancel (notification buttons); the same file again asks
 * before replacing; the Downloads screen's tabs and counts; opening a finished file and a saved page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class DownloadsTest {
    /**
     * Size of each half of the served file; the whole file is 2 * HALF = 200000 bytes, which is
     * also the content length handed to the download listener.
     */
    private static final int HALF = 100000;

    @Test
    public void aLinkDownloadsPausesResumesCancelsAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's Downloads folder.
        new File(DownloadHelper.getDownloadDirectory(app)).mkdirs();
        // Filled with the repeating bytes 0..250, so byte 100000 is 102 rather than 0, and a
        // resume from the wrong offset yields different bytes in the final comparison.
        final byte[] file = new byte[2 * HALF];
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i % 251);
        // The file's second half is sent only when the test opens the gate; a range request is answered at once.
        final Semaphore gate = new Semaphore(0);
        HttpServer server = BrowserRun.serve("page.html", "text/html", "<title>Files</title><a href=big.bin>big</a>");
        server.createContext("/big.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Takes the start offset from a header such as "bytes=100000-": the regex keeps only
            // the digits before the dash, giving 100000; with no Range header the offset is 0 and
            // the whole file is sent.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            if (from > 0) {
                // For a range starting at 100000 this gives "bytes 100000-199999/200000", and the
                // status is 206 with a length of 100000.
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            }
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // Only a request from offset 0 stops after the first half. The flush pushes those
                // bytes to the browser before the handler blocks on the gate, and tryAcquire also
                // returns after 30 s, so the handler ends even if no permit ever arrives.
                if (from == 0) {
                    out.write(file, 0, HALF);
                    out.flush();
                    gate.tryAcquire(30, TimeUnit.SECONDS);
                    // After the gate opens, the same write below sends the remaining half.
                    from = HALF;
                }
                out.write(file, from, file.length - from);
            } catch (IOException | InterruptedException e) {
                // The browser stopped reading (paused or cancelled).
            }
        });
        try {
            BrowserActivity browser = BrowserRun.launch();
            String url = BrowserRun.base(server) + "big.bin";
            BrowserRun.typeInAppBar(browser, BrowserRun.base(server) + "page.html");
            BrowserRun.pageLoads(browser, "Files");
            DownloadsDatabase db = DownloadsDatabase.getInstance(app);

            // The page's link turns out to be a file: the engine hands it to the download listener.
            startDownload(browser, url);
            // Each start, resume or cancel is followed by a call to runDownloadService so the
            // service acts on that request.
            BrowserRun.runDownloadService();
            File big = new File(DownloadHelper.getDownloadDirectory(app), "big.bin");
            // Once the first half is on disk, the handler is blocked at the gate, so the download
            // is still running when it is paused.
            assertTrue(BrowserRun.waitWhileTimePasses(() -> big.length() >= HALF, 10000));
            // The first and only record at this point, kept for its id.
            BrowserDownload download = db.getDownloads().get(0);

            // Pause on the Downloads screen; the transfer stops once the next data arrives.
            BrowserRun.menu(browser, R.string.downloads);
            DownloadHistoryActivity downloads = BrowserRun.next(DownloadHistoryActivity.class);
            RecyclerView all = list(downloads, R.string.all);
            assertTrue(BrowserRun.waitWhileTimePasses(() -> all.getAdapter().getItemCount() == 1, 5000));
            BrowserRun.row(all, 0).findViewById(R.id.widget_download_history_button_pause_resume).performClick();
            // Lets the handler send more data, so the paused transfer meets the next read and
            // stops.
            gate.release();
            assertTrue(BrowserRun.waitWhileTimePasses(() -> db.getDownload(download.getId()).getStatus() == BrowserDownloadStatus.PAUSED, 10000));
            // The screen hears of the change on the main thread, after the database.
            BrowserRun.waitWhileTimePasses(() -> app.getString(R.string.resume).equals(((TextView) BrowserRun.row(all, 0)
                    .findViewById(R.id.widget_download_history_button_pause_resume)).getText().toString()), 5000);
            assertEquals(app.getString(R.string.resume), ((TextView) BrowserRun.row(all, 0)
                    .findViewById(R.id.widget_download_history_button_pause_resume)).getText().toString());

            // Resume from the notification: the rest comes as a range and the file is whole.
            notificationAction(app, "big.bin", R.string.resume).actionIntent.send();
            BrowserRun.runDownloadService();
            assertTrue(BrowserRun.waitWhileTimePasses(() -> db.getDownload(download.getId()).getStatus() == BrowserDownloadStatus.COMPLETE, 10000));
            assertArrayEquals(file, Files.readAllBytes(big.toPath()));
            assertEquals(app.getString(R.string.download_complete),
                    notification(app, "big.bin").extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // The same file again: asked first; keeping both saves a second copy, cancelled from its notification.
            startDownload(browser, url);
            // Asking about the repeated URL before downloading; the neutral button keeps both
            // files, and the new one is named "big (1).bin".
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            BrowserRun.idle();
            BrowserRun.runDownloadService();
            File copy = new File(DownloadHelper.getDownloadDirectory(app), "big (1).bin");
            // The second copy is requested from offset 0, so it also stops at the gate after the
            // first half.
            assertTrue(BrowserRun.waitWhileTimePasses(() -> copy.length() >= HALF, 10000));
            notificationAction(app, "big (1).bin", R.string.cancel).actionIntent.send();
            BrowserRun.runDownloadService();
            // The partial file goes at once; the transfer stops once the next data arrives.
            assertTrue(BrowserRun.waitWhileTimePasses(() -> !copy.exists(), 10000));
            // Unblocks the second handler so the cancelled transfer sees data and ends.
            gate.release();
            assertTrue(BrowserRun.waitWhileTimePasses(() -> db.getDownloads().stream().anyMatch(
                    d -> d.getDownloadFilename().equals("big (1).bin") && d.getStatus() == BrowserDownloadStatus.CANCELLED), 10000));

            // A saved page joins the finished file; the cancelled one is gone from the screen.
            BrowserRun.menu(browser, R.string.save_for_offline);
            // The first Downloads screen is closed and a new one opened, so the lists are built
            // again with the saved page included.
            downloads.finish();
            BrowserRun.menu(browser, R.string.downloads);
            downloads = BrowserRun.next(DownloadHistoryActivity.class);
            RecyclerView everything = list(downloads, R.string.all);
            RecyclerView pages = list(downloads, R.string.pages);
            assertTrue(BrowserRun.waitWhileTimePasses(() -> everything.getAdapter().getItemCount() == 2
                    && pages.getAdapter().getItemCount() == 1, 5000));
            assertTrue(count(downloads, R.string.all).startsWith("2 items"));
            // The trailing space rules out "1 items", so the singular wording is checked, while
            // the line above checks the plural.
            assertTrue(count(downloads, R.string.pages).startsWith("1 item "));

            // Open the finished file in a viewer, then the saved page in a new tab.
            for (int i = 0; i < 2; i++) {
                TextView name = (TextView) BrowserRun.row(everything, i).findViewById(R.id.widget_download_history_filename);
                if (name.getText().toString().equals("big.bin")) {
                    BrowserRun.row(everything, i).performClick();
                }
            }
            Intent view = shadowOf(downloads).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/octet-stream", view.getType());
            // The viewer is let read the file through the app's content uri.
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals("content://co.miravio.downloads/", view.getDataString().substring(0, 31));
            assertTrue(view.getDataString(), view.getDataString().endsWith("/big.bin"));
            BrowserRun.row(pages, 0).performClick();
            // Hands the Downloads screen's result to the browser, which then loads the saved page.
            BrowserRun.returnResult(browser, downloads);
            String saved = BrowserRun.loadedUrl(browser);
            assertTrue(saved, saved.startsWith("file://" + DownloadHelper.getDownloadDirectory(app)) && saved.endsWith(".mht"));
        } finally {
            // Extra permits free any handler still waiting at the gate before the server stops.
            gate.release(10);
            server.stop(0);
        }
    }

    @Test
    public void leavingBeforeTheListHasLoaded() throws Exception {
        BrowserActivity browser = BrowserRun.launch();
        BrowserRun.menu(browser, R.string.downloads);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The list loads on a background thread, held here until the user has left the screen.
        AppTests.clearInstances(DownloadsDatabase.class);
        synchronized (DownloadsDatabase.class) {
            // The screen is created and destroyed while the lock is held, so it is already gone
            // before its list load can finish.
            Robolectric.buildActivity(DownloadHistoryActivity.class, open).setup().pause().stop().destroy();
        }
        // Gives the held-back load time to finish after the screen is destroyed; the test passes
        // if nothing throws.
        AppTests.settle(500);
    }

    private static void startDownload(BrowserActivity browser, String url) {
        // Calls the listener as the engine would for a file link: URL, user agent, content
        // disposition, MIME type and a length of 2 * HALF.
        shadowOf(BrowserRun.webView(browser)).getDownloadListener()
                .onDownloadStart(url, "Mozilla/5.0", "attachment", "application/octet-stream", 2 * HALF);
        BrowserRun.idle();
    }

    private static RecyclerView list(DownloadHistoryActivity downloads, int title) {
        return (RecyclerView) tab(downloads, title).getView().findViewById(R.id.fragment_download_history_recycler);
    }

    private static String count(DownloadHistoryActivity downloads, int title) {
        return ((TextView) tab(downloads, title).getView().findViewById(R.id.fragment_download_history_download_count))
                .getText().toString();
    }

    /**
     * Picks the fragment whose title resource matches; it fails if the activity has not yet added
     * that tab.
     */
    private static DownloadHistoryFragment tab(DownloadHistoryActivity downloads, int title) {
        for (Fragment f : downloads.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadHistoryFragment && ((DownloadHistoryFragment) f).getTitleResource() == title) {
                return (DownloadHistoryFragment) f;
            }
        }
        throw new AssertionError("no tab " + downloads.getString(title));
    }

    private static Notification notification(Context context, String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", so a notification without a title
            // is skipped instead of throwing.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private static Notification.Action notificationAction(Context context, String title, int action) {
        Notification n = notification(context, title);
        // A notification with no actions is treated as an empty list, so the lookup ends in the
        // AssertionError.
        for (Notification.Action a : n.actions == null ? new Notification.Action[0] : n.actions) {
            if (context.getString(action).equals(a.title.toString())) {
                return a;
            }
        }
        throw new AssertionError("no " + context.getString(action) + " on " + title);
    }
}
