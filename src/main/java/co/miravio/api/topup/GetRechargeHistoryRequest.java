/*
 * Sends a signed request for one phone number's recharge history and turns the reply's "topups"
 * list into TopupRecord objects. The request side only adds the phone number to postArgs and names
 * the v2 endpoint. getResponse wraps the stored HTTP response in the nested response class, whose
 * parseExtra builds the list that getTopupList returns.
 */
package co.miravio.api.topup;

import co.miravio.database.model.TopupRecord;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class GetRechargeHistoryRequest extends SignedJanaApiRequest {

    private static final String TOPUPS = "topups";
    private static final String AIRTIME_ID = "airtime_id";
    private static final String TIME = "time";
    private static final String BYTE_VALUE = "byte_value";
    private static final String TALKTIME_VALUE = "talktime_value";
    private static final String STATUS = "status";

    @Override
    protected String endpoint() {
        return "v2/get_recharge_history";
    }

    public GetRechargeHistoryRequest(String phoneNumber) {
        super();
        postArgs.put("phone_number", phoneNumber);

    }

    @Override
    public GetRechargeHistoryResponse getResponse() {
        return new GetRechargeHistoryResponse(response);

    }

    public static class GetRechargeHistoryResponse extends JanaApiResponse {

        List<TopupRecord> topupHistory;

        public GetRechargeHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {

            // The list is created before the null check, so a reply without a "topups" item gives
            // an empty list rather than null; until parseExtra runs, topupHistory is still null.
            topupHistory = new ArrayList<TopupRecord>();
            List<Map> topupList = getResponseDataItem(List.class, TOPUPS);
            if (topupList != null) {
                for (Map airtimeRecordMap : topupList) {
                    String rechargeId = MapUtils.getValue(airtimeRecordMap, String.class, AIRTIME_ID);
                    // Status, byte value and talktime value fall back to "" and 0 when absent, so
                    // a record {airtime_id: "a1", time: 1700} becomes ("a1", 1700, 0, 0, "");
                    // airtime_id and time are read with no fallback.
                    String status = MapUtils.getValueOrDefault(airtimeRecordMap, String.class, STATUS, "");
                    Number byteValueNumber = MapUtils.getValueOrDefault(airtimeRecordMap, Number.class, BYTE_VALUE, 0L);
                    Number talktimeValueNumber = MapUtils.getValueOrDefault(airtimeRecordMap, Number.class, TALKTIME_VALUE, 0L);
                    Number timeValueNumber = MapUtils.getValue(airtimeRecordMap, Number.class, TIME);

                    topupHistory.add(new TopupRecord(rechargeId, timeValueNumber.longValue(), byteValueNumber.longValue(), talktimeValueNumber.longValue(), status));
                }
            }


        }

        public List<TopupRecord> getTopupList() {
            return topupHistory;
        }
    }
}
