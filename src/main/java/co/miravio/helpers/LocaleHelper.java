/*
 * Works out the device's country and derives from it a dialing-code lookup, a display locale and
 * currency formatting. getCountry tries the SIM country, then the network country, both only when
 * READ_PHONE_STATE is granted, then the default locale's country. It returns the result
 * upper-cased, or an empty string. getCountryCode, getDefaultLocale, the country checks and the
 * currency methods each call getCountry afresh, so each reflects the current SIM, network and
 * locale state.
 */
package co.miravio.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import co.miravio.R;
import co.miravio.exceptions.UnsupportedCountry;
import co.miravio.utilities.StringUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleHelper {
    public static final String GHANA_COUNTRY_CODE = "GH";
    public static final String KENYA_COUNTRY_CODE = "KE";
    public static final String PHILIPPINES_COUNTRY_CODE = "PH";
    public static final String MALAYSIA_COUNTRY_CODE = "MY";
    public static final String BRAZIL_COUNTRY_CODE = "BR";
    public static final String NIGERIA_COUNTRY_CODE = "NG";
    public static final String SOUTH_AFRICA_COUNTRY_CODE = "ZA";
    public static final String INDONESIA_COUNTRY_CODE = "ID";
    public static final String MEXICO_COUNTRY_CODE = "MX";
    public static final String INDIA_COUNTRY_CODE = "IN";
    public static final String CHINA_COUNTRY_CODE = "CN";
    public static final String TAG = "LocaleHelper";
    /**
     * Used only by getCountryCode when getCountry returns an empty string; the locale and country
     * checks do not fall back to it.
     */
    private static final String DEFAULT_COUNTRY = "IN";

    public static String getCountry(Context context) {

        String country = null;
        CountrySource countrySource = CountrySource.NONE;

        // Without the phone-state permission, the telephony lookups are skipped and the locale
        // supplies the country.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED) {

            TelephonyManager telephonyManager = getTelephonyManager(context);

            if (telephonyManager != null) {

                countrySource = CountrySource.SIM;
                country = telephonyManager.getSimCountryIso();

                // The network country is only asked for when the SIM gives a blank value.
                if (StringUtils.isBlank(country)) {

                    countrySource = CountrySource.NETWORK;
                    country = telephonyManager.getNetworkCountryIso();
                }
            }
        }

        if (StringUtils.isBlank(country)) {
            countrySource = CountrySource.LOCALE;
            country = Locale.getDefault().getCountry();
        }

        if (StringUtils.isBlank(country)) {
            country = "";
            countrySource = CountrySource.NONE;
        }

        // Upper-casing with a fixed locale keeps results comparable to the constants on any
        // device; for example, a SIM value "br" becomes "BR", which isBrazil matches.
        return country.toUpperCase(Locale.US);
    }

    /**
     * Returns the first comma-separated field of the resource entry whose second field matches the
     * country; for an entry "X,ke" and country "KE" the result is "X". A country absent from the
     * list throws UnsupportedCountry.
     */
    public static String getCountryCode(Context context) throws UnsupportedCountry {

        String country = getCountry(context);

        if (StringUtils.isBlank(country)) {
            country = DEFAULT_COUNTRY;
        }

        Map<String, String> countryCodeMap = getPhoneCodeMap(context);

        if (!countryCodeMap.containsKey(country)) {
            throw new UnsupportedCountry(country);
        }

        String phoneCode = countryCodeMap.get(country);

        return phoneCode;
    }

    public static String getLanguage() {

        String language = Locale.getDefault().getLanguage();

        return language;
    }

    public static boolean isBrazil(Context context) {

        // getCountry never returns null, so equals always has a receiver; an empty result simply
        // compares false.
        return getCountry(context).equals(BRAZIL_COUNTRY_CODE);
    }

    public static boolean isChina(Context context) {

        return getCountry(context).equals(CHINA_COUNTRY_CODE);
    }

    public static Boolean isIndia(Context context) {

        return getCountry(context).equals(INDIA_COUNTRY_CODE);
    }

    /**
     * Rebuilt from resources on every call. Each entry must hold a comma, or the index 1 access
     * throws, and a repeated country keeps the value of its last entry. Only the key is trimmed
     * and upper-cased.
     */
    private static Map<String, String> getPhoneCodeMap(Context context) {

        String[] countryCodes = context.getResources().getStringArray(R.array.country_codes);
        Map<String, String> countryCodeMap = new HashMap<>();

        for (String countryCode : countryCodes) {

            String[] twoCodes = countryCode.split(",");
            countryCodeMap.put(twoCodes[1].trim().toUpperCase(Locale.getDefault()), twoCodes[0]);
        }

        return countryCodeMap;
    }

    private static TelephonyManager getTelephonyManager(Context context) {

        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static Locale getDefaultLocale(Context context) {

        String country = LocaleHelper.getCountry(context);
        Locale locale;

        // Listed countries get a fixed language; China and any other country, including an empty
        // string, fall back to the device's default locale. Indonesian uses the language code
        // "in", which Java's Locale has long used for it.
        switch (country) {
            case KENYA_COUNTRY_CODE:
                locale = new Locale("en", KENYA_COUNTRY_CODE);
                break;

            case PHILIPPINES_COUNTRY_CODE:
                locale = new Locale("tl", PHILIPPINES_COUNTRY_CODE);
                break;

            case MALAYSIA_COUNTRY_CODE:
                locale = new Locale("ms", MALAYSIA_COUNTRY_CODE);
                break;

            case GHANA_COUNTRY_CODE:
                locale = new Locale("en", GHANA_COUNTRY_CODE);
                break;

            case BRAZIL_COUNTRY_CODE:
                locale = new Locale("pt", BRAZIL_COUNTRY_CODE);
                break;

            case NIGERIA_COUNTRY_CODE:
                locale = new Locale("en", NIGERIA_COUNTRY_CODE);
                break;

            case SOUTH_AFRICA_COUNTRY_CODE:
                locale = new Locale("en", SOUTH_AFRICA_COUNTRY_CODE);
                break;

            case INDONESIA_COUNTRY_CODE:
                locale = new Locale("in", INDONESIA_COUNTRY_CODE);
                break;

            case INDIA_COUNTRY_CODE:
                locale = new Locale("en", INDIA_COUNTRY_CODE);
                break;

            case MEXICO_COUNTRY_CODE:
                locale = new Locale("es", MEXICO_COUNTRY_CODE);
                break;

            default:
                locale = Locale.getDefault();
        }

        return locale;
    }

    public static String formatCurrency(double value, Context context) {

        NumberFormat numberFormat = DecimalFormat.getCurrencyInstance(getDefaultLocale(context));

        // Whole amounts drop their decimals: 12.0 prints with no fraction digits, while 12.5 keeps
        // the default fraction digits of the locale's currency.
        if (value % 1 == 0) {

            numberFormat.setMaximumFractionDigits(0);
        }

        return numberFormat.format(value);
    }

    public static String formatCurrency(long value, Context context) {

        NumberFormat numberFormat = DecimalFormat.getCurrencyInstance(getDefaultLocale(context));

        // A long is always a whole number, so this test always passes and the result never shows
        // decimals.
        if (value % 1 == 0) {

            numberFormat.setMaximumFractionDigits(0);
        }

        return numberFormat.format(value);
    }

    public static String getCurrencySymbol(Context context) {

        // Currency.getInstance throws IllegalArgumentException when the chosen locale's country
        // has no supported currency, for example a default locale with no country.
        Currency currency = Currency.getInstance(getDefaultLocale(context));
        return currency.getSymbol();
    }

    /**
     * Labels which lookup step supplied the country value inside getCountry.
     */
    public enum CountrySource {
        LOCALE,
        SIM,
        NETWORK,
        NONE
    }
}
