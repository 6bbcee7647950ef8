/*
 * Drives the app's ad, browsing and search event managers, then stops a throwaway activity so the
 * app-wide lifecycle callback sends what they hold. The backend server comes from
 * WithStandInBackend. Experiment data is stored first because reporting for each event kind
 * depends on it. The test then adds one event of each kind, stops a screen, and polls the server's
 * per-path report counters. A second round adds browsing events that must be dropped, and confirms
 * the history count is still one.
 */
package co.miravio.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.miravio.managers.AdEventsManager;
import co.miravio.managers.BrowsingEventsManager;
import co.miravio.managers.SearchEventsManager;
import co.miravio.testing.AppTests;
import co.miravio.utilities.ExperimentHelper;

import com.ralvonix.apiclient.models.experiments.ExperimentData;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Ad, browsing and search events, with their reporting experiments on, are reported to
 * v1/device_state/* when a screen of the app stops (the Application's lifecycle callback).
 */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest extends WithStandInBackend {
    /**
     * The Activity goes through setup (create, start, resume) and then stop, so the application's
     * lifecycle callback sees a screen stopping even though the activity itself runs no app code.
     */
    private void screenStops() {
        Robolectric.buildActivity(Activity.class).setup().stop();
    }

    @Test
    public void eventsAreReportedWhenTheAppLeavesAScreen() throws Exception {
        ExperimentHelper.storeExperimentData(app, new ExperimentData(new JSONObject()
                .put("browser_ad_events_reporting", 1)
                .put("browser_history_reporting", 1)
                .put("browser_search_events_reporting", 1)));
        // The history experiment also needs metadata stored under its key, here an "events" list
        // holding 1 and 4.
        ExperimentHelper.storeExperimentMetaData(app, "browser_history_reporting",
                Collections.singletonMap("events", Arrays.asList(1, 4)));

        AdEventsManager.getInstance().addEvent(app, 1, 2, 3, 4);
        BrowsingEventsManager.getInstance().addEvent(app, BrowsingEventsManager.PAGE_LOAD_COMPLETE, "https://example.com/", false);
        SearchEventsManager.getInstance().addEvent(app, "weather today", 3);
        screenStops();
        // Reports are sent off the test's thread, so the check polls for up to 5000 ms until each
        // of the three paths has exactly one report.
        assertTrue(AppTests.waitFor(() -> HostTests.reports(server, "v1/device_state/ad_imp") == 1
                && HostTests.reports(server, "v1/device_state/history") == 1 && HostTests.reports(server, "v1/device_state/search") == 1, 5000));

        // A page of a private tab and a load without a url are not kept, so nothing more is sent.
        BrowsingEventsManager.getInstance().addEvent(app, BrowsingEventsManager.PAGE_LOAD_COMPLETE, "https://private.example/", true);
        BrowsingEventsManager.getInstance().addEvent(app, BrowsingEventsManager.PAGE_LOAD_COMPLETE, null);
        screenStops();
        // Nothing should arrive here, so there is no condition to poll for; a fixed settle gives
        // any stray send time to land before the count is read.
        AppTests.settle(500);
        assertEquals(1, HostTests.reports(server, "v1/device_state/history"));
    }
}
