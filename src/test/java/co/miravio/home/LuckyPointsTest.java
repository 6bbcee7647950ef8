/*
 * Loads pages by calling the tab's WebViewClient.onPageFinished directly and waits until
 * LuckyBrowserDatabase records each visit for today. load then reads any won points from the
 * points dialog, which it spins and closes. The totals are checked three ways: the points in the
 * database, the points left to the next recharge, and the credits the server reports after
 * syncUrlHistory has uploaded the pending visits. pointsDialog finds the dialog by its tag and
 * returns null when the draw lost.
 */
package co.miravio.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.database.luckybrowser.LuckyBrowserDatabase;
import co.miravio.dialogs.LuckyBrowserPointsDialog;
import co.miravio.helpers.LuckyBrowserHelper;
import co.miravio.testing.AppTests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pages that finish loading in the browser's tab are draws in the lucky points lottery
 * (experiment browser_lucky_browser_v2, the user's id): the second page of the day precredits 2
 * points, later pages win by the seeded rules; each win shows the points dialog. The visits go to
 * the server, which replays the same rules, so its credits match the points on the device. The
 * harmless mistake: a blank page is no draw, and a losing page shows no dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyPointsTest {
    /**
     * The number of milliseconds in a day, used to floor the clock to the start of the day.
     */
    private static final long DAY = 86400000L;

    @Test
    public void pageLoadsWinPoints() throws Exception {
        HomeJobs jobs = new HomeJobs(false);
        try {
            jobs.registeredUser();
            jobs.experiments("browser_lucky_browser_v2", 1);
            BrowserActivity activity = jobs.openBrowser();
            activity.loadUrl("https://example.org/", false);
            AppTests.settle(100);
            WebView webView = activity.findViewById(R.id.fragment_tab_webview);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            LuckyBrowserDatabase lucky = LuckyBrowserDatabase.getInstance(jobs.app);
            // Floors the epoch time to midnight UTC; for example, now = 129600000 (a day and a
            // half) gives 86400000.
            long today = System.currentTimeMillis() - System.currentTimeMillis() % DAY;

            client.onPageFinished(webView, "https://example.org/1");
            AppTests.settle(300);
            assertEquals(1, lucky.getNumUrlVisitsOnDay(today));
            // The first page counts as a visit but brings no dialog.
            assertNull(pointsDialog(activity));

            // The second page: the precredit.
            assertEquals(2, load(activity, client, webView, lucky, today, 2));

            // won starts at 2 for the precredit checked above; lost counts the pages whose load
            // found no dialog.
            int won = 2;
            int lost = 0;
            for (int page = 3; page <= 12; page++) {
                int points = load(activity, client, webView, lucky, today, page);
                won += points;
                lost += points == 0 ? 1 : 0;
            }
            // The seeded rules must produce at least one losing page among pages 3 to 12, so
            // load's no-dialog branch is exercised.
            assertTrue(lost > 0);
            // A blank page is no draw.
            client.onPageFinished(webView, "about:blank");
            AppTests.settle(300);
            // Still 12, for pages 1 through 12: the about:blank load added no visit.
            assertEquals(12, lucky.getNumUrlVisitsOnDay(today));
            // getPointsSince(0) counts from the epoch, so it covers every point recorded.
            assertEquals(won, lucky.getPointsSince(0));
            // The points left to the next recharge fall by exactly the points won; for example, 20
            // won leaves 30.
            assertEquals(50 - won, LuckyBrowserHelper.getPointsToNextRecharge(jobs.app));

            // The server replays the uploaded visits by the same rules.
            LuckyBrowserHelper.syncUrlHistory(jobs.app);
            // The upload is finished once getPendingUrls(25) comes back empty.
            assertTrue(AppTests.waitFor(() -> lucky.getPendingUrls(25).isEmpty(), 3000));
            JSONArray credits = jobs.server.post(jobs.app, "v1/lucky_browser_sync_credits", new JSONObject())
                    .getJSONArray("credits");
            int serverPoints = 0;
            for (int i = 0; i < credits.length(); i++) {
                serverPoints += credits.getJSONObject(i).getInt("point_value");
            }
            // The credits' point_value fields must add up to the device's total, which shows the
            // server's replay matched every draw.
            assertEquals(won, serverPoints);
        } finally {
            jobs.close();
        }
    }

    /** Finishes loading a page; the points its draw won, read from the dialog (spun and closed). */
    private static int load(BrowserActivity activity, WebViewClient client, WebView webView,
                            LuckyBrowserDatabase lucky, long today, int page) throws Exception {
        client.onPageFinished(webView, "https://example.org/" + page);
        // Waits until today's count equals the page number, so page n must be the n-th visit of
        // the day; any other count times out after 3000 ms.
        assertTrue(AppTests.waitFor(() -> lucky.getNumUrlVisitsOnDay(today) == page, 3000));
        // The extra settle gives a won draw's dialog time to appear after the visit is stored.
        AppTests.settle(300);
        DialogFragment dialog = pointsDialog(activity);
        if (dialog == null) {
            // No dialog means the draw lost, so no points.
            return 0;
        }
        View view = dialog.getView();
        // The spin must be clicked before the win frame is visible and its points text can be
        // read.
        view.findViewById(R.id.dialog_lucky_browser_points_spin_button).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.dialog_lucky_browser_points_win_frame).getVisibility());
        int points = Integer.parseInt(((TextView) view.findViewById(R.id.dialog_lucky_browser_points_win_coin_points_value))
                .getText().toString());
        view.findViewById(R.id.dialog_lucky_browser_points_win_button).performClick();
        AppTests.settle(100);
        // Checks that the win button dismissed the dialog, so the next load's null check is not
        // fooled by this one.
        assertNull(pointsDialog(activity));
        return points;
    }

    private static DialogFragment pointsDialog(BrowserActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LuckyBrowserPointsDialog.DIALOG_TAG);
    }
}
