/*
 * Checks the first-run tutorial that the browser shows when it is opened with the
 * from_registration extra, for a user made registered locally through AppTests. The first page's
 * button fails while the StandInServer does not know the device. Once the device is registered on
 * the server, the button leads to the second page. The second page's button opens the browser for
 * real and records the tutorial pages as finished in preferences.
 */
package co.miravio.registration;

import static co.miravio.registration.RegistrationRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.TutorialChinaOnePagerActivity;
import co.miravio.activities.TutorialFreeRechargeActivity;
import co.miravio.testing.AppTests;
import co.miravio.utilities.PreferencesManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-run tutorial, shown when registration ends in the browser. Its first page
 * fetches the free data from the server, the second states it and opens the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Rule
    public final RegistrationRun run = new RegistrationRun("US");

    @Test
    public void tutorialPagesLeadToTheBrowser() throws Exception {
        AppTests.registeredUser(run.app);
        // Registration ends in the browser, which shows the tutorial pages first.
        Intent fromRegistration = new Intent(run.app, BrowserActivity.class).putExtra("from_registration", true);
        // With from_registration set, this browser finishes straight away and hands over to the
        // first tutorial page.
        assertTrue(run.start(BrowserActivity.class, fromRegistration).isFinishing());
        TutorialChinaOnePagerActivity first = run.next(TutorialChinaOnePagerActivity.class);

        // The server does not know this device yet: the free data can't be fetched and the page stays.
        first.findViewById(R.id.cta_button).performClick();
        assertEquals(run.app.getString(R.string.get_free_recharge_failed), toast());

        // Only the server side is registered here, since the app already holds a registered state;
        // the same button on the page that stayed is then clicked again.
        run.server.registerDevice(run.app, "15551234567");
        first.findViewById(R.id.cta_button).performClick();
        TutorialFreeRechargeActivity second = run.waitNext(TutorialFreeRechargeActivity.class);
        second.findViewById(R.id.cta_button).performClick();
        // Unlike the browser at the start, this one stays open after the tutorial.
        assertFalse(run.waitNext(BrowserActivity.class).isFinishing());
        assertTrue(PreferencesManager.getTutorialPagesFinished(run.app));
    }
}
