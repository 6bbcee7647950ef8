package co.miravio.api.profiling;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

/**
 * Posts an ad-event payload and its version number to the device_state/ad_imp endpoint.
 */
public class ReportAdEventsRequest extends SignedJanaApiRequest {
    /** Vars */
    public static final String TAG = ReportAdEventsRequest.class.getSimpleName();
    public static final String PARAM_PAYLOAD = "payload";
    public static final String PARAM_VERSION = "version";

    @Override
    protected String endpoint() {
        return "v1/device_state/ad_imp";
    }

    public ReportAdEventsRequest(String payload, int version) {
        postArgs.put(PARAM_PAYLOAD, payload);
        postArgs.put(PARAM_VERSION, version);
    }

    @Override
    public ReportBrowsingActivityResponse getResponse() {
        return new ReportBrowsingActivityResponse(response);
    }

    /**
     * Reads the payload back from the post arguments, so it returns exactly what was passed to the
     * constructor.
     */
    public String getPayload() {
        return (String) postArgs.get(PARAM_PAYLOAD);
    }

    /**
     * Carries no parsed fields, so callers use only the base response state.
     */
    public static class ReportBrowsingActivityResponse extends JanaApiResponse {
        public ReportBrowsingActivityResponse(final Response response) {
            super(response);
        }
    }
}
