/*
 * Asks the topup_history endpoint for topups, sending a last known topup and an expected byte
 * value, and parses the returned topup_list into Topup objects. A missing list marks the response
 * unsuccessful. Otherwise the validity flag is read, and an entry is kept only when its uuid,
 * timestamp and byte value all come back non-null.
 */
package com.pelsatro.client.api.topup;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.models.Topup;
import com.pelsatro.client.util.MapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class GetTopupHistoryRequest extends SignedFIBRequest {


    private static final String BYTE_VALUE = "byte_value";
    private static final String EXPECTED_BYTE_VALUE = "expected_byte_value";
    private static final String LAST_KNOWN_TOPUP = "last_known_topup";
    private static final String TALKTIME_VALUE = "talktime_value";
    private static final String TIMESTAMP = "timestamp";
    private static final String TOPUP_HISTORY_VALID = "topup_history_valid";
    private static final String TOPUP_LIST = "topup_list";
    private static final String TOPUP_STATUS = "status";
    private static final String TOPUP_TYPE = "topup_type";
    private static final String UUID = "uuid";



    @Override
    protected String endpoint() {
        return "topup_history";
    }

    /**
     * Both values go into the POST arguments under last_known_topup and expected_byte_value, boxed
     * as Long.
     */
    public GetTopupHistoryRequest(long lastKnownTopup, long expectedByteValue) {
        postArgs.put(LAST_KNOWN_TOPUP, lastKnownTopup);
        postArgs.put(EXPECTED_BYTE_VALUE, expectedByteValue);
    }

    @Override
    public FIBResponse getResponse() {
        return new GetTopupHistoryResponse(response);
    }

    public static class GetTopupHistoryResponse extends FIBResponse {
        /**
         * Stays null when the response has no topup_list, so check isSuccessful before reading it.
         */
        List<Topup> topupHistory;
        boolean topupHistoryValid;

        public GetTopupHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Response can contain valid,
            // not valid,
            // or use standard unknown error if not topup list at all.
            List<Map> topupListResponse =  getResponseDataItem(
                    List.class,
                    TOPUP_LIST
            );
            if(topupListResponse == null){
                setSuccessful(false);
            }else{
                // An absent topup_history_valid flag counts as true, so only an explicit false
                // marks the history as invalid.
                topupHistoryValid = getResponseDataItem(
                        Boolean.class,
                        TOPUP_HISTORY_VALID,
                        true
                ).booleanValue();

                topupHistory = new ArrayList<Topup>();
                for(Map data : topupListResponse) {
                    // The key check skips incomplete entries. The null check below also drops
                    // entries whose lookups return null.
                    if (data.containsKey(TIMESTAMP) && data.containsKey(UUID) && data.containsKey(BYTE_VALUE)) {
                        String uuid = MapUtil.getResponseDataItem(data, String.class, UUID);
                        Number timestamp = MapUtil.getResponseDataItem(data, Number.class, TIMESTAMP);
                        Number byteValue = MapUtil.getResponseDataItem(data, Number.class, BYTE_VALUE);
                        String status = MapUtil.getResponseDataItem(data, String.class, TOPUP_STATUS);
                        // Status and topup type may be null, and a missing talktime value becomes
                        // -1. For example, an entry with only uuid, timestamp 1700 and byte_value
                        // 500 yields talktime -1.
                        Number talktimeValue = MapUtil.getResponseDataItem(data, Number.class, TALKTIME_VALUE, -1);
                        String topupType = MapUtil.getResponseDataItem(data, String.class, TOPUP_TYPE);
                        if (uuid != null && byteValue != null && timestamp != null)
                            topupHistory.add(new Topup(
                                    uuid,
                                    timestamp.longValue(),
                                    byteValue.longValue(),
                                    status,
                                    talktimeValue.longValue(),
                                    topupType
                            ));
                    }
                }
            }
        }

        public boolean isTopupHistoryValid(){
            return topupHistoryValid;
        }

        public List<Topup> getTopupList() {
            return topupHistory;
        }
    }
}
