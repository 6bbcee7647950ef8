/*
 * Base for wallet API responses: error parsing first maps the response's name field to a
 * wallet-specific error and falls back to the parent's parsing otherwise.
 */
package com.ralvonix.ewallet.sdk.request;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.util.MapUtils;
import com.ralvonix.ewallet.sdk.exception.WalletApiException;

import java.util.Map;

import okhttp3.Response;

/**
 * Parent for wallet API responses
 *
 */
public abstract class WalletResponse extends JanaApiResponse {

    public WalletResponse(Response response) {
        super(response);
    }

    @Override
    protected JanaApiError parseError(Map responseMap) {
        if (responseMap == null) {
            return null;
        }

        // A null map yields no error; when fromClassName gives null for this name, the parent's
        // generic error parsing decides.
        String errorType = MapUtils.getValue(responseMap, String.class, "name");
        JanaApiError error = WalletApiException.fromClassName(errorType);
        return (error != null ? error : super.parseError(responseMap));
    }
}
