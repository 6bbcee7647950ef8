package com.pelsatro.client.models;

import com.pelsatro.client.constant.RechargeStatus;
import com.pelsatro.client.constant.TopupType;

/**
 * Represents a server side topup item.
 */
public class Topup {

    /**
     * Fields other than uuid, timestamp and bytes stay null or zero when built with the
     * three-argument constructor.
     */
    private String uuid;
    private long timestamp;
    private long bytes;
    private RechargeStatus status;
    private long talktimeAmount;
    private TopupType type;


    /**
     * Create a topup with only id, timestamp and amount.
     *
     * @param uuid    unique id of a topup.
     * @param timestamp  when topup is created.
     * @param bytes   top-up resources amount.
     */
    public Topup(String uuid, long timestamp, long bytes) {
        this.uuid = uuid;
        this.timestamp = timestamp;
        this.bytes = bytes;
    }

    /**
     * Constructs a Topup object
     * @param uuid unique id of a topup
     * @param timestamp  when topup is created.
     * @param bytes topup resources amount
     * @param status what status topup has
     * @param talktimeAmount talktime amount
     * @param type topup type, parsed into a TopupType value
     */
    public Topup(String uuid, long timestamp, long bytes, String status, long talktimeAmount, String type) {
        this.uuid = uuid;
        this.timestamp = timestamp;
        this.bytes = bytes;
        this.status = RechargeStatus.fromString(status);
        this.talktimeAmount = talktimeAmount;
        this.type = TopupType.fromString(type);
    }

    /**
     * Get unique id.
     * @return unique id of a topup.
     */
    public String getUuid() {
        return this.uuid;
    }

    /**
     * Get timestamp.
     * @return timestamp of a topup.
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Get top-up amount.
     * @return top-up amount in bytes.
     */
    public long getBytes() {
        return this.bytes;
    }

    public RechargeStatus getStatus() {
        return status;
    }
    public long getTalktimeAmount() {
        return talktimeAmount;
    }

    public TopupType getType() {
        return type;
    }
}
