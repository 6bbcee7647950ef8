/*
 * Describes a counter event that is posted to v1/counter or queued in the counter table. Its keys
 * and optional country live in postArgs, and toContentValues maps them to that table's columns so
 * BatchStore can later rebuild the entry through the constructor and setCountry.
 */
package com.ralvonix.apiclient.api.batch;

import android.content.ContentValues;

import com.ralvonix.apiclient.api.ApiRequest;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.models.ApiModel;
import com.ralvonix.apiclient.util.MapUtils;
import com.ralvonix.apiclient.util.Strings;

import java.util.Locale;

import org.json.JSONObject;

public class CounterRequest extends ApiRequest implements ApiModel {

    @Override
    protected String endpoint() {
        return "v1/counter";
    }

    @Override
    public String getKey() {
        // Matches the table name and the case that BatchStore.save routes on.
        return "counter";
    }

    public CounterRequest(String... keys) {
        postArgs.put("count", 1);
        // Only the first six keys are kept. For example, ("a", "b") gives key1=a and key2=b, and a
        // seventh key is dropped.
        for (int i = 0; i < 6 && i < keys.length; ++i) {
            postArgs.put(String.format(Locale.US, "key%d", i + 1), keys[i]);
        }
    }

    @Override
    public JanaApiResponse getResponse() {
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = asJSON();
        removeCommonParams(json);
        return json;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // count is not stored, so a counter rebuilt from a row gets 1 again from the constructor.
        for (int i = 0; i < 6; i++) {
            String keyName = String.format(Locale.US, "key%d", i + 1);
            values.put(keyName, (String) MapUtils.getValue(postArgs, String.class, keyName));
        }

        String country = MapUtils.getValue(postArgs, String.class, "country");
        if (!Strings.isEmpty(country)) {
            values.put("country", country);
        }

        return values;
    }

    public void setCountry(String country) {
        postArgs.put("country", country);
    }
}
