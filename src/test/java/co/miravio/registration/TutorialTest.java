package co.miravio.registration;

import static co.miravio.registration.RegistrationRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.TutorialChinaOnePagerActivity;
import co.miravio.activities.TutorialFreeRechargeActivity;
import co.miravio.testing.AppTests;
import co.miravio.utilities.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: the first-run tutorial. Its first page fetches the free data from the server, the second
 * states it and opens the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private RegistrationRun run;

    @Before
    public void setUp() throws Exception {
        run = new RegistrationRun("US");
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void tutorialPagesLeadToTheBrowser() throws Exception {
        AppTests.registeredUser(run.app);
        TutorialChinaOnePagerActivity first = run.start(TutorialChinaOnePagerActivity.class);

        // The server does not know this device yet: the free data can't be fetched and the page stays.
        first.findViewById(R.id.cta_button).performClick();
        assertEquals(run.app.getString(R.string.get_free_recharge_failed), toast());

        run.server.registerDevice(run.app, "15551234567");
        first.findViewById(R.id.cta_button).performClick();
        TutorialFreeRechargeActivity second = run.waitNext(TutorialFreeRechargeActivity.class);
        second.findViewById(R.id.cta_button).performClick();
        run.waitStarted(BrowserActivity.class);
        assertTrue(PreferencesManager.getTutorialPagesFinished(run.app));
    }
}
