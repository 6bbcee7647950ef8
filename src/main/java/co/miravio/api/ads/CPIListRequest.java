/*
 * Signed API request for the list of CPI app-install ads. The no-argument constructor sends an
 * empty "urls" list, and the language constructor sends a "language" field instead. On a
 * successful response, CPIListResponse turns each "cpi_list" entry into a CPIAd and builds a map
 * from each URL to its category list. Both response fields stay null unless parseExtra runs on a
 * successful response, so callers must check for null.
 */
package co.miravio.api.ads;

import co.miravio.models.ads.CPIAd;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

public class CPIListRequest extends SignedJanaApiRequest {

    /**
     * JSON keys used in the request and the response.
     */
    private static final String CPI_LIST = "cpi_list";
    private static final String URLS = "urls";
    private static final String PLACEMENTS = "placements";
    private static final String NAME = "name";
    private static final String PLAYSTORE_LINK = "playstore_link";
    private static final String PACKAGE_ID = "package_id";
    private static final String ICON_URL = "icon_url";
    private static final String COST = "cost";
    private static final String RATING = "rating";
    private static final String CATEGORIES = "categories";
    private static final String DESCRIPTION = "description";
    private static final String TRACKING_LINK = "tracking_link";
    private static final String HERO_URL = "hero_url";
    private static final String BACKGROUND_URL = "background_url";
    private static final String URL = "url";

    @Override
    protected String endpoint() {
        return "v1/get_beautiful_ads_cpi_list";
    }

    @Override
    public CPIListRequest.CPIListResponse getResponse() { return new CPIListRequest.CPIListResponse(response); }

    public CPIListRequest() {
        super();
        postArgs.put(URLS, new ArrayList<String>());
    }

    public CPIListRequest(String language) {
        super();
        // Lowercasing with Locale.ENGLISH keeps the code the same whatever the device locale; a
        // null language is still sent as null.
        if (language != null) {
            language = language.toLowerCase(Locale.ENGLISH);
        }
        postArgs.put("language", language);
    }

    public static class CPIListResponse extends JanaApiResponse {
        private ArrayList<CPIAd> cpiAdList;
        private HashMap<String, ArrayList<String>> urlWithCategories;

        public CPIListResponse(Response response) {
            super(response);
        }
        @Override
        protected void parseExtra() {
            if (isSuccessful()) {
                cpiAdList = new ArrayList<CPIAd>();
                urlWithCategories = new HashMap<String, ArrayList<String>>();
                // A successful response without "cpi_list" leaves the list empty.
                ArrayList<HashMap<String, Object>> adsReceived = (ArrayList<HashMap<String, Object>>) getResponseDataItem(ArrayList.class, CPI_LIST);
                // The top-level "categories" key holds URL entries, each with its own "url" and
                // "categories"; its empty-list default lets the second loop run zero times when
                // the key is absent.
                ArrayList<HashMap<String, Object>> urlsReceived = getResponseDataItem(ArrayList.class, CATEGORIES, new ArrayList<HashMap<String, Object>>());
                for (int i = 0; adsReceived != null && i < adsReceived.size(); i++) {
                    HashMap<String, Object> eachAd = adsReceived.get(i);
                    // Optional fields start as an empty string or empty list, so a missing key
                    // gives an empty value rather than null.
                    List<String> categories = new ArrayList<String>();
                    String description = "";
                    String tracking_link = "";
                    String hero_url = "";
                    String background_url = "";
                    List<String> placements = new ArrayList<>();
                    if (eachAd.containsKey("categories")) {
                        categories = (List<String>) eachAd.get("categories");
                    }
                    if (eachAd.containsKey("description")) {
                        description = (String) eachAd.get("description");
                    }
                    if (eachAd.containsKey("tracking_link")) {
                        tracking_link = (String) eachAd.get("tracking_link");
                    }
                    if (eachAd.containsKey("hero_url")) {
                        hero_url = (String) eachAd.get("hero_url");
                    }
                    if (eachAd.containsKey("background_url")) {
                        background_url = (String) eachAd.get("background_url");
                    }
                    if (eachAd.containsKey("placements")) {
                        placements = (List<String>) eachAd.get("placements");
                    }
                    // These six fields are read without a containsKey check, so a missing one is
                    // passed as null; cost and rating are expected as strings.
                    CPIAd cpiAd = new CPIAd((String) eachAd.get("name"),
                                            (String) eachAd.get("playstore_link"),
                                            (String) eachAd.get("package_id"),
                                            (String) eachAd.get("icon_url"),
                                            (String) eachAd.get("cost"),
                                            (String) eachAd.get("rating"),
                                            categories, description, tracking_link, hero_url, background_url, placements);
                    cpiAdList.add(cpiAd);
                }
                for (int i = 0; i < urlsReceived.size(); i++) {
                    HashMap<String, Object> eachUrl = urlsReceived.get(i);
                    ArrayList<String> categories = new ArrayList<String>();
                    if (eachUrl.containsKey("categories")) {
                        categories = (ArrayList<String>) eachUrl.get("categories");
                    }
                    // A repeated URL overwrites the earlier entry, and an entry with no "url" is
                    // stored under a null key.
                    urlWithCategories.put((String) eachUrl.get("url"), categories);
                }
            }
        }

        public ArrayList<CPIAd> getCpiAdList() {
            return cpiAdList;
        }

        public HashMap<String, ArrayList<String>> getUrlWithCategories() { return urlWithCategories;}
    }
}
