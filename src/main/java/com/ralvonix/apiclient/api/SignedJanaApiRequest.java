/*
 * Adds a SHA1 signature to the post args just before the body is serialized. body drops any old
 * signature and digests the current asJSON output, which already holds the common fields added by
 * build and anything a subclass such as BatchRequest adds. It stores the hex digest under
 * "signature" and then lets the parent serialize everything. The digest walks objects in sorted
 * key order and arrays in index order, feeding the UTF-8 bytes of keys and values with no
 * separators.
 */
package com.ralvonix.apiclient.api;

import android.util.Log;

import java.nio.charset.Charset;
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

/**
 * <p>
 *     An api request whose post args carry a SHA1 signature.
 *
 *     Subclass this to perform actual calls.
 * </p>
 *
 */
public abstract class SignedJanaApiRequest extends ApiRequest {
    private static final String TAG = SignedJanaApiRequest.class.getSimpleName();

    /**
     * PostArgs field containing the signature. Signatures are SHA1 digests.
     */
    private static final String SIGNATURE = "signature";

    public SignedJanaApiRequest() {
        super();
    }

    @Override
    public RequestBody body() {
        // Get rid of signature before signing - never include it in digest!
        postArgs.remove(SIGNATURE);

        try {
            // If SHA1 is unavailable, the request is still sent, just without a signature field.
            postArgs.put(SIGNATURE, generateSignature(postArgs));
        } catch(NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return super.body();
    }

    /**
     * Signs the request JSON with SHA1.
     *
     * @return generated signature in hexadecimal form
     */
    private String generateSignature(Map<String, Object> requestData) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        // Digests asJSON, so subclass overrides of asJSON are covered by the signature.
        JSONObject jsonObject  = asJSON();

        try {
            updateHash(digest, jsonObject);
        } catch(JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        StringBuffer hexString = new StringBuffer();
        byte[] messageDigest = digest.digest();
        for (int i=0; i < messageDigest.length; i++) {
            // Each byte gets 0x100 added, so its hex string always has three digits, and
            // substring(1) keeps the last two: byte 0x0a gives 266, then "10a", then "0a".
            hexString.append(Integer.toString( ( messageDigest[i] & 0xff ) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }

    /**
     * Recursively updates a digest with further elements.
     * Keys are digested in sorted order, nested objects and arrays are digested recursively.
     *
     * @param digest Digest to update with json object
     * @param jsonObject The object that will be used by the digest update
     * @throws JSONException on anything thrown from JSONObject 
     */
    private void updateHash(MessageDigest digest, JSONObject jsonObject) throws JSONException {
        JSONArray keysArray = jsonObject.names();
        List<String> keys = new ArrayList<>();
        for (int i = 0; keysArray != null && i < keysArray.length(); i++) {
            String key = keysArray.getString(i);
            keys.add(key);
        }
        // Sorting makes the digest independent of JSONObject key order: for {"b":1,"a":{"c":"x"}}
        // the bytes fed are a, c, x, b, 1.
        Collections.sort(keys);

        for (String key : keys) {
            digest.update(key.getBytes(Charset.forName("UTF-8")));

            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                updateHash(digest, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                updateHash(digest, (JSONArray) value);
            } else {
                digest.update(String.valueOf(value).getBytes(Charset.forName("UTF-8")));
            }
        }
    }

    /**
     * Recursively updates a digest with further elements.
     * Allows nesting of JSON objects and arrays.
     *
     * @param digest Digest to updated with json object
     * @param jsonArray The object that will be used by the digest update
     * @throws JSONException on anything thrown from JSONObject
     */
    private void updateHash(MessageDigest digest, JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            // Elements are digested in index order without their index, so reordering an array
            // changes the signature.
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                updateHash(digest, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                updateHash(digest, (JSONArray) value);
            } else {
                digest.update(String.valueOf(value).getBytes(Charset.forName("UTF-8")));
            }
        }
    }
}
