package com.ralvonix.ewallet.sdk.activity;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their values, for example sorting operator or circle names for display.
 */
final class EntryValueComparator implements Comparator {

    public int compare(final Object first, final Object second) {
        // Raw Comparator: a non-Map.Entry argument throws ClassCastException.
        return compareByValue((Map.Entry) first, (Map.Entry) second);
    }

    /**
     * Compares two map entries by their string values.
     *
     * @param first  Map entry to compare
     * @param second Map entry to compare with
     * @return the result of comparing the first value with the second
     */
    @SuppressWarnings("unchecked")
    public int compareByValue(final Map.Entry first, final Map.Entry second) {
        // Values must be non-null Strings. The order is case-sensitive lexicographic: "Zeta" sorts
        // before "alpha".
        return ((String) first.getValue()).compareTo((String) second.getValue());
    }
}
