/*
 * Holds one top-up record: airtime ID, time, bytes and talk time added, and a RechargeStatus. The
 * String constructor converts the status with RechargeStatus.fromString and delegates to the other
 * constructor; there are no setters, so values are fixed at construction.
 */
package co.miravio.database.model;

import com.pelsatro.client.constant.RechargeStatus;

public class TopupRecord {
	private String airtimeID;
	private long timestamp;
	private long topupBytes;
	private long topupTalktime;
	private RechargeStatus status;

	public TopupRecord(String airtimeID, long timestamp, long topupBytes, long topupTalktime, String status) {
		this(airtimeID, timestamp, topupBytes, topupTalktime, RechargeStatus.fromString(status));
	}

	public TopupRecord(String airtimeID, long timestamp, long topupBytes, long topupTalktime, RechargeStatus status) {
		this.airtimeID = airtimeID;
		this.timestamp = timestamp;
		this.topupBytes = topupBytes;
		this.topupTalktime = topupTalktime;
		this.status = status;
	}

	public String getAirtimeID() {
		return airtimeID;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getTopupBytes() {
		return topupBytes;
	}

	public long getTopupTalktime() {
		return topupTalktime;
	}

	public RechargeStatus getStatus() {
		return status;
	}
}
