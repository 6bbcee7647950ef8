/*
 * Works out the user's ISO country from a saved choice, falling back to the SIM country and then
 * the network country. The dialing code and the code-to-name map both come from the fixed
 * DIALING_CODES table. getCountry upper-cases its result, so lower-case codes such as "in" match
 * the table's keys.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralvonix.ewallet.sdk.util.PreferenceHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The user's country for the wallet: the one chosen on the login screen, else the SIM's or the
 * network's. Only countries with a dialing code here can be chosen.
 */
public class CountryHelper {

    private static final String COUNTRY = "com.ralvonix.ewallet.sdk.COUNTRY";
    /**
     * The one country whose operators are split into circles.
     */
    private static final String CIRCLE_COUNTRY = "IN";

    /**
     * A HashMap, so getCountryNameMap gets its countries in hash order, not alphabetical; its
     * LinkedHashMap only keeps that order for callers.
     */
    private static final Map<String, String> DIALING_CODES = new HashMap<>();

    static {
        DIALING_CODES.put("BR", "55");
        DIALING_CODES.put("GH", "233");
        DIALING_CODES.put("ID", "62");
        DIALING_CODES.put("IN", "91");
        DIALING_CODES.put("KE", "254");
        DIALING_CODES.put("MX", "52");
        DIALING_CODES.put("MY", "60");
        DIALING_CODES.put("NG", "234");
        DIALING_CODES.put("PH", "63");
        DIALING_CODES.put("ZA", "27");
    }

    /**
     * Upper-case ISO code, or "" when none is chosen or detected.
     */
    public static String getCountry(Context context) {
        String country = PreferenceHelper.getString(context, COUNTRY);
        // A null or empty saved value falls back to detection, which never returns null, so
        // toUpperCase is reached with at least "".
        if (TextUtils.isEmpty(country)) {
            country = getDetectedCountry(context);
        }
        // Locale.US keeps the case mapping independent of the device locale.
        return country.toUpperCase(Locale.US);
    }

    /**
     * Saves the user's choice; the empty prompt key clears it.
     */
    public static void saveCountry(Context context, String country) {
        PreferenceHelper.putString(context, COUNTRY, country);
    }

    /**
     * The user must pick the country when neither the SIM nor the network tells it.
     */
    public static boolean needsCountryLookup(Context context) {
        // Ignores any saved choice, so this stays true on a device without a SIM or network
        // country even after the user picked one.
        return TextUtils.isEmpty(getDetectedCountry(context));
    }

    public static boolean isInCountry(Context context) {
        return CIRCLE_COUNTRY.equals(getCountry(context));
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * E.g. "91" for India; "" for a country without a known code.
     */
    public static String getDialingCode(Context context) {
        String dialingCode = DIALING_CODES.get(getCountry(context));
        // For example, a saved "ke" becomes "KE" and maps to "254"; an unlisted "US" gives "".
        return dialingCode != null ? dialingCode : "";
    }

    /**
     * ISO code to the country's name in the device language.
     */
    public static Map<String, String> getCountryNameMap(Context context) {
        Map<String, String> names = new LinkedHashMap<>();
        for (String country : DIALING_CODES.keySet()) {
            // A Locale with an empty language and only a country code names the country in the
            // default locale, e.g. "IN" gives "India" on an English device.
            names.put(country, new Locale("", country).getDisplayCountry());
        }
        return names;
    }

    private static String getDetectedCountry(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                // The network country is tried only when the SIM gives none; either one may be
                // empty.
                country = telephonyManager.getNetworkCountryIso();
            }
        }
        return country != null ? country : "";
    }
}
