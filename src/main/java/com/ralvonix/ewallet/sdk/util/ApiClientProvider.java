/*
 * Holds one shared JanaApiClient for the wallet, built lazily on the first getClient call and
 * reused until setInstance swaps it. The client is built from the backend address in string and
 * integer resources, together with the device id, the source app, the app's version code and the
 * user's country. Both methods synchronize on the class, so concurrent first calls build only one
 * client.
 */
package com.ralvonix.ewallet.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.AppInfo;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The wallet's API client, built once from the same backend settings as the host app's client
 * (R.string.miravio_api_scheme, _host, _fragment and R.integer.miravio_api_port).
 */
public class ApiClientProvider {

    private static final String TAG = ApiClientProvider.class.getSimpleName();

    /**
     * Stays null after a failed build, so each later getClient call tries to build it again.
     */
    private static JanaApiClient client;

    /**
     * Returns null when the backend address cannot be built; callers check for it.
     */
    public static synchronized JanaApiClient getClient(Context context) {
        if (client == null) {
            try {
                // The arguments are, in order, scheme, user info, host, port, path, query and
                // fragment. The resource named _fragment therefore fills the path position.
                URI apiUri = new URI(context.getString(R.string.miravio_api_scheme), null,
                        context.getString(R.string.miravio_api_host),
                        context.getResources().getInteger(R.integer.miravio_api_port),
                        context.getString(R.string.miravio_api_fragment),
                        null,
                        null);
                client = JanaApiClient.create(apiUri.toString(),
                        VerificationHelper.getDeviceId(context),
                        AppInfo.getSourceApp(context),
                        getAppVersion(context),
                        CountryHelper.getCountry(context),
                        false);
            } catch (URISyntaxException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return client;
    }

    /**
     * Replaces the shared client, e.g. to point the wallet at another backend.
     */
    public static synchronized void setInstance(JanaApiClient apiClient) {
        client = apiClient;
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A version code of 0 is sent when the package cannot be found.
            return 0;
        }
    }
}
