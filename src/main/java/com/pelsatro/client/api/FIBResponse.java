/*
 * Turns an OkHttp response into parsed data. The constructor calls parseResponse, which records
 * HTTP success and reads the JSON body. It converts the body into nested Maps and Lists, extracts
 * experiment data, lets subclasses read extra fields through parseExtra, and stores any "error"
 * entry as an FIBError. Accessors then read typed items from the converted map through MapUtil.
 * Callback and FailureCallback are the listener types used by FIBClient's asynchronous requests.
 */
package com.pelsatro.client.api;

import android.util.Log;

import com.pelsatro.client.api.exceptions.FIBError;
import com.pelsatro.client.models.experiments.ExperimentData;
import com.pelsatro.client.util.MapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FIBResponse {
    public static final String EXPERIMENT_DATA     = "experiment_data";
    public static final String EXPERIMENT_METADATA     = "experiment_metadata";

    private static final String TAG = FIBResponse.class.getSimpleName();
    /**
     * Keeps the body in its original JSON form alongside the converted map.
     */
    protected JSONObject rawResponseData = null;
    protected Map<String, Object> responseData;
    protected FIBError error = null;
    protected boolean isSuccessful = false;
    private ExperimentData experimentData;

    public FIBResponse(Response response) {
        this.responseData = new HashMap<>();
        // parseExtra is called from here, so a subclass override runs before that subclass's own
        // field initializers and constructor body.
        parseResponse(response);
    }

    /**
     * Is the response data set valid? (Not necessarily that error is null!)
     * @return Is the response data set valid?
     */
    public boolean isSuccessful() {
        // True only for a 2xx status whose body also parsed. A 200 response whose JSON holds an
        // "error" object is successful and also has an error.
        return this.isSuccessful;
    }

    protected void setSuccessful(boolean value) {
        this.isSuccessful = value;
    }

    public boolean hasError() {
        return this.error != null;
    }

    public FIBError getError() {
        return this.error;
    }

    public void setError(FIBError error) {
        this.error = error;
    }

    public void parseResponse(Response response) {
        try {
            if (response == null) {
                setSuccessful(false);
                return;
            }

            setSuccessful(response.isSuccessful());
            // Any real HTTP status is positive, so this branch reads the body. string() consumes
            // the body, so it cannot be read again later.
            if (response.code() > 0) {
                // An empty or non-JSON body throws JSONException. That marks the response
                // unsuccessful and skips the experiment, extra and error parsing.
                this.rawResponseData = new JSONObject(response.body().string());
                this.responseData = jsonToMap(rawResponseData);
                parseExperimentData();
                parseExtra();
                this.setError(parseError(responseData.get("error")));
            } else {
                // No HTTP status code; just release the body
                if (response.body() != null)
                    response.body().close();
            }
        } catch (JSONException | IOException e) {
            // Only logged at debug level. The error field is left as it was, so hasError can be
            // false on this path.
            setSuccessful(false);
            Log.d(TAG, e.getMessage());
        }
    }

    public void parseExperimentData() {
        // Both items are requested as Map, with null as the default when they are missing.
        experimentData = new ExperimentData((Map) getResponseDataItem(Map.class, FIBResponse.EXPERIMENT_DATA),
                                            (Map) getResponseDataItem(Map.class, FIBResponse.EXPERIMENT_METADATA));
    }

    public ExperimentData getExperimentData() {
        return experimentData;
    }

    private FIBError parseError(Object error) {
        FIBError fibError = null;
        try {
            // A non-map "error" value makes the cast throw. The exception is swallowed, leaving
            // the error null.
            fibError = FIBError.getError((Map) error);
        } catch (Exception ignored) { }

        return fibError;
    }

    /**
     * Callback method for subclasses to implement, for handling extra response data
     */
    protected void parseExtra() {
        return;
    }

    public boolean hasResponseDataItem(String key) {
        return this.responseData != null && this.responseData.containsKey(key);
    }

    public <T> T getResponseDataItem(String key) {
        return MapUtil.<T>getResponseDataItem(responseData, key);
    }

    public <T> T getResponseDataItem(Class classType, String key) {
        return getResponseDataItem(classType, key, null);
    }

    public <T> T getResponseDataItem(Class classType, String key, T defaultValue) {
        return MapUtil.<T>getResponseDataItem(responseData, classType, key, defaultValue);
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();

        // JSONObject.NULL yields an empty map instead of recursing.
        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Recursively replaces nested JSONObjects with HashMaps and JSONArrays with ArrayLists. For
     * example, {"a":[1,{"b":2}]} becomes a map whose "a" is a list holding 1 and a map from b to
     * 2. Other values, including JSONObject.NULL, are kept as returned.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            // Elements are converted the same way as object values, and array order is kept.
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public interface Callback {
        public void onResponse(FIBResponse response);
    }

    public interface FailureCallback {
        public void onFailure();
    }
}
