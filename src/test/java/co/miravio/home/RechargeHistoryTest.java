/*
 * Opens RechargeHistoryActivity for a user the server does not know yet and waits for the
 * empty-state view. It then registers the device on the server, reports 60 MB of cellular usage,
 * and calls onRefresh as a swipe would. The list must then show a single row reading "50 MB", with
 * the empty view gone.
 */
package co.miravio.home;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.RechargeHistoryActivity;
import co.miravio.testing.AppTests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recharge history lists the user's top-ups from the server and refreshes on a swipe.
 * The harmless mistake: it is opened before the server knows the device, so the first refresh
 * fails and the empty list stays until a later swipe brings the top-up.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeHistoryTest {

    @Test
    public void listRefreshedFromServer() throws Exception {
        HomeJobs jobs = new HomeJobs(false);
        try {
            AppTests.registeredUser(jobs.app);
            RechargeHistoryActivity activity = jobs.start(RechargeHistoryActivity.class,
                    new Intent(jobs.app, RechargeHistoryActivity.class));
            ListView list = activity.findViewById(R.id.recharge_list);
            View empty = activity.findViewById(R.id.no_recharge_history);
            // Waiting for the empty view first makes the initial refresh complete before the
            // server learns about the device.
            assertTrue(AppTests.waitFor(() -> empty.getVisibility() == View.VISIBLE, 3000));

            // The server gets the device and tops it up for 60 MB of reported usage.
            jobs.server.registerDevice(jobs.app, HomeJobs.PHONE);
            // 60 × 1048576 = 62914560 bytes received over cellular; every other counter is zero.
            JSONObject chunk = new JSONObject().put("timestamp", System.currentTimeMillis())
                    .put("cellular_bytes_received", 60L * 1048576).put("cellular_bytes_sent", 0)
                    .put("wifi_bytes_received", 0).put("wifi_bytes_sent", 0);
            jobs.server.post(jobs.app, "v2/report_recent_data_usage", new JSONObject().put("chunks", new JSONArray().put(chunk)));

            activity.onRefresh();
            assertTrue(AppTests.waitFor(() -> list.getVisibility() == View.VISIBLE, 3000));
            assertEquals(View.GONE, empty.getVisibility());
            assertEquals(1, list.getAdapter().getCount());
            // Inflates the first row through the adapter, so the check does not depend on the list
            // having laid out its children.
            View row = list.getAdapter().getView(0, null, list);
            // One report of 60 MB of usage must yield exactly one top-up, shown as "50 MB".
            assertEquals("50 MB", ((TextView) row.findViewById(R.id.recharge_amount)).getText().toString());
        } finally {
            jobs.close();
        }
    }
}
