package co.miravio.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.database.DataUsageDatabase;
import co.miravio.dialogs.CreditNotificationDialog;
import co.miravio.managers.BalanceManager;
import co.miravio.managers.DataUsageMonitor;
import co.miravio.testing.AppTests;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's traffic is measured while the browser is open, stored, reported to the server
 * and the acknowledged rows deleted; the server's balance, minimum top-up and days left come back
 * and show in the bar; a balance past the minimum top-up raises the credit dialog. The harmless
 * mistake: the first report fails (the server does not know the device yet) and is sent again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataUsageTest.MeteredTraffic.class)
public class DataUsageTest {
    private static final long MB = 1048576;

    /** The app's traffic counters, as the system keeps them since boot. */
    @Implements(TrafficStats.class)
    public static class MeteredTraffic {
        static long received;
        static long sent;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return sent;
        }
    }

    @Test
    public void measuredStoredReported() throws Exception {
        // The app's traffic from before the browser opened is not counted.
        MeteredTraffic.received = 5 * MB;
        MeteredTraffic.sent = 0;
        HomeJobs jobs = new HomeJobs(false);
        DataUsageMonitor monitor = DataUsageMonitor.getInstance();
        monitor.setDBDelayMS(50);
        monitor.setServerDelayMS(300);
        try {
            AppTests.registeredUser(jobs.app);
            jobs.experiments("browser_lucky_browser_v2", 0);
            BrowserActivity activity = jobs.openBrowser();
            TextView bar = activity.findViewById(R.id.data_used_progress_bar_text);
            DataUsageDatabase usage = DataUsageDatabase.getInstance(jobs.app);

            // A page loads 2 MB; the row is stored, but the server refuses the report.
            MeteredTraffic.received = 7 * MB;
            activity.onPageFinished(null, "https://example.org/");
            assertTrue(AppTests.waitFor(() -> usage.getDataUsageRecords().size() == 1, 2000));
            AppTests.settle(800);
            assertEquals(1, usage.getDataUsageRecords().size());

            // Once the server knows the device, the next try is acknowledged and the row deleted.
            String userId = jobs.server.registerDevice(jobs.app, HomeJobs.PHONE);
            assertTrue(AppTests.waitFor(() -> usage.getDataUsageRecords().isEmpty(), 3000));
            JSONObject user = jobs.server.testRoute("state", null).getJSONObject("users").getJSONObject(userId);
            assertEquals(2 * MB, user.getLong("balance"));
            // The bar shows the server's balance against its minimum top-up (in points, 1 per MB).
            String expected = "2 Points of 50 Points to your next top-up";
            assertTrue(bar.getText().toString(), AppTests.waitFor(() -> expected.equals(bar.getText().toString()), 2000));
            assertEquals(50, BalanceManager.getMinTopUp(jobs.app));
            assertEquals(30, BalanceManager.getDaysLeft(jobs.app));
            assertEquals(2.0, BalanceManager.getMBUsedToday(jobs.app), 0.01);

            // 60 MB more passes the minimum top-up: the credit dialog; the server tops up.
            MeteredTraffic.received = 67 * MB;
            activity.onPageFinished(null, "https://example.org/video");
            assertTrue(AppTests.waitFor(() -> dialog(activity) != null, 3000));
            assertTrue(AppTests.waitFor(() -> usage.getDataUsageRecords().isEmpty(), 3000));
            user = jobs.server.testRoute("state", null).getJSONObject("users").getJSONObject(userId);
            assertEquals(1, user.getInt("recharges"));
            assertEquals(12 * MB, user.getLong("balance"));

            // 3 MB more, then the connection drops before the next page: the 3 MB still counts.
            MeteredTraffic.received = 70 * MB;
            ConnectivityManager connectivity = (ConnectivityManager) jobs.app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
            jobs.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(AppTests.waitFor(() -> jobs.server.testRoute("state", null).getJSONObject("users")
                    .getJSONObject(userId).getLong("balance") == 15 * MB, 3000));
        } finally {
            monitor.setDBDelayMS(1000);
            monitor.setServerDelayMS(10000);
            jobs.close();
        }
    }

    private static Fragment dialog(BrowserActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(CreditNotificationDialog.TAG);
    }
}
