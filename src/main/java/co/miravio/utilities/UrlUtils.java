/*
 * Static helpers that turn typed input into either a loadable URL or a search URL, and that pull
 * the host, base URL, site name or MIME type out of a URL. getCleanURL and getSearchQueryUrl both
 * get their search template from getSearchUrlPrefix, which adds the %s placeholder to the default
 * base search URL. They pass that template to URLUtil.composeSearchUrl, which puts the query in
 * place of the placeholder. getWebsiteName builds on getDomainFromUrl, and sameURLs on
 * removeSlashAtLastPos; the class keeps no mutable state.
 */
package co.miravio.utilities;

import app.logging.Logger;

import android.content.Context;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import co.miravio.constants.UrlConstants;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    private static final String TAG = UrlUtils.class.getSimpleName();

    /**
     * Placeholder appended to the base search URL, where composeSearchUrl later inserts the query.
     */
    public static final String QUERY_PLACE_HOLDER = "%s";
    private static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile(
            "(?i)"
                    + // switch on case insensitive matching
                    "("
                    + // begin group for schema
                    "(?:http|https):\\/\\/" + "|(?:inline|data|about|javascript):|(?:.*:.*@)" + ")"
                    + "(.*)");

    // Turns user input into a URL, or into a search URL when it does not look like one
    public static String getCleanURL(String url, Context context) {
        String searchURL = getSearchUrlPrefix(context);
        String inUrl = url.trim();
        // A space changes the outcome: with a recognised scheme it may be encoded, but without one
        // any space sends the input to search.
        boolean hasSpace = inUrl.indexOf(' ') != -1;

        Matcher matcher = ACCEPTED_URI_SCHEMA.matcher(inUrl);
        if (matcher.matches()) {
            // force scheme to lowercase
            String scheme = matcher.group(1);
            String lcScheme = scheme.toLowerCase(Locale.ENGLISH);
            if (!lcScheme.equals(scheme)) {
                inUrl = lcScheme + matcher.group(2);
            }
            // Spaces become %20 only when the whole string still matches WEB_URL; otherwise the
            // input is returned with its raw spaces.
            if (hasSpace && Patterns.WEB_URL.matcher(inUrl).matches()) {
                inUrl = inUrl.replace(" ", "%20");
            }

            return inUrl;
        }
        if (!hasSpace) {
            // Input such as "example.com", with no scheme and no space, gets a scheme added by
            // guessUrl.
            if (Patterns.WEB_URL.matcher(inUrl).matches()) {
                return URLUtil.guessUrl(inUrl);
            }
        }

        // Anything left, for example "cats and dogs", becomes a search for the whole trimmed text.
        return URLUtil.composeSearchUrl(inUrl, searchURL, QUERY_PLACE_HOLDER);
    }

    public static String getSearchQueryUrl(String url, Context context) {
        String searchURL = getSearchUrlPrefix(context);
        String inUrl = url.trim();
        // The search is for the URL's domain rather than the full URL, and an empty string rather
        // than null comes back when no host can be found.
        String domain = UrlUtils.getDomainFromUrl(inUrl);
        if (domain == null) {
            return "";
        }
        return URLUtil.composeSearchUrl(domain, searchURL, QUERY_PLACE_HOLDER);
    }

    public static boolean isSpecialURL(String url) {
        for (String prefix : UrlConstants.getSpecialUrlPrefixes()) {
            if (url.startsWith(prefix)) return true;
        }
        return false;
    }

    public static String getDomainFromUrl(String url) {
        String domain;
        try {
            // getHost gives null when the string has no authority part, such as "example.com"
            // without a scheme.
            domain = new URI(url).getHost();
            if (domain == null) {
                return null;
            }
            return domain.startsWith("www.") ? domain.substring(4) : domain;
        } catch (URISyntaxException e) {
            Logger.d(TAG, "exception while getting domain name from " + url);
        }
        return null;
    }

    public static String getBaseUrl(String url) {
        String retval = null;
        try {
            URI uri = new URI(url);
            // Returns null when the string cannot be parsed; the NullPointerException catch covers
            // a null url passed to the URI constructor.
            retval = uri.getScheme() + "://" + uri.getHost();
        } catch (URISyntaxException e) {
            Logger.d(TAG, "exception while getting the base url from " + url);
        } catch (NullPointerException e) {
            Logger.d(TAG, "exception while getting the base url from " + url);
        }
        return retval;
    }

    public static String getWebsiteName(String url) {
        String domain = getDomainFromUrl(url);
        if (domain == null) {
            return null;
        }
        String[] splits = domain.split("\\.");
        Set<String> ignore = new HashSet<>();
        ignore.addAll(Arrays.asList("m", "us", "in"));
        // The first label is the name unless it is one of the ignored prefixes: "m.example.com"
        // splits into m, example, com and yields "example", while "example.com" yields "example".
        return (ignore.contains(splits[0])) ? splits[1] : splits[0];
    }

    public static String encodeURL(String url) {
        try {
            // Form encoding, so "/" becomes %2F and a space becomes "+"; UTF-8 is always available
            // in Java, which is why the catch only raises AssertionError.
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError("UTF-8 not supported");
        }
    }

    public static String decodeURL(String url) {
        try {
            if (urlIsEncoded(url)) return URLDecoder.decode(url, "UTF-8");
            return url;
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError("UTF-8 not supported");
        }
    }

    private static boolean urlIsEncoded(String url) {
        return url.startsWith("http%3A") || url.startsWith("https%3A");
    }

    public static boolean sameURLs(String url1, String url2) {
        // Only one trailing slash is ignored: "a.com/" equals "a.com", but "a.com//" does not.
        if (removeSlashAtLastPos(url1).equals(removeSlashAtLastPos(url2))) {
            return true;
        } else {
            return false;
        }
    }

    public static String removeSlashAtLastPos(String url1) {
        // Null and empty input come back unchanged.
        if (url1 != null && url1.length() > 0 && url1.charAt(url1.length() - 1) == '/') {
            return url1.substring(0, url1.length() - 1);
        }

        return url1;
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Stays null when the extension has no known MIME type.
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static boolean isValidUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Get the default Base Search URL
     *
     * @param context a context
     * @return the base search url
     */
    public static String getBaseSearchUrl(Context context) {
        return SearchUrls.getDefaultSearchUrl(context);
    }

    /**
     * The trailing %s is the slot composeSearchUrl fills with the query.
     */
    public static String getSearchUrlPrefix(Context context) {
        return getBaseSearchUrl(context) + QUERY_PLACE_HOLDER;
    }
}
