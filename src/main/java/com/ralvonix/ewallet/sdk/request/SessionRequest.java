package com.ralvonix.ewallet.sdk.request;

import com.ralvonix.apiclient.api.SignedJanaApiRequest;

/**
 * Parent for requests that require a valid session
 *
 */
public abstract class SessionRequest extends SignedJanaApiRequest {

    /**
     * Every subclass must call this in its constructor, or the request goes out without a session.
     */
    protected void setSessionToken(String token) {
        postArgs.put("session_token", token);
    }
}
