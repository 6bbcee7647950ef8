/*
 * Posts a browsing history payload string and a version number to the history endpoint. The nested
 * response carries nothing beyond the base response.
 */
package co.miravio.api.profiling;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

/**
 * Makes a request to the server that a browsing event has occurred
 */
public class ReportBrowsingActivity extends SignedJanaApiRequest {

    public static final String TAG = ReportBrowsingActivity.class.getSimpleName();

    /**
     * @return endpoint for this API
     */
    @Override
    protected String endpoint() {
        return "v1/device_state/history";
    }

    /**
     * The av argument is sent under the "version" key next to the payload.
     */
    public ReportBrowsingActivity(String payload, int av) {
        postArgs.put("payload", payload);
        postArgs.put("version", av);
    }

    @Override
    public ReportBrowsingActivityResponse getResponse() {
        return new ReportBrowsingActivityResponse(response);
    }

    /**
     * Returns the payload string the constructor put into postArgs.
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
