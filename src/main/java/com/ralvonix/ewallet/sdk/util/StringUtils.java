/*
 * Static, stateless text helpers for the wallet screens. Phone formatting reads the user's country
 * from CountryHelper, and currency formatting follows the device's default locale.
 */
package com.ralvonix.ewallet.sdk.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.ralvonix.ewallet.sdk.helper.CountryHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Text helpers for the wallet screens: empty checks, phone numbers, amounts and data sizes.
 */
public class StringUtils {

    /**
     * Protected rather than private, so that StringHelper can extend the class.
     */
    protected StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Keeps only the digits, e.g. "+91 98765-43210" gives "919876543210".
     */
    public static String normalizePhone(String phone) {
        // Null stays null, and a string with no digits becomes "".
        return phone == null ? null : phone.replaceAll("[^0-9]", "");
    }

    /**
     * Formats a number stored with its dialing code (with or without a leading "+") for display,
     * e.g. "919876543210" gives "+91 98765 43210". A number that cannot be formatted is returned
     * as given.
     */
    public static String formatPhoneNumber(Context context, String phoneNumber) {
        if (isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        // The "+" marks the number as international, so the dialing code is read from the digits
        // rather than taken from the country.
        String international = phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber;
        String formatted = PhoneNumberUtils.formatNumber(international, CountryHelper.getCountry(context));
        return formatted != null ? formatted : phoneNumber;
    }

    /**
     * Formats an amount in the given currency for the device locale, e.g. 50.5 INR gives
     * "₹50.50". An unknown currency code is shown in front of the plain amount.
     */
    public static String formatCurrency(Number amount, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        try {
            format.setCurrency(Currency.getInstance(currencyCode));
        } catch (RuntimeException e) {
            // Currency.getInstance throws for a code that is not a known currency and for null.
            // For example, 50.5 with an unknown code C gives "C 50.5".
            return currencyCode + " " + amount;
        }
        return format.format(amount);
    }

    /**
     * Binary units with at most one decimal, e.g. 524288000 gives "500 MB" and 1610612736 gives
     * "1.5 GB".
     */
    public static String formatBytes(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        // The loop stops at TB, so larger sizes stay in TB; for example, 2^50 bytes gives "1024
        // TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The pattern "0.#" keeps one decimal and drops a trailing zero, so 1536 gives "1.5 KB"
        // and 1024 gives "1 KB".
        return new DecimalFormat("0.#").format(value) + " " + units[unit];
    }
}
