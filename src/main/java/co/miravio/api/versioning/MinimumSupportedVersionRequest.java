/*
 * Calls the signed v1/minimum_supported_version endpoint and reads a required minimum version, a
 * suggested minimum version and two description strings from the reply. getResponse wraps the
 * request's stored okhttp response in the nested response class. Its constructor hands the
 * response to the base class and then marks the result unsuccessful unless a positive minimum
 * version was parsed, so callers can rely on isSuccessful alone.
 */
package co.miravio.api.versioning;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class MinimumSupportedVersionRequest extends SignedJanaApiRequest {

    private static final String MINIMUM_VERSION = "minimum_version";
    private static final String MINIMUM_SUGGESTED_VERSION = "minimum_suggested_version";
    private static final String MINIMUM_SUGGESTED_VERSION_DESC = "minimum_suggested_version_desc";
    private static final String MINIMUM_SUGGESTED_VERSION_DESC_LOCAL = "minimum_suggested_version_desc_local";

    @Override
    protected String endpoint() {
        return "v1/minimum_supported_version";
    }

    @Override
    public MinimumSupportedVersionResponse getResponse() {
        return new MinimumSupportedVersionResponse(response);
    }

    public static class MinimumSupportedVersionResponse extends JanaApiResponse {

        /**
         * These fields have no initializers; if parseExtra runs from the superclass constructor,
         * an initializer here would run after it and overwrite the parsed value with 0.
         */
        private int minimumSupportedVersion;
        private int minimumSuggestedVersion;
        private String minimumSuggestedVersionDesc;
        private String minimumSuggestedVersionDescLocal;

        public MinimumSupportedVersionResponse(Response response) {
            super(response);
            // A response without a positive minimum version is treated as a failure.
            setSuccessful(isSuccessful() && (minimumSupportedVersion > 0));
        }

        @Override
        protected void parseExtra() {
            // Reading as Number rather than Integer accepts whatever numeric type the data holds;
            // intValue then truncates, so 12.7 becomes 12, and the default 0 fails the positive
            // check in the constructor.
            Number minimumVersion = getResponseDataItem(Number.class, MINIMUM_VERSION, 0);
            Number minimumSuggestedVersion = getResponseDataItem(Number.class, MINIMUM_SUGGESTED_VERSION, 0);
            // Both description strings default to null, unlike the two versions, so callers must
            // handle a null text.
            minimumSuggestedVersionDesc = getResponseDataItem(String.class, MINIMUM_SUGGESTED_VERSION_DESC, null);
            minimumSuggestedVersionDescLocal = getResponseDataItem(String.class, MINIMUM_SUGGESTED_VERSION_DESC_LOCAL, null);
            this.minimumSupportedVersion = minimumVersion.intValue();
            this.minimumSuggestedVersion = minimumSuggestedVersion.intValue();
        }

        public int getMinimumSupportedVersion() {
            return minimumSupportedVersion;
        }

        public int getMinimumSuggestedVersion() {
            return minimumSuggestedVersion;
        }

        /**
         * Returns the value read from the minimum_suggested_version_desc key, the same source as
         * the suggested version.
         */
        public String getMinimumSupportedVersionDesc() {
            return minimumSuggestedVersionDesc;
        }

        public String getMinimumSupportedVersionDescLocal() {
            return minimumSuggestedVersionDescLocal;
        }
    }
}
