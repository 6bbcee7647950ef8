package com.ralvonix.ewallet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.activity.EWalletLoginActivity;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.b.CounterDao;
import com.ralvonix.ewallet.sdk.database.c.TransactionDao;
import com.ralvonix.ewallet.sdk.helper.AccountHelper;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.backend.StandInBackend;

/**
 * The rules the wallet's jobs rest on, against the stand-in backend: the login keeps one session
 * that the SDK reads back, the balance is stored and read under the account's currency, and
 * counters go to the server in batches and are deleted only once it takes them.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

    private static final String PHONE = "919876543210";

    private StandInBackend backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.start(0);
        context = RuntimeEnvironment.getApplication();
        for (Class<?> store : new Class<?>[] {AccountStore.class, CounterDao.class, TransactionDao.class}) {
            java.lang.reflect.Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ApiClientProvider.setInstance(JanaApiClient.create(backend.baseUrl(), "test-device", "co.miravio", 733, "IN", false));
        CountryHelper.saveCountry(context, "IN");
    }

    @After
    public void tearDown() {
        ApiClientProvider.setInstance(null);
        backend.stop();
    }

    @Test
    public void loginKeepsTheSessionThatTheWalletReads() throws Exception {
        assertFalse(WalletSDK.isLoggedIn(context));

        EWalletLoginActivity activity = startLogin();
        enterCode(activity, "0000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.invalid_confirmation_code), ShadowToast.getTextOfLatestToast());
        assertFalse(WalletSDK.isLoggedIn(context));

        enterCode(activity, sentCode());
        waitFor(() -> WalletSDK.isLoggedIn(context));
        JSONObject user = backendGet("state").getJSONObject("users").getJSONObject(WalletSDK.getUserId(context));
        assertEquals(PHONE, user.getString("phone"));
        assertEquals(PHONE, WalletSDK.getLastLoginPhoneNumber(context));
    }

    @Test
    public void balanceIsStoredAndReadUnderTheAccountCurrency() throws Exception {
        login();
        BalanceEvents events = new BalanceEvents();
        BusHelper.getBus().register(events);

        AccountHelper.refreshBalance(context);
        waitFor(() -> events.count == 1);
        // Read back by the currency the login saved, whichever number asks.
        assertEquals("10.00", WalletSDK.getBalance(context).getBalance().toPlainString());
        assertEquals("10.00", WalletSDK.getBalance(context, PHONE).getBalance().toPlainString());

        backendPost("credit", new JSONObject().put("phone_number", PHONE).put("amount", "5"));
        AccountHelper.refreshBalance(context);
        waitFor(() -> events.count == 2);
        assertEquals("15.00", WalletSDK.getBalance(context).getBalance().toPlainString());

        // An unchanged balance posts no event, so the home screen's refresh on the event stops.
        AccountHelper.refreshBalance(context);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.count);
        BusHelper.getBus().unregister(events);
    }

    @Test
    public void countersArePostedInBatchesAndKeptUntilTheServerTakesThem() throws Exception {
        for (int i = 0; i < 60; i++) {
            DeviceInfoHelper.saveCounter(context, new String[] {"ewallet", "test", String.valueOf(i % 2)});
        }
        // Without a session the server refuses the batch: every counter stays for the next run.
        DeviceInfoHelper.postPendingCounters(context);
        assertEquals(50, CounterDao.getInstance(context).queryCounters(50).size());

        login();
        DeviceInfoHelper.postPendingCounters(context);

        assertTrue(CounterDao.getInstance(context).queryCounters(50).isEmpty());
        String counters = backendGet("counters").toString();
        assertTrue(counters, counters.contains("{\"count\":30,\"key\":\"ewallet|test|0#IN\"}"));
        assertTrue(counters, counters.contains("{\"count\":30,\"key\":\"ewallet|test|1#IN\"}"));
    }

    /** A public subscriber, as otto calls only public methods. */
    public static class BalanceEvents {
        volatile int count;

        @Subscribe
        public void onBalanceUpdated(BalanceUpdatedBusEvent event) {
            count++;
        }
    }

    private EWalletLoginActivity startLogin() throws Exception {
        EWalletLoginActivity activity = Robolectric.buildActivity(EWalletLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.login_phone_number_input)).setText("9876543210");
        activity.findViewById(R.id.activity_login_next_button).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_login_view_pager);
        waitFor(() -> pager.getCurrentItem() == 1);
        return activity;
    }

    private void enterCode(EWalletLoginActivity activity, String code) {
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.login_phone_confirmation_input)).setText(code);
        activity.findViewById(R.id.activity_login_next_button).performClick();
    }

    private void login() throws Exception {
        EWalletLoginActivity activity = startLogin();
        enterCode(activity, sentCode());
        waitFor(() -> WalletSDK.isLoggedIn(context));
    }

    private String sentCode() throws Exception {
        return backendGet("sms?phone_number=" + PHONE).getString("confirmation_code");
    }

    /** Runs the main looper until the condition holds; the client answers on its own threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private JSONObject backendGet(String route) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "_test/" + route).openConnection();
        return read(connection);
    }

    private JSONObject backendPost(String route, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "_test/" + route).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static JSONObject read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
