/*
 * Asks the signed v1/experiment_meta_data endpoint for one experiment's metadata, naming it in the
 * experiment_name argument. The reply is wrapped in ExperimentMetaDataResponse, whose parseExtra
 * pulls the experiment_meta_data item out as a map.
 */
package com.ralvonix.apiclient.api.experiments;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.Map;

import okhttp3.Response;

public class ExperimentMetaDataRequest extends SignedJanaApiRequest {

    @Override
    protected String endpoint() {
        return "v1/experiment_meta_data";
    }

    @Override
    public JanaApiResponse getResponse() {
        return buildResponse();
    }

    public ExperimentMetaDataRequest(String experiment_name) {
        postArgs.put("experiment_name", experiment_name);
    }

    public ExperimentMetaDataResponse buildResponse() {
        return new ExperimentMetaDataResponse(response);
    }

    public static class ExperimentMetaDataResponse extends JanaApiResponse {

        /**
         * Stays null until parseExtra has assigned it.
         */
        Map metaData;

        public ExperimentMetaDataResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Raw Map, so callers must cast its values themselves.
            metaData = getResponseDataItem(Map.class, "experiment_meta_data");
        }

        public Map getMetaData() {
            return metaData;
        }
    }
}
