/*
 * Calls the "get_cpi_list" endpoint, optionally with a language argument, and turns a successful
 * reply's cpi_list entries into CPIAd objects. The inner response class builds the list in
 * parseExtra, and getCpiAdList hands it out; the list stays null unless parseExtra runs on a
 * successful response.
 */
package com.pelsatro.client.api.ads;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.models.CPIAd;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

public class CPIListRequest extends SignedFIBRequest {
    private static final String CPI_LIST = "cpi_list";
    private static final String NAME = "name";
    private static final String PLAYSTORE_LINK = "playstore_link";
    private static final String PACKAGE_ID = "package_id";
    private static final String ICON_URL = "icon_url";
    private static final String COST = "cost";
    private static final String RATING = "rating";

    @Override
    protected String endpoint() {
        return "get_cpi_list";
    }

    @Override
    public CPIListResponse getResponse() {
        // The response is an inner class, so it keeps a reference to this request; the raw
        // response is passed on without a null check.
        return new CPIListResponse(response);
    }

    public CPIListRequest() {
    }

    public CPIListRequest(String language) {
        // A null language is still stored under "language" as null; otherwise it is lower-cased,
        // so "EN" is sent as "en".
        String language_str = language != null ? language.toLowerCase() : language;
        postArgs.put("language", language_str);
    }

    public class CPIListResponse extends FIBResponse {

        private ArrayList<CPIAd> cpiAdList;

        public CPIListResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            if(isSuccessful()) {
                cpiAdList = new ArrayList<>();
                // A successful response without cpi_list leaves the list empty.
                ArrayList cpiListItems = (ArrayList) getResponseDataItem(CPI_LIST);

                for (int i = 0; cpiListItems != null && i < cpiListItems.size(); i++) {
                    // Each entry must be a map, or this cast throws ClassCastException.
                    HashMap cpiListItem = (HashMap) cpiListItems.get(i);

                    // The argument order name, playstore_link, package_id, icon_url, cost and
                    // rating must match the CPIAd constructor. Missing keys give null fields, and
                    // a value that is not a String throws ClassCastException.
                    CPIAd cpiAd = new CPIAd((String) cpiListItem.get(NAME),
                            (String) cpiListItem.get(PLAYSTORE_LINK),
                            (String) cpiListItem.get(PACKAGE_ID),
                            (String) cpiListItem.get(ICON_URL),
                            (String) cpiListItem.get(COST),
                            (String) cpiListItem.get(RATING));

                    cpiAdList.add(cpiAd);
                }
            }
        }

        public ArrayList<CPIAd> getCpiAdList() {
            return cpiAdList;
        }
    }
}
