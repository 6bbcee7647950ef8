/*
 * Drives public and private tabs through the UI and through the WebChromeClient hooks a page would
 * fire. It checks tab counts from TabsManager and which tab's fragment is shown. The first test is
 * one chain: each step starts from the tabs the earlier steps left, so counts such as 2, then 3,
 * then 2 depend on that order. openSwitcher opens TabsPreviewActivity, card reaches a tab's card
 * in its RecyclerView, and BrowserRun.returnResult hands the switcher's result back to the
 * browser. openWindow plays a page's window.open by calling onCreateWindow with a WebViewTransport
 * message and returns the WebView the browser put in it.
 */
package co.miravio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import co.miravio.R;
import co.miravio.activities.BaseTabActivity;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.PrivateBrowserActivity;
import co.miravio.activities.TabsPreviewActivity;
import co.miravio.database.model.TabState;
import co.miravio.managers.TabsManager;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Tabs: new tab, the tab switcher (select, close, new), a page's window.open and
 * window.close, and a new private tab in PrivateBrowserActivity, where window.open and window.close
 * work on private tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void tabsOpenSwitchAndClose() throws Exception {
        HttpServer server = BrowserRun.serve("a.html", "text/html", "<title>A</title>a");
        try {
            BrowserActivity browser = BrowserRun.launch();
            TextView tabCount = (TextView) browser.findViewById(R.id.tabs_icon_text);
            String a = BrowserRun.base(server) + "a.html";
            BrowserRun.typeInAppBar(browser, a);
            BrowserRun.pageLoads(browser, "Page A");
            // Tab A's state is kept for its uuid, which anchors the switches and the parent link
            // below.
            TabState tabA = TabsManager.getActiveTab(browser).get();

            BrowserRun.menu(browser, R.string.new_tab);
            // A new tab adds to the count but leaves no tab fragment added.
            assertFalse(browser.getTabFragment().isAdded());
            assertEquals("2", tabCount.getText().toString());

            // The switcher: an empty address does nothing; a tap on tab A shows it again.
            TabsPreviewActivity preview = openSwitcher(browser);
            TextView search = (TextView) preview.findViewById(R.id.tabs_preview_search);
            // GO with nothing typed leaves the switcher open.
            search.onEditorAction(EditorInfo.IME_ACTION_GO);
            assertFalse(preview.isFinishing());
            // Card 0 is tab A, the first tab; tapping its title bar chooses it.
            card(preview, 0).findViewById(R.id.tab_title_bar).performClick();
            BrowserRun.returnResult(browser, preview);
            assertEquals(a, BrowserRun.loadedUrl(browser));
            assertEquals(tabA.getUuid(), browser.getTabFragment().getUuid());

            // Close the new (second) tab, then ask for a new one.
            preview = openSwitcher(browser);
            card(preview, 1).findViewById(R.id.delete_tab_icon).performClick();
            // Deleting a card closes that tab at once, before the switcher returns.
            assertEquals(1, TabsManager.getPublicTabsCount());
            preview.findViewById(R.id.tabs_preview_new_tab).performClick();
            BrowserRun.returnResult(browser, preview);
            // The new tab asked for in the switcher is made only when the result reaches the
            // browser.
            assertEquals(2, TabsManager.getPublicTabsCount());
            assertEquals("2", tabCount.getText().toString());
            assertFalse(browser.getTabFragment().isAdded());

            // window.open in tab A: a new tab takes the page's window; back there returns to A.
            preview = openSwitcher(browser);
            card(preview, 0).findViewById(R.id.tab_title_bar).performClick();
            BrowserRun.returnResult(browser, preview);
            BrowserRun.pageLoads(browser, "Page A");
            WebView opener = BrowserRun.webView(browser);
            // window.open gives a WebView other than the opener's and raises the count from 2 to
            // 3.
            assertNotSame(opener, openWindow(browser, opener));
            assertEquals(3, TabsManager.getPublicTabsCount());
            // Back in the opened tab closes it and shows the opener again, taking the count from 3
            // back to 2.
            browser.onBackPressed();
            BrowserRun.idle();
            assertEquals(tabA.getUuid(), browser.getTabFragment().getUuid());
            assertEquals(2, TabsManager.getPublicTabsCount());

            // A tab's state comes back whole from its parcel (as when the system restores it).
            TabState child = TabsManager.newTab(browser, false);
            child.setParentTabUUID(tabA.getUuid());
            Parcel parcel = Parcel.obtain();
            child.writeToParcel(parcel, 0);
            // Rewinding to 0 makes createFromParcel read from the start of what was written.
            parcel.setDataPosition(0);
            assertEquals(tabA.getUuid(), TabState.CREATOR.createFromParcel(parcel).getParentTabUUID().get());
            parcel.recycle();

            // window.close from the page closes its tab.
            BrowserRun.menu(browser, R.string.new_tab);
            BrowserRun.typeInAppBar(browser, a);
            WebView closing = BrowserRun.webView(browser);
            int before = TabsManager.getPublicTabsCount();
            // Calls the window.close hook directly on the tab's WebChromeClient.
            shadowOf(closing).getWebChromeClient().onCloseWindow(closing);
            BrowserRun.idle();
            assertEquals(before - 1, TabsManager.getPublicTabsCount());
            // After the close, the browser shows a tab that still exists.
            assertTrue(TabsManager.tabStillExists(browser.getTabFragment().getUuid()));

            // A new private tab opens the private browser.
            BrowserRun.menu(browser, R.string.new_private_tab);
            // A new private tab ends the public browser and starts PrivateBrowserActivity.
            assertTrue(browser.isFinishing());
            PrivateBrowserActivity privateBrowser = BrowserRun.next(PrivateBrowserActivity.class);
            assertTrue(TabsManager.getActiveTab(privateBrowser).get().isPrivate());
            assertEquals(View.VISIBLE, privateBrowser.findViewById(R.id.incognito_mask).getVisibility());
            BrowserRun.typeInAppBar(privateBrowser, a);
            assertTrue(privateBrowser.getTabFragment().isPrivate());
            assertEquals(a, BrowserRun.loadedUrl(privateBrowser));

            // The public browser stops; the private one opens and closes a page's windows in private tabs.
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(browser);
            TabState privateTab = TabsManager.getActiveTab(privateBrowser).get();
            WebView privateOpener = BrowserRun.webView(privateBrowser);
            WebView privateWindow = openWindow(privateBrowser, privateOpener);
            // The opened window joins the private tabs, taking their count from 1 to 2, and the
            // tab shown stays private.
            assertEquals(2, TabsManager.getPrivateTabsCount());
            assertTrue(privateBrowser.getTabFragment().isPrivate());
            shadowOf(privateWindow).getWebChromeClient().onCloseWindow(privateWindow);
            BrowserRun.idle();
            assertEquals(1, TabsManager.getPrivateTabsCount());
            // Closing the window returns to the private tab that opened it.
            assertEquals(privateTab.getUuid(), privateBrowser.getTabFragment().getUuid());
        } finally {
            server.stop(0);
        }
    }

    /** A link another app opens the browser with gets one tab, not one more each time the user returns. */
    @Test
    public void aLaunchLinkOpensOnce() throws Exception {
        HttpServer server = BrowserRun.serve("a.html", "text/html", "<title>A</title>a");
        try {
            // A plain launch comes first, so the linked activity is a second BrowserActivity.
            BrowserRun.launch();
            ActivityController<BrowserActivity> linked = Robolectric.buildActivity(BrowserActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(BrowserRun.base(server) + "a.html"))).setup();
            BrowserRun.idle();
            int tabs = TabsManager.getPublicTabsCount();
            // A full pause-to-resume cycle keeps the same launch intent, and the tab count must
            // not grow from it.
            linked.pause().stop().restart().resume();
            BrowserRun.idle();
            assertEquals(tabs, TabsManager.getPublicTabsCount());
        } finally {
            server.stop(0);
        }
    }

    /** A page's window.open in the opener: the browser shows a new tab, given the page's window; returns its WebView. */
    private static WebView openWindow(BaseTabActivity browser, WebView opener) {
        // Set when the browser sends resultMsg back, which shows it filled in the transport.
        AtomicBoolean windowGiven = new AtomicBoolean();
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper(), m -> windowGiven.getAndSet(true)));
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        resultMsg.obj = transport;
        // The arguments say this is not a dialog and is a user gesture; the client must return
        // true to take the window.
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, resultMsg));
        BrowserRun.idle();
        assertTrue(windowGiven.get());
        // The window given to the page must be the WebView of the browser's now active tab.
        assertSame(BrowserRun.webView(browser), transport.getWebView());
        return transport.getWebView();
    }

    private static TabsPreviewActivity openSwitcher(BrowserActivity browser) {
        // The tab count icon opens the switcher; the idle lets its cards bind.
        browser.findViewById(R.id.tabs_icon).performClick();
        TabsPreviewActivity preview = BrowserRun.next(TabsPreviewActivity.class);
        BrowserRun.idle();
        return preview;
    }

    private static View card(TabsPreviewActivity preview, int position) {
        // The fragment holder's first child is taken as the RecyclerView of cards, where position
        // 0 is the first tab.
        return BrowserRun.row((RecyclerView) ((ViewGroup) preview.findViewById(R.id.tabs_preview_fragment_holder))
                .getChildAt(0), position);
    }
}
