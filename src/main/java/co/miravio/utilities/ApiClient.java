/*
 * Builds and caches two backend clients from string and integer resources, then uses them for
 * analytics: event counts, device and network info, and the install source. getInstance and
 * getFibClient build their client on first use and keep it in a static field. If the base URI
 * cannot be built, they log the error and return null, and the field stays null so the next call
 * tries again. Each tracking method gets its client through getInstance and does nothing when it
 * is null.
 */
package co.miravio.utilities;

import app.logging.Logger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import co.miravio.R;
import co.miravio.helpers.DeviceIdHelper;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.RegistrationHelper;

import com.pelsatro.client.api.FIBClient;
import com.ralvonix.apiclient.api.JanaApiClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

public class ApiClient
{
    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Cached result of getInstance; null until a build succeeds or setInstance supplies a client.
     */
    private static JanaApiClient fibClient;

    /**
     * Cached result of getFibClient, separate from the other client; it is only assigned while
     * still null.
     */
    private static FIBClient olderClient;

    public static JanaApiClient getInstance(Context context)
    {
        if (fibClient == null)
        {
            try
            {
                String installedCountry = LocaleHelper.getCountry(context);
                fibClient = JanaApiClient.create(getBaseUrl(context),
                        DeviceIdHelper.getDeviceId(context),
                        "co.miravio",
                        733,
                        installedCountry, false);
            }
            catch (URISyntaxException e)
            {
                Logger.error(TAG, e.getMessage(), e);
            }
        }

        return fibClient;
    }

    /**
     * The backend's base url from the miravio_api_* settings; endpoints are appended to it.
     */
    private static String getBaseUrl(Context context) throws URISyntaxException
    {
        Resources res = context.getResources();
        // In the seven-argument URI constructor the fifth slot is the path, so the
        // miravio_api_fragment value becomes the URL path; with a host present, a non-empty path
        // not starting with "/" makes the constructor throw URISyntaxException, which both callers
        // catch.
        return new URI(context.getString(R.string.miravio_api_scheme), null,
                context.getString(R.string.miravio_api_host),
                res.getInteger(R.integer.miravio_api_port),
                context.getString(R.string.miravio_api_fragment),
                null,
                null).toString();
    }

    /**
     * The older client (pelsatro FIBClient), built from the same settings as getInstance. May
     * return null when the settings give no valid URI.
     */
    public static FIBClient getFibClient(Context context)
    {
        if (olderClient == null)
        {
            try
            {
                olderClient = FIBClient.getInstance(context, getBaseUrl(context),
                        DeviceIdHelper.getDeviceId(context),
                        "co.miravio",
                        733,
                        LocaleHelper.getCountry(context), false);
            }
            catch (URISyntaxException e)
            {
                Logger.error(TAG, e.getMessage(), e);
            }
        }
        return olderClient;
    }

    /**
     * Replaces the cached client, including with null, which makes the next getInstance build a
     * new one; the client from getFibClient is not affected.
     */
    public static void setInstance(JanaApiClient client)
    {
        fibClient = client;
    }

    /**
     * Resolves each string resource id to its text and hands off to the String overload, so both
     * overloads send the same prefixed key list.
     */
    public static void count(Context context, int... ids)
    {
        String[] keys = new String[ids.length];

        for (int i = 0; i < ids.length; i++)
        {
            keys[i] = context.getString(ids[i]);
        }

        count(context, keys);
    }

    public static void count(Context context, String... keys)
    {
        // The array is one slot longer so the k1_browser string can lead it; for example, keys
        // {"a", "b"} become {k1_browser string, "a", "b"}.
        String[] newKeys = new String[keys.length + 1];
        newKeys[0] = context.getString(R.string.k1_browser);

        for (int i = 0; i < keys.length; i++)
        {
            newKeys[i + 1] = keys[i];
        }

        JanaApiClient client = getInstance(context);
        Logger.debug(TAG, Arrays.toString(newKeys));

        if (client != null)
        {
            // Registered devices send a plain event; otherwise the country travels with the keys
            // through the named-event call.
            if (RegistrationHelper.isRegistered(context))
            {
                client.trackEvent(context, newKeys);
            }
            else
            {
                String installedCountry = LocaleHelper.getCountry(context);

                client.trackNamedEvent(context, installedCountry, newKeys);
            }
        }
    }

    private static boolean deviceTrackingEnabled(Context context)
    {
        int variant = ExperimentHelper.getExperimentVariant(context,
                "browser_record_device_info");
        return variant == 1;
    }

    public static void trackDeviceData(Context context)
    {
        JanaApiClient client = getInstance(context);

        if (client != null)
        {
            int previousHash = PreferencesManager.getTrackDeviceHash(context);
            // Unlike network tracking, the device check runs whatever the experiment says; the
            // flag goes to the client, and the returned hash is compared with the stored one.
            int newHash = client.checkDeviceInfo(context,
                    previousHash,
                    deviceTrackingEnabled(context));

            // Preferences are written only on change; a stored 17 and a returned 17 leave them
            // untouched.
            if (previousHash != newHash)
            {
                PreferencesManager.setTrackDeviceHash(context, newHash);
            }
        }
    }

    private static boolean networkTrackingEnabled(Context context)
    {
        int variant = ExperimentHelper.getExperimentVariant(context,
                "browser_record_network_info");
        return variant == 1;
    }

    public static void trackNetworkData(Context context)
    {
        JanaApiClient client = getInstance(context);

        // Network info is checked only when a client exists and the experiment variant is 1;
        // otherwise neither the client nor the stored hash is touched.
        if (client != null && networkTrackingEnabled(context))
        {
            int previousHash = PreferencesManager.getTrackNetworkHash(context);
            int newHash = client.checkNetworkInfo(context, previousHash);

            if (previousHash != newHash)
            {
                PreferencesManager.setTrackNetworkHash(context, newHash);
            }
        }
    }

    public static void trackInstall(Context context)
    {
        String installSource = PreferencesManager.getInstallSource(context);

        // A non-blank stored source means the install was already reported. The source is saved
        // only after the client calls, and a null client leaves it blank, so a later call tries
        // again.
        if (StringUtils.isBlank(installSource))
        {
            JanaApiClient client = getInstance(context);
            if (client != null)
            {
                PackageManager packageManager = context.getPackageManager();
                installSource = packageManager.getInstallerPackageName("co.miravio");
                if (StringUtils.isBlank(installSource))
                {
                    // A null or blank installer name falls back to the k2_unknown string, so a
                    // non-blank value is saved and the report is not repeated.
                    installSource = context.getString(R.string.k2_unknown);
                }
                String installedCountry = LocaleHelper.getCountry(context);

                client.trackInstallSource(context,
                        installSource, installedCountry);
                client.trackEmulatorDetection(context);
                PreferencesManager.setInstallSource(context, installSource);
            }
        }
    }
}
