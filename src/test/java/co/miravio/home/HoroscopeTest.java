/*
 * Drives the horoscope notification twice and checks both outcomes. The first time, the app holds
 * a credential the API refuses, so the screen must finish and show the generic error toast. The
 * second time, opening the browser has first replaced that credential, so the screen must show
 * five cards. notificationIntent posts the push through NotificationIntentService and returns the
 * intent saved in the notification's content PendingIntent, so each screen is built from what a
 * tap would deliver. The HomeJobs instance holds the app and server for both starts and must be
 * closed in finally.
 */
package co.miravio.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.HoroscopeActivity;
import co.miravio.services.NotificationIntentService;
import co.miravio.testing.AppTests;
import co.miravio.utilities.HoroscopeHelper;
import co.miravio.utilities.PreferencesManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The horoscope push posts the notification, whose tap opens the horoscope screen; it
 * fetches the day's prediction for the user's sign from the horoscope API (the stand-in) with the
 * token the browser got from the app's server, and shows a card for each part. The harmless
 * mistake: with a stale token (before the browser ran) the API refuses, and the screen says so and
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeTest {

    @Test
    public void predictionFromNotification() throws Exception {
        HomeJobs jobs = new HomeJobs(true);
        try {
            jobs.registeredUser();
            jobs.experiments("browser_horoscopes", 1);
            PreferencesManager.setHoroscopeSign(jobs.app, "leo");
            // The credential is written before the browser has ever started, so the first fetch
            // uses a token the API refuses.
            PreferencesManager.setHoroscopeCredential(jobs.app, "stale-token");

            HoroscopeActivity refused = jobs.start(HoroscopeActivity.class, notificationIntent(jobs.app));
            // The refusal arrives after start returns, so the test polls isFinishing for up to
            // 3000 ms instead of checking it once.
            assertTrue(AppTests.waitFor(refused::isFinishing, 3000));
            assertEquals(jobs.app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

            // The browser's start fetches a fresh token from the app's server.
            jobs.openBrowser();
            // The "hs-" prefix tells the server-issued token apart from "stale-token" written
            // above; only the prefix is checked, not the rest of the token.
            assertTrue(AppTests.waitFor(() -> PreferencesManager.getHoroscopeCredential(jobs.app).startsWith("hs-"), 3000));

            HoroscopeActivity screen = jobs.start(HoroscopeActivity.class, notificationIntent(jobs.app));
            ViewGroup cards = screen.findViewById(R.id.horoscope_details);
            // The cards appear after start returns, so the test waits until exactly five children
            // are present.
            assertTrue(AppTests.waitFor(() -> cards.getChildCount() == 5, 3000));
            assertFalse(screen.isFinishing());
            assertEquals("Luck", ((TextView) cards.getChildAt(0).findViewById(R.id.horoscope_card_title)).getText().toString());
            // The body is compared with the prediction HoroscopeHelper stored under "luck", so the
            // first card is tied to the fetched data rather than to a fixed text.
            assertEquals(HoroscopeHelper.getPredictionData(jobs.app).get("luck"),
                    ((TextView) cards.getChildAt(0).findViewById(R.id.horoscope_card_body)).getText().toString());
        } finally {
            jobs.close();
        }
    }

    /** The horoscope push: the notification it posts, and the intent its tap opens. */
    private static Intent notificationIntent(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The method runs twice per test; cancelAll drops the earlier notification so that the
        // size check of 1 counts only this push.
        manager.cancelAll();
        Bundle push = new Bundle();
        push.putString("message_key", "HOROSCOPE_NOTIFICATION");
        Robolectric.buildService(NotificationIntentService.class).create().get().onMessageReceived("push", push);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Intent[] intents = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        // A PendingIntent can hold a stack of intents; the last one is the screen the tap lands
        // on.
        Intent intent = intents[intents.length - 1];
        assertEquals(HoroscopeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
