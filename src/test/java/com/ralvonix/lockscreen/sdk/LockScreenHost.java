/*
 * Plays the system's part for the lock-screen tests through Robolectric shadows. Started services
 * are rebuilt from the intents the app recorded, and their binders are registered with the shadow
 * application so later binds reach those instances. screenOff and showOnWake switch the shadow
 * PowerManager and idle the main looper, which lets the SDK react before the test inspects what
 * was started. swipe sends a synthetic gesture through the window's decor view. counted reads
 * StandInServer only after queued counters have been pushed out.
 */
package com.ralvonix.lockscreen.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import co.miravio.testing.StandInServer;

import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support for the lock-screen jobs: what Android does for the SDK (runs the services it
 * starts or binds, sends screen-off, lets the lock screen sleep and wake with the screen) and the
 * user's swipe on the drag target.
 */
final class LockScreenHost {
    /**
     * Holds static helpers only; no instances.
     */
    private LockScreenHost() {
    }

    /** Forgets earlier tests' SDK settings: SharedPrefs keeps the first preferences it opened. */
    static void reset(Context context) {
        // Uses commit rather than apply, so the cleared preferences are written before the test
        // goes on.
        SharedPrefs.getInstance(context).edit().clear().commit();
    }

    /** Runs the service of this class the app last started, as the system would; it can then be bound. */
    static <T extends Service> T runStarted(Application app, Class<T> serviceClass) {
        Intent started = null;
        // Drains the whole started-service queue, so intents for other services and earlier starts
        // of this one are consumed too.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Implicit intents with no component are skipped; a later match replaces an earlier
            // one.
            if (i.getComponent() != null && serviceClass.getName().equals(i.getComponent().getClassName())) started = i;
        }
        assertNotNull(serviceClass.getSimpleName() + " was not started", started);
        // Runs onCreate and then onStartCommand with the recorded intent (flags 0, startId 1), as
        // a start by the system would.
        return bindable(app, Robolectric.buildService(serviceClass, started).create().startCommand(0, 1).get());
    }

    /** A service nobody started: binding it creates it. */
    static <T extends Service> T bindable(Application app, Class<T> serviceClass) {
        // Only onCreate runs here; onStartCommand never does.
        return bindable(app, Robolectric.buildService(serviceClass).create().get());
    }

    private static <T extends Service> T bindable(Application app, T service) {
        Intent intent = new Intent(app, service.getClass());
        // A later bindService for this component is connected to the binder this instance
        // returned, instead of creating another service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service.getClass()), service.onBind(intent));
        // onBind is called once, here, so every later bind shares the binder obtained at this
        // point.
        return service;
    }

    /** The user turns the screen off (the system broadcasts it); returns the activity this made the app start, or null. */
    static Intent screenOff(Application app) {
        // Turns the screen on first, so the switch to off below is a change even when an earlier
        // call left the screen off.
        shadowOf(power(app)).turnScreenOn(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the started-activity queue, so the value returned below can only be something
        // screen-off started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what was started before
        }
        shadowOf(power(app)).turnScreenOn(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the app started nothing, as during a call in progress.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs an activity started while the screen is off: it comes up, is stopped as the device
     * sleeps, and comes back when the user turns the screen on.
     */
    static <T extends Activity> T showOnWake(Application app, Class<T> activityClass, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        // Pause must come before stop; this is the state the device leaves the activity in while
        // it sleeps.
        controller.pause().stop();
        // The screen is on again before restart, so the activity resumes with the screen on.
        shadowOf(power(app)).turnScreenOn(true);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static PowerManager power(Context context) {
        // The shadow of this manager is what turnScreenOn changes.
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /** A finger puts down on the drag target, moves dx pixels sideways (negative: left) and lifts. */
    static void swipe(Activity activity, int dx) {
        View target = activity.findViewById(R.id.dragTarget);
        int[] at = new int[2];
        // Screen coordinates of the target's top-left corner; the centre follows. For example, a
        // 200x80 target at (100, 500) gives (200, 540).
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        // Events enter at the decor view, so they pass through the view hierarchy as real touches
        // would.
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x, y and meta state; every event shares
        // the same down time.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 20 ms apart, each a tenth of dx further along: for dx = 140, x grows by
            // 14, 28, up to 140.
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x + dx * step / 10f, y, 0));
        }
        // The lift comes 20 ms after the last move, at the full dx, with y unchanged throughout.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Runs whatever the gesture posted, such as animations or finishing the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * How often the backend has counted counters whose keys (after k1_browser) start with the given
     * ones, once everything queued so far has gone out. Queued counters go out in a batch only when
     * more than ten wait, so fillers are counted until one of them arrives.
     */
    static int counted(Application app, StandInServer server, String... keys) throws Exception {
        // A snapshot of the filler count, taken before flushing.
        int fillers = server.countNow("test_filler");
        // The condition compares against the snapshot, so fillers counted before this call cannot
        // satisfy it.
        server.flushCounters(app, () -> server.countNow("test_filler") > fillers);
        // The keys are matched as a prefix, so counters with further keys are included in the
        // total.
        return server.countNow(keys);
    }
}
