/*
 * API error shown with the app_version_too_low string. After the base parse, it reads two version
 * numbers and an APK download URL from the error map.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.Map;

public class AppVersionTooLowException extends JanaApiError {
    private int minimumAppVersion;
    private int minimumSuggestedAppVersion;
    private String apkDownloadUrl;

    public AppVersionTooLowException() {
        super();
        messageResId = R.string.app_version_too_low;
    }

    @Override
    public void parse(Map<String, Object> attributes) {
        super.parse(attributes);
        // MapUtils returns 0 when the key is absent or holds a non-Integer, such as a Double.
        minimumAppVersion = MapUtils.getValueOrDefault(attributes, Integer.class, "MINIMUM_APP_VERSION", 0);
        minimumSuggestedAppVersion = MapUtils.getValueOrDefault(attributes, Integer.class, "minimum_suggested_app_version", 0);
        apkDownloadUrl = MapUtils.getValueOrDefault(attributes, String.class, "url_for_apk_download", null);
    }
}
