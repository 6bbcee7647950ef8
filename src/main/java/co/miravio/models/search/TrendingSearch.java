package co.miravio.models.search;

/**
 * One trending query as shown in one place; the index is its position on screen, -1 until known.
 */
public class TrendingSearch {

    private final String query;
    private final String source;
    private final TrendingSearches.DisplayLocation displayLocation;
    private int index;

    public TrendingSearch(String query, String source, TrendingSearches.DisplayLocation displayLocation, int index) {
        this.query = query;
        this.source = source;
        this.displayLocation = displayLocation;
        this.index = index;
    }

    public String getQuery() {
        return query;
    }

    public String getSource() {
        return source;
    }

    public TrendingSearches.DisplayLocation getDisplayLocation() {
        return displayLocation;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
