/*
 * Shared driving code for the browser tests, which all run on Robolectric's paused main looper.
 * Each action (typing, menu clicks, page callbacks, delivered results) ends with idle(), so work
 * the app posted runs before the caller asserts. launch resets the process-wide singletons,
 * registers a user, builds Splash and then builds whatever activity Splash started. The helpers
 * after it find the current tab's WebView and drive its shadow. Device time moves only through
 * idle and elapse, while the local HttpServer and any service threads run in real time, which
 * waitWhileTimePasses bridges.
 */
package co.miravio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BaseTabActivity;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.SplashActivity;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.database.download.DownloadsDatabase;
import co.miravio.database.tabstate.TabStateDatabase;
import co.miravio.managers.DataUsageMonitor;
import co.miravio.managers.TabsManager;
import co.miravio.models.OverflowMenuListItem;
import co.miravio.testing.AppTests;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * How the browser job tests run the app: a registered user's launch (Splash routes to
 * BrowserActivity), pages served from 127.0.0.1, and the WebView engine's part (Robolectric's
 * WebView calls nothing back), played by {@link #pageLoads}.
 */
final class BrowserRun {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private BrowserRun() {
    }

    /** Clears the process-wide stores the previous test left bound to its files and bus. */
    static void reset() throws Exception {
        // launch calls this first, so every launch starts with the listed classes in the state
        // AppTests.freshProcess gives them.
        AppTests.freshProcess(TabsManager.class, TabStateDatabase.class, LinkCollectionDatabase.class,
                DownloadsDatabase.class, DataUsageMonitor.class);
    }

    /** A registered user starts the app from the launcher: Splash, then the browser it opens. */
    static BrowserActivity launch() throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        // The user is registered before Splash is built, so Splash routes to the browser; next()
        // fails the test if Splash started something else.
        AppTests.registeredUser(app);
        // A phone user touches the screen: focus left by a view is not handed to the next one.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup takes Splash through create, start and resume. The activity it starts is only
        // recorded by the shadow, not built, which is why next() builds it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        BrowserActivity browser = next(BrowserActivity.class);
        AppTests.settle(100);
        return browser;
    }

    /** Builds (create/start/resume) the activity the app started last, which must be of this class. */
    static <T extends Activity> T next(Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be taken once; a later call sees the next one, or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Class names are compared, so a start of any other activity fails here instead of being
        // built.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The activity is built with the very intent that was started, so its extras reach it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static WebView webView(BaseTabActivity activity) {
        // Fails with a message when the tab fragment has no view, for example on the home page,
        // instead of throwing a NullPointerException further on.
        assertNotNull("no tab shown", activity.getTabFragment().getView());
        return (WebView) activity.getTabFragment().getView().findViewById(R.id.fragment_tab_webview);
    }

    /** The url the app last handed the current tab's WebView. */
    static String loadedUrl(BaseTabActivity activity) {
        // Reflects only loadUrl calls; the history entry that pageLoads pushes does not change it.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** What the engine does when the page at the WebView's last url loads: history entry and callbacks. */
    static void pageLoads(BaseTabActivity activity, String title) {
        WebView view = webView(activity);
        ShadowWebView engine = shadowOf(view);
        String url = engine.getLastLoadedUrl();
        // History comes first, so back and forward have an entry by the time the callbacks run.
        engine.pushEntryToHistory(url);
        // Callbacks go in the order of a real load: started (with no favicon), progress 100,
        // title, then finished.
        engine.getWebViewClient().onPageStarted(view, url, null);
        engine.getWebChromeClient().onProgressChanged(view, 100);
        // A null title skips onReceivedTitle, as for a page without a title.
        if (title != null) {
            engine.getWebChromeClient().onReceivedTitle(view, title);
        }
        engine.getWebViewClient().onPageFinished(view, url);
        // Runs whatever the callbacks posted before the test asserts.
        idle();
    }

    /** Types into the app bar and presses the keyboard's Go key. */
    static void typeInAppBar(BaseTabActivity activity, String text) {
        TextView search = (TextView) activity.findViewById(R.id.search);
        // The field gets focus before the text, so it is in the same state as after a user tap.
        search.requestFocus();
        search.setText(text);
        // onEditorAction with IME_ACTION_GO calls the field's editor listener directly, as the
        // keyboard's Go key would.
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /** Opens the overflow menu and picks the item with this title, through "More options" if needed. */
    static void menu(BaseTabActivity activity, int titleRes) {
        String title = activity.getString(titleRes);
        // Clicking the action bar item opens the overflow popup, and overflowList then reads the
        // most recent popup window.
        shadowOf(activity).clickMenuItem(R.id.action_open_menu);
        ListView list = overflowList();
        if (!clickItem(list, title)) {
            // Items that are not on the first list sit behind "More options", so the list is
            // looked up again after that click.
            clickItem(list, activity.getString(R.string.more_options));
            if (!clickItem(overflowList(), title)) {
                // Fails only when neither list holds the title.
                fail("no menu item " + title);
            }
        }
        idle();
    }

    static ListView overflowList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Always the popup shown last, so an older popup that is still open is never picked.
        return (ListView) popup.getContentView().findViewById(R.id.overflow_menu_list);
    }

    private static boolean clickItem(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows that are not OverflowMenuListItem are skipped, and the first row whose title
            // matches wins.
            if (item instanceof OverflowMenuListItem && title.equals(((OverflowMenuListItem) item).getTitle())) {
                // A null view and id 0 are enough to fire the list's item click listener for
                // position i.
                list.performItemClick(null, i, 0);
                return true;
            }
        }
        return false;
    }

    /** The overflow menu's nav bar button (back, forward, refresh, home, exit). */
    static void navButton(BaseTabActivity activity, int id) {
        shadowOf(activity).clickMenuItem(R.id.action_open_menu);
        // The nav bar buttons are looked up by id in the same popup's content view.
        View nav = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        nav.findViewById(id).performClick();
        idle();
    }

    /** Serves these paths (path, content type, body) on 127.0.0.1; the base url ends in "/". */
    static HttpServer serve(String... pathTypeBody) throws Exception {
        // Port 0 lets the system pick a free port, which base() reads back; a backlog of 0 means
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Arguments are read as triples. The six strings in BrowseTest make the two contexts
        // /a.html and /b.html, and a count that is not a multiple of three throws on the last
        // triple.
        for (int i = 0; i < pathTypeBody.length; i += 3) {
            final String type = pathTypeBody[i + 1];
            final byte[] body = pathTypeBody[i + 2].getBytes(StandardCharsets.UTF_8);
            server.createContext("/" + pathTypeBody[i], exchange -> {
                exchange.getResponseHeaders().add("Content-Type", type);
                // A positive length sends a fixed Content-Length, for example 3 for the "png"
                // body; a length of 0 would make the response chunked.
                exchange.sendResponseHeaders(200, body.length);
                // Closing the body stream ends the exchange.
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        // From here on, requests are answered on the server's own thread while the test keeps
        // running.
        server.start();
        return server;
    }

    /** The list's row at this position, once the list is laid out on a 1080x1920 screen. */
    static View row(RecyclerView list, int position) {
        // Nothing lays out the RecyclerView in a test, so the list is scrolled to the row and then
        // measured and laid out by hand. Without that the view holder would be null, and reading
        // itemView would throw.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the item with this title in the popup menu on screen (a support PopupMenu). */
    static void popupMenu(String title) {
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getCount(); i++) {
            // The cast expects every row to be a MenuItem; any other kind of row throws
            // ClassCastException.
            if (title.equals(((MenuItem) list.getItemAtPosition(i)).getTitle().toString())) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // Reached only when no row's title matches.
        fail("no popup menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null, in which case
     * popupMenu throws on getCount.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The activity finished with a result: it goes back to the activity that asked for it. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // receiveResult looks up the request code under which the caller started this intent, then
        // calls the caller's onActivityResult with the finished activity's result code and intent.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    static void idle() {
        // Runs every task that is due now on the main looper; delayed tasks wait for elapse.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Lets this much (simulated) time pass on the device, e.g. for delayed and debounced work. */
    static void elapse(long millis) {
        // Moves the looper's clock forward and runs each task as it comes due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Waits for the condition while time passes on the device (delayed work runs) and background threads work. */
    static boolean waitWhileTimePasses(java.util.concurrent.Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // The timeout is real wall time, not device time.
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before any waiting, so one that already holds returns at once,
        // with no device time passing.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each round adds 100 ms of device time and sleeps 20 ms of real time, so server and
            // service threads can progress. A 10000 ms timeout allows up to about 500 rounds, that
            // is around 50 s of device time.
            elapse(100);
            Thread.sleep(20);
        }
        return true;
    }

    /** The system runs the DownloadService intent the app started last (as the system delivers it). */
    static void runDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            // Earlier started services are taken off the queue and dropped until the
            // DownloadService intent turns up; an empty queue fails the test.
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("DownloadService not started", intent);
        } while (intent.getComponent() == null
                || !co.miravio.services.DownloadService.class.getName().equals(intent.getComponent().getClassName()));
        // Runs create and then onStartCommand with flags 0 and startId 1. Every call builds a new
        // service instance.
        Robolectric.buildService(co.miravio.services.DownloadService.class, intent).create().startCommand(0, 1);
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
