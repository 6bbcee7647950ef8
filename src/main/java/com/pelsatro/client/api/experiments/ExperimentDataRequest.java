/*
 * Signed request to the experiments endpoint whose response parses experiment data. The two
 * ResponseWithExperimentData methods come from FIBResponse, since this concrete response class
 * declares neither.
 */
package com.pelsatro.client.api.experiments;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

public class ExperimentDataRequest extends SignedFIBRequest {
    @Override
    protected String endpoint() {
        return "experiments";
    }

    @Override
    public ExperimentDataResponse getResponse() {
        return new ExperimentDataResponse(response);
    }

    public class ExperimentDataResponse extends FIBResponse implements ResponseWithExperimentData {
        public ExperimentDataResponse(Response response) {
            super(response);
        }
    }
}
