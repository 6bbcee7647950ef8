/*
 * Signed request that posts an experiment name to the experiment_meta_data endpoint and exposes
 * the map the server returns under that same key.
 */
package com.pelsatro.client.api.experiments;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import java.util.Map;

import okhttp3.Response;

public class ExperimentMetaDataRequest extends SignedFIBRequest {
    private static final String EXPERIMENT_META_DATA = "experiment_meta_data";
    private static final String EXPERIMENT_NAME = "experiment_name";

    @Override
    protected String endpoint() {
        return EXPERIMENT_META_DATA;
    }

    public ExperimentMetaDataRequest(String experimentName) {
        // postArgs is inherited from SignedFIBRequest, and the name is added here so every
        // instance carries it.
        postArgs.put(EXPERIMENT_NAME, experimentName);
    }

    @Override
    public ExperimentMetaDataResponse getResponse() {
        return new ExperimentMetaDataResponse(response);
    }

    public class ExperimentMetaDataResponse extends FIBResponse {
        Map metaData;

        public ExperimentMetaDataResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            metaData = getResponseDataItem(Map.class, EXPERIMENT_META_DATA);
        }

        /**
         * Raw Map that stays null until parseExtra has stored the experiment_meta_data entry.
         */
        public Map getMetaData() {
            return metaData;
        }

    }
}
