/*
 * Calls the v1/get_rewards endpoint and parses the reply with GetRewardsResponse, which reuses the
 * data-usage parsing of GetBrowserDataUsageResponse and adds a reward_value field.
 */
package co.miravio.api.datausage;

import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class GetRewards extends SignedJanaApiRequest {
    private static final String REWARD_VALUE = "reward_value";

    public class GetRewardsResponse extends GetBrowserDataUsageRequest.GetBrowserDataUsageResponse {

        private Integer rewardValue;

        public GetRewardsResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // The parent parse runs first, so all data-usage fields are filled before
            // reward_value. rewardValue stays null when the response is not successful.
            super.parseExtra();

            if (isSuccessful()) {
                rewardValue = getResponseDataItem(Integer.class, REWARD_VALUE, 0);
            }
        }

        public Integer getRewardValue() {
            return rewardValue;
        }
    }

    @Override
    protected String endpoint() {
        return "v1/get_rewards";
    }

    @Override
    public GetRewardsResponse getResponse() {
        return new GetRewardsResponse(response);
    }
}
