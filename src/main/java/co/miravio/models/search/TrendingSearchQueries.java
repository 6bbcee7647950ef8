/*
 * Parses a trending-search JSON response into a list of query strings plus a source and update
 * time, writes it back as JSON, and reports whether it is stale. The string constructor sets
 * loaded only when parsing finishes without a JSONException. isOutdated treats unloaded data as
 * outdated; otherwise it compares lastUpdated plus a two-hour TTL against the Clock's current
 * millis. toJSON writes the same three keys the constructor reads, so its output can be parsed
 * back.
 */
package co.miravio.models.search;

import co.miravio.utilities.StringUtils;

import com.ralvonix.apiclient.util.Clock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingSearchQueries {

    private static final long TTL = 2 * 60 * 60 * 1000; // 2 hours
    private static final String TRENDING_SEARCH_KEY = "trending_searches";
    private static final String SOURCE_KEY = "source";
    private static final String LAST_UPDATED_KEY = "last_updated";

    private String source = null;
    /**
     * -1 means no update time was given; even with loaded true, the data then counts as outdated
     * once the clock is past -1 + TTL.
     */
    private long lastUpdated = -1;
    private boolean loaded = false;

    private List<String> queries = new ArrayList<>();

    public TrendingSearchQueries() {
        source = "";
    }

    public TrendingSearchQueries(String response) {
        // Starts from the no-arg defaults, so source is empty rather than null when the response
        // lacks that key.
        this();
        // Json Parsing
        if (!StringUtils.isBlank(response)) {
            try {
                JSONObject trendingSearchObj = new JSONObject(response);
                if (trendingSearchObj.has(TRENDING_SEARCH_KEY)) {
                    JSONArray searchesArray = trendingSearchObj.getJSONArray(TRENDING_SEARCH_KEY);
                    if (searchesArray.length() > 0) {
                        for (int i = 0; i < searchesArray.length(); i++) {
                            // A JSONException part-way leaves the queries read so far in the list,
                            // while loaded stays false.
                            queries.add(searchesArray.getString(i));
                        }
                    }
                }
                if (trendingSearchObj.has(SOURCE_KEY)) {
                    source = trendingSearchObj.getString(SOURCE_KEY);
                }
                if (trendingSearchObj.has(LAST_UPDATED_KEY)) {
                    lastUpdated = trendingSearchObj.getLong(LAST_UPDATED_KEY);
                }
                // Reached only when every present key parsed; a blank response skips parsing
                // entirely and, like malformed JSON, leaves loaded false.
                loaded = true;
            } catch (JSONException e) {
                // leave as not loaded
            }
        }
    }

    public JSONObject toJSON() {
        JSONObject obj = null;
        // queries can be null after setQueries(null), so it is replaced with an empty list before
        // serializing.
        if (queries == null) {
            queries = new ArrayList<>();
        }
        try {
            obj = new JSONObject();
            obj.put(TRENDING_SEARCH_KEY, new JSONArray(queries));
            obj.put(SOURCE_KEY, source);
            obj.put(LAST_UPDATED_KEY, lastUpdated);
        } catch (JSONException e) {
            obj = null;
        }
        return obj;
    }

    /** public interface **/

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isEmpty() {
        return queries == null || queries.isEmpty();
    }

    public boolean isOutdated() {
        // Example: with lastUpdated 1000 and a TTL of 7,200,000 ms, the data becomes outdated once
        // the clock passes 7,201,000.
        return !isLoaded() || (lastUpdated + TTL) < Clock.getInstance().getMillis();
    }

    public String getSource() {
        return source;
    }

    public List<String> getQueries() {
        if (queries == null) {
            queries = new ArrayList<>();
        }
        return queries;
    }

    /** setters **/

    public void setSource(String source) {
        this.source = source;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setQueries(List<String> queries) {
        this.queries = queries;
    }
}
