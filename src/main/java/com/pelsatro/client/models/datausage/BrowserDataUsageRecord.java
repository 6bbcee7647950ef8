/*
 * Carries one browser data-usage sample of bytes sent, bytes received and a timestamp, and
 * converts it to and from a JSONObject, so that asJson output read back by fromJson gives an equal
 * record.
 */
package com.pelsatro.client.models.datausage;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserDataUsageRecord {

    /**
     * asJson and fromJson both use these public keys, so renaming one changes the JSON format and
     * stops fromJson from reading objects written under the old name.
     */
    public static final String BYTES_SENT = "bytes_sent";
    public static final String BYTES_RECEIVED = "bytes_received";
    public static final String TIMESTAMP = "timestamp";

    private long bytesSent;
    private long bytesReceived;
    private long timestamp;

    public BrowserDataUsageRecord(long bytesSent, long bytesReceived, long timestamp) {
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.timestamp = timestamp;
    }

    public JSONObject asJson() throws JSONException {
        return new JSONObject()
                .put(TIMESTAMP, timestamp)
                .put(BYTES_SENT, bytesSent)
                .put(BYTES_RECEIVED, bytesReceived);
    }

    /**
     * Each getLong throws JSONException when its key is missing or not convertible to a long, so a
     * partial object yields no record at all.
     */
    public static BrowserDataUsageRecord fromJson(JSONObject json) throws JSONException {
        return new BrowserDataUsageRecord(
            json.getLong(BYTES_SENT),
            json.getLong(BYTES_RECEIVED),
            json.getLong(TIMESTAMP)
        );
    }

    /**
     * Returns true only when obj is a BrowserDataUsageRecord whose timestamp, bytes sent and bytes
     * received all match; null and other types fail the instanceof check and give false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;

        if ( obj instanceof BrowserDataUsageRecord ){
            BrowserDataUsageRecord ptr = (BrowserDataUsageRecord) obj;
            retVal = ( ptr.getTimestamp() == this.timestamp &&
                    ptr.getBytesSent() == this.bytesSent &&
                    ptr.getBytesReceived() == this.bytesReceived );
        }

        return retVal;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
