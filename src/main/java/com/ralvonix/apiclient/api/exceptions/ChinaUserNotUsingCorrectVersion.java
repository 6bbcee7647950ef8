/*
 * API error shown with the invalid_china_version string. Besides the base message, it keeps the
 * url_for_apk_download string, which is null when the key is absent or the value is not a String.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.Map;

public class ChinaUserNotUsingCorrectVersion extends JanaApiError {
    private String apkDownloadUrl;

    public ChinaUserNotUsingCorrectVersion() {
        super();
        messageResId = R.string.invalid_china_version;
    }

    @Override
    public void parse(Map<String, Object> attributes) {
        super.parse(attributes);
        apkDownloadUrl = MapUtils.getValueOrDefault(attributes, String.class, "url_for_apk_download", null);
    }
}
