/*
 * Replays the broadcasts the push hosts send, without a backend. gcmMessage builds the c2dm
 * RECEIVE intent Play services would send, adds key/value extras, and runs the notification
 * service it starts. The test checks the top-up notification and its channel. It then catches the
 * CreditEvent posted for a credit message and the stored talk-time value. A Pushy broadcast must
 * reuse the same channel, and an unknown message key must post nothing.
 */
package co.miravio.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.miravio.R;
import co.miravio.constants.NotificationType;
import co.miravio.events.CreditEvent;
import co.miravio.helpers.TopupConfirmationHelper;
import co.miravio.services.NotificationIntentService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages from GCM and Pushy, as their hosts broadcast them, end as notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * JUnit builds a new instance per test, so these fields are read fresh for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** What Play services does for a GCM message: the c2dm RECEIVE broadcast to the app's package. */
    private void gcmMessage(String... extras) throws Exception {
        // Category and package are both the app's package, so only the app's own receivers get the
        // broadcast. "from" names a sender.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra("from", "gcm-sender");
        // Extras come as key, value pairs, so ("message_key", "credit_received", ...) puts
        // message_key=credit_received. An odd count runs past the array end on the last key.
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(message);
        HostTests.runStartedService(app, NotificationIntentService.class);
    }

    @Test
    public void pushMessagesBecomeNotificationsAndCredit() throws Exception {
        gcmMessage("message_key", "TOP_UP_COMPLETE_NOTIFICATION");
        Notification topUp = notifications.getNotification(NotificationType.TOP_UP_COMPLETE_NOTIFICATION.ordinal());
        assertNotNull(topUp);
        assertEquals(app.getString(R.string.notification_top_up_complete_title),
                topUp.extras.getString(Notification.EXTRA_TITLE));
        // Android 8+ shows no notification without a channel (the app targets API 28).
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(topUp.getChannelId()));

        CreditListener browser = new CreditListener();
        // The listener is on the default bus only for the credit message and is unregistered right
        // after, so later messages and tests don't reach it.
        EventBus.getDefault().register(browser);
        gcmMessage("message_key", "credit_received", "byte_value", "1048576", "currency_value", "12.5",
                "timestamp", "1500000000");
        EventBus.getDefault().unregister(browser);
        // currency_value was sent as the string "12.5"; it is compared as a double within 0.001.
        assertEquals(12.5, browser.credit.getCurrencyValue(), 0.001);
        assertEquals(12.5, TopupConfirmationHelper.getLastTalktimeValueReceived(app), 0.001);

        // The Pushy SDK hands its pushes to the app's receiver.
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName())
                .putExtra("id", "default").putExtra("title", "Offer").putExtra("message", "Free data today"));
        // The Pushy receiver runs when the main looper is idled; the notification is read right
        // after, with no service run for it.
        shadowOf(Looper.getMainLooper()).idle();
        Notification pushy = notifications.getNotification(0);
        assertEquals("Offer", pushy.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(topUp.getChannelId(), pushy.getChannelId());

        // A key the app doesn't know shows nothing.
        int shown = notifications.size();
        gcmMessage("message_key", "NO_SUCH_MESSAGE");
        assertEquals(shown, notifications.size());
    }

    /** Stands where BaseTabActivity.onCreditReceived listens. */
    public static class CreditListener {
        /**
         * Holds the last event received and stays null if none was posted.
         */
        CreditEvent credit;

        @Subscribe
        public void onCreditReceived(CreditEvent event) {
            credit = event;
        }
    }
}
