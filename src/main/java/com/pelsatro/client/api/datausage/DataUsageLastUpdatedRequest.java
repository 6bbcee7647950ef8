/*
 * Asks the signed data_usage_last_updated endpoint when usage data last changed and exposes that
 * value as a long. The nested response reads one numeric data item and marks itself unsuccessful
 * when the item is absent.
 */
package com.pelsatro.client.api.datausage;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

public class DataUsageLastUpdatedRequest extends SignedFIBRequest {

    private static final String DATA_LAST_UPDATED = "data_last_updated";

    @Override
    protected String endpoint() {
        return "data_usage_last_updated";
    }

    @Override
    public DataUsageLastUpdatedResponse getResponse() {
        // Null until a response has been received, so callers must check for null before reading
        // the value.
        return this.response == null ? null : new DataUsageLastUpdatedResponse(this.response);
    }

    public static class DataUsageLastUpdatedResponse extends FIBResponse {

        private long dataLastUpdated;

        public DataUsageLastUpdatedResponse(Response r) { super(r); }

        @Override
        protected void parseExtra() {
            // Reading it as a Number accepts whichever numeric type the parsed value has, and
            // longValue normalizes it.
            final Number dlu = this.getResponseDataItem(DATA_LAST_UPDATED);
            if (dlu != null) {
                this.dataLastUpdated = dlu.longValue();
            } else {
                this.setSuccessful(false);
            }
        }

        public long getDataLastUpdated() {
            return this.dataLastUpdated;
        }
    }
}
