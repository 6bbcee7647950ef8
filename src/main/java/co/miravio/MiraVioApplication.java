/*
 * Application class that runs SDK, analytics and job setup once in onCreate and then follows every
 * activity's lifecycle. Each created activity gets the Appsflyer and Appboy helpers set up. Start
 * and stop record a screen view and a screen exit, keyed by the activity's simple class name. Stop
 * also clears profile timings and sends browsing, ad and search events in the background. Facebook
 * activation, periodic jobs and wallet setup are skipped when the build fingerprint marks a
 * Robolectric run.
 */
package co.miravio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import co.miravio.helpers.AppboyHelper;
import co.miravio.helpers.AppsflyerHelper;
import co.miravio.helpers.FabricHelper;
import co.miravio.helpers.PeriodicJobHelper;
import co.miravio.managers.ProfileManager;
import co.miravio.managers.AdEventsManager;
import co.miravio.managers.BrowsingEventsManager;
import co.miravio.managers.SearchEventsManager;
import co.miravio.receiver.PackageInstallReceiver;
import co.miravio.utilities.SessionUtil;

import com.appboy.AppboyLifecycleCallbackListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ralvonix.ewallet.sdk.WalletSDK;

public class MiraVioApplication extends Application implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onCreate() {
        super.onCreate();
        FabricHelper.start(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (!isRoboUnitTest()) {
            // Skipped under Robolectric, while sdkInitialize above still runs in tests.
            AppEventsLogger.activateApp(this);
        }
        // This object becomes its own lifecycle listener; the Appboy listener added further down
        // is a second, separate one, and both get every event.
        registerActivityLifecycleCallbacks(this);
        // Since Android 8 a manifest receiver no longer gets PACKAGE_ADDED (an implicit
        // broadcast), so installs are listened for while the app runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            packageAdded.addDataScheme("package");
            registerReceiver(new PackageInstallReceiver(), packageAdded);
        }
        if (!isRoboUnitTest()) {
            // Periodic tasks are scheduled only on a real device or emulator, never under
            // Robolectric.
            PeriodicJobHelper.schedulePeriodicTasksAsync(this);
        }
        registerActivityLifecycleCallbacks(new AppboyLifecycleCallbackListener());
        if (!isRoboUnitTest()) {
            WalletSDK.initialize(this, "co.miravio");
        }
    }

    /**
     * True only when Build.FINGERPRINT exactly equals "robolectric"; equals is called on the
     * literal, so a null fingerprint gives false.
     */
    public static boolean isRoboUnitTest() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Runs for every created activity, including ones recreated after rotation, so both setUp
        // calls repeat per instance.
        AppsflyerHelper.setUp(activity);
        AppboyHelper.setUp(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Two activities of the same class report the same screen name, because only the simple
        // class name is used.
        SessionUtil.recordScreenView(activity, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stop pairs with start above, so every visible screen gets one view and one exit record.
        SessionUtil.recordScreenExit(activity, activity.getClass().getSimpleName());
        ProfileManager.getInstance().clearTimings();
        // The true argument is passed to all three managers alike; the sends run in the
        // background, so stop does not wait for them.
        BrowsingEventsManager.getInstance().sendEventInBackground(activity, true);
        AdEventsManager.getInstance().sendEventInBackground(activity, true);
        SearchEventsManager.getInstance().sendEventInBackground(activity, true);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
