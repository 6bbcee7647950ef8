/*
 * Builds an OkHttp POST request whose JSON body is the map postArgs, after the client's shared
 * fields are merged into it. A subclass fills postArgs and supplies endpoint and getResponse.
 * build then adds the common fields, joins the client's base URL with the endpoint, and serializes
 * postArgs through asJSON and body. Because build calls asJSON and body, which are overridable, a
 * subclass override changes what is sent. After the call, parseResponse keeps the raw OkHttp
 * response.
 */
package com.ralvonix.apiclient.api;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * <p>
 *     A simple api request.
 *
 *     Subclass this to perform actual calls.
 * </p>
 *
 */
public abstract class ApiRequest {
    private static final String TAG = ApiRequest.class.getSimpleName();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final String HARDWARE_ID = "hardware_id";
    private static final String APP_ID = "app_id";
    private static final String APP_VERSION = "app_version";
    private static final String REQUEST_TIMESTAMP = "request_timestamp";
    private static final String COUNTRY_VERSION = "country_version";

    /**
     * Shared mutable state: subclasses write their arguments here before build, and build adds the
     * five common keys to the same map, overwriting any subclass value under those keys.
     */
    protected Map<String, Object> postArgs  = new HashMap<>();
    protected Response response;

    protected ApiRequest() {
    }

    // Adds the params every backend call carries.
    private void addCommonParams(JanaApiClient client) {
        postArgs.put(HARDWARE_ID, client.getHardwareId());
        postArgs.put(APP_ID, client.getAppId());
        postArgs.put(APP_VERSION, client.getAppVersion());
        // Read again on every build, so building one request twice sends the newer timestamp.
        postArgs.put(REQUEST_TIMESTAMP, Clock.getInstance().getMillis());
        postArgs.put(COUNTRY_VERSION, client.getCountryVersion());
    }

    protected void removeCommonParams(JSONObject json) {
        json.remove(HARDWARE_ID);
        json.remove(APP_ID);
        json.remove(APP_VERSION);
        json.remove(REQUEST_TIMESTAMP);
        json.remove(COUNTRY_VERSION);
    }

    protected abstract String endpoint();
    public abstract JanaApiResponse getResponse();

    /**
     * Retrieve posted data in JSON representation
     * @return post data representation in JSON
     */
    public JSONObject asJSON() {
        return JsonUtils.toJsonObject(postArgs);
    }
    public Map<String, Object> requestData() {
        // Returns a shallow copy, so callers can add keys without touching postArgs.
        return new HashMap<>(postArgs);
    }


    public RequestBody body() {
        return RequestBody.create(JSON, asJSON().toString());
    }


    public String getUrl(JanaApiClient client) {
        // Plain concatenation: with an endpoint such as "v1/batch", the base URL has to end in a
        // slash.
        return client.getBaseUrl()+endpoint();
    }


    public Request build(JanaApiClient client) {
        Request.Builder requestBuilder = new Request.Builder();

        addCommonParams(client);

        Request request = requestBuilder.url(getUrl(client)).post(body()).build();
        return request;
    }



    public void parseResponse(Response okResponse) {
        this.response = okResponse;
    }
}
