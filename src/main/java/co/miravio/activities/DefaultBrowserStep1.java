/*
 * Runs the first step of a guided flow for changing the default browser. Each time the screen
 * resumes, it asks DefaultBrowserHelper for the default browser activity. It then forwards to
 * DefaultBrowserStep2, shows a toast and closes when this app already holds that role, or shows
 * the current default's icon and name. The remembered package name lets the settings button open
 * that app's system details page. Because the check runs in onResume, it is repeated when the user
 * comes back from there.
 */
package co.miravio.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.miravio.R;
import co.miravio.helpers.DefaultBrowserHelper;
import co.miravio.utilities.ApiClient;

public class DefaultBrowserStep1 extends BaseZenActivity {
    public static final String TAG = DefaultBrowserStep1.class.getSimpleName();

    @Bind(R.id.default_browser_step_1_instructions)
    TextView instructionsTextView;
    @Bind(R.id.default_browser_app_icon)
    ImageView defaultBrowserAppIcon;
    @Bind(R.id.default_browser_name)
    TextView defaultBrowserNameView;

    /**
     * Set only in the branch that shows another app and null otherwise, which makes
     * onSettingsClicked do nothing.
     */
    private String defaultBrowserPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_browser_step_1);
        ButterKnife.bind(this);

        // The instruction string is parsed as HTML so its markup renders as styled text.
        Spanned htmlSpanned = Html.fromHtml(getString(R.string.default_browser_instructions_1));
        instructionsTextView.setText(htmlSpanned);
    }

    @Override
    public void onStart() {
        super.onStart();
        ApiClient.count(this, new String[]{TAG, "start"});
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityInfo defaultBrowserActivityInfo = DefaultBrowserHelper.getDefaultBrowserActivityInfo(this);

        // No default browser set (or only a launcher-type app resolves): move on to the next step
        if (defaultBrowserActivityInfo == null || DefaultBrowserHelper.getDefaultLauncherApps().contains(defaultBrowserActivityInfo.packageName)) {
            ApiClient.count(this, new String[]{TAG, "advance"});
            defaultBrowserPackageName = null;
            Intent intent = new Intent(this, DefaultBrowserStep2.class);
            startActivity(intent);
            finish();
        } else if (defaultBrowserActivityInfo.packageName.equals(this.getPackageName())) {
            ApiClient.count(this, new String[]{TAG, "toast"});
            defaultBrowserPackageName = null;
            Toast.makeText(this, getString(R.string.default_browser_toast), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ApiClient.count(this, new String[]{TAG, "show"});
            defaultBrowserPackageName = defaultBrowserActivityInfo.packageName;
            PackageManager pm = getPackageManager();
            // Icon and label come from the resolved activity's ApplicationInfo, so they show the
            // app as a whole rather than the single activity.
            Drawable defaultBrowserAppIconDrawable = pm.getApplicationIcon(defaultBrowserActivityInfo.applicationInfo);
            defaultBrowserAppIcon.setImageDrawable(defaultBrowserAppIconDrawable);
            defaultBrowserNameView.setText(pm.getApplicationLabel(defaultBrowserActivityInfo.applicationInfo));
        }
    }

    @OnClick(R.id.default_browser_settings_button)
    public void onSettingsClicked(View view) {
        ApiClient.count(this, new String[]{TAG, "click"});
        if (defaultBrowserPackageName != null) {
            // For example, a package name of org.example.browser yields
            // package:org.example.browser, which the details-settings action opens for that app.
            String packageUri = "package:" + defaultBrowserPackageName;
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(packageUri)));
        }
    }
}
