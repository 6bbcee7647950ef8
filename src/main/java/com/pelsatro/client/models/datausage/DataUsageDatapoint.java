/*
 * Records one data-usage sample of timestamp, transmitted bytes, received bytes and a
 * pelsatro_enabled flag, and maps it to and from a JSONObject under four fixed keys, so a sample
 * written by asJson and read by fromJson compares equal.
 */
package com.pelsatro.client.models.datausage;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUsageDatapoint {

    /**
     * These keys are private, so only asJson and fromJson rely on them, and the two methods must
     * change together to keep the stored format readable.
     */
    private static final String TIMESTAMP = "timestamp";
    private static final String TX_BYTES = "bytes_transmitted";
    private static final String RX_BYTES = "bytes_received";
    private static final String PELSATRO_ENABLED = "pelsatro_enabled";

    private long timestamp;
    private long txBytes;
    private long rxBytes;
    private boolean pelsaTroEnabled;

    public DataUsageDatapoint(long timestamp, long txBytes, long rxBytes, boolean pelsaTroEnabled) {
        this.timestamp = timestamp;
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
        this.pelsaTroEnabled = pelsaTroEnabled;
    }

    /**
     * Writes all four fields, storing the flag as a JSON boolean so that fromJson can read it back
     * with getBoolean.
     */
    public JSONObject asJson() throws JSONException {
        return new JSONObject()
                .put(TIMESTAMP, timestamp)
                .put(TX_BYTES, txBytes)
                .put(RX_BYTES, rxBytes)
                .put(PELSATRO_ENABLED, pelsaTroEnabled);
    }

    /**
     * Throws JSONException if any key is missing or has the wrong type, including a non-boolean
     * pelsatro_enabled.
     */
    public static DataUsageDatapoint fromJson(JSONObject json) throws JSONException {
        return new DataUsageDatapoint(
                json.getLong(TIMESTAMP),
                json.getLong(TX_BYTES),
                json.getLong(RX_BYTES),
                json.getBoolean(PELSATRO_ENABLED)
        );
    }

    /**
     * Returns true only when obj is a DataUsageDatapoint matching all four fields, which makes a
     * sample round-tripped through JSON equal to the original; null and other types give false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;

        if ( obj instanceof DataUsageDatapoint ){
            DataUsageDatapoint ptr = (DataUsageDatapoint) obj;
            retVal = ( ptr.getTimestamp() == this.timestamp &&
                    ptr.getTxBytes() == this.txBytes &&
                    ptr.getRxBytes() == this.rxBytes &&
                    ptr.isPelsaTroEnabled() == this.pelsaTroEnabled );
        }

        return retVal;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public boolean isPelsaTroEnabled() {
        return pelsaTroEnabled;
    }
}
