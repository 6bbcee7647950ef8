/*
 * Opens settings from the browser menu and taps each row by its title, checking that the row
 * changes the window, a preference or the cookies, or starts the next screen. position() finds
 * rows by scanning the ListView's SettingsListItem titles, so the order of the rows doesn't
 * matter. For the default browser part, the test decides which app handles http links by adding
 * and removing ResolveInfo entries in Robolectric's package manager. It then walks step 1 before
 * step 2. Every check of getNextStartedActivity takes that activity off the queue, so the next
 * check sees only what the following tap started.
 */
package co.miravio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.DefaultBrowserStep1;
import co.miravio.activities.DefaultBrowserStep2;
import co.miravio.activities.FeedbackActivity;
import co.miravio.activities.SettingsActivity;
import co.miravio.activities.ShareActivity;
import co.miravio.models.settings.SettingsListItem;
import co.miravio.utilities.AdBlocker;
import co.miravio.utilities.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen: full screen, text only, ad blocking, clear cookies, default
 * browser (already the default: said so; else steps 1 and 2), version, feedback, share.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsRowsChangeWhatTheySay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BrowserActivity browser = BrowserRun.launch();
        BrowserRun.menu(browser, R.string.settings);
        SettingsActivity settings = BrowserRun.next(SettingsActivity.class);

        tap(settings, R.string.settings_full_screen_mode);
        assertTrue(settings.isFullScreen());
        // Full screen must show both in the activity's own flag and as FLAG_FULLSCREEN in the
        // window attributes.
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        tap(settings, R.string.text_only_title);
        assertTrue(PreferencesManager.getTextOnly(app));
        assertEquals(app.getString(R.string.text_only_description), ShadowToast.getTextOfLatestToast());
        tap(settings, R.string.ad_blocking_settings_title);
        // One tap turns ad blocking off, so it starts out on.
        assertFalse(AdBlocker.isAdBlockingEnabled(app));

        // A cookie is set first, so hasCookies being false afterwards proves the clear ran.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "seen=1");
        tap(settings, R.string.clear_cookies);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserRun.idle();
        assertFalse(CookieManager.getInstance().hasCookies());

        // MiraVio already opens web links: the row says so and starts nothing.
        tap(settings, R.string.default_browser_settings_title);
        assertEquals(app.getString(R.string.default_browser_settings_default), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        // Another browser is the default: step 1 names it and opens its app settings to clear it;
        // with no default left, step 2 opens a web link so the user picks MiraVio.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, resolveInfo("org.other.browser", "Other Browser"));
        tap(settings, R.string.default_browser_settings_title);
        Intent step1Intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(DefaultBrowserStep1.class.getName(), step1Intent.getComponent().getClassName());
        // Step 1 is built from the exact intent that settings started, so it sees whatever
        // settings passed it.
        ActivityController<DefaultBrowserStep1> step1 = Robolectric.buildActivity(DefaultBrowserStep1.class, step1Intent).setup();
        // The name shown is the label given in resolveInfo(), "Other Browser".
        assertEquals("Other Browser", ((TextView) step1.get().findViewById(R.id.default_browser_name)).getText().toString());
        step1.get().findViewById(R.id.default_browser_settings_button).performClick();
        Intent appSettings = shadowOf(step1.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        // App details settings open for the other package, as a "package:" uri.
        assertEquals("package:org.other.browser", appSettings.getDataString());
        // Swapping the other browser for the "android" package labelled "Open with" makes it look
        // as though no default is left.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(web, "org.other.browser");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, resolveInfo("android", "Open with"));
        // Step 1 checks again on resume: with no default left it finishes and step 2 is started.
        step1.pause().resume();
        assertTrue(step1.get().isFinishing());
        DefaultBrowserStep2 step2 = BrowserRun.next(DefaultBrowserStep2.class);
        step2.findViewById(R.id.default_browser_setup_button).performClick();
        Intent link = shadowOf(step2).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Step 2's button sends a plain ACTION_VIEW for the address held in
        // R.string.zen_landing_url.
        assertEquals(app.getString(R.string.zen_landing_url), link.getDataString());

        // The version shows in the row's description, not in its title.
        assertEquals("0.134_733", row(settings, R.string.settings_app_version).getDescription());
        tap(settings, R.string.feedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, R.string.share_zen);
        assertEquals(ShareActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the settings row with this title. */
    private static void tap(SettingsActivity settings, int title) {
        // Builds the row's view from the adapter and clicks it, passing the position as the id as
        // well. It then idles the looper so toasts, dialogs and started activities are in place
        // for the caller's check.
        ListView list = (ListView) settings.findViewById(R.id.settings_list);
        int i = position(list, settings.getString(title));
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        BrowserRun.idle();
    }

    private static SettingsListItem row(SettingsActivity settings, int title) {
        ListView list = (ListView) settings.findViewById(R.id.settings_list);
        // Returns the list item itself, so callers can read fields such as the description.
        return (SettingsListItem) list.getItemAtPosition(position(list, settings.getString(title)));
    }

    private static int position(ListView list, String title) {
        // Linear scan from the top; the first row with an equal title wins.
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((SettingsListItem) list.getItemAtPosition(i)).getTitle())) {
                return i;
            }
        }
        // A missing title fails the test with that title in the message instead of clicking a
        // wrong row.
        throw new AssertionError("no settings row " + title);
    }

    private static ResolveInfo resolveInfo(String packageName, String label) {
        // Sets only the fields the lookups here need: the package names, an activity name of
        // package plus ".Main", and a nonLocalizedLabel so the label reads without string
        // resources.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        return info;
    }
}
