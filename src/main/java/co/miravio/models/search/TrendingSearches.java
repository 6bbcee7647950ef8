/*
 * Bundles a list of trending searches with where they should be shown, their source label and
 * whether they were shuffled. It hands out the whole list or a leading slice of it.
 */
package co.miravio.models.search;

import java.util.List;
import java.util.Locale;

public class TrendingSearches {

    /**
     * Signify various locations where trending searches should be displayed
     */
    public enum DisplayLocation {
        BANNER,
        HOME_PAGE_CARD;

        public String getLabel() {
            // Example: HOME_PAGE_CARD becomes "home_page_card"; Locale.US keeps the lowercasing
            // independent of the device locale.
            return this.toString().toLowerCase(Locale.US);
        }
    }

    private String source = null;
    private DisplayLocation displayLocation;
    private List<TrendingSearch> searchList;
    private boolean shuffled;

    public TrendingSearches(List<TrendingSearch> searchList, DisplayLocation displayLocation,
                            String source, boolean shuffled) {
        this.searchList = searchList;
        this.displayLocation = displayLocation;
        this.source = source;
        this.shuffled = shuffled;
    }

    public DisplayLocation getDisplayLocation() {
        return displayLocation;
    }

    public List<TrendingSearch> getSearchList() {
        // Asks subset for the full size, which returns the stored list itself.
        return subset(searchList.size());
    }

    public String getSource() {
        return source;
    }

    public int size() {
        return searchList == null ? 0 : searchList.size();
    }

    public TrendingSearch get(int i) {
        return searchList == null ? null : searchList.get(i);
    }

    public List<TrendingSearch> subset(int numOfItems) {
        // A count of at least the size returns the stored list itself. A smaller count returns a
        // subList view backed by it, so changes to either show in the other. A negative count
        // throws.
        return numOfItems >= searchList.size() ?
                searchList :
                searchList.subList(0, numOfItems);
    }

    public boolean isShuffled() {
        return shuffled;
    }
}
