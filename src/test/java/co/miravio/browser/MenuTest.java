/*
 * Loads one served page in a launched BrowserActivity and works down the overflow menu on it:
 * bookmark, share, find, desktop mode and add to home screen. Each step goes through BrowserRun
 * helpers and then idles the main looper, so toasts, started activities and broadcasts exist
 * before they are checked. The steps share the page, the tab and the bookmark database. Desktop
 * mode can count exactly one reload only because no earlier step reloads. The HttpServer is
 * stopped in the finally block whatever fails.
 */
package co.miravio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ViewFlipper;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.ShareActivity;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.managers.TabsManager;
import co.miravio.models.ShareEvent;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The overflow menu on a page: add bookmark, share link, find in page, desktop mode, add to
 * home screen (save for offline: DownloadsTest; settings: SettingsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void theOverflowMenuActsOnThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Serves a.html locally; its address is the server's base plus the file name, built a few
        // lines below.
        HttpServer server = BrowserRun.serve("a.html", "text/html", "<title>A</title>a");
        try {
            BrowserActivity browser = BrowserRun.launch();
            String a = BrowserRun.base(server) + "a.html";
            BrowserRun.typeInAppBar(browser, a);
            BrowserRun.pageLoads(browser, "Page A");

            // A tap on the nav bar row outside its buttons does nothing.
            shadowOf(browser).clickMenuItem(R.id.action_open_menu);
            // No assertion follows this click: it must only not throw and must leave the menu
            // usable for the steps below.
            BrowserRun.overflowList().performItemClick(null, 0, 0);

            // Bookmarking the same page twice keeps one bookmark and says so.
            BrowserRun.menu(browser, R.string.add_bookmark);
            BrowserRun.idle();
            assertEquals(app.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
            BrowserRun.menu(browser, R.string.add_bookmark);
            BrowserRun.idle();
            assertEquals(app.getString(R.string.bookmark_already_exists), ShadowToast.getTextOfLatestToast());
            // Two adds leave a count of exactly 1, and that one row is found by the page url.
            assertEquals(1, LinkCollectionDatabase.getInstance(app).getBookmarkCursor().getCount());
            assertNotNull(LinkCollectionDatabase.getInstance(app).getBookmarkItem(a, app));

            // Share link: the shortener stand-in gives nothing back, so the page's own url is shared.
            BrowserRun.menu(browser, R.string.share_link);
            BrowserRun.idle();
            // The share step must start ShareActivity next; its intent carries the ShareEvent as a
            // Serializable extra.
            ShareActivity share = BrowserRun.next(ShareActivity.class);
            assertEquals(a, ((ShareEvent) share.getIntent().getSerializableExtra(ShareActivity.SHARE_EVENT)).getLinkUrl());

            // Child 0 of the flipper is what shows normally and child 1 is the find bar: find in
            // page switches to 1 and cancel switches back to 0.
            ViewFlipper flipper = (ViewFlipper) browser.findViewById(R.id.view_flipper);
            BrowserRun.menu(browser, R.string.find_in_page);
            assertEquals(1, flipper.getDisplayedChild());
            ((EditText) browser.findViewById(R.id.find_text)).setText("miravio");
            browser.findViewById(R.id.find_next).performClick();
            BrowserRun.idle();
            browser.findViewById(R.id.find_cancel).performClick();
            assertEquals(0, flipper.getDisplayedChild());

            BrowserRun.menu(browser, R.string.desktop_mode_title);
            assertTrue(TabsManager.getActiveTab(browser).get().isInDesktopMode());
            assertTrue(BrowserRun.webView(browser).getSettings().getUserAgentString().contains("X11; Linux"));
            // Desktop mode marks the tab, swaps in a user agent containing "X11; Linux" and
            // reloads the WebView once.
            assertEquals(1, shadowOf(BrowserRun.webView(browser)).getReloadInvocations());

            // Add to home screen: the title dialog, then the launcher's install broadcast.
            BrowserRun.menu(browser, R.string.add_to_homescreen);
            BrowserRun.idle();
            // The title dialog is found by its fragment tag; its AlertDialog holds both the title
            // field and the positive button.
            DialogFragment titleDialog = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("ShortcutTitleDialog");
            AlertDialog dialog = (AlertDialog) titleDialog.getDialog();
            ((EditText) dialog.findViewById(R.id.shortcut_title_text)).setText("My A");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            BrowserRun.idle();
            // The install broadcast is the last one sent, so last() reads it.
            Intent install = last(shadowOf(app).getBroadcastIntents());
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
            assertEquals("My A", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            // The shortcut's own intent opens BrowserActivity with the page url as its data.
            Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(BrowserActivity.class.getName(), shortcut.getComponent().getClassName());
            assertEquals(a, shortcut.getDataString());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, since that asks for get(-1).
     */
    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }
}
