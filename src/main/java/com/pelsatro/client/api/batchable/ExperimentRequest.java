/*
 * Represents a batchable record of an experiment name and its expected variant, sent to
 * "experiment" under the batch type "experiment". The constructor stores both values in postArgs.
 * getContentValues reads them back into a storage row, and asBatchedJSON strips the common
 * parameters from the request's JSON.
 */
package com.pelsatro.client.api.batchable;

import android.content.ContentValues;

import com.pelsatro.client.api.FIBRequest;
import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.models.Batchable;
import com.pelsatro.client.util.MapUtil;

import org.json.JSONObject;

public class ExperimentRequest extends FIBRequest implements Batchable {

    public ExperimentRequest(String experimentName, Integer expectedVariant) {
        // These argument names are also the column names used in getContentValues, so renaming one
        // side means renaming the other.
        postArgs.put("experiment_name", experimentName);
        postArgs.put("expected_variant", expectedVariant);
    }

    @Override
    public String batchType() {
        return "experiment";
    }

    @Override
    protected String endpoint() {
        return "experiment";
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

        contentValues.put(
                "experiment_name",
                (String) MapUtil.getResponseDataItem(
                        postArgs,
                        String.class,
                        "experiment_name"
                )
        );
        // The Integer cast selects the Integer overload of ContentValues.put; a null variant is
        // stored as null.
        contentValues.put(
                "expected_variant",
                (Integer) MapUtil.getResponseDataItem(
                        postArgs,
                        Integer.class,
                        "expected_variant"
                )
        );

        return contentValues;
    }
}
