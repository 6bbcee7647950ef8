/*
 * Fetches the recharge history for one phone number and turns each entry of the returned topups
 * list into a RechargeItem. The constructor puts the number into the POST arguments. parseExtra
 * builds the list and fills absent fields with fixed defaults, and getTopupList hands that list
 * out.
 */
package com.pelsatro.client.api.topup;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.models.RechargeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class GetRechargeHistoryRequest extends SignedFIBRequest {

    private static final String TOPUPS = "topups";
    @Override
    protected String endpoint() {
        return "get_recharge_history";
    }

    public GetRechargeHistoryRequest(String phoneNumber) {
        postArgs.put("phone_number", phoneNumber);
    }

    @Override
    public FIBResponse getResponse() {
        return new GetRechargeHistoryResponse(response);
    }

    public static class GetRechargeHistoryResponse extends FIBResponse {
        ArrayList<RechargeItem> topupHistory;
        public GetRechargeHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra(){
            // The list is created before the lookup, so once parseExtra runs, a response without
            // topups gives an empty list rather than null.
            topupHistory = new ArrayList<RechargeItem>();
            List<Map<String,String>> topups =  getResponseDataItem(
                    List.class,
                    TOPUPS
            );
            if(topups != null){
                for (int i = 0; i < topups.size(); i++) {
                    Map<String, String> parsed = topups.get(i);
                    // Each field falls back to a default when absent: an empty status, byte value
                    // "0", talktime value and airtime id "None", and time 0.
                    String status = "";
                    if(parsed.get("status") != null)
                        status = parsed.get("status");
                    String byteValue = "0";
                    if(parsed.get("byte_value") != null)
                         byteValue = parsed.get("byte_value");
                    String talktimeValue = "None";
                    if(parsed.get("talktime_value") != null)
                        talktimeValue = parsed.get("talktime_value");
                    Long time = 0L;
                    if(parsed.get("time") != null)
                        time = Long.parseLong(parsed.get("time"));
                    String airtimeId = "None";
                    if(parsed.get("airtime_id") != null)
                        airtimeId = parsed.get("airtime_id");
                    topupHistory.add(new RechargeItem(status,byteValue,talktimeValue,time,airtimeId));
                }
            }
        }

        public ArrayList<RechargeItem> getTopupList() {
            return topupHistory;
        }
    }
}
