/*
 * Converts Java maps, collections and arrays into org.json values, recursing through nested
 * values. toJsonObject uses the JSONObject map constructor on API 19 and later and mapToJson
 * otherwise, then passes the result through copyJson. mapToJson, collectionToJson and arrayToJson
 * call toJsonValue on each element, and toJsonValue dispatches back to them for nested containers,
 * so any depth of nesting is converted.
 */
package com.ralvonix.apiclient.util;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    public static JSONObject copyJson(JSONObject src) {
        JSONArray keys = src.names();

        // A null or empty key list returns the source object itself, not a new one.
        if(keys == null || keys.length() == 0) return src;

        JSONObject dest = new JSONObject();
        for(int i = 0; i < keys.length(); i++) {
            try {
                String key = keys.getString(i);
                // The copy is shallow, so nested objects and arrays are shared with src; a key
                // that fails to read is skipped.
                dest.put(key, src.get(key));
            } catch(JSONException jex) {
                // ignore
            }
        }
        return dest;
    }

    public static JSONObject toJsonObject(Map map) {
        JSONObject output = null;
        if(Build.VERSION.SDK_INT >= 19) {
            output = new JSONObject(map);
        } else {
            try {
                output = mapToJson(map);
            } catch(JSONException jex) {
                Log.e(TAG, jex.getMessage(), jex);
                output = new JSONObject();
            }
        }
        return copyJson(output);
    }

    public static JSONObject mapToJson(Map map) throws JSONException {
        JSONObject output = new JSONObject();
        Iterator iterator = map.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry thisEntry = (Map.Entry) iterator.next();
            // A non-String key throws ClassCastException; a null key throws NullPointerException
            // below.
            String key = (String) thisEntry.getKey();
            if(key == null) {
                throw new NullPointerException("key == null");
            } else {
                output.put(key, toJsonValue(thisEntry.getValue()));
            }
        }
        return output;
    }

    public static Object toJsonValue(Object val) {
        if(val != null) {
            // Values already in JSON form, including JSONObject.NULL, pass through unchanged,
            // while a Java null becomes JSONObject.NULL.
            if(!(val instanceof JSONArray) && !(val instanceof JSONObject) && !val.equals(JSONObject.NULL)) {
                try {
                    if(val instanceof Collection) {
                        val = collectionToJson((Collection) val);
                    } else if(val.getClass().isArray()) {
                        val = arrayToJson(val);
                    } else if(val instanceof Map) {
                        val = mapToJson((Map) val);
                    } else {
                        // Boxed primitives, Characters and Strings are kept. Other java.* types,
                        // such as BigDecimal or Date, become their toString text, and any other
                        // class becomes null.
                        if(!(val instanceof Boolean) && !(val instanceof Byte) && !(val instanceof Character) && !(val instanceof Double) && !(val instanceof Float) && !(val instanceof Integer) && !(val instanceof Long) && !(val instanceof Short) && !(val instanceof String)) {
                            if(val.getClass().getPackage().getName().startsWith("java.")) {
                                val = val.toString();
                            } else {
                                val = null;
                            }
                        }
                    }
                } catch(Exception ex) {
                    val = null;
                }
            }
        } else {
            val = JSONObject.NULL;
        }

        return val;
    }

    public static JSONArray arrayToJson(Object array) throws JSONException {
        if(array.getClass().isArray()) {
            // Array.get boxes primitive elements; for example, an int[] of {1, 2} becomes the JSON
            // array [1,2].
            int l = Array.getLength(array);
            JSONArray jsonArray = new JSONArray();

            for(int i = 0; i < l; ++i) {
                jsonArray.put(toJsonValue(Array.get(array, i)));
            }

            return jsonArray;
        } else {
            throw new JSONException("Not a primitive array: " + array.getClass());
        }
    }

    public static JSONArray collectionToJson(Collection collection) throws JSONException {
        if(!Collection.class.isAssignableFrom(collection.getClass())) {
            throw new JSONException("Not a collection: " + collection.getClass());
        }
        JSONArray jsonArray = new JSONArray();
        int i = 0;
        Iterator iterator = collection.iterator();

        while(iterator.hasNext()) {
            Object obj = iterator.next();
            // The explicit index i, starting at 0, keeps positions in iteration order.
            jsonArray.put(i, toJsonValue(obj));
            i++;
        }
        return jsonArray;
    }
}
