/*
 * Fetches the usage history from the signed fetch_data_usage endpoint and turns it into a list of
 * daily aggregates. The response reads the data_history list, keeps each entry that has both a
 * timestamp and a data_used number, and converts both to long. A missing history marks the
 * response unsuccessful and leaves the list null, while an empty history yields an empty list.
 */
package com.pelsatro.client.api.datausage;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.models.datausage.DailyAggregatedUsageData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class FetchDataUsageRequest extends SignedFIBRequest {

    public static final String TAG = FetchDataUsageRequest.class.getSimpleName();

    private static final String DATA_HISTORY = "data_history";
    private static final String TIMESTAMP = "timestamp";
    private static final String DATA_USED = "data_used";

    @Override
    protected String endpoint() {
        return "fetch_data_usage";
    }

    @Override
    public FetchDataUsageResponse getResponse() {
        return new FetchDataUsageResponse(this.response);
    }

    public static class FetchDataUsageResponse extends FIBResponse {

        private List<DailyAggregatedUsageData> aggregatedUsageData;

        public FetchDataUsageResponse(Response r) { super(r); }

        @Override
        protected void parseExtra() {
            final List rawDataHistory = this.getResponseDataItem(List.class, DATA_HISTORY);

            if (rawDataHistory == null) {
                this.setSuccessful(false);
            } else {
                this.aggregatedUsageData = new ArrayList<>();

                final List<Map> rawData = rawDataHistory;
                for (final Map rawDataPoint : rawData) {
                    // Entries missing either key are skipped rather than failing the whole parse;
                    // an explicit null value is caught by the check below.
                    if (!rawDataPoint.containsKey(TIMESTAMP) || !rawDataPoint.containsKey(DATA_USED)) {
                        continue;
                    }

                    final Number timestamp = (Number)rawDataPoint.get(TIMESTAMP);
                    final Number dataUsed = (Number)rawDataPoint.get(DATA_USED);

                    if (dataUsed == null || timestamp == null) {
                        continue;
                    }

                    // Example: [{timestamp: 100, data_used: 5}, {timestamp: 200}] yields one
                    // record built from 100 and 5.
                    this.aggregatedUsageData.add(new DailyAggregatedUsageData(timestamp.longValue(), dataUsed.longValue()));
                }
            }
        }

        public List<DailyAggregatedUsageData> getAggregatedUsageData() {
            return this.aggregatedUsageData;
        }
    }

}
