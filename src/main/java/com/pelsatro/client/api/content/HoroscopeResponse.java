/*
 * Keeps the predictions map from a successful reply's data; getPredictions returns it as a raw
 * HashMap, or null otherwise.
 */
package com.pelsatro.client.api.content;

import com.pelsatro.client.api.FIBResponse;

import java.util.HashMap;

import okhttp3.Response;

public class HoroscopeResponse extends FIBResponse {
    private static final String PREDICTIONS = "predictions";

    private HashMap<String, String> predictions;

    public HoroscopeResponse(Response response) {
        super(response);
    }

    @Override
    public void parseExtra() {
        if(isSuccessful()){
            // The cast is unchecked, so values that are not strings only fail when a caller reads
            // them.
            predictions = (HashMap<String, String>) getResponseDataItem(PREDICTIONS);
        }
    }

    public HashMap getPredictions(){
        return predictions;
    }
}
