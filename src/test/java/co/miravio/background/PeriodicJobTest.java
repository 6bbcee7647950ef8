/*
 * Calls onRunTask directly with each PeriodicJobType name as the tag, as the GCM task host would,
 * and checks what each job leaves behind. The checked effects are refreshed experiments, stored
 * CPI records, removed old cache files, saved data-usage totals, device reports, and the trending
 * card. An unknown tag returns RESULT_FAILURE. Last, the service is started with the initialize
 * action, and the play-services-missing counter that scheduling records is read from the backend.
 * A registered user is set up before any job runs.
 */
package co.miravio.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import co.miravio.database.CPIAdDatabase;
import co.miravio.helpers.TrendingSearchHelper;
import co.miravio.periodicjob.PeriodicJobType;
import co.miravio.services.PeriodicJobService;
import co.miravio.services.RegistrationIntentService;
import co.miravio.testing.AppTests;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The GCM task host runs each periodic job through PeriodicJobService by its tag, and has
 * the service schedule the tasks again.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodicJobTest extends WithStandInBackend {
    @Test
    public void eachJobRunsByItsTag() throws Exception {
        AppTests.registeredUser(app);
        // The service is only created, not started, because the tasks are delivered by calling
        // onRunTask on the instance.
        PeriodicJobService service = Robolectric.buildService(PeriodicJobService.class).create().get();

        service.onRunTask(new TaskParams(PeriodicJobType.EXPERIMENT_REFRESH_JOB.name()));
        // The refresh finishes after onRunTask returns, so the stored experiment variant and
        // history metadata are polled for.
        assertTrue(AppTests.waitFor(() -> ExperimentHelper.getExperimentVariant(app, "browser_record_device_info") == 1
                && ExperimentHelper.getExperimentMetaData(app, "browser_history_reporting").has("events"), 5000));

        service.onRunTask(new TaskParams(PeriodicJobType.CPI_LIST_UPDATE_JOB.name()));
        assertTrue(AppTests.waitFor(() -> !CPIAdDatabase.getInstance(app).getCPIAdRecords().isEmpty(), 5000));

        File stale = new File(app.getCacheDir(), "stale.tmp");
        assertTrue(stale.createNewFile());
        // The file is dated 2 × 24 × 3600 × 1000 = 172,800,000 ms ago. The check right after
        // onRunTask, with no wait, shows the daily job deletes it before returning.
        assertTrue(stale.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        service.onRunTask(new TaskParams(PeriodicJobType.DAILY_PERIODIC_JOB.name()));
        assertFalse(stale.exists());
        // The GCM token is not sent yet: the daily job asks for it.
        assertEquals(RegistrationIntentService.class.getName(),
                HostTests.nextAppService(app).getComponent().getClassName());

        ShadowTrafficStats.setMobileRxBytes(3000);
        ShadowTrafficStats.setMobileTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(9000);
        ShadowTrafficStats.setTotalTxBytes(3000);
        // Mobile bytes are rx plus tx, 3000 + 1000 = 4000. Wifi bytes are the total less mobile,
        // (9000 + 3000) − 4000 = 8000, which is what the two asserts expect.
        service.onRunTask(new TaskParams(PeriodicJobType.DATA_USAGE_REPORT_JOB.name()));
        assertEquals(4000, PreferencesManager.getLastMobileBytesValue(app));
        assertEquals(8000, PreferencesManager.getLastWifiBytesValue(app));

        service.onRunTask(new TaskParams(PeriodicJobType.USER_TRACKING_JOB.name()));
        assertTrue(AppTests.waitFor(() -> HostTests.reports(server, "v1/device_state/device_info") == 1
                && HostTests.reports(server, "v1/device_state/network_info") == 1, 5000));

        service.onRunTask(new TaskParams(PeriodicJobType.TRENDING_SEARCH_REFRESH_JOB.name()));
        assertTrue(TrendingSearchHelper.shouldShowHomePageCard(app));

        // A tag that matches no PeriodicJobType is reported back to the host as a failure.
        assertEquals(GcmNetworkManager.RESULT_FAILURE, service.onRunTask(new TaskParams("NO_SUCH_JOB")));

        // The host asks the service to set its tasks up again: the scheduling finds no Play services
        // on this device and counts them missing.
        Robolectric.buildService(PeriodicJobService.class, new Intent(GcmTaskService.SERVICE_ACTION_INITIALIZE))
                .create().startCommand(0, 1);
        assertEquals(1, HostTests.counted(app, server, "system_data_usage", "play_services_missing"));
    }
}
