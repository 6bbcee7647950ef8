/*
 * Static helpers for install-promotion ads: they check whether a package is installed, report
 * impressions through ApiClient.count, and open the store or tracking link when an ad is clicked.
 * Both impression variants send the same five-field array; only the event key string differs.
 */
package co.miravio.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import co.miravio.R;
import co.miravio.models.ads.CPIAd;
import co.miravio.utilities.ApiClient;

import com.ralvonix.apiclient.util.Clock;

public class CPIListHelper {
    public static final int CPI_AD_UPDATE_PERIOD_HOUR = 4;

    /**
     * The returned package info is discarded; a successful lookup means installed, and
     * NameNotFoundException means not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName,  PackageManager.GET_PERMISSIONS);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static void countImpression(Context context, String packageId, String messageId) {
        countImpression(context, packageId, messageId, "");
    }

    public static void countImpression(Context context, String packageId, String messageId, String credits) {
        // Fields in order: package, event key, message id, current Clock time in milliseconds as
        // decimal text, credits, which is empty when the four-argument overload is used.
        Long time = Clock.getInstance().getMillis();
        ApiClient.count(context,
                new String[]{packageId, context.getString(R.string.k3_impression), messageId, time.toString(), credits});
    }

    public static void countImpressionHidden(Context context, String packageId, String messageId) {
        countImpressionHidden(context, packageId, messageId, "");
    }

    public static void countImpressionHidden(Context context, String packageId, String messageId, String credits) {
        Long time = Clock.getInstance().getMillis();
        ApiClient.count(context, new String[]{packageId,
                context.getString(R.string.k3_impression_hidden), messageId, time.toString(), credits});
    }

    public static void directCPIOnClick(Context context, CPIAd cpiAd) {
        Intent installIntent;

        // Without a tracking link, the market: URI is tried first, and if no app handles it the
        // Play Store web link is used instead. A non-empty tracking link is opened directly.
        if (TextUtils.isEmpty(cpiAd.getTrackingLink())) {
            installIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + cpiAd.getPackageID()));
            // NEW_TASK lets startActivity work when the context is not an Activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(installIntent);
                return;
            } catch (ActivityNotFoundException anfe) {
                // No market app available, fall back to the Play Store web link
                installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpiAd.getPlaystoreLink()));
            }
        } else {
            installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpiAd.getTrackingLink()));
        }
        // Both remaining paths end here. This start is outside any try, so a missing handler for
        // the web or tracking link throws ActivityNotFoundException to the caller.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }
}
