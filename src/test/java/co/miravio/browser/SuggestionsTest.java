/*
 * Visits one served page so it is in history, then types into the app bar and polls the
 * SearchAutocompleteAdapter. It waits until history and web suggestions show, until they empty out
 * for unmatched text, and until they come back. Suggestions arrive some time after the text
 * changes, so every check goes through BrowserRun.waitWhileTimePasses with a limit instead of a
 * single read. A private isSearching flag, read by reflection, lets the test wait for a request in
 * flight before changing the text. Picking a suggestion goes through the app bar's click listener,
 * and the test ends by checking the search url loaded.
 */
package co.miravio.browser;

import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.adapters.SearchAutocompleteAdapter;
import co.miravio.models.AutocompleteSuggestion;
import co.miravio.models.AutocompleteSuggestion.SuggestionType;
import co.miravio.testing.StandInServer;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Typing in the app bar lists visited pages and the web suggestions for the text (from
 * the stand-in suggestion service); picking one loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    @Test
    public void historyAndWebSuggestionsAreListedAndPicked() throws Exception {
        // The suggestion service's address (R.string.search_suggestion_url) names the stand-in.
        StandInServer standIn = StandInServer.startOnAppPort(RuntimeEnvironment.getApplication());
        // The url and the title both contain "weat", so this visit later matches the typed text.
        HttpServer server = BrowserRun.serve("weather.html", "text/html", "<title>Weather</title>w");
        try {
            BrowserActivity browser = BrowserRun.launch();
            String page = BrowserRun.base(server) + "weather.html";
            BrowserRun.typeInAppBar(browser, page);
            BrowserRun.pageLoads(browser, "Weather at home");

            AutoCompleteTextView appBar = (AutoCompleteTextView) browser.findViewById(R.id.search);
            SearchAutocompleteAdapter suggestions = (SearchAutocompleteAdapter) appBar.getAdapter();
            appBar.requestFocus();

            // Typed text lists the visited page at once; the user pauses (the one suggestion request
            // in flight comes back), types on, and the web's suggestions for the text come too.
            appBar.setText("weat");
            assertTrue(BrowserRun.waitWhileTimePasses(() -> has(suggestions, SuggestionType.SUGGESTION_TYPE_HISTORY, page), 10000));
            // The condition is always false, so this call only lets 1500 pass before typing on.
            BrowserRun.waitWhileTimePasses(() -> false, 1500);
            appBar.setText("weath");
            assertTrue(BrowserRun.waitWhileTimePasses(() -> has(suggestions, SuggestionType.SUGGESTION_TYPE_HISTORY, page)
                    && has(suggestions, SuggestionType.SUGGESTION_TYPE_SEARCH, "weather today"), 10000));

            // Text nothing matches: the list empties (once the search in flight, if any, is back).
            assertTrue(BrowserRun.waitWhileTimePasses(() -> !searching(suggestions), 10000));
            appBar.setText("zqxj");
            // Zero items means neither history nor the web has anything for this text.
            assertTrue(BrowserRun.waitWhileTimePasses(() -> suggestions.getCount() == 0, 10000));

            appBar.setText("weath");
            assertTrue(BrowserRun.waitWhileTimePasses(() -> has(suggestions, SuggestionType.SUGGESTION_TYPE_SEARCH, "weather today"), 10000));
            // The position is at least 0 here, since the wait just above found this title.
            appBar.getOnItemClickListener().onItemClick(null, null, position(suggestions, "weather today"), 0);
            String search = BrowserRun.loadedUrl(browser);
            // The picked text is sent as a search with its space encoded as '+'; the url is also
            // the failure message.
            assertTrue(search, search.endsWith("q=weather+today"));
        } finally {
            server.stop(0);
            standIn.stop();
        }
    }

    /** A web suggestion search is in flight: the adapter starts no other until it is back. */
    private static boolean searching(SearchAutocompleteAdapter adapter) throws Exception {
        // Reads the private AtomicBoolean by its name, so renaming the field makes this throw.
        Field flag = SearchAutocompleteAdapter.class.getDeclaredField("isSearching");
        flag.setAccessible(true);
        return ((AtomicBoolean) flag.get(adapter)).get();
    }

    private static boolean has(SearchAutocompleteAdapter adapter, SuggestionType type, String title) {
        int i = position(adapter, title);
        // -1 means no title matched; a match of another type also counts as absent.
        return i >= 0 && adapter.getItem(i).getSuggestionType() == type;
    }

    private static int position(SearchAutocompleteAdapter adapter, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            AutocompleteSuggestion suggestion = adapter.getItem(i);
            if (title.equals(suggestion.getTitle())) {
                return i;
            }
        }
        // Returns the first index whose title equals the text, or -1.
        return -1;
    }
}
