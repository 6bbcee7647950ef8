/*
 * Represents one counter event with up to six keys, plus "count" set to 1, batched under the type
 * "counter". getContentValues turns the same postArgs into a storage row whose columns match the
 * argument names. An optional country set through addCountry is carried along, and asBatchedJSON
 * sends the request's JSON without the common parameters.
 */
package com.pelsatro.client.api.batchable;

import android.content.ContentValues;

import com.pelsatro.client.api.FIBRequest;
import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.models.Batchable;
import com.pelsatro.client.util.MapUtil;
import com.ralvonix.lockscreen.sdk.utils.Strings;

import java.util.Locale;

import org.json.JSONObject;

public class CountRequest extends FIBRequest implements Batchable {
    private final static int MAX_COUNTER_KEYS = 6;
    public CountRequest(String... keys) {
        postArgs.put("count", 1);
        // Keys beyond the sixth are dropped, so eight keys fill only key1 to key6. Fewer keys
        // leave the later slots unset, and Locale.US keeps the digits in "key%d" ASCII.
        for(int i = 0; i < MAX_COUNTER_KEYS && i < keys.length; i++) {
            String counterKey = String.format(Locale.US, "key%d", i+1);
            postArgs.put(counterKey, keys[i]);
        }
    }

    @Override
    public String batchType() {
        return "counter";
    }

    @Override
    protected String endpoint() {
        return "counter";
    }

    @Override
    public FIBResponse getResponse() {
        // We don't wait for responses on a batchable type, thus returning null
        return null;
    }

    @Override
    public JSONObject asBatchedJSON() {
        JSONObject superJSON = asJSON();

        removeCommonParams(superJSON);

        return superJSON;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        // All six slots are written regardless of how many keys were given, so every key column
        // gets a value.
        for(int i = 0; i < MAX_COUNTER_KEYS; i++) {
            String counterKey = String.format(Locale.US, "key%d", i+1);
            contentValues.put(
                    counterKey,
                    (String) MapUtil.getResponseDataItem(
                            postArgs,
                            String.class,
                            counterKey
                    )
            );
        }

        String country = (String) MapUtil.getResponseDataItem(postArgs, String.class, "country");

        // A blank country is left out entirely, so the row's country column is not set.
        if(!Strings.isBlank(country)) {
            contentValues.put(
                    "country",
                    country
            );
        }

        return contentValues;
    }

    /**
     * Uses the same "country" key that getContentValues reads back.
     */
    public void addCountry(String country) {
        postArgs.put("country", country);
    }
}
