/*
 * Opens the favicon store used by the tab screens and passes through two tutorial-finished flags
 * kept by PreferencesManager.
 */
package co.miravio.helpers;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebIconDatabase;

import co.miravio.MiraVioApplication;
import co.miravio.utilities.PreferencesManager;

/**
 * Set-up and tutorial state of the tab screens.
 */
public class TabActivityHelper {

    /**
     * Opens the web icon database, so pages deliver their favicons to the chrome clients.
     */
    public static void setup(Activity activity) {
        // Like the other platform services skipped in MiraVioApplication, there is no web view
        // provider under Robolectric.
        if (!MiraVioApplication.isRoboUnitTest()) {
            // The icon database lives in the app's private icons directory, which getDir creates
            // if it is missing.
            WebIconDatabase.getInstance().open(activity.getDir("icons", Context.MODE_PRIVATE).getPath());
        }
    }

    public static boolean getTutorialPointsProgressFinished(Context context) {
        return PreferencesManager.getTutorialPointsProgressFinished(context);
    }

    /**
     * A separate flag from the points-progress tutorial. Each flag is read from preferences on
     * every call, not cached.
     */
    public static boolean getTutorialNewPointsFinished(Context context) {
        return PreferencesManager.getTutorialNewPointsFinished(context);
    }
}
