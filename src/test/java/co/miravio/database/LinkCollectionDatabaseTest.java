/*
 * Checks LinkCollectionDatabase's history, bookmark, favourite and autocomplete calls against what
 * they store. setUp gives the shared singleton a new helper before each test. column() drains a
 * cursor into one column's strings and closes it, so every check asks the database for a new
 * cursor.
 */
package co.miravio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import co.miravio.models.AutocompleteSuggestion;
import co.miravio.models.FavoriteWebsiteItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * History and bookmark queries, read the way the link list reads them (column 0 the url, column 2
 * the title), and the favourites and autocomplete lookups.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkCollectionDatabaseTest {

    private LinkCollectionDatabase db;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        db = LinkCollectionDatabase.getInstance(context);
        // The singleton outlives the test; point it at this test's database file.
        db.setDataHelper(new LinkCollectionDatabaseHelper(context));
    }

    /**
     * Reads the given column of every row in order. The finally closes the cursor even if a read
     * throws, and an empty cursor gives an empty list.
     */
    private static List<String> column(Cursor cursor, int index) {
        List<String> values = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(index));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    @Test
    public void historyKeepsOneRowPerUrlAndDeletes() {
        db.visitHistoryItem("Example", "http://example.com/");
        db.visitHistoryItem("News", "http://news.example.org/");
        // A second visit to a url updates its row instead of adding one: there are still two urls,
        // and the title becomes the latest one, "Example again".
        db.visitHistoryItem("Example again", "http://example.com/");

        assertEquals(Arrays.asList("http://example.com/", "http://news.example.org/"),
                column(db.getHistoryCursor(), 0));
        assertEquals(Arrays.asList("Example again", "News"), column(db.getHistoryCursor(), 2));

        // Deleting by url removes only that url's row.
        db.deleteHistoryItem("http://example.com/");
        assertEquals(Arrays.asList("http://news.example.org/"), column(db.getHistoryCursor(), 0));
        db.clearAllHistory();
        assertEquals(0, column(db.getHistoryCursor(), 0).size());
    }

    @Test
    public void bookmarksAreFoundByUrlEditedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(db.getBookmarkItem("http://example.com/", context));

        db.addBookmark("Example", "http://example.com/");
        // The duplicate add still leaves a single bookmark row.
        db.addBookmark("Example", "http://example.com/");
        assertNotNull(db.getBookmarkItem("http://example.com/", context));
        assertEquals(Arrays.asList("http://example.com/"), column(db.getBookmarkCursor(), 0));

        // Edit takes the old url, then the new url and title; afterwards the old url finds
        // nothing.
        db.editBookmark("http://example.com/", "http://example.org/", "Renamed");
        assertNull(db.getBookmarkItem("http://example.com/", context));
        assertEquals(Arrays.asList("Renamed"), column(db.getBookmarkCursor(), 2));

        db.deleteBookmark("http://example.org/");
        assertEquals(0, column(db.getBookmarkCursor(), 0).size());
    }

    @Test
    public void favouritesCountVisitsAndStayWhenRemoved() {
        db.addToFavorites(new FavoriteWebsiteItem("news", "News", "http://news.example.org"));
        db.addToFavorites(new FavoriteWebsiteItem("example", "Example", "http://example.com"));
        db.incrementFavoriteVisits("example");

        // One visit puts "example" first, though it was added after "news".
        assertEquals("example", db.getFavorites().get(0).getName());

        // Removing marks the favourite as removed but leaves it findable; an unknown name gives
        // null.
        db.removeFromFavorites("example");
        assertTrue(db.getFavorite("example").isRemoved());
        assertFalse(db.getFavorite("news").isRemoved());
        assertNull(db.getFavorite("missing"));
    }

    @Test
    public void autocompleteMatchesUrlOrTitleWithCategory() {
        db.visitHistoryItem("Cricket scores", "http://sports.example.com/");
        db.visitHistoryItem("Weather", "http://weather.example.com/");
        HashMap<String, ArrayList<String>> categories = new HashMap<>();
        categories.put("http://sports.example.com/", new ArrayList<>(Arrays.asList("sports")));
        // Links the sports url to the "sports" category, which its suggestion then carries.
        db.insertCategoryRelations(categories);

        List<AutocompleteSuggestion> byTitle = db.findAutocompleteSuggestions("cricket");
        assertEquals(1, byTitle.size());
        // The suggestion's title holds the url, although the match was on the page title "Cricket
        // scores" with case ignored.
        assertEquals("http://sports.example.com/", byTitle.get(0).getTitle());
        assertEquals("sports", byTitle.get(0).getCategory());
        // Part of a url also matches.
        assertEquals(1, db.findAutocompleteSuggestions("weather.example").size());
        // "%" must give exactly two suggestions, one for each visited row.
        assertEquals(0, db.findAutocompleteSuggestions("%").size() - 2);
    }
}
