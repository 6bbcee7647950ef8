/*
 * Checks two rules against StandInServer. First, refreshBalance stores the server's balance and
 * posts a BalanceUpdatedBusEvent only when that balance changes. Second, counters leave the device
 * in batches of fifty and are deleted only after the server accepts them. The balance test counts
 * events with an otto subscriber on the shared bus and waits on that count, because the refresh
 * answers on the client's threads.
 */
package com.ralvonix.ewallet.sdk;

import static com.ralvonix.ewallet.sdk.WalletTestSupport.PHONE;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.batchable.CounterDao;
import com.ralvonix.ewallet.sdk.helper.AccountHelper;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules the wallet's jobs rest on, against the stand-in backend: the balance is stored and
 * read under the account's currency, and counters go to the server in batches and are deleted
 * only once it takes them. (The login that keeps the session is WalletLoginTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

    private WalletTestSupport wallet;
    private Context context;

    @Before
    public void setUp() throws Exception {
        wallet = new WalletTestSupport();
        context = wallet.context;
    }

    @After
    public void tearDown() {
        wallet.close();
    }

    @Test
    public void balanceIsStoredAndReadUnderTheAccountCurrency() throws Exception {
        wallet.login();
        BalanceEvents events = new BalanceEvents();
        // Registered after login so the count covers only this test's refreshes; it is
        // unregistered at the end so the shared bus does not keep it.
        BusHelper.getBus().register(events);

        AccountHelper.refreshBalance(context);
        waitFor(() -> events.count == 1);
        // Read back by the currency the login saved, whichever number asks.
        assertEquals("10.00", WalletSDK.getBalance(context).getBalance().toPlainString());
        assertEquals("10.00", WalletSDK.getBalance(context, PHONE).getBalance().toPlainString());

        // credit changes only the server's side. Nothing local moves until the next refresh, which
        // is what raises the event count to 2.
        wallet.credit("5");
        AccountHelper.refreshBalance(context);
        waitFor(() -> events.count == 2);
        assertEquals("15.00", WalletSDK.getBalance(context).getBalance().toPlainString());

        // An unchanged balance posts no event, so the home screen's refresh on the event stops.
        AccountHelper.refreshBalance(context);
        // With no condition to poll for, the test waits a fixed half second for the client thread
        // to answer. It then runs the main looper so that a late event would still be counted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.count);
        BusHelper.getBus().unregister(events);
    }

    @Test
    public void countersArePostedInBatchesAndKeptUntilTheServerTakesThem() throws Exception {
        // Sixty counters over two keys, thirty each: more than one batch of fifty, so a single
        // post call must loop.
        for (int i = 0; i < 60; i++) {
            DeviceInfoHelper.saveCounter(context, new String[] {"ewallet", "test", String.valueOf(i % 2)});
        }
        // Without a session the server refuses the batch: every counter stays for the next run.
        DeviceInfoHelper.postPendingCounters(context);
        // queryCounters caps at fifty, so 50 means at least that many are still queued, not
        // exactly 50.
        assertEquals(50, CounterDao.getInstance(context).queryCounters(50).size());

        wallet.login();
        DeviceInfoHelper.postPendingCounters(context);

        // Empty after one call shows that all sixty went out, so postPendingCounters kept sending
        // batches until the queue was drained.
        assertTrue(CounterDao.getInstance(context).queryCounters(50).isEmpty());
        JSONArray counters = wallet.server.testRoute("counters", null).getJSONArray("counters");
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < counters.length(); i++) {
            // Each server entry is one key with its count; put keeps the last entry if a key
            // appears twice.
            counts.put(counters.getJSONObject(i).getString("key"), counters.getJSONObject(i).getInt("count"));
        }
        // The key is the three parts joined by bars with #IN after them, IN being the country
        // WalletTestSupport saves. The values 0 and 1 each came from 30 of the 60 loop steps.
        assertEquals(Integer.valueOf(30), counts.get("ewallet|test|0#IN"));
        assertEquals(Integer.valueOf(30), counts.get("ewallet|test|1#IN"));
    }

    /** A public subscriber, as otto calls only public methods. */
    public static class BalanceEvents {
        /**
         * volatile, so the waiting test thread sees increments made on whatever thread the bus
         * posts on.
         */
        volatile int count;

        @Subscribe
        public void onBalanceUpdated(BalanceUpdatedBusEvent event) {
            count++;
        }
    }
}
