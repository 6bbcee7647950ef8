/*
 * Drives app launch under Robolectric through a RegistrationRun rule set for the US, reusing one
 * app across three starts of Splash. The starts cover a fresh install, then an unrecognised stored
 * registration status, then a registered user. Before each later start the stored state is
 * changed, and the test reads which activity Splash asked for.
 */
package co.miravio.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import co.miravio.MiraVioApplication;
import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.SplashActivity;
import co.miravio.activities.WelcomeActivity;
import co.miravio.testing.AppTests;
import co.miravio.utilities.PreferencesManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start. The manifest's Application runs, and the launcher (Splash) routes a new install
 * to Welcome, which finds registration open, and a registered user to the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final RegistrationRun run = new RegistrationRun("US");

    @Test
    public void splashRoutesANewInstallToWelcomeAndARegisteredUserToTheBrowser() throws Exception {
        assertTrue(run.app instanceof MiraVioApplication);

        // Splash only routes, so it finishes at once, and Welcome is the next activity it started.
        assertTrue(run.start(SplashActivity.class).isFinishing());
        WelcomeActivity welcome = run.next(WelcomeActivity.class);
        View getStarted = welcome.findViewById(R.id.get_started_button);
        // Welcome is ready once its check ends: the button is shown and the spinner is gone, the
        // pair of states this test reads as registration being open.
        RegistrationRun.waitFor(() -> getStarted.getVisibility() == View.VISIBLE
                && welcome.findViewById(R.id.spinner).getVisibility() == View.GONE);

        // A status this version does not know (left by another version) starts again at Welcome.
        PreferencesManager.setRegistrationStatus(run.app, "SOME_LATER_STATUS");
        run.start(SplashActivity.class);
        // Here only the started intent's class name is compared; nextStarted does not build the
        // activity.
        assertEquals(WelcomeActivity.class.getName(), run.nextStarted());

        AppTests.registeredUser(run.app);
        run.start(SplashActivity.class);
        assertEquals(BrowserActivity.class.getName(), run.nextStarted());
    }
}
