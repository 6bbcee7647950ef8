/*
 * Pairs a day timestamp with a data-usage amount, both set in the constructor and read only
 * through the two getters.
 */
package com.pelsatro.client.models.datausage;

public class DailyAggregatedUsageData {

    private long timestampDay;
    private long dataUsage;

    public DailyAggregatedUsageData(long timestampDay, long dataUsage) {
        this.timestampDay = timestampDay;
        this.dataUsage = dataUsage;
    }

    public long getTimestampDay() {
        return timestampDay;
    }

    public long getDataUsage() {
        return dataUsage;
    }
}
