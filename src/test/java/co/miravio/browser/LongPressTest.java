/*
 * Loads a local page, then fakes long presses on its WebView. The hit type, link, image source and
 * title go to the PageEngine shadow installed by @Config, and a down/up pair one simulated second
 * apart is dispatched. The AlertDialog that comes up is searched by label and clicked. Its effect
 * is then checked in DownloadsDatabase and on disk, in the clipboard, or in the tab count and the
 * url the shown tab was handed.
 */
package co.miravio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.database.download.DownloadsDatabase;
import co.miravio.helpers.DownloadHelper;
import co.miravio.managers.TabsManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * The long-press menu: on a link (open in a new tab, copy its address), on an image
 * (download it); a long press on plain text shows no menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class LongPressTest {

    @Test
    public void longPressOnLinksAndImagesOffersTheirActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Downloads folder is made before the image download writes pic.png into it.
        new File(DownloadHelper.getDownloadDirectory(app)).mkdirs();
        // pic.png is served as image/png with a 3-byte body.
        HttpServer server = BrowserRun.serve("page.html", "text/html", "<title>P</title><a href=b.html>B</a><img src=pic.png>",
                "b.html", "text/html", "<title>B</title>b", "pic.png", "image/png", "png");
        try {
            BrowserActivity browser = BrowserRun.launch();
            String base = BrowserRun.base(server);
            BrowserRun.typeInAppBar(browser, base + "page.html");
            BrowserRun.pageLoads(browser, "P");

            // Plain text: no menu.
            Dialog before = ShadowDialog.getLatestDialog();
            longPress(browser, WebView.HitTestResult.UNKNOWN_TYPE, null, null, null);
            assertSame(before, ShadowDialog.getLatestDialog());

            // An image hit carries its address in src and has no link.
            longPress(browser, WebView.HitTestResult.IMAGE_TYPE, null, base + "pic.png", null);
            pick(browser, R.string.download_image);
            DownloadsDatabase db = DownloadsDatabase.getInstance(app);
            // The download row exists before the service runs, so it is recorded as soon as the
            // item is picked.
            assertEquals(base + "pic.png", db.getDownloads().get(0).getUrl());
            BrowserRun.runDownloadService();
            // The service works on other threads, so device time and real time both have to pass.
            assertTrue(BrowserRun.waitWhileTimePasses(() -> db.getDownloads().get(0).isComplete(), 10000));
            assertTrue(new File(DownloadHelper.getDownloadDirectory(app), "pic.png").exists());

            longPress(browser, WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "b.html", null, "B");
            pick(browser, R.string.copy_link);
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(base + "b.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // The menu closes after the copy pick, so a second long press is needed to get it
            // back.
            longPress(browser, WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "b.html", null, "B");
            pick(browser, R.string.open_link_in_new_tab);
            // Two public tabs: the first tab and the one just opened.
            assertEquals(2, TabsManager.getPublicTabsCount());
            // The tab the activity now shows was handed b.html.
            assertEquals(base + "b.html", BrowserRun.loadedUrl(browser));
        } finally {
            server.stop(0);
        }
    }

    /** The finger rests on a node of the page for a while. */
    private static void longPress(BrowserActivity browser, int hitType, String link, String src, String title) {
        WebView view = BrowserRun.webView(browser);
        ((PageEngine) Shadow.extract(view)).pressOn(hitType, link, src, title);
        long now = SystemClock.uptimeMillis();
        // Both events land at (100, 100).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // 1000 ms of device time passes while the finger is down, more than the platform's
        // long-press timeout, so the delayed long-press check runs before the up event.
        BrowserRun.elapse(1000);
        // The up event keeps the down event's start time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        BrowserRun.idle();
    }

    private static void pick(BrowserActivity browser, int item) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so the menu must still
        // be showing.
        assertTrue(menu.isShowing());
        ListView items = menu.getListView();
        String label = browser.getString(item);
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by toString, the label as the list shows it.
            if (label.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, 0);
                BrowserRun.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }
}
