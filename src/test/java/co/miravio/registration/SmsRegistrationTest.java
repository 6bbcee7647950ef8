/*
 * Runs the full SMS registration from PENDING_PHONE. SplashActivity leads to RegistrationActivity,
 * and enterNumber types the number and waits for the confirmation screen. The test starts over
 * once, asks for a resend, and submits a wrong code, checking that the status stays
 * PENDING_CONFIRMATION. It then broadcasts an SMS containing the code, which must move on to
 * operator selection. Choosing "northwind" and pressing the action bar button must request
 * BrowserActivity, with the status REGISTERED and the operator and user id stored.
 */
package co.miravio.registration;

import static co.miravio.registration.RegistrationRun.actionBarButton;
import static co.miravio.registration.RegistrationRun.toast;
import static co.miravio.registration.RegistrationRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.RegistrationActivity;
import co.miravio.activities.RegistrationConfirmationActivity;
import co.miravio.activities.SelectOperatorActivity;
import co.miravio.activities.SplashActivity;
import co.miravio.activities.WelcomeActivity;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.testing.AppTests;
import co.miravio.utilities.PreferencesManager;

import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SMS registration, as a user let in from the waitlist does it: phone number, the 4-digit
 * code (start over, resend, a wrong code, then the code read from the SMS), operator, browser.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsRegistrationTest {
    /**
     * The full number: "1" followed by the ten digits typed in enterNumber.
     */
    private static final String PHONE = "15551234567";

    @Rule
    public final RegistrationRun run = new RegistrationRun("US");

    private RegistrationConfirmationActivity enterNumber() throws Exception {
        // The previous screen (the splash or Welcome) must already have asked for
        // RegistrationActivity.
        RegistrationActivity registration = run.next(RegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.phone_number_entry)).append("5551234567");
        actionBarButton(registration);
        return run.waitNext(RegistrationConfirmationActivity.class);
    }

    @Test
    public void numberCodeAndOperatorOpenTheBrowser() throws Exception {
        RegistrationHelper.setRegistrationStatus(run.app, RegistrationHelper.Status.PENDING_PHONE);
        run.start(SplashActivity.class);
        RegistrationConfirmationActivity confirmation = enterNumber();

        // Start over: back to Welcome, which sends the user to the number again.
        confirmation.findViewById(R.id.start_over_text).performClick();
        run.next(WelcomeActivity.class);
        confirmation = enterNumber();

        // The code is read both before and after the resend, which may or may not change it.
        String firstCode = run.server.confirmationCode(PHONE);
        confirmation.findViewById(R.id.resend_text).performClick();
        assertEquals(run.app.getString(R.string.confirmation_sent_again), toast());
        String code = run.server.confirmationCode(PHONE);

        // A wrong code: the server's error is shown with the code's message, and the screen stays.
        EditText codeView = (EditText) confirmation.findViewById(R.id.confirmation_code_entry);
        // If the resend kept the code, a different four-digit code is derived; otherwise the
        // superseded first code is sent, for example "1234" when the current code is "5678".
        codeView.setText(code.equals(firstCode) ? String.format("%04d", (Integer.parseInt(code) + 1) % 10000) : firstCode);
        actionBarButton(confirmation);
        assertEquals(run.app.getString(R.string.invalid_confirmation_code), toast());
        assertEquals(RegistrationHelper.Status.PENDING_CONFIRMATION, RegistrationHelper.getCurrentStatus(run.app));

        // The SMS with the code arrives and is read and submitted.
        run.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][] {AppTests.deliverPdu("Your Zen code is " + code)}).putExtra("format", "3gpp"));
        SelectOperatorActivity operator = run.waitNext(SelectOperatorActivity.class);

        KeyValueSpinner operators = (KeyValueSpinner) operator.findViewById(R.id.phone_operator_spinner);
        waitFor(() -> operators.getAdapter() != null && operator.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
        operators.setSelectionByKey("northwind");
        // Lets the spinner's selection callback run before Next is pressed.
        RegistrationRun.frames();
        actionBarButton(operator);
        // The browser is not built; the test only checks that it was requested, then reads the
        // stored status.
        run.waitStarted(BrowserActivity.class);
        assertEquals(RegistrationHelper.Status.REGISTERED, RegistrationHelper.getCurrentStatus(run.app));
        assertEquals("northwind", PreferencesManager.getOperatorId(run.app));
        assertNotNull(PreferencesManager.getUserId(run.app));
    }
}
