/*
 * Defines the Privacy and Security settings rows: a header, and a clear-cookies entry that shows a
 * ClearCookiesDialog through DialogManager and logs a counter.
 */
package co.miravio.models.settings;

import android.app.Activity;

import co.miravio.R;
import co.miravio.activities.SettingsActivity;
import co.miravio.dialogs.ClearCookiesDialog;
import co.miravio.dialogs.DialogManager;
import co.miravio.utilities.ApiClient;

public class SettingsSectionSecurity {

    public static class Header extends SettingsListItem {
        public Header(Activity activity) {
            super(activity.getString(R.string.privacy_and_security));
        }
    }

    public static class ClearCookiesListItem extends SettingsListItem {

        public ClearCookiesListItem(Activity activity) {
            // Marked actionable, with no switch, and first in its section.
            super(activity.getString(R.string.clear_cookies),
                    activity.getString(R.string.clear_cookies_desc), true, false, true);
        }

        @Override
        public void onClick(Activity activity) {

            final ClearCookiesDialog dialogFragment = new ClearCookiesDialog();
            // Casts to SettingsActivity, so the row must be clicked in that screen; the counter is
            // logged once the dialog is requested, whatever the dialog then does.
            DialogManager.showDialog((SettingsActivity) activity, dialogFragment);

            ApiClient.count(activity, new int[]{R.string.k_settings, R.string.k_clear_cookies});
        }
    }
}
