package co.miravio.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map helpers of the app (the API client's value lookups are in com.ralvonix.apiclient.util.MapUtils).
 */
public class MapUtils {

    /**
     * A copy of the map ordered by its values, alphabetically ignoring case (null values last).
     */
    public static <K> LinkedHashMap<K, String> sortByStringValues(Map<K, String> map) {
        LinkedHashMap<K, String> sorted = new LinkedHashMap<>();
        if (map == null) {
            return sorted;
        }
        List<Map.Entry<K, String>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<K, String>>() {
            @Override
            public int compare(Map.Entry<K, String> lhs, Map.Entry<K, String> rhs) {
                if (lhs.getValue() == null) {
                    return rhs.getValue() == null ? 0 : 1;
                } else if (rhs.getValue() == null) {
                    return -1;
                }
                return lhs.getValue().compareToIgnoreCase(rhs.getValue());
            }
        });
        for (Map.Entry<K, String> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
