/*
 * Orders map entries by comparing their values as Strings with compareTo, so operator names sort
 * case-sensitively by character code.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import java.util.Comparator;
import java.util.Map;

final class OperatorComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareByValue((Map.Entry) o1, (Map.Entry) o2);
    }

    public int compareByValue(Map.Entry o1, Map.Entry o2) {
        return ((String) o1.getValue()).compareTo((String) o2.getValue());
    }
}
