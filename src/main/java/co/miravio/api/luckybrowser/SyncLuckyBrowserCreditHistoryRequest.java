/*
 * Downloads the lucky browser credit history and turns each entry into a LuckyBrowserReward.
 * parseExtra first runs the base parsing, then reads the "credits" list from the response data. It
 * marks the response unsuccessful when the list is absent; otherwise it builds rewardList in
 * server order from each entry's timestamp, page index and point value.
 */
package co.miravio.api.luckybrowser;

import co.miravio.database.model.LuckyBrowserReward;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class SyncLuckyBrowserCreditHistoryRequest extends SignedJanaApiRequest {

    private static final String CREDITS = "credits";
    private static final String TIMESTAMP = "timestamp";
    private static final String POINT_VALUE = "point_value";
    private static final String PAGE_INDEX = "page_index";

    @Override
    protected String endpoint() {
        return "v1/lucky_browser_sync_credits";
    }

    @Override
    public SyncLuckyBrowserCreditHistoryResponse getResponse() {
        return new SyncLuckyBrowserCreditHistoryResponse(response);
    }

    public static class SyncLuckyBrowserCreditHistoryResponse extends JanaApiResponse {

        private List<LuckyBrowserReward> rewardList;

        public SyncLuckyBrowserCreditHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            super.parseExtra();
            List creditHistory = getResponseDataItem(List.class, CREDITS);
            if (creditHistory == null) {
                // rewardList stays null here, so callers must check isSuccessful or null before
                // iterating.
                setSuccessful(false);
            } else {
                // An empty credits list yields an empty, non-null rewardList.
                rewardList = new ArrayList<>();
                // Each element is treated as a string-keyed map.
                for (Map<String, Object> creditObj : (List<Map<String, Object>>) creditHistory) {
                    long creditTimestamp = (long) MapUtils.getValue(creditObj, Number.class, TIMESTAMP);
                    int pageIndex = (int) MapUtils.getValue(creditObj, Number.class, PAGE_INDEX);
                    int pointValue = (int) MapUtils.getValue(creditObj, Number.class, POINT_VALUE);
                    // The constructor takes timestamp, page index and point value in that order,
                    // which differs from the order of the keys declared above.
                    rewardList.add(new LuckyBrowserReward(creditTimestamp, pageIndex, pointValue));
                }
            }
        }

        public List<LuckyBrowserReward> getRewardList() {
            return rewardList;
        }
    }
}
