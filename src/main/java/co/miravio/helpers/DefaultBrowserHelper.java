/*
 * Resolves a plain web link the way the system would when a user taps it, then compares the result
 * with this app's package. getDefaultLauncherApps lets callers tell the system chooser apart from
 * a real default browser.
 */
package co.miravio.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Which app opens web links by default.
 */
public class DefaultBrowserHelper {

    /**
     * Packages of the system app chooser: a link resolving to one of them means no default browser
     * is set.
     */
    private static final Collection<String> DEFAULT_LAUNCHER_APPS = Collections.unmodifiableList(Arrays.asList(
            "android",
            "com.android.internal.app",
            "com.huawei.android.internal.app"));

    /**
     * The activity a web link opens without asking, the system chooser when there is no default,
     * or null when nothing handles web links.
     */
    public static ActivityInfo getDefaultBrowserActivityInfo(Context context) {
        // A bare http URL with no host is enough to match activities that handle web links.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo == null ? null : resolveInfo.activityInfo;
    }

    public static Collection<String> getDefaultLauncherApps() {
        return DEFAULT_LAUNCHER_APPS;
    }

    public static boolean isZenDefault(Context context) {
        ActivityInfo info = getDefaultBrowserActivityInfo(context);
        // False both when another browser is the default and when the chooser or nothing resolves.
        return info != null && context.getPackageName().equals(info.packageName);
    }
}
