/*
 * Exercises RegistrationHelper's routing over the registration status kept in preferences.
 * getRegistrationActivityClass compares the stored status with the status the calling screen
 * expects, then returns null or the activity for the stored status. setRegistrationStatus writes a
 * status and remembers the one it replaces, and setStatusAndSend stores a status and also starts
 * its activity from the given Activity. Each test begins from a cleared SharedPrefs singleton, so
 * no status leaks between tests.
 */
package co.miravio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import co.miravio.activities.BrowserActivity;
import co.miravio.activities.JoinWaitlistActivity;
import co.miravio.activities.NewPhoneNumberActivity;
import co.miravio.activities.RegistrationConfirmationActivity;
import co.miravio.activities.WaitlistPositionActivity;
import co.miravio.activities.WelcomeActivity;
import co.miravio.helpers.RegistrationHelper.Status;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Registration routing: each screen asks for the screen of the stored status, and gets null when
 * the stored status is the one it expects.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationHelperTest {

    private Context context;

    @Before
    public void setUp() {
        // Clears the SharedPrefs singleton so a status written by an earlier test is not seen
        // here; the new-install case depends on starting empty.
        SharedPrefs.setInstance(null);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newInstallGoesToWelcomeAndExpectedStatusStays() {
        // With nothing stored yet, the lookup routes to WelcomeActivity even though the caller
        // expects REGISTERED.
        assertEquals(WelcomeActivity.class, RegistrationHelper.getRegistrationActivityClass(context, Status.REGISTERED));

        RegistrationHelper.setRegistrationStatus(context, Status.REGISTERED);
        assertNull(RegistrationHelper.getRegistrationActivityClass(context, Status.REGISTERED));
        // A registered user opening a registration screen is sent to the browser.
        assertEquals(BrowserActivity.class, RegistrationHelper.getRegistrationActivityClass(context, Status.PENDING_PHONE));
    }

    @Test
    public void storedStatusPicksItsScreen() {
        // The phone step saves the next status and looks it up with its own expected status.
        PreferencesManager.setRegistrationStatus(context, Status.PENDING_CONFIRMATION.toString());
        // The status was written in its toString form through PreferencesManager, so this also
        // checks that RegistrationHelper reads back that same string form.
        assertEquals(RegistrationConfirmationActivity.class,
                RegistrationHelper.getRegistrationActivityClass(context, Status.PENDING_PHONE));

        RegistrationHelper.setRegistrationStatus(context, Status.IN_WAITLIST);
        assertEquals(WaitlistPositionActivity.class, RegistrationHelper.getRegistrationActivityClass(context, Status.REGISTERED));
        RegistrationHelper.setRegistrationStatus(context, Status.REGISTRATION_CLOSED);
        assertEquals(JoinWaitlistActivity.class, RegistrationHelper.getRegistrationActivityClass(context, Status.REGISTERED));
        RegistrationHelper.setRegistrationStatus(context, Status.EDITING_PHONE);
        assertEquals(NewPhoneNumberActivity.class, RegistrationHelper.getRegistrationActivityClass(context, Status.REGISTERED));
        // IN_EWALLET routes to WelcomeActivity, the same screen as an empty status.
        RegistrationHelper.setRegistrationStatus(context, Status.IN_EWALLET);
        assertEquals(WelcomeActivity.class, RegistrationHelper.getRegistrationActivityClass(context, Status.REGISTERED));
        // The replaced status is kept as the previous one.
        assertEquals(Status.EDITING_PHONE, RegistrationHelper.getPreviousRegistraionStatus(context));
    }

    @Test
    public void setStatusAndSendStoresAndOpensTheStatusScreen() {
        // A plain Robolectric Activity is enough as the sender; the started intent is read back
        // from this activity's shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        RegistrationHelper.setStatusAndSend(activity, Status.IN_WAITLIST);

        // The status is read through the application context rather than the activity, showing
        // that the write went to shared storage.
        assertEquals(Status.IN_WAITLIST, RegistrationHelper.getCurrentStatus(context));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WaitlistPositionActivity.class.getName(), started.getComponent().getClassName());
    }
}
