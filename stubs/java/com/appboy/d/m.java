/*
 * Stand-in for com.appboy.d.m (an obfuscated name) of the Appboy SDK, which no registry serves:
 * the error a server response carries under "error". Only the constructor that
 * bo.app.ResponseWrapper calls; it keeps the object as given.
 */
package com.appboy.d;

import org.json.JSONException;
import org.json.JSONObject;

public class m {

    private final JSONObject error;

    public m(JSONObject error) throws JSONException {
        this.error = error;
    }
}
