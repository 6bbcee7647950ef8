/*
 * Collects the optional settings of an ad unit: a timestamp, a title paired with a body, and an
 * icon URL. Each has check tells whether its setter supplied a value; the timestamp counts once
 * set, while the strings count only when StringUtils.isEmpty rejects them.
 */
package com.pelsatro.fibadutils;

import com.pelsatro.fibadutils.util.StringUtils;

public class AdUnitData {

    private Long timestamp = null;
    private String title = null;
    private String body = null;
    private String iconUrl = null;

    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    public void setTitleAndBody(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public void setIconUrl(String url) {
        this.iconUrl = url;
    }

    public boolean hasTimestamp() {
        return timestamp != null;
    }

    public boolean hasTitleAndBody() {
        // True only when both title and body pass the check; one missing part makes this false.
        return !(StringUtils.isEmpty(title) || StringUtils.isEmpty(body));
    }

    public boolean hasIconUrl() {
        return !StringUtils.isEmpty(iconUrl);
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
