/*
 * JUnit rule for the registration tests. before() sets the locale, resets SharedPrefs and the
 * listed singletons, starts StandInServer and routes ApiClientProvider to it. after() tears down
 * the screens in reverse start order, clears the client, stops the server and restores the locale.
 * Screens are driven by hand: start first covers every resumed screen, and next and waitNext build
 * the screen from the intent the app last asked the shadow application to start. The started and
 * resumed collections track each controller's lifecycle, so no screen is paused or destroyed
 * twice.
 */
package co.miravio.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.miravio.database.LinkCollectionDatabase;
import co.miravio.database.download.DownloadsDatabase;
import co.miravio.database.tabstate.TabStateDatabase;
import co.miravio.managers.DataManager;
import co.miravio.managers.DataUsageMonitor;
import co.miravio.managers.TabsManager;
import co.miravio.testing.AppTests;
import co.miravio.testing.StandInServer;
import co.miravio.utilities.SharedPrefs;

import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * How the registration job tests run the app: a fresh install in a country (the device locale),
 * the stand-in backend that the app and the wallet talk to, and each screen built from the intent
 * the previous one started. A test class holds it as its {@code @Rule}.
 */
final class RegistrationRun extends ExternalResource {
    final Application app = RuntimeEnvironment.getApplication();
    StandInServer server;
    private final String country;
    /**
     * Captured when the rule is constructed, before before() changes it, so after() can restore
     * it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Every controller built through this run, in start order; after() walks the list backward.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The controllers currently resumed; removing a controller from this set decides whether it is
     * paused and stopped, which keeps that to once per resume.
     */
    private final Set<ActivityController<?>> resumed = new HashSet<>();

    /** A test's rule: before it, a new install in the country, e.g. "US", with the stand-in started. */
    RegistrationRun(String country) {
        this.country = country;
    }

    @Override
    protected void before() throws Exception {
        // For example, "US" gives the locale en_US.
        Locale.setDefault(new Locale("en", country));
        SharedPrefs.setInstance(null);
        // The process-wide stores the previous test left bound to its files and bus.
        AppTests.freshProcess(AccountStore.class, DataManager.class, TabsManager.class, TabStateDatabase.class,
                LinkCollectionDatabase.class, DownloadsDatabase.class, DataUsageMonitor.class);
        server = StandInServer.start(app);
        // server.client needs the server returned by start, so this line must follow it.
        ApiClientProvider.setInstance(server.client(app));
        // Clears the previous test's toasts, so toast() sees only this test's.
        ShadowToast.reset();
    }

    /** After the test: destroys the screens (so they leave the bus), stops the stand-in, restores the locale. */
    @Override
    protected void after() {
        // Walks from the newest screen to the oldest, as a back stack unwinds.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            // remove returns true only for a resumed screen, so only those are paused and stopped
            // before being destroyed.
            if (resumed.remove(controller)) controller.pause().stop();
            // Screens that coverAll already destroyed are skipped.
            if (!controller.get().isDestroyed()) controller.destroy();
        }
        ApiClientProvider.setInstance(null);
        server.stop();
        Locale.setDefault(locale);
    }

    /**
     * Builds (create, start, resume) a screen as the system does for the intent; the screens
     * shown so far are covered, and those that finished are destroyed.
     */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        coverAll();
        // setup() takes the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // A screen that finished in onCreate (a redirect) is destroyed by the system without a pause.
        if (!controller.get().isFinishing()) resumed.add(controller);
        return controller.get();
    }

    private void coverAll() {
        for (ActivityController<?> controller : started) {
            if (resumed.remove(controller)) controller.pause().stop();
            // Screens that have finished are destroyed once they are covered; the isDestroyed
            // check keeps a screen from being destroyed twice.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) controller.destroy();
        }
    }

    /** Another screen covers this one (paused, stopped). */
    void covered(Activity activity) {
        ActivityController<?> controller = controller(activity);
        if (resumed.remove(controller)) controller.pause().stop();
    }

    /** The user comes back to the screen (restarted, resumed) from the ones above it. */
    void back(Activity activity) {
        coverAll();
        ActivityController<?> controller = controller(activity);
        // Restart, then resume, as the system returns to a stopped screen; the screen is marked
        // resumed again so the next cover pauses it.
        controller.restart().resume();
        resumed.add(controller);
    }

    private ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> c : started) if (c.get() == activity) return c;
        // Only screens built through this run have controllers; any other activity is rejected.
        throw new IllegalArgumentException("not started here: " + activity);
    }

    <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** The class of the screen the app asked the system to start last, null if none. */
    String nextStarted() {
        // peek leaves the intent queued, so polling in waitNext does not consume it; next takes it
        // afterwards.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Starts the screen the app asked for last, which must be of this class. */
    <T extends Activity> T next(Class<T> type) {
        // get removes the intent from the queue, so the same request is never started twice.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Waits until the last screen the app asked for is of this class, and starts it. */
    <T extends Activity> T waitNext(Class<T> type) throws Exception {
        waitFor(() -> type.getName().equals(nextStarted()));
        return next(type);
    }

    /** Waits until the last screen the app asked for is of this class, leaving it unstarted. */
    void waitStarted(Class<?> type) throws Exception {
        waitFor(() -> type.getName().equals(nextStarted()));
        // Consumes the request so that a later next sees the one after it.
        shadowOf(app).getNextStartedActivity();
    }

    /** The registration screens' action bar button (Next / Finish). */
    static void actionBarButton(Activity activity) {
        ((AppCompatActivity) activity).getSupportActionBar().getCustomView().performClick();
    }

    /** Waits for a toast and returns its text. */
    static String toast() throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Reset so that the next call waits for a new toast instead of returning this text again.
        ShadowToast.reset();
        return text;
    }

    /** The view of the dialog fragment the screen shows, null if none. */
    static View dialogView(Activity activity) {
        View view = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Later matches overwrite earlier ones, so the last added dialog fragment that has a
            // view wins.
            if (f instanceof DialogFragment && f.isAdded() && f.getView() != null) view = f.getView();
        }
        return view;
    }

    /** Taps the (only) button of a dialog's view. */
    static void tapButton(View view) {
        Button button = button(view);
        assertNotNull("no button", button);
        button.performClick();
    }

    private static Button button(View view) {
        // Searches depth-first and returns the first Button in child order, or null if there is
        // none.
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Lets a few frames pass (layout, selection callbacks). */
    static void frames() {
        // Advances the looper's clock by 200 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Runs the main looper (its clock too, so that frames are drawn and selections reported) until
     * the condition holds, letting the network threads answer.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10-second wall-clock deadline; an assertion fails once it has passed.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper's clock by 20 ms and then sleeps 20 ms of real time,
            // so background threads can post their results between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
