package com.pelsatro.client.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * This method safely removes nulls from the JSONObject before returning.
     *
     * @param jsonObject an instance of JSONObject
     * @return a JSONObject with nulls removed
     */
    public static JSONObject removeNulls(JSONObject jsonObject) {
        JSONArray names = jsonObject.names();

        // Returns the same instance when there are no keys; otherwise a new object is built.
        if (names == null || (names != null && names.length() == 0)) return jsonObject;

        JSONObject json = new JSONObject();
        for (int i = 0; i < names.length(); i++) {
            try {
                String name = names.getString(i);
                if (jsonObject.isNull(name)) continue;
                // Keys whose lookup throws are left out of the copy, and the input object itself
                // is not modified.
                json.put(name, jsonObject.get(name));
            } catch (JSONException ex) {
                // it's a null element
            }
        }
        jsonObject = json;
        return jsonObject;
    }
}
