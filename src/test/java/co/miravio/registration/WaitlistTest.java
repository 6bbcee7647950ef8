/*
 * Drives the app through registration screens under Robolectric, with the RegistrationRun rule
 * supplying the app, the server and the helpers that start, advance to and wait for activities.
 * Each test follows one path: Splash to Welcome to the join screen and on to the position screen;
 * a direct start of the join screen with India's registration closed through the server's close
 * route; and the phone entry screen set up through a stored status. Server state is changed and
 * read only through run.server.testRoute, so any step that depends on the server is polled with
 * waitFor rather than checked once.
 */
package co.miravio.registration;

import static co.miravio.registration.RegistrationRun.dialogView;
import static co.miravio.registration.RegistrationRun.tapButton;
import static co.miravio.registration.RegistrationRun.toast;
import static co.miravio.registration.RegistrationRun.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.JoinWaitlistActivity;
import co.miravio.activities.RegistrationActivity;
import co.miravio.activities.RegistrationClosedActivity;
import co.miravio.activities.SplashActivity;
import co.miravio.activities.WaitlistPositionActivity;
import co.miravio.activities.WelcomeActivity;
import co.miravio.helpers.RegistrationHelper;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where registration is closed (the stand-in's CN), Welcome sends a new install to the
 * waitlist; joined, the user sees their place, and once let in is invited to register. A number
 * sent while registration is closed gets the registration-closed screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitlistTest {
    /**
     * The first test's admit call and its waitlist counts are for this same country, so the two
     * must be changed together.
     */
    @Rule
    public final RegistrationRun run = new RegistrationRun("CN");

    @Test
    public void joinedUserWaitsAndIsInvitedToRegister() throws Exception {
        run.start(SplashActivity.class);
        run.next(WelcomeActivity.class);
        // This step uses the waiting form, so the join screen may arrive some time after Welcome
        // is shown.
        JoinWaitlistActivity join = run.waitNext(JoinWaitlistActivity.class);

        // No number typed: the screen asks for one.
        join.findViewById(R.id.join_waitlist_button).performClick();
        // The click with no number must produce this toast and stay on the join screen; the later
        // steps still use the same activity.
        assertEquals(run.app.getString(R.string.please_enter_a_valid_phone_number), toast());

        ((EditText) join.findViewById(R.id.waitlist_phone_number_entry)).append("13800138000");
        ((EditText) join.findViewById(R.id.waitlist_email_entry)).setText("user@example.com");
        join.findViewById(R.id.join_waitlist_button).performClick();
        // The join request goes to the server first, so the confirming dialog is awaited before
        // its button is tapped.
        waitFor(() -> dialogView(join) != null);
        tapButton(dialogView(join));

        WaitlistPositionActivity position = run.waitNext(WaitlistPositionActivity.class);
        // The counts come from the server after the screen opens, hence the poll; one ahead and
        // none behind depend on the CN waitlist on the server when the run starts.
        waitFor(() -> "1".equals(((TextView) position.findViewById(R.id.num_ahead)).getText().toString()));
        assertEquals("0", ((TextView) position.findViewById(R.id.num_behind)).getText().toString());

        // The server lets the first in line in; the screen's refresh invites the user to register.
        run.server.testRoute("admit", new JSONObject().put("country", "CN").put("count", 1));
        // Hiding the screen and bringing it back makes its refresh run again, and that refresh is
        // what sees the admission and shows the invitation dialog.
        run.covered(position);
        run.back(position);
        waitFor(() -> dialogView(position) != null);
        tapButton(dialogView(position));
        run.waitStarted(RegistrationActivity.class);
        // Accepting the invitation must leave the stored status at the phone step, not at a
        // waitlist state.
        assertEquals(RegistrationHelper.Status.PENDING_PHONE, RegistrationHelper.getCurrentStatus(run.app));
    }

    @Test
    public void aLocalNumberStartingWithTheCountryCodeStillGetsTheCode() throws Exception {
        // India's registration is full; an Indian mobile number may begin with 91, the country code.
        Locale.setDefault(new Locale("en", "IN"));
        run.server.testRoute("close", new JSONObject().put("country", "IN"));
        JoinWaitlistActivity join = run.start(JoinWaitlistActivity.class);
        ((EditText) join.findViewById(R.id.waitlist_phone_number_entry)).append("9123456789");
        join.findViewById(R.id.join_waitlist_button).performClick();
        waitFor(() -> dialogView(join) != null);
        // Worked case: the ten-digit 9123456789 starts with 91, yet the stored entry is 91
        // followed by all ten digits, so the leading 91 was not taken as a country code already
        // present.
        assertEquals("919123456789", run.server.testRoute("state", null).getJSONObject("waitlists")
                .getJSONArray("IN").getString(0));
    }

    @Test
    public void aNumberSentWhileClosedGetsTheClosedScreen() throws Exception {
        // Setting the status directly opens the phone screen without going through Splash and
        // Welcome.
        RegistrationHelper.setRegistrationStatus(run.app, RegistrationHelper.Status.PENDING_PHONE);
        RegistrationActivity registration = run.start(RegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.phone_number_entry)).append("13800138000");
        RegistrationRun.actionBarButton(registration);
        // Registration is closed for CN, so the server's answer to the number sends the app to the
        // closed screen rather than to code entry.
        RegistrationClosedActivity closed = run.waitNext(RegistrationClosedActivity.class);
        closed.findViewById(R.id.registration_closed_join_waitlist).performClick();
        run.waitStarted(JoinWaitlistActivity.class);
    }
}
