/*
 * Base for all backend calls. The constructor fills postArgs with shared identity fields taken
 * from FIBClient's static values, subclasses add their own entries and name an endpoint, and
 * build() posts the arguments as a JSON body to the base URI plus that endpoint. parseResponse
 * only keeps the raw OkHttp response; subclasses turn it into an FIBResponse through getResponse.
 */
package com.pelsatro.client.api;

import com.pelsatro.client.util.Clock;
import com.pelsatro.client.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class FIBRequest {
    public static final String HARDWARE_ID         = "hardware_id";
    public static final String APP_ID              = "app_id";
    public static final String APP_VERSION         = "app_version";
    public static final String REQUEST_TIMESTAMP   = "request_timestamp";
    public static final String COUNTRY_VERSION     = "country_version";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected Map<String, Object> postArgs;
    protected Response response;

    public FIBRequest() {
        postArgs = new HashMap<>();
        // Runs during construction, so FIBClient.getInstance must already have been called, or
        // these values are null.
        addCommonParams();
    }

    protected void addCommonParams() {
        // common params
        postArgs.put(HARDWARE_ID, FIBClient.getDeviceId());
        postArgs.put(APP_ID, FIBClient.getAppId());
        postArgs.put(APP_VERSION, FIBClient.getAppVersion());
        // The timestamp is taken when the request object is created, not when it is sent.
        postArgs.put(REQUEST_TIMESTAMP, Clock.getInstance().getTime());
        postArgs.put(COUNTRY_VERSION, FIBClient.getCountryVersion());
    }

    protected abstract String endpoint();

    public abstract FIBResponse getResponse();

    protected void removeCommonParams(JSONObject obj) {
        obj.remove(HARDWARE_ID);
        obj.remove(APP_ID);
        obj.remove(APP_VERSION);
        obj.remove(REQUEST_TIMESTAMP);
        obj.remove(COUNTRY_VERSION);
    }

    /**
     * @return request data as JSON, without null values
     */
    public JSONObject asJSON() {
        return JSONUtils.removeNulls(new JSONObject(this.postArgs));
    }


    public Map<String, Object> requestData() {
        // Returns a copy, so callers can add keys without changing what gets serialized.
        return new HashMap<>(postArgs);
    }

    /**
     * @return Request body for request. Serialize it as JSON
     */
    public RequestBody body() {
        // Signing subclasses override this to insert a signature before the JSON is built.
        return RequestBody.create(JSON, asJSON().toString());
    }

    public Request build() {
        return new Request.Builder()
                .url(FIBClient.getBaseUri() + endpoint())
                .post(body()).build();
    }

    public void parseResponse(Response response) {
        this.response = response;
    }
}
