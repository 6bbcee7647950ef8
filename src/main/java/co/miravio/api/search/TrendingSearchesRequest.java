package co.miravio.api.search;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.util.Clock;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class TrendingSearchesRequest extends SignedJanaApiRequest {
    @Override
    protected String endpoint() {
        return "v1/trending_searches";
    }

    @Override
    public JanaApiResponse getResponse() {
        return new TrendingSearchResponse(response);
    }

    public static class TrendingSearchResponse extends JanaApiResponse {
        /** Vars */
        private static final String TRENDING_SEARCH_KEY = "trending_searches";
        private static final String SOURCE_KEY = "source";
        private List<String> queries;
        private String source;
        private long timestamp;

        public TrendingSearchResponse(final Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // On failure the fields keep their defaults: null queries and source, and a zero
            // timestamp.
            if (isSuccessful()) {
                // The list is taken as returned, and its elements are not checked to be strings.
                queries = getResponseDataItem(ArrayList.class, TRENDING_SEARCH_KEY);
                source = getResponseDataItem(String.class, SOURCE_KEY, "");
                // This is the local clock at parse time, not a value sent by the server.
                timestamp = Clock.getInstance().getMillis();
            }
        }

        public List<String> getQueries() {
            return queries;
        }

        public String getSource() {
            return source;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
