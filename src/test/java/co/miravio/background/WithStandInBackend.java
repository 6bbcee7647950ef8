/*
 * Base class that gives each test the Robolectric application and a new StandInServer, started
 * before each test and stopped after it, so no backend state passes between tests.
 */
package co.miravio.background;

import android.app.Application;

import co.miravio.testing.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The jobs that talk to the backend run against the stand-in, started fresh for each test. */
abstract class WithStandInBackend {
    final Application app = RuntimeEnvironment.getApplication();
    StandInServer server;

    @Before
    public void startBackend() throws Exception {
        server = StandInServer.start(app);
    }

    @After
    public void stopBackend() {
        server.stop();
    }
}
