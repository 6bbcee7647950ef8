/*
 * Sends counters held by DeviceInfoHelper objects to batch/counter together with the session token
 * and country. Each helper becomes a map with up to six entries keyed key1 to key6, and the list
 * of maps is posted as counters. The response adds nothing to the base parsing.
 */
package com.ralvonix.ewallet.sdk.request.batch;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class BatchCounterRequest extends SessionRequest {

    private static final String[] counterKeys = {"key1", "key2", "key3", "key4", "key5", "key6"};

    @Override
    public JanaApiResponse getResponse() {
        return createResponse();
    }

    @Override
    protected String endpoint() {
        return "batch/counter";
    }

    public BatchCounterRequest(String sessionToken, String country, Iterable<DeviceInfoHelper> counters) {
        setSessionToken(sessionToken);
        postArgs.put("country", country);

        List<Map> mappedCounters = new ArrayList<>();
        for (DeviceInfoHelper counter : counters) {
            mappedCounters.add(buildCounterMap(counter));
        }
        postArgs.put("counters", mappedCounters);
    }

    /**
     * Values are copied in index order and copying stops at the first null or after six, so a
     * helper with values at 0 and 1 and null at 2 yields only key1 and key2; anything after that
     * null is not sent.
     */
    private Map buildCounterMap(DeviceInfoHelper dev) {
        Map counterMap = new HashMap<>();
        int idx = 0;
        while (idx < counterKeys.length && dev.getValue(idx) != null) {
            counterMap.put(counterKeys[idx], dev.getValue(idx));
            idx++;
        }
        return counterMap;
    }

    public BatchCounterResponse createResponse() {
        return new BatchCounterResponse(response);
    }

    public static class BatchCounterResponse extends JanaApiResponse {

        public BatchCounterResponse(Response response) {
            super(response);
        }
    }
}
