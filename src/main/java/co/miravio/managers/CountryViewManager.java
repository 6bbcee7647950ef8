/*
 * Decides whether the app shows its China-specific experience, records a one-time China install
 * count, and picks the left drawer helper based on prepay eligibility. inChinaFlavor returns true,
 * so useChinaExperience is true whatever the locale.
 */
package co.miravio.managers;

import android.content.Context;

import co.miravio.R;
import co.miravio.helpers.LeftDrawerHelper;
import co.miravio.helpers.LeftDrawerRecurPrepayHelper;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.PrepayHelper;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;

public class CountryViewManager {

    public static boolean inChinaFlavor() {
        return true;
    }

    public static boolean inChinaLocale(Context context) {
        return LocaleHelper.isChina(context);
    }

    public static boolean useChinaExperience(Context context) {
        return inChinaFlavor() || inChinaLocale(context);
    }

    /**
     * The install count is sent once: the stored flag is set right after the count call, so later
     * calls skip it.
     */
    public static void trackChinaInstall(Context context) {
        if (!PreferencesManager.getTrackChinaInstall(context)) {
            ApiClient.count(context, new int[]{R.string.k2_china_miravio_install, R.string.distribution_channel_tracked});
            PreferencesManager.setTrackChinaInstall(context, true);
        }
    }

    /**
     * Users eligible for prepay get the recurring-prepay drawer; everyone else gets the plain
     * drawer.
     */
    public static LeftDrawerHelper getLeftDrawerHelper(Context context) {
        if (PrepayHelper.eligibleForPrepay(context)) {
            return new LeftDrawerRecurPrepayHelper();
        } else {
            return new LeftDrawerHelper();
        }
    }
}
