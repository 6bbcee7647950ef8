package co.miravio.api.deals;

import co.miravio.models.DealOfTheDay;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

/**
 * Fetches the day's deals from v1/get_deals_of_the_day. Only the base signed request data is sent,
 * with no extra post arguments.
 */
public class DealsOfTheDayRequest extends SignedJanaApiRequest {
    /** Vars */
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String DEAL_URL = "deal_url";
    private static final String IMAGE_URL = "image_url";
    private static final String AVAILABILITY = "availability";
    private static final String TIMESTAMP = "timestamp";
    private static final String DEALS_OF_THE_DAY = "deals_of_the_day";

    @Override
    protected String endpoint() {
        return "v1/get_deals_of_the_day";
    }

    @Override
    public DealsOfTheDayResponse getResponse() {
        return new DealsOfTheDayResponse(response);
    }

    public static class DealsOfTheDayResponse extends JanaApiResponse {
        /** Vars */
        private ArrayList<DealOfTheDay> dealsOfTheDay;

        public DealsOfTheDayResponse(final Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // The list is built only when the call succeeded, so getDealsOfTheDay returns null
            // after a failed call.
            if (isSuccessful()) {
                dealsOfTheDay = new ArrayList<DealOfTheDay>();
                ArrayList responseData = getResponseDataItem(ArrayList.class, DEALS_OF_THE_DAY);
                // Each entry is read as a map keyed by the constants above. The argument order
                // here must match the DealOfTheDay constructor's parameter order.
                for (int i = 0; responseData != null && i < responseData.size(); ++i) {
                    HashMap dealOfTheDay = (HashMap) responseData.get(i);
                    dealsOfTheDay.add(
                        new DealOfTheDay(
                            (String) dealOfTheDay.get(TITLE),
                            (String) dealOfTheDay.get(DESCRIPTION),
                            (String) dealOfTheDay.get(DEAL_URL),
                            (String) dealOfTheDay.get(IMAGE_URL),
                            (boolean) dealOfTheDay.get(AVAILABILITY),
                            (int) dealOfTheDay.get(TIMESTAMP)
                        )
                    );
                }
            }
        }

        public ArrayList<DealOfTheDay> getDealsOfTheDay() {
            return dealsOfTheDay;
        }
    }
}
