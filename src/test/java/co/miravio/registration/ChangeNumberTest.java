/*
 * Walks a registered user through changing the phone number under RegistrationRun. The status is
 * set to EDITING_PHONE and a new number is typed on NewPhoneNumberActivity. On the confirmation
 * screen a wrong code is refused, then the right code, read from the server, is accepted. The
 * server's stored user must then hold the new number. SelectNewOperatorActivity is left with back
 * and the dialog's negative button, which must start SettingsActivity and leave the status
 * REGISTERED.
 */
package co.miravio.registration;

import static co.miravio.registration.RegistrationRun.actionBarButton;
import static co.miravio.registration.RegistrationRun.toast;
import static co.miravio.registration.RegistrationRun.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import co.miravio.R;
import co.miravio.activities.NewNumberConfirmationActivity;
import co.miravio.activities.NewPhoneNumberActivity;
import co.miravio.activities.SelectNewOperatorActivity;
import co.miravio.activities.SettingsActivity;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.testing.AppTests;
import co.miravio.utilities.PreferencesManager;

import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A registered user changes number: the new number, its code, then the operator screen,
 * left through the exit dialog for the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeNumberTest {
    @Rule
    public final RegistrationRun run = new RegistrationRun("US");

    @Test
    public void newNumberIsConfirmedAndTheOperatorScreenLeftForTheSettings() throws Exception {
        // Registers the device on the server under the old number; the returned id keys this user
        // in the server's state below.
        String userId = run.server.registerDevice(run.app, "15551234567");
        AppTests.registeredUser(run.app);
        PreferencesManager.setPhoneNumber(run.app, "15551234567");
        RegistrationHelper.setRegistrationStatus(run.app, RegistrationHelper.Status.EDITING_PHONE);

        NewPhoneNumberActivity phone = run.start(NewPhoneNumberActivity.class);
        ((EditText) phone.findViewById(R.id.phone_number_entry)).append("5559876543");
        actionBarButton(phone);
        NewNumberConfirmationActivity confirmation = run.waitNext(NewNumberConfirmationActivity.class);
        String code = run.server.confirmationCode("15559876543");

        // A wrong code is refused with the code's message.
        EditText codeView = (EditText) confirmation.findViewById(R.id.confirmation_code_entry);
        // Derives a code that always differs but still has four digits: "0042" becomes "0043", and
        // "9999" wraps to "0000".
        codeView.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        actionBarButton(confirmation);
        assertEquals(run.app.getString(R.string.invalid_confirmation_code), toast());

        codeView.setText(code);
        actionBarButton(confirmation);
        SelectNewOperatorActivity operator = run.waitNext(SelectNewOperatorActivity.class);
        // Reads the server's stored users, to check that the change reached the server and not
        // just the device.
        JSONObject user = run.server.testRoute("state", null).getJSONObject("users").getJSONObject(userId);
        assertEquals("15559876543", user.getString("phone"));
        KeyValueSpinner operators = (KeyValueSpinner) operator.findViewById(R.id.phone_operator_spinner);
        // Waits until the operators are loaded and the progress overlay is gone, so back is
        // pressed on an idle screen.
        waitFor(() -> operators.getAdapter() != null && operator.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);

        operator.onBackPressed();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run.waitStarted(SettingsActivity.class);
        assertEquals(RegistrationHelper.Status.REGISTERED, RegistrationHelper.getCurrentStatus(run.app));
    }
}
