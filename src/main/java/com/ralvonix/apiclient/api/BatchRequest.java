/*
 * Packs many queued event models into one signed POST to the batch endpoint. addCall groups models
 * by getKey. asJSON adds them under "batched_calls" as an object that maps each key to an array of
 * the models' toJson output, next to the common fields, so the parent's signature covers them.
 * getAllCalls flattens the groups again so they can be requeued.
 */
package com.ralvonix.apiclient.api;

import com.ralvonix.apiclient.models.ApiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request constructing and handling the batch API.
 */
public class BatchRequest extends SignedJanaApiRequest {

    /**
     * Calls grouped by their key.
     */
    private Map<String, List<ApiModel>> callsByEndpoint = new HashMap<>();


    public void addCall(ApiModel call) {
        if(!callsByEndpoint.containsKey(call.getKey())) {
            callsByEndpoint.put(call.getKey(), new ArrayList<ApiModel>());
        }
        // Calls sharing a key keep their insertion order within that key's list.
        callsByEndpoint.get(call.getKey()).add(call);
    }


    public List<ApiModel> getAllCalls() {
        List<ApiModel> calls = new ArrayList<>();
        // The flattened order follows HashMap iteration over the keys, so it can differ from the
        // order in which calls were added.
        for(List<ApiModel> list : callsByEndpoint.values()) {
            calls.addAll(list);
        }
        return calls;
    }



    @Override
    protected String endpoint() {
        return "v1/batch";
    }

    @Override
    public JanaApiResponse getResponse() {
        return null;
    }


    @Override
    public Map<String, Object> requestData() {
        Map<String, Object> postMap = super.requestData();
        // Here the grouped models are put in as they are, unlike asJSON, which converts each one
        // through toJson.
        postMap.put("batched_calls", callsByEndpoint);
        return postMap;
    }

    @Override
    public JSONObject asJSON() {
        JSONObject json = super.asJSON();

        try {
            JSONObject batchCall = new JSONObject();
            json.put("batched_calls", batchCall);

            for(Map.Entry<String, List<ApiModel>> entry : this.callsByEndpoint.entrySet()) {
                List<ApiModel> list = entry.getValue();
                JSONArray arr = new JSONArray();
                for(ApiModel call : list) {
                    arr.put(call.toJson());
                }
                batchCall.put(entry.getKey(), arr);
            }
        } catch (JSONException e) {

        }
        return json;
    }

}
