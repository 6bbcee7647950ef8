/*
 * Adds a "signature" field to every request body. body() computes a SHA-1 digest over the
 * request's own asJSON output and stores it in postArgs before the parent serializes the JSON. The
 * digest walks the JSON tree with the keys sorted at each level, so the result does not depend on
 * key order. It is written out as lowercase hex.
 */
package com.pelsatro.client.api;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignedFIBRequest extends FIBRequest {
    private static final String SIGNATURE = "signature";
    private static final String TAG = SignedFIBRequest.class.getSimpleName();


    @Override
    public RequestBody body() {
        // Removing the previous signature first keeps it out of the hash when body() runs again,
        // for example on each build() of the same request.
        postArgs.remove(SIGNATURE);
        try {
            postArgs.put(SIGNATURE, generateSignature(postArgs));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return super.body();
    }

    private String generateSignature(Map<String, Object> postArgs) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        // The hash covers everything asJSON produces, including subclass additions such as batched
        // calls.
        JSONObject jsonMap = this.asJSON();
        try {
            updateHash(digest, jsonMap);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        byte[] tmpStrBytes = digest.digest();

        StringBuffer result = new StringBuffer();
        for (int ii = 0; ii < tmpStrBytes.length; ++ii) {
            // Each byte becomes two lowercase hex digits. Adding 0x100 forces a three-digit
            // string, and substring(1) drops the leading 1: byte 0x0a gives 266, then "10a", then
            // "0a". A 20-byte SHA-1 digest thus yields 40 characters.
            result.append(Integer.toString((tmpStrBytes[ii] & 0xff) + 0x100, 16).substring(1));
        }

        return result.toString();
    }

    private void updateHash(MessageDigest digest, JSONObject obj) throws JSONException {
        JSONArray namesArray = obj.names();
        List<String> names = new ArrayList<>();
        for (int i = 0; namesArray != null && i < namesArray.length(); i++) {
            names.add(namesArray.getString(i));
        }
        // Sorting makes the digest independent of the order in which JSONObject yields keys. Each
        // key's bytes are fed first, then its value, recursing into nested objects and arrays.
        Collections.sort(names);
        for (String key : names) {
            // getBytes uses the platform default charset.
            digest.update(key.getBytes());
            Object val = obj.get(key);
            if (val instanceof JSONObject) {
                updateHash(digest, (JSONObject) val);
            } else if (val instanceof JSONArray) {
                updateHash(digest, (JSONArray) val);
            } else {
                digest.update(String.valueOf(val).getBytes());
            }
        }
    }

    private void updateHash(MessageDigest digest, JSONArray array) throws JSONException {
        // Array elements are hashed in order with no index or key, so only their values and
        // positions affect the digest.
        for (int i = 0; i < array.length(); i++) {
            Object val = array.get(i);
            if (val instanceof JSONObject) {
                updateHash(digest, (JSONObject) val);
            } else if (val instanceof JSONArray) {
                updateHash(digest, (JSONArray) val);
            } else {
                digest.update(String.valueOf(val).getBytes());
            }
        }
    }


}
