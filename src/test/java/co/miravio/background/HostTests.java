/*
 * Static helpers shared by the background tests; the class is never instantiated.
 * runStartedService acts as the host after a broadcast: it lets pending receivers run, takes the
 * app's next started service through nextAppService, checks its class, and runs it until it stops
 * itself. counted and reports read the StandInServer's tallies. counted first pushes queued
 * counters out so the one asked for has arrived.
 */
package co.miravio.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import co.miravio.testing.AppTests;
import co.miravio.testing.StandInServer;

import org.robolectric.Robolectric;

/**
 * Test support for the background jobs: what the host does after a receiver hands on work (start
 * the service it asked for), and reading the counters the stand-in backend got.
 */
final class HostTests {
    private HostTests() {
    }

    /**
     * Starts the service the app last asked for, as the system would, and waits until it stops
     * itself. Returns the service.
     */
    static <T extends Service> T runStartedService(Application app, Class<T> serviceClass) throws Exception {
        // Idling the main looper delivers pending broadcasts, so the receivers have made their
        // startService calls before the started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = nextAppService(app);
        assertNotNull("no service was started", started);
        assertEquals(serviceClass.getName(), started.getComponent().getClassName());
        // Robolectric also hands an explicit broadcast to receivers whose filter matches its
        // action (the alarms' c2dm action reaches GCMReceiver too); the system gives it only to
        // the named receiver, so what they started as well is dropped.
        shadowOf(app).clearStartedServices();
        // The intent is created with no flags and start id 1. The service's work can finish after
        // startCommand returns, so its self-stop is polled for up to 5000 ms rather than checked
        // once.
        T service = Robolectric.buildService(serviceClass, started).create().startCommand(0, 1).get();
        assertTrue(serviceClass.getSimpleName() + " did not finish",
                AppTests.waitFor(() -> shadowOf(service).isStoppedBySelf(), 5000));
        return service;
    }

    /**
     * The next service the app started for itself, passing over intents for other apps' services
     * (Play services' advertising-id service, asked for in the background).
     */
    static Intent nextAppService(Application app) {
        Intent started;
        // The loop skips intents that have no component and stops at the first one that has one.
        // It stops at null when the queue runs out, so a null result means no app service was
        // started.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    /**
     * How often the backend counted a counter whose keys (after k1_browser) start with the given
     * ones, waiting for it to arrive. Queued counters go out only when more than ten are waiting,
     * so fillers are counted first to send the rest.
     */
    static int counted(Application app, StandInServer server, String... keys) throws Exception {
        // The predicate tells flushCounters when the counter has arrived. The count is then read
        // again, and that read can exceed one if the counter was sent more than once.
        server.flushCounters(app, () -> server.countNow(keys) > 0);
        return server.countNow(keys);
    }

    /** How many reports the backend got at a v1/device_state/... path. */
    static int reports(StandInServer server, String path) throws Exception {
        // optInt gives 0 for a path with no entry, so a path that was never reported reads as 0
        // instead of throwing.
        return server.testRoute("state", null).getJSONObject("reports").optInt(path);
    }
}
