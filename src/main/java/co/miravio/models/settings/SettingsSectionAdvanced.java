/*
 * Defines the Advanced settings rows: a header, toggles for text-only mode and ad blocking, and a
 * default-browser entry. The default-browser entry either confirms the app is already the default
 * or starts the setup activity. Each toggle reads its current state and logs a counter ending in
 * toggle_off if the setting was on or toggle_on if it was off, then writes the opposite value. Its
 * switch reads the same store on demand, so the shown state follows the write. Text-only changes
 * are also broadcast on the EventBus.
 */
package co.miravio.models.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import co.miravio.R;
import co.miravio.activities.DefaultBrowserStep1;
import co.miravio.events.TextOnlySettingChanged;
import co.miravio.helpers.DefaultBrowserHelper;
import co.miravio.utilities.AdBlocker;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;

import org.greenrobot.eventbus.EventBus;

public class SettingsSectionAdvanced {

    public static class Header extends SettingsListItem {
        public Header(Activity activity) {
            super(activity.getString(R.string.advanced));
        }
    }

    public static class TextOnlyModeItem extends SettingsListItem {

        public TextOnlyModeItem(Activity activity) {
            super(activity.getString(R.string.text_only_title),
                    activity.getString(R.string.text_only_settings_desc), true, true, true);
            // The switch reads the preference through the application context, so the row shows
            // the stored value whenever it is asked.
            setSwitchInterface(new TextOnlySwitch(activity));
        }

        @Override
        public void onClick(Activity activity) {
            // Read before the write, so the toast, the counter and the new value all depend on the
            // state before this click.
            boolean isTextOnly = PreferencesManager.getTextOnly(activity);

            // Advertise text only description if enabling text only
            if (!isTextOnly) {
                Toast.makeText(activity, R.string.text_only_description, Toast.LENGTH_SHORT).show();
            }

            ApiClient.count(activity, new int[]{
                    R.string.k_settings,
                    R.string.k_text_only_setting,
                    isTextOnly ? R.string.k_setting_toggle_off : R.string.k_setting_toggle_on});

            // Written before the event is posted, so subscribers that read the preference see the
            // new value.
            PreferencesManager.setTextOnly(activity, !isTextOnly);

            // The event is created with no arguments, so subscribers reread the preference.
            EventBus.getDefault().post(new TextOnlySettingChanged());
        }

        private static class TextOnlySwitch implements SwitchInterface {
            Activity activity;

            private TextOnlySwitch(Activity activity) {
                this.activity = activity;
            }

            @Override
            public boolean isSwitchOn() {
                return PreferencesManager.getTextOnly(activity.getApplicationContext());
            }
        }
    }

    public static class DefaultBrowserItem extends SettingsListItem {

        public DefaultBrowserItem(Activity activity) {
            super(activity.getString(R.string.default_browser_settings_title), "", true, false);

            // The description is set only here, so it does not change if the default browser
            // changes while this row exists.
            boolean isZenDefault = DefaultBrowserHelper.isZenDefault(activity);
            setDescription(activity.getString(
                    isZenDefault ?
                            R.string.default_browser_settings_default :
                            R.string.default_browser_settings_not_default));
        }

        @Override
        public void onClick(Activity activity) {
            // Checked again at click time rather than reusing the constructor's result.
            boolean isZenDefault = DefaultBrowserHelper.isZenDefault(activity);

            if (isZenDefault) {
                Toast.makeText(activity,
                        activity.getString(R.string.default_browser_settings_default),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                activity.startActivity(new Intent(activity, DefaultBrowserStep1.class));
            }
        }
    }

    public static class EnableAdBlockingItem extends SettingsListItem {
        public EnableAdBlockingItem(Activity activity) {
            super(activity.getString(R.string.ad_blocking_settings_title),
                    activity.getString(R.string.ad_blocking_settings_subtitle), true, true);
            // Built with the four-argument constructor, so this row is not first in its section.
            setSwitchInterface(new AdBlockingSwitch(activity));
        }

        @Override
        public void onClick(Activity activity) {
            // As in the text-only row, the counter records the state before the flip on the next
            // line.
            ApiClient.count(activity,
                    new int[]{R.string.k_settings, R.string.k_ad_blocker_setting,
                            (AdBlocker.isAdBlockingEnabled(activity) ?
                                    R.string.k_setting_toggle_off : R.string.k_setting_toggle_on)});
            AdBlocker.setAdBlockingEnabled(activity, !AdBlocker.isAdBlockingEnabled(activity));
        }

        private static class AdBlockingSwitch implements SwitchInterface {
            Activity activity;

            private AdBlockingSwitch(Activity activity) {
                this.activity = activity;
            }

            @Override
            public boolean isSwitchOn() {
                return AdBlocker.isAdBlockingEnabled(activity);
            }
        }
    }
}
