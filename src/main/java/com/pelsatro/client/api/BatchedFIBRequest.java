/*
 * Collects queued Batchable items into one signed request to the "batch" endpoint, grouping them
 * by each item's batchType. Items are added with addBatchable. The request is then serialized
 * through the inherited build and body path, where asJSON nests each group's asBatchedJSON output
 * under "batched_calls". getBatchables flattens the groups back into one list, so a failed send
 * can return every item to storage.
 */
package com.pelsatro.client.api;

import com.pelsatro.client.models.Batchable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchedFIBRequest extends SignedFIBRequest {
    public static final String BATCHED_CALLS = "batched_calls";
    // Batchables grouped by their batch type
    private Map<String, List<Batchable>> batchedCalls;

    public BatchedFIBRequest() {
        batchedCalls = new HashMap<>();
    }

    /**
     * The first item of a type creates that type's list, and later items of the same type append
     * to it. Order within a type is the insertion order, while order across types follows HashMap
     * iteration.
     */
    public void addBatchable(Batchable batchable) {
        if (!batchedCalls.containsKey(batchable.batchType())) {
            batchedCalls.put(batchable.batchType(), new ArrayList<Batchable>());
        }
        batchedCalls.get(batchable.batchType()).add(batchable);
    }

    public List<Batchable> getBatchables() {
        List<Batchable> batchables = new ArrayList<>();
        for (String batchType : batchedCalls.keySet()) {
            batchables.addAll(batchedCalls.get(batchType));
        }
        return batchables;
    }

    @Override
    protected String endpoint() {
        return "batch";
    }

    @Override
    public FIBResponse getResponse() {
        return null;
    }


    @Override
    public Map<String, Object> requestData() {
        Map<String, Object> map = super.requestData();
        // super.requestData() returns a copy, so adding the raw grouped map here leaves postArgs,
        // and therefore the serialized body, untouched.
        map.put(BATCHED_CALLS, batchedCalls);
        return map;
    }

    @Override
    public JSONObject asJSON() {
        // SignedFIBRequest hashes asJSON(), so the batched calls added below are covered by the
        // signature.
        JSONObject obj = super.asJSON();
        try {
            JSONObject calls = new JSONObject();
            obj.put(BATCHED_CALLS, calls);
            // Each type becomes one JSON array: three items of two types give two keys holding
            // arrays of sizes 2 and 1.
            for (String type : batchedCalls.keySet()) {
                List<Batchable> batchables = batchedCalls.get(type);
                JSONArray array = new JSONArray();
                for (Batchable execution : batchables) {
                    array.put(execution.asBatchedJSON());
                }
                calls.put(type, array);
            }
        } catch (JSONException e) {
        }
        return obj;
    }
}
