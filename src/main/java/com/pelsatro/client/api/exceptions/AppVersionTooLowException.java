/*
 * Signals a client build below what the server accepts, and carries the server's minimum supported
 * and suggested version numbers plus a download URL. Both constructors set the same message
 * resource. The map constructor parses at once, while FIBError.getError uses the no-arg
 * constructor and then calls parseExtraData, so either path fills the fields.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;
import com.pelsatro.client.util.MapUtil;

import java.util.Map;

public class AppVersionTooLowException extends FIBError {
    /**
     * These three keys name the entries that parseExtraData reads from the response map.
     */
    public static String MINIMUM_APP_VERSION = "MINIMUM_APP_VERSION";
    public static String MINIMUM_SUGGESTED_APP_VERSION = "minimum_suggested_app_version";
    public static String URL_FOR_APK_DOWNLOAD = "url_for_apk_download";

    private int minimumSupportedVersion;
    private int minimumSuggestedVersion;
    private String urlForApkDownload;

    public AppVersionTooLowException() {
        errorStringId = R.string.app_version_too_low;
    }

    public AppVersionTooLowException(Map<String, Object> responseMap) {
        errorStringId = R.string.app_version_too_low;
        parseExtraData(responseMap);
    }

    @Override
    public void parseExtraData(Map<String, Object> responseMap) {
        super.parseExtraData(responseMap);

        minimumSupportedVersion = MapUtil.getResponseDataItem(responseMap, Integer.class, MINIMUM_APP_VERSION, 0);
        minimumSuggestedVersion = MapUtil.getResponseDataItem(responseMap, Integer.class, MINIMUM_SUGGESTED_APP_VERSION, 0);
        urlForApkDownload = MapUtil.getResponseDataItem(responseMap, String.class, URL_FOR_APK_DOWNLOAD, null);
    }

    public int getMinimumSupportedVersion() {
        return minimumSupportedVersion;
    }

    public int getMinimumSuggestedVersion() { return minimumSuggestedVersion; }

    public String getUrlForApkDownload() {
        return urlForApkDownload;
    }
}
