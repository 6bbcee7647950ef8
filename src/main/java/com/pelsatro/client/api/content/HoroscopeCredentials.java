/*
 * Asks "get_horoscope_api_token" for an API token; getResponse wraps the raw reply, or returns
 * null when there is none.
 */
package com.pelsatro.client.api.content;

import com.pelsatro.client.api.SignedFIBRequest;

public class HoroscopeCredentials extends SignedFIBRequest {

    @Override
    protected String endpoint() {
        return "get_horoscope_api_token";
    }

    @Override
    public HoroscopeCredentialsResponse getResponse() {
        return response == null ? null : new HoroscopeCredentialsResponse(response);
    }
}
