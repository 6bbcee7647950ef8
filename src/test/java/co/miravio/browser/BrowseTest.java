/*
 * Drives one browser session from start to finish through BrowserRun. It enters an empty line,
 * then an address served by a local HttpServer, then a search under variant 1 of the search
 * experiment, and counts back, forward and refresh on the WebView shadow. Next it swaps the
 * ConnectivityManager shadow's active network for a disconnected one to raise the offline view,
 * then puts the network back and broadcasts CONNECTIVITY_ACTION so the page reloads. It ends with
 * home and exit. Every step runs in the same activity and relies on the state the earlier steps
 * left.
 */
package co.miravio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.utilities.ExperimentHelper;

import com.ralvonix.apiclient.models.experiments.ExperimentData;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Browse: what is typed in the app bar loads in the tab (a search by the engine the
 * experiment picks), back/forward/refresh/home/exit, and the offline view with its retry.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void typedAddressesAndSearchesLoadAndTheTabNavigates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = BrowserRun.serve("a.html", "text/html", "<title>A</title>a",
                "b.html", "text/html", "<title>B</title>b");
        // Stored before launch, so the variant is already in place whenever the browser reads it.
        ExperimentHelper.storeExperimentData(app, new ExperimentData(new JSONObject().put("browser_search_monetization", 1)));
        try {
            BrowserActivity browser = BrowserRun.launch();
            TextView appBar = (TextView) browser.findViewById(R.id.search);

            // An empty search loads nothing: the home page stays.
            BrowserRun.typeInAppBar(browser, "");
            // isAdded false means no tab fragment was attached for the empty entry.
            assertFalse(browser.getTabFragment().isAdded());

            String a = BrowserRun.base(server) + "a.html";
            BrowserRun.typeInAppBar(browser, a);
            // loadedUrl reads the WebView shadow's last loaded url, so this checks what the app
            // handed to loadUrl before any page callback has run.
            assertEquals(a, BrowserRun.loadedUrl(browser));
            BrowserRun.pageLoads(browser, "A");
            // The app bar is only checked after pageLoads has run the page callbacks.
            assertEquals(a, appBar.getText().toString());

            // Variant 1 of the search experiment searches through the startapp engine.
            BrowserRun.typeInAppBar(browser, "miravio news");
            String search = BrowserRun.loadedUrl(browser);
            // Only the start and the end are asserted, because the pubid value between them is not
            // fixed here. The query is form-encoded, so the space in "miravio news" becomes "+".
            assertTrue(search, search.startsWith("http://www.searchmobileonline.com/?pubid=") && search.endsWith("&q=miravio+news"));

            // The search was never replayed through pageLoads, so the shadow history holds a.html
            // and then b.html, and back has an entry to go to.
            BrowserRun.typeInAppBar(browser, BrowserRun.base(server) + "b.html");
            BrowserRun.pageLoads(browser, "B");
            WebView webView = BrowserRun.webView(browser);
            // The system back key, not the menu's back button, is what must reach goBack here.
            browser.onBackPressed();
            // The invocation counters add up over the whole test on this one WebView, which is why
            // the reload count reaches 2 further down.
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
            BrowserRun.navButton(browser, R.id.nav_bar_forward);
            assertEquals(1, shadowOf(webView).getGoForwardInvocations());
            BrowserRun.navButton(browser, R.id.nav_bar_refresh);
            assertEquals(1, shadowOf(webView).getReloadInvocations());

            // Offline: the page's load shows the offline view; a tap retries only once connected,
            // and the connection coming back reloads the page.
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept so that the connected network can be restored after the offline part.
            NetworkInfo connected = cm.getActiveNetworkInfo();
            // The replacement is a Wi-Fi NetworkInfo in the DISCONNECTED state, not a null
            // network.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
            // Replaying the load of b.html while disconnected is what brings up the offline view.
            BrowserRun.pageLoads(browser, "B");
            View offline = browser.findViewById(R.id.fragment_tab_no_connection_view);
            assertEquals(View.VISIBLE, offline.getVisibility());
            offline.performClick();
            assertEquals(View.VISIBLE, offline.getVisibility());
            shadowOf(cm).setActiveNetworkInfo(connected);
            // The broadcast is sent by hand after the network is restored, and idle lets the
            // registered receiver run on the main looper.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            BrowserRun.idle();
            assertEquals(View.GONE, offline.getVisibility());
            assertEquals(View.VISIBLE, webView.getVisibility());
            // Two reloads: one from the refresh button and one from the reconnection.
            assertEquals(2, shadowOf(webView).getReloadInvocations());

            BrowserRun.navButton(browser, R.id.nav_bar_home);
            assertFalse(browser.getTabFragment().isAdded());
            assertEquals("", appBar.getText().toString());
            BrowserRun.navButton(browser, R.id.nav_bar_exit);
            assertTrue(browser.isFinishing());
        } finally {
            // stop(0) closes the server without waiting for exchanges that are still open.
            server.stop(0);
            // Sets the search experiment to variant 0 after the test, whether it passed or failed.
            ExperimentHelper.storeExperimentData(app, new ExperimentData(new JSONObject().put("browser_search_monetization", 0)));
        }
    }
}
