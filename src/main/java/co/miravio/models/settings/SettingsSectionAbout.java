/*
 * Defines the rows of the About settings section: a header and four entries. Each entry's onClick
 * runs an action and then reports a counter event through ApiClient.count, using the settings key
 * plus a per-item key. The version row casts its Activity to SettingsActivity and the top-apps row
 * casts it to FragmentActivity, so each must be clicked from that kind of screen or the cast
 * throws ClassCastException.
 */
package co.miravio.models.settings;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import co.miravio.R;
import co.miravio.activities.SettingsActivity;
import co.miravio.ads.AdController;
import co.miravio.ads.ZenAdLocation;
import co.miravio.helpers.FeedbackHelper;
import co.miravio.helpers.VersionHelper;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ShareHelper;

public class SettingsSectionAbout {

    public static class Header extends SettingsListItem {
        public Header(Activity activity) {
            super(activity.getString(R.string.about));
        }
    }

    public static class AppVersionListItem extends SettingsListItem {
        public AppVersionListItem(Activity activity) {
            // The title is passed empty because the super call must come first, and it is set on
            // the next line. The description is the fixed version string, and the row is flagged
            // actionable only when shouldNudge is true.
            super("", "0.134_733", VersionHelper.shouldNudge(activity), false, true);
            setTitle((activity.getString(
                    VersionHelper.shouldNudge(activity) ? R.string.settings_upgrade_zen
                            : R.string.settings_app_version)));
        }

        @Override
        public void onClick(Activity activity) {
            // Casts to SettingsActivity for the nudge dialog; the count is sent after the dialog
            // is requested.
            VersionHelper.getInstance().showNudgeDialog((SettingsActivity) activity);

            ApiClient.count(activity, new int[]{R.string.k_settings, R.string.k_app_version});
        }
    }


    public static class FeedbackListItem extends SettingsListItem {

        public FeedbackListItem(Activity activity) {
            super(activity.getString(R.string.feedback), activity.getString(R.string.feedback_desc), true, false);
        }

        @Override
        public void onClick(Activity activity) {

            FeedbackHelper.startActivity(activity);

            ApiClient.count(activity, new int[]{R.string.k_settings, R.string.k_feedback});
        }
    }

    public static class ShareZenListItem extends SettingsListItem {
        public ShareZenListItem(Activity activity) {
            // Empty description, clickable, no switch, not first in its section.
            super(activity.getString(R.string.share_zen), "", true, false);
        }

        @Override
        public void onClick(Activity activity) {
            ShareHelper.startShareActivity(activity);
            ApiClient.count(activity, new int[]{R.string.k_settings, R.string.k_share_zen});
        }

    }

    public static class TopAppsListItem extends SettingsListItem {
        public TopAppsListItem(Activity activity) {
            super(activity.getString(R.string.todays_top_apps), "", true, false);
        }

        @Override
        public void onClick(Activity activity) {
            // Casts to FragmentActivity for AdController and requests the ad at the
            // SUPPORT_ZEN_APP_WALL location before counting the click.
            AdController.getInstance().showOnLoad(((FragmentActivity) activity), ZenAdLocation.SUPPORT_ZEN_APP_WALL);
            ApiClient.count(activity, new int[]{R.string.k_settings, R.string.k_top_apps});
        }
    }
}
