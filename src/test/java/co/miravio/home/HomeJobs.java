/*
 * Shared fixture for the home tests. The constructor resets app singletons and starts
 * StandInServer, and registeredUser makes the user known to both the server and the app's
 * preferences. The browser is reached by launching SplashActivity and following the intent it
 * starts. Every activity built through controller is remembered in started; close destroys them
 * newest first and stops the server. Each test therefore creates one instance, uses it, and calls
 * close in finally.
 */
package co.miravio.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import co.miravio.activities.BrowserActivity;
import co.miravio.activities.SplashActivity;
import co.miravio.database.DataUsageDatabase;
import co.miravio.database.DealsDatabase;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.database.luckybrowser.LuckyBrowserDatabase;
import co.miravio.database.tabstate.TabStateDatabase;
import co.miravio.database.topup.TopupHistoryDatabase;
import co.miravio.helpers.CreditHelper;
import co.miravio.helpers.RechargeHelper;
import co.miravio.managers.DataUsageMonitor;
import co.miravio.managers.TabsManager;
import co.miravio.services.NotificationIntentService;
import co.miravio.testing.AppTests;
import co.miravio.testing.StandInServer;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SharedPrefs;

import com.ralvonix.apiclient.models.experiments.ExperimentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * For the home and money jobs' tests: the stand-in backend, a user registered on it and in the
 * app, the browser opened from the launcher, and the screens started from the intents the code
 * sends (destroyed again at the end, so they leave the event bus).
 */
final class HomeJobs {
    /**
     * The phone number used both when registering the device on the server and in the app's
     * preferences.
     */
    static final String PHONE = "5550100200";

    final Application app = RuntimeEnvironment.getApplication();
    final StandInServer server;
    /**
     * Controllers in the order they were built; close walks the list backwards.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** onAppPort: the stand-in on the app's own port, where the outside APIs' URLs point. */
    HomeJobs(boolean onAppPort) throws Exception {
        // Singletons holding an earlier test's preferences, databases, tabs or shown-dialog flags, and
        // the bus with its screens still subscribed.
        SharedPrefs.setInstance(null);
        AppTests.freshProcess(LinkCollectionDatabase.class, DealsDatabase.class, DataUsageDatabase.class,
                LuckyBrowserDatabase.class, TopupHistoryDatabase.class, TabsManager.class, TabStateDatabase.class,
                DataUsageMonitor.class, CreditHelper.class, RechargeHelper.class);
        // onAppPort selects startOnAppPort; HomePageCardsTest passes true, the other tests pass
        // false.
        server = onAppPort ? StandInServer.startOnAppPort(app) : StandInServer.start(app);
    }

    /** A registered user, known to the stand-in as this device's user; returns the server's user id. */
    String registeredUser() throws Exception {
        AppTests.registeredUser(app);
        // The server assigns the user id, which is then copied into preferences so the app and the
        // server agree on the user.
        String userId = server.registerDevice(app, PHONE);
        PreferencesManager.setUserId(app, userId);
        PreferencesManager.setPhoneNumber(app, PHONE);
        return userId;
    }

    /** Seeds experiment variants as the experiments refresh stores them: name, variant, ... */
    void experiments(Object... nameAndVariant) {
        Map<String, Object> variants = new HashMap<>();
        // Arguments are read in pairs, names at even indices (cast to String) and variants at odd
        // ones; ("browser_deals_ff", 1) maps browser_deals_ff to 1, and an odd count reads past
        // the end and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameAndVariant.length; i += 2) {
            variants.put((String) nameAndVariant[i], nameAndVariant[i + 1]);
        }
        ExperimentHelper.storeExperimentData(app, new ExperimentData(variants));
    }

    /** The launcher's SplashActivity, then the browser it opens for a registered user. */
    BrowserActivity openBrowser() {
        return browser().get();
    }

    /** As openBrowser, keeping the controller to move the browser through its lifecycle. */
    ActivityController<BrowserActivity> browser() {
        // SplashActivity is set up but not added to started, so close never destroys it; only the
        // BrowserActivity it launches is tracked.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(BrowserActivity.class);
    }

    /** Starts the activity that the code last asked the system to start. */
    <T extends Activity> T startNext(Class<T> type) {
        return next(type).get();
    }

    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails when the code started a different activity; if nothing was started, the intent is
        // null and getComponent throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return controller(type, intent);
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    private <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // setup runs create, start, resume and makes the activity visible, so the returned screen
        // is fully up before the test touches it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /** The credit push of a top-up, then the user back in the browser. */
    void topup(ActivityController<BrowserActivity> browser) throws Exception {
        Bundle push = new Bundle();
        // A credit push with zero bytes, a currency value of 10 and the current time in Unix
        // seconds.
        push.putString("message_key", "credit_received");
        push.putString("byte_value", "0");
        push.putString("currency_value", "10");
        push.putString("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The service is only created; the message is delivered by calling onMessageReceived
        // directly.
        Robolectric.buildService(NotificationIntentService.class).create().get().onMessageReceived("push", push);
        // The pause and resume bring the user back to the browser after the push.
        browser.pause().resume();
        AppTests.settle(200);
    }

    void close() {
        // Runs what the last clicks posted (ButterKnife re-enables its clicks so) before the looper is reset.
        shadowOf(Looper.getMainLooper()).idle();
        // Newest first, so screens started from other screens are torn down before the screens
        // that started them; activities already destroyed are skipped.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        server.stop();
    }
}
