/*
 * Chooses the search URL prefix that a query is appended to, based on an experiment variant. One
 * variant inserts a publisher id and the Google advertising id. Another picks a search host by the
 * SIM's mobile country code, using a static map filled once from a resource array, and falls back
 * to a plain Yahoo prefix when the code is missing or unmapped. Each carrier-search choice is
 * counted through ApiClient.
 */
package co.miravio.utilities;

import android.content.Context;
import android.telephony.TelephonyManager;

import co.miravio.R;
import co.miravio.ads.AdController;
import co.miravio.helpers.GoogleAdIdHelper;

import java.util.HashMap;
import java.util.Map;

public class SearchUrls {
    /**
     * Each prefix ends with its query parameter and "=", so the query text is appended directly.
     */
    public static final String GOOGLE_SEARCH = "https://www.google.com/search?client=zen&ie=UTF-8&oe=UTF-8&q=";
    /**
     * The two %s slots take the publisher id from resources and then the advertising id, in that
     * order.
     */
    public static final String STARTAPP_SEARCH = "http://www.searchmobileonline.com/?pubid=%s&advertisingId=%s&q=";
    public static final String YAHOO_SEARCH = "https://search.yahoo.com/search?fr=opensearch&p=";
    /**
     * "%1s" is %s with a minimum width of 1, so a non-empty host is inserted unchanged.
     */
    public static final String CHEETAH_YAHOO_SEARCH = "https://%1s/yhs/mobile/search?hspart=cheetah&hsimp=yhs-cheetah_055&type=2130100&p=";

    /**
     * Static, so it is filled once and reused for the life of the process.
     */
    private static final Map<String, String> mccUrlMap = new HashMap<>();

    public static String getDefaultSearchUrl(Context context) {
        int searchMonetizationVariant = ExperimentHelper.getSearchMonetizationVariant(context);

        // Variant 1 gives the ad-id search, variant 2 the carrier-mapped search, and any other
        // value, including 0, gives Google.
        if (searchMonetizationVariant == 1) {
            return String.format(STARTAPP_SEARCH,
                    context.getString(R.string.startapp_search_app_id),
                    GoogleAdIdHelper.getGoogleAdId(context));
        } else if (searchMonetizationVariant == 2) {
            // Cheetah!
            return generateCheetahUrl(context);
        } else {
            return GOOGLE_SEARCH;
        }

    }

    private static String generateCheetahUrl(Context context) {
        String url;
        String mcc = getMCC(context);

        // A null code from getMCC also counts as blank here.
        if (StringUtils.isBlank(mcc)) {
            ApiClient.count(context, R.string.k2_cheetah_search, R.string.k3_mcc_unavailable);
            url = YAHOO_SEARCH;
        } else {
            Map<String, String> mccHostMap = getMCCUrlMap(context);
            if (mccHostMap.containsKey(mcc)) {
                String host = mccHostMap.get(mcc);
                ApiClient.count(context, context.getString(R.string.k2_cheetah_search),
                        context.getString(R.string.k3_mcc_found), mcc, host);
                // The host comes from the app's own MCC mapping, so the ad controller may accept it.
                AdController.getInstance().whitelistHostName(host);
                url = String.format(CHEETAH_YAHOO_SEARCH, host);
            } else {
                ApiClient.count(context, context.getString(R.string.k2_cheetah_search),
                        context.getString(R.string.k3_mcc_unknown), mcc);
                url = YAHOO_SEARCH;
            }
        }

        return url;
    }

    public static String getMCC(Context context) {
        if (context != null) {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getSimOperator();
            // getSimOperator returns the MCC followed by the MNC, so "40445" yields "404". A
            // string shorter than three characters gives null.
            if (!StringUtils.isBlank(networkOperator) && networkOperator.length() >= 3) {
                return networkOperator.substring(0, 3);
            }
        }

        return null;
    }

    /**
     * This method will always return a non-null map
     */
    private static Map<String, String> getMCCUrlMap(Context context) {
        // Fills the map only while it is empty. Each entry must have the form "mcc,host", or
        // splits[1] throws; a repeated MCC keeps its last host.
        if (mccUrlMap.isEmpty()) {
            String[] mnuHostArray =
                    context.getResources().getStringArray(R.array.mcc_host_mapping);

            for (String example : mnuHostArray) {
                String[] splits = example.split(",");
                mccUrlMap.put(splits[0], splits[1]);
            }
        }
        return mccUrlMap;
    }
}
