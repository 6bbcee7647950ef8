package co.miravio.api.popularsites;

import co.miravio.models.WebsiteResource;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.util.Clock;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

public class PopularSitesRequest extends SignedJanaApiRequest {
    private static final String NAME = "name";
    private static final String URL = "url";
    private static final String ICON = "icon";
    private static final String POPULAR_SITES = "popular_sites";

    @Override
    protected String endpoint() {
        return "v1/get_popular_sites";
    }

    @Override
    public PopularSitesResponse getResponse() {
        return new PopularSitesResponse(response);
    }

    /**
     * Country and language are posted under plain "country" and "language" keys.
     */
    public PopularSitesRequest(String country, String language) {
        postArgs.put("country", country);
        postArgs.put("language", language);
    }

    public static class PopularSitesResponse extends JanaApiResponse {
        /** Vars */
        private ArrayList<WebsiteResource> popularSites;

        public PopularSitesResponse(final Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            if (isSuccessful()) {
                popularSites = new ArrayList<WebsiteResource>();
                final ArrayList responseData = getResponseDataItem(ArrayList.class, POPULAR_SITES);
                for (int i = 0; i < responseData.size(); ++i) {
                    HashMap popularSite = (HashMap) responseData.get(i);
                    // Every site gets the same local clock reading taken at parse time, not a
                    // value from the server. The third argument is always null.
                    popularSites.add(
                        new WebsiteResource(
                                (String) popularSite.get(NAME),
                                (String) popularSite.get(URL),
                                null,
                                (String) popularSite.get(ICON),
                                Clock.getInstance().getMillis()
                        )
                    );
                }
            }
        }

        public ArrayList<WebsiteResource> getPopularSites() {
            // Returns an empty list instead of null when the call failed or nothing was parsed, so
            // callers can iterate without a null check.
            return popularSites == null ? new ArrayList<>() : popularSites;
        }
    }
}
