/*
 * Base for API requests sent as a JSON POST. Subclasses fill postArgs and name an endpoint. build
 * adds the common client fields to postArgs and then creates an OkHttp POST to the client's base
 * URL plus that endpoint. The body is asJSON serialized at that moment. On API 19 and up, asJSON
 * uses the platform map constructor. Below that, it uses a recursive copy that mirrors it, and
 * both results go through JsonUtils.copyJson. parseResponse keeps the raw response for subclasses
 * to turn into a JanaApiResponse.
 */
package com.ralvonix.apiclient.api;

import android.os.Build;
import android.util.Log;

import com.ralvonix.apiclient.util.JsonUtils;
import com.ralvonix.apiclient.util.Clock;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Contains the data to be POST-ed to the Jana API. */
public abstract class JanaApiRequest {
    private static final String TAG = JanaApiRequest.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final String HARDWARE_ID = "hardware_id";
    private static final String APP_ID = "app_id";
    private static final String APP_VERSION = "app_version";
    private static final String REQUEST_TIMESTAMP = "request_timestamp";
    private static final String COUNTRY_VERSION = "country_version";

    /**
     * Shared state that subclasses write and build also writes; values should be types
     * wrapJsonObject can convert.
     */
    protected Map<String, Object> postArgs;
    protected Response response;

    protected JanaApiRequest() {
        postArgs = new HashMap<>();
    }

    /**
     * Adds all the common args to the request data
     *
     * @param client client to use to grab some commonly needed parameters
     */
    private void addCommonParams(JanaApiClient client) {
        // put overwrites, so calling build again refreshes these fields, the timestamp included,
        // instead of duplicating them.
        postArgs.put(HARDWARE_ID, client.getHardwareId());
        postArgs.put(APP_ID, client.getAppId());
        postArgs.put(APP_VERSION, client.getAppVersion());
        postArgs.put(REQUEST_TIMESTAMP, Clock.getInstance().getMillis());
        postArgs.put(COUNTRY_VERSION, client.getCountryVersion());
    }

    /**
     * Lets subclasses strip the five fields that build adds from a JSON copy.
     */
    protected void removeCommonParams(JSONObject json) {
        json.remove(HARDWARE_ID);
        json.remove(APP_ID);
        json.remove(APP_VERSION);
        json.remove(REQUEST_TIMESTAMP);
        json.remove(COUNTRY_VERSION);
    }

    public JSONObject asJSON() {
        JSONObject json;

        // API 19 and up takes the platform conversion; older levels use the hand-written one, and
        // a JSONException there falls back to an empty object.
        if (Build.VERSION.SDK_INT >= 19) {
            json = new JSONObject(this.postArgs);
        } else {
            try {
                json = JanaApiRequest.jsonFromMap(this.postArgs);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                json = new JSONObject();
            }
        }

        json = JsonUtils.copyJson(json);

        return json;
    }

    /**
     * Works like JSONObject's map constructor, for API levels below 19, to make sure we have
     * a valid JSONObject to send.
     */
    private static JSONObject jsonFromMap(Map map) throws JSONException {
        final JSONObject json = new JSONObject();

        for (Object entryObject : map.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            // Keys must be Strings; a null key throws NullPointerException, which is not a
            // JSONException and so escapes asJSON.
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            // If wrapping yields null the put leaves the key out, so values that cannot be
            // converted disappear from the output.
            json.put(key, JanaApiRequest.wrapJsonObject(entry.getValue()));
        }

        return json;
    }

    /**
     * Converts a primitive array to a JSONArray, for API levels below 19, to make sure we have
     * a valid JSONObject to send.
     */
    private static JSONArray jsonFromArray(Object array) throws JSONException {
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        }
        // Reflection reads primitive and object arrays alike: an int[] of 1 and 2 becomes [1,2].
        final int length = Array.getLength(array);
        final JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; ++i) {
            jsonArray.put(JanaApiRequest.wrapJsonObject(Array.get(array, i)));
        }
        return jsonArray;
    }

    /**
     * Converts a collection to a JSONArray, for API levels below 19, to make sure we have
     * a valid JSONObject to send.
     */
    private static JSONArray jsonFromCollection(Collection values) throws JSONException {
        if (!Collection.class.isAssignableFrom(values.getClass())) {
            throw new JSONException("Not a collection: " + values.getClass());
        }
        final JSONArray jsonArray = new JSONArray();
        int index = 0;
        for (Object entry : values) {
            // Indices start at 0 and rise by one, so this builds the same array as a plain append
            // in iteration order.
            jsonArray.put(index++, JanaApiRequest.wrapJsonObject(entry));
        }
        return jsonArray;
    }

    /**
     * Works like JSONObject#wrap, for API levels below 19, to make sure we have
     * a valid JSONObject to send.
     */
    private static Object wrapJsonObject(Object o) {
        // Conversion order: null becomes JSONObject.NULL, and JSON values and NULL pass through.
        // Collections, arrays and maps are converted recursively, boxed primitives and Strings are
        // kept, and other java.* objects become their toString text. Anything else, or any failure
        // inside the try, returns null.
        if (o == null) {
            return JSONObject.NULL;
        }
        if ((o instanceof JSONArray) || (o instanceof JSONObject)) {
            return o;
        }
        if (o.equals(JSONObject.NULL)) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                return JanaApiRequest.jsonFromCollection((Collection) o);
            } else if (o.getClass().isArray()) {
                return JanaApiRequest.jsonFromArray(o);
            } else if (o instanceof Map) {
                return JanaApiRequest.jsonFromMap((Map) o);
            } else if ((o instanceof Boolean)
                    || (o instanceof Byte)
                    || (o instanceof Character)
                    || (o instanceof Double)
                    || (o instanceof Float)
                    || (o instanceof Integer)
                    || (o instanceof Long)
                    || (o instanceof Short)
                    || (o instanceof String)) {
                return o;
            } else if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) { }

        return null;
    }

    public Map<String, Object> requestData() {
        // A shallow copy: callers may change the returned map without touching postArgs, but the
        // values are shared.
        return new HashMap(postArgs);
    }

    public RequestBody body() {
        // Serialized when called, so it must run after any changes to postArgs that should be
        // sent.
        return RequestBody.create(JSON, this.asJSON().toString());
    }

    public String getUrl(JanaApiClient forClient) {
        // Plain concatenation: any slash between base and endpoint must come from one of the two
        // strings.
        return forClient.getBaseUrl() + this.endpoint();
    }

    protected abstract String endpoint();

    public Request build(JanaApiClient forClient) {
        // Common fields go in first because body() below reads postArgs at that moment.
        this.addCommonParams(forClient);

        return new Request.Builder()
                .url(this.getUrl(forClient))
                .post(this.body())
                .build();
    }

    public abstract JanaApiResponse getResponse();

    /**
     * Keeps the raw response only; the body is not read here.
     */
    public void parseResponse(Response response) {
        this.response = response;
    }
}
