/*
 * Checks the e-wallet SDK under Robolectric in two ways: FCM data messages are passed straight to
 * FCMMessagingService.onMessageReceived, and the stored credits, gifts, top-ups, balance, phone
 * nickname and posted notifications are then read back; the alarms scheduled by initialize are
 * fired, and the job services they start are run until they stop themselves. Each test gets a new
 * WalletTestSupport, which supplies the context, the server, login and credit, and is closed
 * afterwards. A login has to come before the pushes, because the gift and top-up payloads carry
 * the logged-in user's id.
 */
package com.ralvonix.ewallet.sdk;

import static com.ralvonix.ewallet.sdk.WalletTestSupport.PHONE;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.batchable.CounterDao;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.notification.NotificationType;
import com.ralvonix.ewallet.sdk.service.DailyJobService;
import com.ralvonix.ewallet.sdk.service.FCMMessagingService;
import com.ralvonix.ewallet.sdk.service.HourlyJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Push events as the FCM host hands them to FCMMessagingService, the push token, and the
 * daily and hourly jobs as the job dispatcher's alarm starts them, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPushTest {

    private WalletTestSupport wallet;
    private Context context;

    /**
     * Built anew for every test, so no login, balance or database rows carry over from one test to
     * the next.
     */
    @Before
    public void setUp() throws Exception {
        wallet = new WalletTestSupport();
        context = wallet.context;
    }

    @After
    public void tearDown() {
        // This runs after every test, including failed ones, so the support's resources are closed
        // each time.
        wallet.close();
    }

    @Test
    public void pushEventsAndTheTokenReachTheWallet() throws Exception {
        wallet.login();
        String user = WalletSDK.getUserId(context);
        // setupService runs the service's onCreate, so messages reach it in the state the system
        // would deliver them to.
        FCMMessagingService fcm = Robolectric.setupService(FCMMessagingService.class);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // An event this SDK does not know is dropped.
        fcm.onMessageReceived(push("event_id", "wallet_closed", "amount", "1.00"));
        fcm.onMessageReceived(push("event_id", "user_credit_received", "accounting_id", "cr-push", "created_at", "1700000000000",
                "source_client", "promo", "currency", "INR", "amount", "5.00", "message", "Bonus"));
        fcm.onMessageReceived(push("event_id", "balance_change", "currency_code", "INR", "amount", "15.00",
                "balance_timestamp", String.valueOf(System.currentTimeMillis() + 60000)));
        fcm.onMessageReceived(push("event_id", "phone_details_change", "phone_number", PHONE, "nickname", "Mine",
                "enabled", "true", "operator_id", "airtel", "operator_name", "Airtel", "mobile_brand", "Airtel"));
        // receiver_id is the logged-in user, which is what makes this gift one that gets notified.
        fcm.onMessageReceived(push("event_id", "airtime_gift_event", "accounting_id", "gift-1", "sender_id", "w-friend",
                "sender_phone", "919800000000", "receiver_id", user, "receiver_phone", PHONE, "created_at", "1700000001000",
                "amount", "20.00", "currency_code", "INR", "message", "Enjoy"));
        // source_app is this package, which makes the top-up count as this app's own for its
        // notification.
        fcm.onMessageReceived(push("event_id", "topup_status_change", "airtime_id", "tp-push", "user_id", user,
                "product_code", "airtel-talk-50", "status", "success", "source_app", context.getPackageName(),
                "phone_number", PHONE, "created_at", "1700000002000", "topup_cost", "50.00", "topup_currency", "INR",
                "talktime_value", "50.00"));

        TransactionDao transactions = TransactionDao.getInstance(context);
        // Each DAO array is expected to hold the pushed record at index 0; an empty array would
        // throw here instead of failing the assertion.
        assertEquals("cr-push", transactions.getUserCredits()[0].getAccountingId());
        assertEquals("gift-1", transactions.getAirtimeGifts()[0].getAccountingId());
        assertEquals("tp-push", transactions.getTopupRecords()[0].getAirtimeId());
        // toPlainString keeps the scale, so a balance stored as 15 with no decimals would not
        // match "15.00".
        assertEquals("15.00", WalletSDK.getBalance(context).getBalance().toPlainString());
        assertEquals("Mine", AccountStore.getInstance(context).getPhoneNumber(PHONE).getNickname());
        // The gift to this user and this app's top-up are notified; the unknown event is not.
        Set<String> titles = new HashSet<>();
        // The titles are compared as a set, so the check proves that no notification has a title
        // other than these two, not how many notifications were posted.
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            titles.add(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertEquals(new HashSet<>(Arrays.asList(context.getString(R.string.airtime_gift_notification_title),
                context.getString(R.string.topup_success_notification_title))), titles);
        // Each type makes its notifier, as the top-up handler has its types do.
        for (NotificationType type : NotificationType.values()) {
            // Goes through every enum value, so a newly added type with no notifier fails here.
            assertNotNull(type.toString(), type.createNotifier());
        }

        // A new push token is registered with the server for this app.
        fcm.onNewToken("push-token-1");
        // Registering the token is asynchronous, so the server's fcm_tokens map, keyed by package
        // name, is polled.
        waitFor(() -> "push-token-1".equals(wallet.user().getJSONObject("fcm_tokens").optString(context.getPackageName())));
    }

    @Test
    public void dailyAndHourlyJobsRunFromTheDispatcher() throws Exception {
        // As the host app starts the SDK: the jobs are scheduled, counters wait for a session.
        WalletSDK.initialize(context, context.getPackageName());
        wallet.login();
        wallet.credit("5");
        // Counters are queued locally and must not be empty yet, or the hourly check further down
        // would prove nothing.
        assertTrue(CounterDao.getInstance(context).queryCounters(50).size() > 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The loop runs over a copy, so any change to the scheduled list while alarms are fired
        // does not disturb it.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
            // A fired alarm only records a service start; its component class decides which job
            // service is built and started with that intent.
            Intent start = shadowOf(wallet.context).getNextStartedService();
            // startCommand(0, 1) passes no flags and start id 1, as a first start from the system
            // would.
            Service job = start.getComponent().getClassName().equals(DailyJobService.class.getName())
                    ? Robolectric.buildService(DailyJobService.class, start).create().startCommand(0, 1).get()
                    : Robolectric.buildService(HourlyJobService.class, start).create().startCommand(0, 1).get();
            // The job works in the background and stops itself once it finishes, so the checks
            // below wait for both jobs to complete.
            waitFor(() -> shadowOf(job).isStoppedBySelf());
        }

        // Daily: credits, balance and the number's products synced.
        assertEquals(2, TransactionDao.getInstance(context).getUserCredits().length);
        assertEquals("15.00", WalletSDK.getBalance(context).getBalance().toPlainString());
        assertEquals(2, AccountStore.getInstance(context).getTopupProducts("Airtel").length);
        // Hourly: the counters went to the server.
        assertTrue(CounterDao.getInstance(context).queryCounters(50).isEmpty());
        // Together with the empty local table, this shows the counters were moved to the server
        // rather than just dropped.
        assertTrue(wallet.server.testRoute("counters", null).getJSONArray("counters").length() > 0);
    }

    /** A message as FCM delivers it: the data fields beside FCM's own keys, all values strings. */
    private static RemoteMessage push(String... keysAndValues) {
        // Keys and values come in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        // The nanoTime suffix gives each message its own id, so messages built in a row never
        // share one.
        bundle.putString("google.message_id", "0:" + System.nanoTime());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }
}
