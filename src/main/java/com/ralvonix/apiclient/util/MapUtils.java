/*
 * Typed lookups in raw maps that return a fallback instead of failing.
 */
package com.ralvonix.apiclient.util;

import java.util.Map;

public class MapUtils {
    public static <T> T getValue(Map map, Class cls, String key) { return getValueOrDefault(map, cls, key, null); }
    public static <T> T getValueOrDefault(Map map, Class cls, String key, T defaultValue) {
        T result = defaultValue;

        // A null map, a missing key or a value not of cls yields the default; a present null value
        // casts and returns null.
        if(map != null && map.containsKey(key)) {
            try {
                result = (T) cls.cast(map.get(key));
            } catch(ClassCastException cce) {
                // ignore, return the default value
            }
        }

        return result;
    }
}
