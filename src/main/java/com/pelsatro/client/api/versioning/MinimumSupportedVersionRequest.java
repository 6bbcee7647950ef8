/*
 * Queries the minimum_supported_version endpoint and exposes the smallest app version the server
 * accepts, a suggested version with its description, and an APK download URL. The response counts
 * as successful only when the base check passes and the parsed minimum version is above zero.
 */
package com.pelsatro.client.api.versioning;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

public class MinimumSupportedVersionRequest extends SignedFIBRequest {

    private static final String MINIMUM_VERSION = "minimum_version";
    private static final String MINIMUM_SUGGESTED_VERSION = "minimum_suggested_version";
    private static final String MINIMUM_SUGGESTED_VERSION_DESC = "minimum_suggested_version_desc";
    private static final String URL_FOR_APK_DOWNLOAD = "url_for_apk_download";

    public static class MinimumSupportedVersionResponse extends FIBResponse {

        private int minimumSupportedVersion;
        private int minimumSuggestedVersion;
        private String minimumSuggestedVersionDesc;
        private String urlforApkDownload;

        public MinimumSupportedVersionResponse(Response response) {
            super(response);
            // A reply whose minimum_version is 0 or negative, or absent so that the 0 passed in
            // parseExtra is used, marks the response unsuccessful even if the base check passed.
            this.setSuccessful(this.isSuccessful() && (minimumSupportedVersion > 0));
        }

        @Override
        protected void parseExtra() {
            // Reading as Number lets intValue below convert any numeric type; a fractional value
            // is truncated, e.g. 41.9 becomes 41.
            Number minimumVersionObj = getResponseDataItem(Number.class, MINIMUM_VERSION, 0);
            Number minimumSuggestedVersionObj = getResponseDataItem(Number.class, MINIMUM_SUGGESTED_VERSION, 0);
            urlforApkDownload = getResponseDataItem(String.class, URL_FOR_APK_DOWNLOAD, null);
            minimumSuggestedVersionDesc = getResponseDataItem(String.class, MINIMUM_SUGGESTED_VERSION_DESC, null);

            minimumSupportedVersion = minimumVersionObj.intValue();
            minimumSuggestedVersion = minimumSuggestedVersionObj.intValue();
        }

        /**
         * @return minimum supported version
         */
        public int getMinimumSupportedVersion() {
            return this.minimumSupportedVersion;
        }

        /**
         * @return minimum suggested version
         */
        public int getMinimumSuggestedVersion() {
            return this.minimumSuggestedVersion;
        }

        /**
         * @return minimum suggested version description
         */
        public String getMinimumSupportedVersionDesc() {
            // Returns the minimum_suggested_version_desc value.
            return this.minimumSuggestedVersionDesc;
        }

        /**
         * @return Url for APK download
         */
        public String getUrlForApkDownload() {
            return this.urlforApkDownload;
        }
    }

    @Override
    protected String endpoint() {
        return "minimum_supported_version";
    }

    @Override
    public MinimumSupportedVersionResponse getResponse() {
        return new MinimumSupportedVersionResponse(response);
    }

}
