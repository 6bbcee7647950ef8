/*
 * Runs the whole wallet registration for IN against the StandInServer. The test taps Get started
 * on Welcome and fills the three pages of the wallet login: number, the SMS code read from the
 * server, then operator and circle. Back on Welcome, the wallet user is registered and the
 * demographic form opens. The form is refused without an interest, keeping status
 * PENDING_DEMO_DATA, and accepted once one is chosen. Acceptance starts the browser and leaves the
 * app logged in. The server's state route confirms the user is stored under the wallet's user id
 * with the full number.
 */
package co.miravio.registration;

import static co.miravio.registration.RegistrationRun.actionBarButton;
import static co.miravio.registration.RegistrationRun.toast;
import static co.miravio.registration.RegistrationRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.EnterDemoDataActivity;
import co.miravio.activities.SplashActivity;
import co.miravio.activities.WelcomeActivity;
import co.miravio.helpers.RegistrationHelper;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.activity.EWalletLoginActivity;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Wallet registration. Welcome checks the queue, "Get started" opens the wallet login
 * (number, SMS code, operator), back on Welcome the number is registered with the app's backend,
 * the demographic data completes it and the browser opens.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletRegistrationTest {
    /**
     * The login field is given this without its leading 91, as 9876543210, while the server's code
     * lookup and stored phone use this full form.
     */
    private static final String PHONE = "919876543210";

    @Rule
    public final RegistrationRun run = new RegistrationRun("IN");

    @Test
    public void getStartedLogsIntoTheWalletAndTheDemoDataCompletesRegistration() throws Exception {
        run.start(SplashActivity.class);
        WelcomeActivity welcome = run.next(WelcomeActivity.class);
        View getStarted = welcome.findViewById(R.id.get_started_button);
        waitFor(() -> getStarted.getVisibility() == View.VISIBLE);
        getStarted.performClick();

        EWalletLoginActivity login = run.next(EWalletLoginActivity.class);
        // Welcome goes to the background while the login runs, as it would under a real activity
        // on top.
        run.covered(welcome);
        CountryHelper.saveCountry(run.app, "IN"); // the country the user picks on the login screen
        ((EditText) login.findViewById(R.id.login_phone_number_input)).setText("9876543210");
        login.findViewById(R.id.activity_login_next_button).performClick();
        ViewPager pages = (ViewPager) login.findViewById(R.id.activity_login_view_pager);
        // Each next press moves the pager one page (0 number, 1 code, 2 operator), and the test
        // waits for the page index rather than a fixed delay.
        waitFor(() -> pages.getCurrentItem() == 1);
        ((EditText) login.findViewById(R.id.login_phone_confirmation_input)).setText(run.server.confirmationCode(PHONE));
        login.findViewById(R.id.activity_login_next_button).performClick();
        waitFor(() -> pages.getCurrentItem() == 2);
        KeyValueSpinner operators = (KeyValueSpinner) login.findViewById(R.id.registration_select_operator_spinner_operator);
        KeyValueSpinner circles = (KeyValueSpinner) login.findViewById(R.id.registration_select_operator_spinner_circle);
        // The spinners get adapters only after the operator list loads, so selecting by key
        // earlier would find nothing.
        waitFor(() -> operators.getAdapter() != null && circles.getAdapter() != null);
        operators.setSelectionByKey("airtel");
        circles.setSelectionByKey("dl");
        // Runs the selection callbacks before next is pressed, so the chosen keys are what gets
        // sent.
        RegistrationRun.frames();
        login.findViewById(R.id.activity_login_next_button).performClick();
        // The login activity finishes itself when the wallet side is done, and only then is
        // WalletSDK expected to report logged in.
        waitFor(login::isFinishing);
        assertTrue(WalletSDK.isLoggedIn(run.app));

        // Back on Welcome: the wallet's user and number are registered with the app's backend.
        run.back(welcome);
        EnterDemoDataActivity demo = run.waitNext(EnterDemoDataActivity.class);
        // The state route lists users keyed by id, so the user id from WalletSDK finds the record.
        JSONObject user = run.server.testRoute("state", null).getJSONObject("users").getJSONObject(WalletSDK.getUserId(run.app));
        assertEquals(PHONE, user.getString("phone"));

        ((EditText) demo.findViewById(R.id.name_entry)).setText("Asha");
        demo.findViewById(R.id.birthday_entry).performClick();
        // Tapping birthday opens a date picker, and accepting its default date fills the field.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((KeyValueSpinner) demo.findViewById(R.id.demo_gender_spinner)).setSelection(1);
        // Lets the spinner selection and the picker's result reach the form before the birthday
        // field is checked.
        RegistrationRun.frames();
        waitFor(() -> ((EditText) demo.findViewById(R.id.birthday_entry)).length() > 0);

        // No interest chosen yet: the form says so and stays.
        actionBarButton(demo);
        assertEquals(run.app.getString(R.string.demo_interests_required), toast());
        // The status stays at the demo-data step, showing that the refused submit changed nothing.
        assertEquals(RegistrationHelper.Status.PENDING_DEMO_DATA, RegistrationHelper.getCurrentStatus(run.app));

        ((ViewGroup) demo.findViewById(R.id.user_interests)).getChildAt(0).performClick();
        actionBarButton(demo);
        run.waitStarted(BrowserActivity.class);
        assertTrue(RegistrationHelper.isLoggedIn(run.app));
    }
}
