/*
 * Syncs temporal topup timing with the sync_topup_time endpoint and reads back when the current
 * topup period ends and how long a period lasts. Both values are required. If either is missing,
 * the parse turns an otherwise successful response into an unsuccessful one and the getters return
 * 0.
 */
package com.pelsatro.client.api.topup;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

public class TemporalTopupHeartbeat extends SignedFIBRequest {
    private static final String TOPUP_PERIOD_END = "topup_period_end";
    private static final String TOPUP_PERIOD_LENGTH = "topup_period_length";
    @Override
    protected String endpoint() {
        return "sync_topup_time";
    }

    @Override
    public FIBResponse getResponse() {
        return new TemporalTopupHeartbeatResponse(response);
    }

    /**
     * Declared as an inner class, so each instance is tied to the enclosing request object.
     */
    public class TemporalTopupHeartbeatResponse extends FIBResponse {
        private long nextTemporalTopupAt;
        private long topupPeriodLength;

        public TemporalTopupHeartbeatResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // a missing value marks the response as unsuccessful
            if(isSuccessful()){
                Number topupPeriodEnd= getResponseDataItem(
                        Number.class,
                        TOPUP_PERIOD_END
                );
                if(topupPeriodEnd == null) {
                    setSuccessful(false);
                    return;
                }
                Number topupPeriodLength = getResponseDataItem(
                        Number.class,
                        TOPUP_PERIOD_LENGTH
                );
                if(topupPeriodLength == null) {
                    setSuccessful(false);
                    return;
                }
                // Fields are assigned only after both checks pass, so they are never half set.
                nextTemporalTopupAt = topupPeriodEnd.longValue();
                this.topupPeriodLength = topupPeriodLength.longValue();
            }
        }
        public long getNextTemporalTopupAt() {
            return nextTemporalTopupAt;
        }

        public long getTopupPeriodLength() {
            return topupPeriodLength;
        }
    }
}
