/*
 * Holds one Lucky Browser reward: its time in milliseconds, credit index and credit amount. The
 * day key is derived from the timestamp on each call rather than stored, so it always matches the
 * timestamp.
 */
package co.miravio.database.model;

import co.miravio.utilities.Timestamp;

public class LuckyBrowserReward {
	private long timestamp;
	private int creditIndex, creditAmount;

	public LuckyBrowserReward(long timestamp, int creditIndex, int creditAmount) {
		this.timestamp = timestamp;
		this.creditIndex = creditIndex;
		this.creditAmount = creditAmount;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getTimestampDay() {
		return Timestamp.floorMillisToDay(getTimestamp());
	}

	public int getCreditIndex() {
		return creditIndex;
	}

	public int getCreditAmount() {
		return creditAmount;
	}
}
