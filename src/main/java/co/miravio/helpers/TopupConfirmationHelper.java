/*
 * Keeps three preference values for the top-up confirmation: a flag saying a sheet is owed, the
 * last talktime value, and whether the user has rated the app. onTopupReceived stores the value
 * and raises the flag. On the next screen, showTopupConfirmationDialogIfNecessary reads the flag
 * and the rated state to choose between the share sheet and the rate sheet.
 */
package co.miravio.helpers;

import android.app.Activity;
import android.content.Context;

import co.miravio.dialogs.BottomRateAppDialog;
import co.miravio.dialogs.BottomShareFragment;
import co.miravio.dialogs.DialogManager;
import co.miravio.utilities.SharedPrefs;

/**
 * After a top-up (credit) arrives, the next browser screen shows one confirmation sheet: the
 * rate-the-app sheet until the user has rated, the share sheet after that. Each sheet clears the
 * flag when it opens.
 */
public class TopupConfirmationHelper {

    private static final String KEY_SHOULD_SEE_TOPUP_DIALOG = "co.miravio.should_see_topup_dialog";
    private static final String KEY_LAST_TALKTIME_VALUE = "co.miravio.last_talktime_value_received";
    private static final String KEY_RATED_APP = "co.miravio.rated_app";

    public static void showTopupConfirmationDialogIfNecessary(Activity activity) {
        // Returns at once while the flag is unset. The flag is not cleared here, so it stays set
        // until something calls setShouldSeeTopupDialog with false.
        if (!SharedPrefs.getBoolean(activity, KEY_SHOULD_SEE_TOPUP_DIALOG, false)) {
            return;
        }
        if (SharedPrefs.getBoolean(activity, KEY_RATED_APP, false)) {
            DialogManager.showDialog(activity, new BottomShareFragment());
        } else {
            DialogManager.showDialog(activity, new BottomRateAppDialog());
        }
    }

    /**
     * Records a top-up of this talktime value, so the confirmation sheet is shown.
     */
    public static void onTopupReceived(Context context, double talktimeValue) {
        // Stored as a float, so getLastTalktimeValueReceived returns the nearest float widened
        // back to a double, not the exact value passed in.
        SharedPrefs.putFloat(context, KEY_LAST_TALKTIME_VALUE, (float) talktimeValue);
        setShouldSeeTopupDialog(context, true);
    }

    public static void setShouldSeeTopupDialog(Context context, boolean shouldSee) {
        SharedPrefs.putBoolean(context, KEY_SHOULD_SEE_TOPUP_DIALOG, shouldSee);
    }

    public static double getLastTalktimeValueReceived(Context context) {
        return SharedPrefs.getFloat(context, KEY_LAST_TALKTIME_VALUE, 0f);
    }

    public static void setRatedApp(Context context) {
        SharedPrefs.putBoolean(context, KEY_RATED_APP, true);
    }
}
