/*
 * Counts each package-added broadcast as a direct install event, with the package id, the current
 * clock time in millis and whether it was a new install or a replacement.
 */
package co.miravio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.miravio.R;
import co.miravio.utilities.ApiClient;

import com.ralvonix.apiclient.util.Clock;

public class PackageInstallReceiver extends BroadcastReceiver {
    public static final String TAG = PackageInstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // EXTRA_REPLACING is true when an existing package was updated, which selects the
            // "replaced" label over the "new" one.
            int installTypeIdentifier =
                    intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) ?
                            R.string.k6_replaced_install : R.string.k6_new_install;
            Long installTime = Clock.getInstance().getMillis();
            ApiClient.count(context,
                    context.getString(R.string.k2_direct_cpi),
                    context.getString(R.string.k3_app_install),
                    getPackageIdFromIntent(intent),
                    installTime.toString(),
                    context.getString(installTypeIdentifier));
        }
    }

    /**
     * The data string has the form "package:com.example.app", which yields "com.example.app". Null
     * or other data yields an empty string.
     */
    private static String getPackageIdFromIntent(Intent intent) {
        String data = intent.getDataString();
        if (data != null && data.startsWith("package:")) {
            return data.split(":")[1];
        }
        return "";
    }
}
