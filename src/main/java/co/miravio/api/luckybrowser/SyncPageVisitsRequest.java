/*
 * Uploads visited lucky browser pages. The constructor turns each LuckyBrowserUrl into a map
 * holding its day timestamp and url, and posts the whole list under "page_urls". The response adds
 * nothing beyond the base response.
 */
package co.miravio.api.luckybrowser;

import co.miravio.database.model.LuckyBrowserUrl;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class SyncPageVisitsRequest extends SignedJanaApiRequest {

    private static final String PAGE_URLS = "page_urls";

    public SyncPageVisitsRequest(Collection<LuckyBrowserUrl> luckyBrowserUrls) {
        // An empty collection still posts "page_urls" with an empty list.
        List<Map<String, Object>> pageUrls = new ArrayList<>();
        for (LuckyBrowserUrl luckyBrowserUrl : luckyBrowserUrls) {
            // A new map is made for each url, so entries share no state.
            Map<String, Object> pageUrl = new HashMap<>();
            pageUrl.put("timestamp_day", luckyBrowserUrl.getVisitTimestampDay());
            pageUrl.put("url", luckyBrowserUrl.getUrl());
            pageUrls.add(pageUrl);
        }
        postArgs.put(PAGE_URLS, pageUrls);
    }

    @Override
    protected String endpoint() {
        return "v1/lucky_browser_sync_page_visits";
    }

    @Override
    public SyncPageVisitsResponse getResponse() {
        return new SyncPageVisitsResponse(response);
    }

    public static class SyncPageVisitsResponse extends JanaApiResponse {

        public SyncPageVisitsResponse(Response response) {
            super(response);
        }
    }
}
