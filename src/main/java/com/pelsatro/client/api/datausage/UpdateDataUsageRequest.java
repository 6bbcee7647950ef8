/*
 * Sends a batch of data usage datapoints to the signed update_data_usage endpoint under the system
 * key. Both constructors lead into loadArray, with the list form first copying its elements into
 * an array. loadArray serializes each datapoint, logging and skipping any that fail. The response
 * adds no parsing of its own.
 */
package com.pelsatro.client.api.datausage;

import android.util.Log;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.models.datausage.DataUsageDatapoint;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class UpdateDataUsageRequest extends SignedFIBRequest {

    public static final String TAG = UpdateDataUsageRequest.class.getSimpleName();

    private static final String SYSTEM = "system";

    @Override
    protected String endpoint() { return "update_data_usage"; }

    public UpdateDataUsageRequest(ArrayList<DataUsageDatapoint> aircomPings) {
        DataUsageDatapoint[] pingArray = new DataUsageDatapoint[aircomPings.size()];
        // toArray fills the pre-sized array in list order, so the datapoints are posted in the
        // order given.
        aircomPings.toArray(pingArray);
        this.loadArray(pingArray);
    }

    public UpdateDataUsageRequest(DataUsageDatapoint[] aircomPings) {
        this.loadArray(aircomPings);
    }

    private void loadArray(DataUsageDatapoint[] aircomPings) {
        JSONArray datapoints = new JSONArray();
        for (DataUsageDatapoint dp : aircomPings) {
            try {
                datapoints.put(dp.asJson());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        this.postArgs.put(SYSTEM, datapoints);
    }

    @Override
    public UpdateDataUsageResponse getResponse() {
        // Null until a response has been received; otherwise it is a wrapper carrying only the
        // base FIBResponse fields.
        return this.response == null ? null : new UpdateDataUsageResponse(this.response);
    }

    public static class UpdateDataUsageResponse extends FIBResponse {
        public UpdateDataUsageResponse(Response r) { super(r); }
    }
}
