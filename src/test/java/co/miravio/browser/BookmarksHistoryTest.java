/*
 * Drives the real BrowserActivity against a local HttpServer that serves two small pages.
 * BrowserRun helpers type URLs, open menu items and return activity results. One test visits both
 * pages, reopens A from History, and checks A's visit count rises to two while the list still
 * holds two entries; it then deletes B and clears everything. The other test bookmarks A, edits
 * the bookmark into B under a new title, opens it and deletes it. Rows are found by URL, and visit
 * counts are read from the history cursor.
 */
package co.miravio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BookmarkActivity;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.EditBookmarkActivity;
import co.miravio.activities.HistoryActivity;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.testing.AppTests;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A bookmarked page is listed in Bookmarks (edit, open, delete); visited pages are
 * recorded once each and listed in History (open, delete one, clear all with the cookies).
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksHistoryTest {

    @Test
    public void visitedPagesAreRecordedListedOpenedAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The arguments come in triples: path, content type, body.
        HttpServer server = BrowserRun.serve("a.html", "text/html", "<title>A</title>a",
                "b.html", "text/html", "<title>B</title>b");
        // The finally block stops the server with no delay even when an assertion fails, so its
        // port is not left bound.
        try {
            BrowserActivity browser = BrowserRun.launch();
            String a = BrowserRun.base(server) + "a.html";
            String b = BrowserRun.base(server) + "b.html";
            BrowserRun.typeInAppBar(browser, a);
            BrowserRun.pageLoads(browser, "Page A");
            BrowserRun.typeInAppBar(browser, b);
            BrowserRun.pageLoads(browser, "Page B");
            // A cookie is set on B so the later clear-all can be seen to remove cookies as well.
            CookieManager.getInstance().setCookie(b, "seen=1");
            LinkCollectionDatabase db = LinkCollectionDatabase.getInstance(app);
            // History is written after the load, so the check polls until there is one row per
            // URL.
            assertTrue(AppTests.waitFor(() -> db.getHistoryCursor().getCount() == 2, 5000));

            // Open A from History; visiting it again keeps one entry for it.
            BrowserRun.menu(browser, R.string.title_activity_history);
            HistoryActivity history = BrowserRun.next(HistoryActivity.class);
            RecyclerView historyList = (RecyclerView) history.findViewById(R.id.link_card_holder);
            rowWithUrl(historyList, a).performClick();
            // Handing HistoryActivity's result back to the browser is what makes it load the
            // chosen URL.
            BrowserRun.returnResult(browser, history);
            assertEquals(a, BrowserRun.loadedUrl(browser));
            BrowserRun.pageLoads(browser, "Page A");
            // Reloading A raises its visit count to 2 rather than adding a row, which the
            // unchanged row count confirms.
            assertTrue(AppTests.waitFor(() -> visits(db, a) == 2, 5000));
            assertEquals(2, db.getHistoryCursor().getCount());

            // Delete B, then clear all (which clears the cookies too).
            BrowserRun.menu(browser, R.string.title_activity_history);
            history = BrowserRun.next(HistoryActivity.class);
            historyList = (RecyclerView) history.findViewById(R.id.link_card_holder);
            rowWithUrl(historyList, b).findViewById(R.id.link_menu).performClick();
            BrowserRun.popupMenu(app.getString(R.string.delete));
            assertEquals(1, historyList.getAdapter().getItemCount());
            ((android.view.ViewGroup) history.findViewById(R.id.bottom_menu)).getChildAt(0).performClick();
            BrowserRun.idle();
            AlertDialog clearAll = ShadowAlertDialog.getLatestAlertDialog();
            // The positive button confirms, and the idle after it lets the clearing finish before
            // the database and views are checked.
            clearAll.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            BrowserRun.idle();
            assertEquals(0, db.getHistoryCursor().getCount());
            assertEquals(View.VISIBLE, history.findViewById(R.id.no_items_text).getVisibility());
            assertEquals(View.GONE, history.findViewById(R.id.bottom_menu).getVisibility());
            assertFalse(CookieManager.getInstance().hasCookies());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bookmarksAreListedEditedOpenedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = BrowserRun.serve("a.html", "text/html", "<title>A</title>a",
                "b.html", "text/html", "<title>B</title>b");
        try {
            BrowserActivity browser = BrowserRun.launch();
            String a = BrowserRun.base(server) + "a.html";
            String b = BrowserRun.base(server) + "b.html";
            BrowserRun.typeInAppBar(browser, a);
            BrowserRun.pageLoads(browser, "Page A");
            LinkCollectionDatabase db = LinkCollectionDatabase.getInstance(app);

            // Bookmark A, edit it (an empty title is refused), open it, delete it.
            BrowserRun.menu(browser, R.string.add_bookmark);
            BrowserRun.menu(browser, R.string.title_activity_bookmark);
            BookmarkActivity bookmarks = BrowserRun.next(BookmarkActivity.class);
            RecyclerView bookmarkList = (RecyclerView) bookmarks.findViewById(R.id.link_card_holder);
            rowWithUrl(bookmarkList, a).findViewById(R.id.link_menu).performClick();
            BrowserRun.popupMenu(app.getString(R.string.edit));
            EditBookmarkActivity edit = BrowserRun.next(EditBookmarkActivity.class);
            assertEquals("Page A", ((TextView) edit.findViewById(R.id.new_title)).getText().toString());
            ((TextView) edit.findViewById(R.id.new_title)).setText("");
            // Saving with an empty title must show the warning and leave the editor open, so the
            // test can retry below.
            shadowOf(edit).clickMenuItem(R.id.save_changes);
            assertEquals(app.getString(R.string.bookmark_empty_title_warning), ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
            ((TextView) edit.findViewById(R.id.new_title)).setText("Bee");
            ((TextView) edit.findViewById(R.id.new_url)).setText(b);
            shadowOf(edit).clickMenuItem(R.id.save_changes);
            // The result goes back to BookmarkActivity, whose list then shows the edited row under
            // B's URL.
            BrowserRun.returnResult(bookmarks, edit);
            assertEquals(app.getString(R.string.change_saved), ShadowToast.getTextOfLatestToast());
            View row = rowWithUrl(bookmarkList, b);
            assertEquals("Bee", ((TextView) row.findViewById(R.id.page_title)).getText().toString());
            row.performClick();
            BrowserRun.returnResult(browser, bookmarks);
            assertEquals(b, BrowserRun.loadedUrl(browser));

            BrowserRun.menu(browser, R.string.title_activity_bookmark);
            bookmarks = BrowserRun.next(BookmarkActivity.class);
            bookmarkList = (RecyclerView) bookmarks.findViewById(R.id.link_card_holder);
            rowWithUrl(bookmarkList, b).findViewById(R.id.link_menu).performClick();
            BrowserRun.popupMenu(app.getString(R.string.delete));
            // After deletion the database holds no bookmarks, and the list shows its empty-state
            // text.
            assertEquals(0, db.getBookmarkCursor().getCount());
            assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.no_items_text).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Scans the history cursor for the row whose first column equals url and returns its second
     * column, or 0 when no row matches. try-with-resources closes the cursor on every path.
     */
    private static int visits(LinkCollectionDatabase db, String url) {
        try (android.database.Cursor c = db.getHistoryCursor()) {
            while (c.moveToNext()) {
                if (url.equals(c.getString(0))) {
                    return c.getInt(1);
                }
            }
        }
        return 0;
    }

    /**
     * Binds each adapter position through BrowserRun.row and compares its page_url text. If no row
     * matches, it throws an AssertionError naming the url.
     */
    private static View rowWithUrl(RecyclerView list, String url) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = BrowserRun.row(list, i);
            if (url.equals(((TextView) row.findViewById(R.id.page_url)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + url);
    }
}
