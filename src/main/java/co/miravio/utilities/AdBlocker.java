package co.miravio.utilities;

import app.logging.Logger;

import android.content.Context;

import co.miravio.helpers.FabricHelper;
import co.miravio.helpers.ThreadHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides basic ad blocking using a list of ad server host names bundled as an asset.
 */
public class AdBlocker
{
    private static final String TAG = AdBlocker.class.getSimpleName();
    private static final AtomicBoolean isInitialized = new AtomicBoolean(false);
    /**
     * Filled on a background thread after initialize; until the read finishes, lookups see a
     * partial or empty set and let URLs through.
     */
    private static final Set<String> hostNames = new HashSet<>();

    public static void initialize(final Context context)
    {
        // compareAndSet makes only the first caller start loading, even under concurrent calls; a
        // failed load is never retried.
        if (isInitialized.compareAndSet(false, true))
        {
            initHostNamesAsync(context);
        }
    }

    public static boolean isAdBlockingEnabled(final Context context)
    {
        // Ad blocking defaults to on when the preference was never written.
        return SharedPrefs.getBoolean(context, "co.miravio.ad_blocking_enabled", true);
    }

    public static void setAdBlockingEnabled(final Context context, final boolean enabled)
    {
        SharedPrefs.putBoolean(context, "co.miravio.ad_blocking_enabled", enabled);
    }

    private static void initHostNamesAsync(final Context context)
    {
        ThreadHelper.runOnBgThread(new Runnable()
        {
            @Override
            public void run()
            {
                initHostNames(context);
            }
        });
    }

    private static void initHostNames(final Context context)
    {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try
        {
            inputStream = context.getAssets()
                    .open("ad_server_hostnames.txt");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line;

            while ((line = bufferedReader.readLine()) != null)
            {
                // Lines are stored lowercased as read, so blank lines or surrounding spaces in the
                // asset become entries that never match a host.
                hostNames.add(line.toLowerCase(Locale.ENGLISH));
            }
        }
        catch (IOException e)
        {
            Logger.error(TAG, "Failed to initialize ad hostnames.", e);
            FabricHelper.logExceptionToCrashlytics(e);
        }
        finally
        {
            try
            {
                if (bufferedReader != null)
                {
                    // Closing the reader closes the wrapped stream too; the second close covers a
                    // failure while building the reader.
                    bufferedReader.close();
                }

                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (Exception e)
            {
                Logger.error(TAG, "Exception while closing asset file.", e);
                FabricHelper.logExceptionToCrashlytics(e);
            }
        }
    }

    private static Optional<String> getDomainName(final String url)
    {
        final URI uri;
        final String domainName;

        try
        {
            uri = new URI(url);
            domainName = uri.getHost();

            if (domainName == null)
            {
                return Optional.empty();
            }
        }
        catch (URISyntaxException e)
        {
            Logger.warn(TAG, "Invalid URL: " + url);
            return Optional.empty();
        }

        return Optional.of(domainName.startsWith("www.") ? domainName.substring(4) : domainName);
    }

    /**
     * Checks if url is an ad.
     * The domain of the url and each of its parent domains are compared to the blocklist.
     */
    static boolean shouldBlockUrl(final Context context, final String url)
    {
        boolean shouldBlock = false;

        if (isAdBlockingEnabled(context))
        {
            // Loading starts lazily on the first check while blocking is enabled, so the first
            // URLs checked may be allowed.
            initialize(context);

            Optional<String> domainName = getDomainName(url);

            if (domainName.isPresent() && isDomainBlacklisted(domainName.get()))
            {
                shouldBlock = true;
            }
        }

        return shouldBlock;
    }

    private static boolean isDomainBlacklisted(String host)
    {
        boolean isDomainName = true;

        // Walks from the full host up through each parent, e.g. a.b.ads.com, b.ads.com, ads.com,
        // com, stopping at the first entry in the list.
        while (!hostNames.contains(host))
        {
            // Host case is not normalized here, so a mixed-case host only matches if getHost
            // returned it lowercased.
            int indexOfNextSectionOfDomain = host.indexOf(".");

            // As we go right in the url we remove the leftmost section
            // of the domain looking for the rightmost section that would
            // presumably be the first level domain.
            if (indexOfNextSectionOfDomain > -1)
            {
                // Take the rightmost section of the domain
                // Example: www.phncdn.com => phncdn.com
                //          .phncdn.com   =>  phncdn.com
                host = host.substring(indexOfNextSectionOfDomain + 1);
            }
            else
            {
                // This url is not found in our adblock host list
                // so it is not blocked
                isDomainName = false;
                break;
            }
        }

        return isDomainName;
    }

    /**
     * Checks if url is an ad.
     * If the url is coming from the same domain as the referringUrl we'll
     * not block the domain as an ad even if it was on the blocklist.
     */
    static boolean shouldBlockUrl(final Context context, final String url, final String referringUrl)
    {
        Optional<String> referringDomainName = getDomainName(referringUrl);
        Optional<String> domainName = getDomainName(url);

        return !(
        // If we have a referring domain name
        referringDomainName.isPresent()
                // and we have a url host name
                && domainName.isPresent()
                // and the url host name equals the referring host
                && referringDomainName.get()
                .equals(domainName.get()))

                // Then evaluate as normal
                && AdBlocker.shouldBlockUrl(context, url);
    }
}
