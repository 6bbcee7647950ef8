/*
 * Holds experiment assignments as string keys mapped to integers, built either from a JSONObject
 * or from maps, and writes them back as JSON. Of the three maps, only integerValues is read by
 * toJson, getIntegerValues and isEmpty.
 */
package com.ralvonix.apiclient.models.experiments;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentData {
    private static final String TAG = ExperimentData.class.getSimpleName();

    private final Map<String, Integer> integerValues = new HashMap<>();
    private final Map<String, Object> objectValues = new HashMap<>();
    private final Map<String, String> errors = new HashMap<>();

    /**
     * Delegating with two nulls leaves all maps empty. Each key is then read with getInt, and a
     * value org.json can't coerce to an int is stored in errors with the exception message, so one
     * bad key doesn't fail the whole object.
     */
    public ExperimentData(JSONObject jsonObject) {
        this(null, null);

        if (jsonObject != null) {
            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                String key = iter.next();

                try {
                    Integer value = jsonObject.getInt(key);
                    integerValues.put(key, value);

                } catch (JSONException ex) {
                    errors.put(key, ex.getMessage());
                }
            }
        }
    }

    public ExperimentData(Map<String, Object> values) {
        this(values, null);
    }

    /**
     * Defaults are copied into objectValues first. Integer values are kept and String values are
     * parsed, so "3" becomes 3, but a non-numeric string throws NumberFormatException out of the
     * constructor. Values of any other type are logged and skipped.
     */
    public ExperimentData(Map<String, Object> experiments, Map<String, Object> defaultValues) {
        //Initialize objectValues with default values
        if (defaultValues != null) {
            for (Entry<String, Object> entry : defaultValues.entrySet()) {
                objectValues.put(entry.getKey(), entry.getValue());
            }
        }

        if (experiments != null) {
            //Get integerValues from experiments
            for (Entry<String, Object> entry : experiments.entrySet()) {
                if (entry.getValue() instanceof Integer) {
                    Integer value = (Integer) entry.getValue();
                    integerValues.put(entry.getKey(), value);

                } else if (entry.getValue() instanceof String) {
                    Integer value = Integer.valueOf((String) entry.getValue());
                    integerValues.put(entry.getKey(), value);

                } else {
                    //Skip record
                    Log.w(TAG, "Invalid entry: " + entry.getKey() + entry.getValue());
                }
            }
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        for (Entry<String, Integer> entry : getIntegerValues().entrySet()) {
            // A JSONException here, for example from a null key, is swallowed and that entry is
            // left out of the result.
            try {
                jsonObject.put(entry.getKey(), entry.getValue());

            } catch (JSONException ex) {

            }
        }

        return jsonObject;
    }

    /**
     * Returns the live map, so changes made by a caller show up in toJson and isEmpty.
     */
    public Map<String, Integer> getIntegerValues() {
        return integerValues;
    }

    /**
     * Returns a boxed Boolean that is true when there are no integer values, whatever objectValues
     * or errors hold.
     */
    public Boolean isEmpty() {
        return getIntegerValues().isEmpty();
    }
}
