/*
 * Reads the api_token field from a successful reply's data; getApiToken stays null for a failed
 * reply.
 */
package com.pelsatro.client.api.content;

import com.pelsatro.client.api.FIBResponse;

import okhttp3.Response;

public class HoroscopeCredentialsResponse extends FIBResponse{

    private static final String API_TOKEN = "api_token";
    private String apiToken;

    public HoroscopeCredentialsResponse(Response response) {
        super(response);
    }

    @Override
    public void parseExtra() {
        if(isSuccessful()) {
            // Throws ClassCastException if the token is not a string.
            apiToken = (String) getResponseDataItem(API_TOKEN);
        }
    }

    public String getApiToken() {
        return apiToken;
    }
}
