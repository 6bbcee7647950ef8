/*
 * Counts bytes sent and received over cellular and Wi-Fi, together with the time of the latest
 * update, and converts these records to and from JSON. fromJson reads the split layout that asJson
 * writes, and also a layout with only combined bytes_sent and bytes_received, which it books
 * entirely as cellular. accumulate adds another record's counters in place and takes its
 * timestamp, so a running total ends stamped with the last record added.
 */
package co.miravio.models.datausage;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserDataUsageRecord {

    private long cellularBytesSent;
    private long cellularBytesReceived;
    private long wifiBytesSent;
    private long wifiBytesReceived;
    private long timestamp;

    /**
     * BYTES_SENT and BYTES_RECEIVED are read only by the unsplit branch of fromJson; asJson never
     * writes them.
     */
    public static final String BYTES_SENT = "bytes_sent";
    public static final String BYTES_RECEIVED = "bytes_received";
    public static final String CELLULAR_BYTES_SENT = "cellular_bytes_sent";
    public static final String CELLULAR_BYTES_RECEIVED = "cellular_bytes_received";
    public static final String WIFI_BYTES_SENT = "wifi_bytes_sent";
    public static final String WIFI_BYTES_RECEIVED = "wifi_bytes_received";
    public static final String TIMESTAMP = "timestamp";

    public BrowserDataUsageRecord(long cellularBytesSent, long cellularBytesReceived,
                                  long wifiBytesSent, long wifiBytesReceived, long timestamp) {
        this.cellularBytesSent = cellularBytesSent;
        this.cellularBytesReceived = cellularBytesReceived;
        this.wifiBytesSent = wifiBytesSent;
        this.wifiBytesReceived = wifiBytesReceived;
        this.timestamp = timestamp;
    }

    /**
     * Writes the split layout, so a record written here is read back by the first branch of
     * fromJson with the same five values.
     */
    public JSONObject asJson() throws JSONException {
        return new JSONObject()
                .put(TIMESTAMP, timestamp)
                .put(CELLULAR_BYTES_SENT, cellularBytesSent)
                .put(CELLULAR_BYTES_RECEIVED, cellularBytesReceived)
                .put(WIFI_BYTES_SENT, wifiBytesSent)
                .put(WIFI_BYTES_RECEIVED, wifiBytesReceived);
    }

    public static BrowserDataUsageRecord fromJson(JSONObject jsonObject) throws JSONException {
        // The presence of wifi_bytes_received alone picks the layout; if it is present but another
        // split key is missing, getLong throws JSONException.
        if (jsonObject.has(WIFI_BYTES_RECEIVED)) {  // record split into cellular and wifi
            return new BrowserDataUsageRecord(
                    jsonObject.getLong(CELLULAR_BYTES_SENT),
                    jsonObject.getLong(CELLULAR_BYTES_RECEIVED),
                    jsonObject.getLong(WIFI_BYTES_SENT),
                    jsonObject.getLong(WIFI_BYTES_RECEIVED),
                    jsonObject.getLong(TIMESTAMP));

        } else {    // record without split, counted as cellular
            // Example: {bytes_sent: 10, bytes_received: 20, timestamp: 5} gives cellular 10 sent
            // and 20 received, wifi 0 and 0, timestamp 5.
            return new BrowserDataUsageRecord(
                    jsonObject.getLong(BYTES_SENT),
                    jsonObject.getLong(BYTES_RECEIVED),
                    0,
                    0,
                    jsonObject.getLong(TIMESTAMP));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BrowserDataUsageRecord) {
            BrowserDataUsageRecord otherRecord = (BrowserDataUsageRecord) obj;
            // All five fields must match, so records with identical counters but different
            // timestamps are unequal.
            return timestamp == otherRecord.getTimestamp()
                    && cellularBytesSent == otherRecord.getCellularBytesSent()
                    && cellularBytesReceived == otherRecord.getCellularBytesReceived()
                    && wifiBytesSent == otherRecord.getWifiBytesSent()
                    && wifiBytesReceived == otherRecord.getWifiBytesReceived();
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of each field in the same order that equals compares them, so
        // equal records always get equal hashes.
        int hash = 953;
        hash = updateHash(hash, String.valueOf(timestamp));
        hash = updateHash(hash, String.valueOf(cellularBytesSent));
        hash = updateHash(hash, String.valueOf(cellularBytesReceived));
        hash = updateHash(hash, String.valueOf(wifiBytesSent));
        hash = updateHash(hash, String.valueOf(wifiBytesReceived));

        return hash;
    }

    private int updateHash(int hash, String token) {
        for (int i = 0; i < token.length(); i++) {
            // Polynomial rolling hash over the characters, with int overflow wrapping as Java
            // defines. Example: from hash h, token "12" gives 127*(127*h+'1')+'2'.
            hash = 127 * hash + token.charAt(i);
        }

        return hash;
    }

    /**
     * Adds the counters but replaces the timestamp rather than keeping the larger one, so
     * accumulating records out of time order leaves the timestamp of whichever came last.
     */
    public void accumulate(BrowserDataUsageRecord record) {
        cellularBytesSent += record.getCellularBytesSent();
        cellularBytesReceived += record.getCellularBytesReceived();
        wifiBytesSent += record.getWifiBytesSent();
        wifiBytesReceived += record.getWifiBytesReceived();
        timestamp = record.getTimestamp();
    }

    /**
     * Same as the record form, but takes raw values so no temporary record is needed.
     */
    public void accumulate(long cellularBytesSent, long cellularBytesReceived, long wifiBytesSent,
                           long wifiBytesReceived, long timestamp) {
        this.cellularBytesSent += cellularBytesSent;
        this.cellularBytesReceived += cellularBytesReceived;
        this.wifiBytesSent += wifiBytesSent;
        this.wifiBytesReceived += wifiBytesReceived;
        this.timestamp = timestamp;
    }

    public long getCellularBytesSent() {
        return cellularBytesSent;
    }

    public long getCellularBytesReceived() {
        return cellularBytesReceived;
    }

    public long getWifiBytesSent() {
        return wifiBytesSent;
    }

    public long getWifiBytesReceived() {
        return wifiBytesReceived;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Totals combine both networks. Example: cellular 10 sent and 20 received plus wifi 1 sent and
     * 2 received gives 11 sent, 22 received, and getTotalBytes 33.
     */
    public long getTotalBytesSent() {
        return wifiBytesSent + cellularBytesSent;
    }

    public long getTotalBytesReceived() {
        return wifiBytesReceived + cellularBytesReceived;
    }

    public long getTotalBytes(){
        return getTotalBytesReceived() + getTotalBytesSent();
    }
}
