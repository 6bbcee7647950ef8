/*
 * Drives the login screen through its three ViewPager pages (number, code, operator) against a
 * fresh StandInServer for each test. One test types the code and the other delivers it in an
 * incoming SMS; both must end with a stored session. setUp builds a new WalletTestSupport, which
 * resets the stores and points the API client at the server. tearDown tears down the screens and
 * stops the server, so each test starts from an empty wallet.
 */
package com.ralvonix.ewallet.sdk;

import static com.ralvonix.ewallet.sdk.WalletTestSupport.PHONE;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.chooseOperator;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.enterCode;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.page;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import co.miravio.testing.AppTests;

import com.ralvonix.ewallet.sdk.activity.EWalletLoginActivity;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet login and registration screens (number, code typed or read from the SMS,
 * operator) against the stand-in backend, opened as WalletSDK.startRegistrationFlow opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletLoginTest {

    /**
     * A new fixture for every test; its constructor starts the server that these screens send
     * their requests to.
     */
    private WalletTestSupport wallet;

    @Before
    public void setUp() throws Exception {
        wallet = new WalletTestSupport();
    }

    @After
    public void tearDown() {
        wallet.close();
    }

    @Test
    public void registersWithTheTypedCodeAndAnOperator() throws Exception {
        assertFalse(WalletSDK.isLoggedIn(wallet.context));
        EWalletLoginActivity activity = wallet.enterNumber();
        String code = wallet.server.confirmationCode(PHONE);

        // A wrong code: the server's error is shown and the code page stays.
        ShadowToast.reset();
        // Builds a code that is surely wrong but still four digits. With code 0419 it sends 0420,
        // and with 9999 the modulo wraps to 0000 instead of the five-digit 10000.
        enterCode(activity, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        // The reset above means this waits only for a toast raised by this attempt, not one left
        // over from entering the number.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(wallet.context.getString(R.string.invalid_confirmation_code), ShadowToast.getTextOfLatestToast());
        assertFalse(WalletSDK.isLoggedIn(wallet.context));
        // Page index 1 is the code page, so the rejected code must not have moved the pager.
        assertEquals(1, page(activity));

        enterCode(activity, code);
        // Page 2 is the operator page, which opens only after the code is accepted; the session
        // checks below come after this wait.
        waitFor(() -> page(activity) == 2);
        assertTrue(WalletSDK.isLoggedIn(wallet.context));
        assertEquals(PHONE, WalletSDK.getLastLoginPhoneNumber(wallet.context));
        assertEquals(PHONE, wallet.user().getString("phone"));

        chooseOperator(activity, "airtel", "dl");
        // Read from AccountStore, not from the screen, so this checks that the choice was saved
        // under the full number with its prefix.
        PhoneNumber number = AccountStore.getInstance(wallet.context).getPhoneNumber(PHONE);
        assertEquals("airtel", number.getOperatorId());
        assertEquals("dl", number.getCircleId());
    }

    @Test
    public void theCodeSmsIsReadAndSubmitted() throws Exception {
        EWalletLoginActivity activity = wallet.enterNumber();
        String code = wallet.server.confirmationCode(PHONE);

        // As the system delivers an incoming SMS to the receivers registered for it.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {AppTests.deliverPdu("Your MiraVio wallet code is " + code)})
                .putExtra("format", "3gpp");
        // Nothing types the code in this test. Only the SMS receiver parsing the message body can
        // move the pager to page 2, so the wait below times out if the SMS is ignored.
        wallet.context.sendBroadcast(sms);

        waitFor(() -> page(activity) == 2);
        assertTrue(WalletSDK.isLoggedIn(wallet.context));
    }
}
