/*
 * Describes an experiment exposure, a name with its expected variant, that is sent to
 * v1/experiment or queued in the experiment table. toContentValues writes both post arguments as
 * columns, so BatchStore can store the entry and later rebuild it through the constructor.
 */
package com.ralvonix.apiclient.api.batch;

import android.content.ContentValues;

import com.ralvonix.apiclient.api.ApiRequest;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.models.ApiModel;
import com.ralvonix.apiclient.util.MapUtils;

import org.json.JSONObject;

public class ExperimentRequest extends ApiRequest implements ApiModel {

    @Override
    protected String endpoint() {
        return "v1/experiment";
    }

    @Override
    public String getKey() {
        // Matches the experiment table and the case that BatchStore.save routes on.
        return "experiment";
    }

    public ExperimentRequest(String experiment_name, Integer expected_variant) {
        postArgs.put("experiment_name", experiment_name);
        postArgs.put("expected_variant", expected_variant);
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
        values.put("experiment_name", (String) MapUtils.getValue(postArgs, String.class, "experiment_name"));
        values.put("expected_variant", (Integer) MapUtils.getValue(postArgs, Integer.class, "expected_variant"));

        return values;
    }
}
