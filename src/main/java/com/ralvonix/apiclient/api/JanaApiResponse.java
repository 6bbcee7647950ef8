/*
 * Turns an OkHttp response into a success flag, an optional error and a map of the JSON body. The
 * constructor runs parseResponse at once. That reads the body and converts it with toMap and
 * toList into plain maps and lists, then fills the experiment data, lets subclasses parse more in
 * parseExtra, and finally reads an "error" entry into a JanaApiError. isSuccessful is true only
 * when the HTTP call succeeded and no error was found. Typed lookups then go through
 * getResponseDataItem.
 */
package com.ralvonix.apiclient.api;

import android.util.Log;

import com.ralvonix.apiclient.api.exceptions.BadJSONError;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.models.experiments.ExperimentData;
import com.ralvonix.apiclient.util.MapUtils;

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

/**
 * API response.
 */
public abstract class JanaApiResponse {
    private static final String TAG = JanaApiResponse.class.getSimpleName();

    /**
     * Constant for retrieving experiment data object from the response.
     */
    public static final String EXPERIMENT_DATA = "experiment_data";

    /**
     * Constant for retrieving experiment metadata object from the response.
     */
    public static final String EXPERIMENT_METADATA = "experiment_metadata";

    /**
     * Original reponse data - we keep this in case there are things in different keys
     * than defaults in {@link JanaApiResponse}.
     */
    protected JSONObject rawResponseData = null;

    /**
     * Response data - parsed into a map.
     */
    protected Map<String, Object> responseData = new HashMap<>();

    /**
     * In case there is an error
     */
    protected JanaApiError error = null;

    /**
     * Whether the http call was successful
     */
    protected boolean isSuccessful = false;

    /**
     * Experiment data parsed from the response.
     */
    private ExperimentData experimentData;



    /**
     * Constructor.
     * @param okResponse response data
     */
    public JanaApiResponse(Response okResponse) {
        // Because parsing runs inside this constructor, a subclass's parseExtra executes before
        // that subclass's own field initializers, which run afterwards and can overwrite what
        // parseExtra set.
        parseResponse(okResponse);
    }


    /**
     * Checks if the response was successful, and additionally if there was no error in the response.
     * @return true if the response was successful and has no error.
     */
    public boolean isSuccessful() {
        // A 2xx status with a bad JSON body or an "error" entry still yields false.
        return isSuccessful && !hasError();
    }

    /**
     * Tells that there was a successful http communication.
     * @param isSuccessful whether the http call was successful
     */
    protected void setSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    /**
     * @return true if an error is set
     */
    public boolean hasError() {
        return this.error != null;
    }

    /**
     * @return the error, or null
     */
    public JanaApiError getError() {
        return error;
    }

    /**
     * @param err the error of this response
     */
    public void setError(JanaApiError err) {
        this.error = err;
    }

    /**
     * Parses the response data based on the http response information.
     * @param okHttpResponse OkHttpClient response data
     */
    public void parseResponse(Response okHttpResponse) {
        // A null response leaves responseData as the empty map and experimentData as null.
        if (okHttpResponse == null) {
            setSuccessful(false);
            return;
        }

        try {
            setSuccessful(okHttpResponse.isSuccessful());
            // For a positive status code the body is read as a JSON object; ResponseBody.string
            // reads it fully and closes it.
            if (okHttpResponse.code() > 0) {
                try {
                    // Any body that is not a JSON object, including an empty body or a top-level
                    // array, ends here as a BadJSONError.
                    rawResponseData = new JSONObject(okHttpResponse.body().string());
                } catch (JSONException jsonException) {
                    Log.e(TAG, jsonException.getMessage(), jsonException);
                    setSuccessful(false);
                    setError(new BadJSONError());
                    /*
                     * Bad JSON is considered a non-successful result.
                     */
                    return;
                }

                responseData = jsonToMap(rawResponseData);
                parseExperimentData();
                parseExtra();

                JanaApiError err = parseError(MapUtils.getValue(responseData, Map.class, "error"));
                // The error is always replaced with whatever parseError returns, null included.
                setError(err);
            } else {
                if (okHttpResponse.body() != null) {
                    okHttpResponse.body().close();
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage(), e);
            // Reached when jsonToMap fails after the body has parsed; the result counts as bad
            // JSON.
            setSuccessful(false);
            setError(new BadJSONError());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage(), e);
            // Reading the body failed. No error object is set, so only isSuccessful reports it.
            setSuccessful(false);
        }
    }

    /**
     * Parse experiments data objects from the response.
     */
    public void parseExperimentData() {
        Map<String, Object> experimentData = getResponseDataItem(Map.class, EXPERIMENT_DATA);
        Map<String, Object> experimentContext = getResponseDataItem(Map.class, EXPERIMENT_METADATA);
        // Built even when both entries are absent, in which case ExperimentData receives two
        // nulls.
        this.experimentData = new ExperimentData(experimentData, experimentContext);
    }

    /**
     * Return experiments data objects from the response.
     * @return experiments data
     */
    public ExperimentData getExperimentData() {
        return experimentData;
    }

    /**
     * Parses a possible {@link JanaApiError} out of the response's error data.
     * Returns null if no error could be parsed.
     *
     * @param responseData error data from the server response, to be populated into an Error.
     */
    protected JanaApiError parseError(final Map<String, Object> responseData) {
        JanaApiError error = null;
        try {
            // Every exception from fromMap, not only a missing error, becomes a null result.
            error = JanaApiError.fromMap(responseData);
        } catch(Exception ex) {
            /*
             * Do nothing. The map may not contain an error, in which case this stays NULL.
             */
        }
        return error;
    }

    /**
     * Overriding child can extend this to do additional parsing.
     */
    protected void parseExtra() {
        // default does nothing
    }

    public boolean hasResponseDataItem(String key) {
        // Also true for keys whose JSON value was null, since toMap stores JSONObject.NULL as the
        // value.
        return responseData != null && responseData.containsKey(key);
    }




    /**
     * Retrieve a response object of the given type.
     * @param type expected data type
     * @param key response key
     * @param <T> type of the object
     * @return extracted response object
     */
    public  <T> T getResponseDataItem(Class type, String key) {
        return (T) getResponseDataItem(type, key, null);
    }
    public <T> T getResponseDataItem(Class type, String key, T defaultValue) {
        return MapUtils.getValueOrDefault(responseData, type, key, defaultValue);
    }


    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();
        // The NULL sentinel yields an empty map instead of having its keys iterated.
        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            // Nested objects and arrays become Map and List, so lookups by Map.class work at any
            // depth. Strings, numbers, booleans and JSONObject.NULL are kept as they are.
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
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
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

    /*
     * INTERFACES
     */


    public interface ResponseCallback {
        /**
         * sendWithCallback calls this with null when the call fails.
         */
        void onResponse(JanaApiResponse response);
    }


    public interface FailureCallback {
        /**
         * Invoked without the cause, so callers cannot tell which IOException occurred.
         */
        void onFailure();
    }
}
