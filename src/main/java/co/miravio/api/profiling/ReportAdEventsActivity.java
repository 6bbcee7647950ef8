/*
 * Posts an ad event payload string and a version number to the ad impression endpoint. The nested
 * response type has the same simple name as the one in ReportBrowsingActivity but is a separate
 * class with no extra fields.
 */
package co.miravio.api.profiling;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

/**
 * Makes a request to the server reporting ad events
 */
public class ReportAdEventsActivity extends SignedJanaApiRequest {

    public static final String TAG = ReportAdEventsActivity.class.getSimpleName();

    /**
     * @return endpoint for this API
     */
    @Override
    protected String endpoint() {
        return "v1/device_state/ad_imp";
    }

    /**
     * The av argument is sent under the "version" key.
     */
    public ReportAdEventsActivity(String payload, int av) {
        postArgs.put("payload", payload);
        postArgs.put("version", av);
    }

    @Override
    public ReportBrowsingActivityResponse getResponse() {
        return new ReportBrowsingActivityResponse(response);
    }

    /**
     * Reads the payload back from postArgs, returning the value the constructor stored.
     */
    public String getPayload() {
        return (String) postArgs.get("payload");
    }

    public static class ReportBrowsingActivityResponse extends JanaApiResponse {

        public ReportBrowsingActivityResponse(Response response) {
            super(response);
        }
    }
}
