package com.pelsatro.client.util;

import java.util.Map;

public class MapUtil {

    /**
     * Get the API service responseData item with an unchecked cast
     *
     * @param <T> returned type
     *
     * @return the item or null
     */
    public static <T> T getResponseDataItem(Map responseData, String objectToRetrieve) {
        if (responseData != null) {
            if (responseData.containsKey(objectToRetrieve)) {
                return (T) responseData.get(objectToRetrieve);
            }
        }

        return null;
    }

    /**
     * Get the API service responseData item
     *
     * @param <T> returned type
     *
     * @return the item or null
     */
    public static <T> T getResponseDataItem(Map responseData, Class objectType, String objectToRetrieve) {
        return getResponseDataItem(responseData, objectType, objectToRetrieve, null);
    }

    /**
     * Get the API service responseData item with a default value.  If the value is not present or the cast
     * is unsuccessful then the default value is returned
     *
     * @param defaultVal default value to return
     * @param <T> returned type
     *
     * @return the item or defaultVal
     */
    public static <T> T getResponseDataItem(Map responseData, Class objectType, String objectToRetrieve, T defaultVal) {
        T returnVal = defaultVal;
        if (responseData != null) {
            if (responseData.containsKey(objectToRetrieve)) {
                try {
                    // Class.cast works on boxed types, so Integer.class fails on a Long value and
                    // the default is returned.
                    returnVal = (T) objectType.cast(responseData.get(objectToRetrieve));
                } catch (ClassCastException cce) {
                    returnVal = defaultVal;
                }
            }
        }

        return returnVal;
    }
}
