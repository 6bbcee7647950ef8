/*
 * Defines the Basic settings rows: a header, a full-screen toggle and an autofill toggle.
 * Full-screen state comes from the SettingsActivity itself, while autofill is read from and
 * written to PreferencesManager. Both rows log a toggle counter based on the previous state and
 * then flip it.
 */
package co.miravio.models.settings;

import android.app.Activity;

import co.miravio.R;
import co.miravio.activities.SettingsActivity;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;

public class SettingsSectionBasic {

    public static class Header extends SettingsListItem {
        public Header(Activity activity) {
            super(activity.getString(R.string.basic));
        }
    }


    public static class FullscreenModeItem extends SettingsListItem {

        /**
         * Takes a SettingsActivity because the switch calls isFullScreen on it; onClick also casts
         * its argument to SettingsActivity.
         */
        public FullscreenModeItem(SettingsActivity activity) {
            super(activity.getString(R.string.settings_full_screen_mode),
                    activity.getString(R.string.full_screen_desc), true, true, true);
            setSwitchInterface(new FullScreenSwitch(activity));
        }

        @Override
        public void onClick(Activity activity) {
            boolean isFullscreen = ((SettingsActivity) activity).isFullScreen();

            ApiClient.count(activity, new int[]{R.string.k_settings, R.string.k_full_screen_setting,
                    (isFullscreen ? R.string.k_setting_toggle_off : R.string.k_setting_toggle_on)});
            // The mode is stored as an int: 0 when turning full screen off and 1024 when turning
            // it on; the activity then applies it through setFullScreen.
            if(isFullscreen) {
                PreferencesManager.setFullScreenMode(activity, 0);
            } else {
                PreferencesManager.setFullScreenMode(activity, 1024);
            }
            ((SettingsActivity)activity).setFullScreen();
        }

        private static class FullScreenSwitch implements SwitchInterface {
            SettingsActivity activity;

            private FullScreenSwitch(SettingsActivity activity) {
                this.activity = activity;
            }

            @Override
            public boolean isSwitchOn() {
                return activity.isFullScreen();
            }
        }
    }

    public static class AutofillFormsItem extends SettingsListItem {

        public AutofillFormsItem(Activity activity) {
            // The last argument is false, so unlike the full-screen row this one is not first in
            // its section.
            super(activity.getString(R.string.settings_autofill_forms),
                    activity.getString(R.string.autofill_desc), true, true, false);
            setSwitchInterface(new AutofillFormsSwitch(activity));
        }

        @Override
        public void onClick(Activity activity) {
            // Read before the counter so the event records the state being left, then the opposite
            // value is stored.
            boolean isAutofillForms = PreferencesManager.getAutofillForms(activity);

            ApiClient.count(activity, new int[]{R.string.k_settings, R.string.k_autofill_setting,
                    isAutofillForms ? R.string.k_setting_toggle_off : R.string.k_setting_toggle_on});
            PreferencesManager.setAutofillForms(activity, !isAutofillForms);
        }

        private static class AutofillFormsSwitch implements SwitchInterface {
            Activity activity;

            private AutofillFormsSwitch(Activity activity) {
                this.activity = activity;
            }

            @Override
            public boolean isSwitchOn() {
                return PreferencesManager.getAutofillForms(activity.getApplicationContext());
            }
        }
    }
}
