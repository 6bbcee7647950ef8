/*
 * Opens the browser for a registered user after seeding experiments, running two periodic jobs and
 * adding two favourites. It then reads the home page's cards by the priority tag each card view
 * carries. The cards, card and favourites helpers locate views by that tag, and the expected order
 * is polled with waitFor because cards arrive as their data loads. The test then opens a popular
 * site, goes back to the home page, and edits the favourites card through its popup menu.
 */
package co.miravio.home;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.database.CPIAdDatabase;
import co.miravio.models.FavoriteWebsiteItem;
import co.miravio.periodicjob.PeriodicJobType;
import co.miravio.testing.AppTests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The home page of a registered user shows its cards in priority order, from the stand-in
 * (popular sites, cached; trending searches; deals; the content feed; the direct CPI app) and the
 * device (favourites, which can be edited and removed). Sponsored apps and the boosted video have
 * no fill from their stand-ins, so they stay away. The harmless mistake: a favourite that is also a
 * popular site is not listed twice once the popular sites are cached.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageCardsTest {

    @Test
    public void cardsInPriorityOrder() throws Exception {
        HomeJobs jobs = new HomeJobs(true);
        try {
            jobs.registeredUser();
            jobs.experiments("browser_deals_ff", 1, "browser_wittyfeed_ff", 1, "browser_beautiful_cpi_homescreen", 1);
            // The periodic jobs that fill the trending searches and the direct CPI list.
            PeriodicJobType.forTag("TRENDING_SEARCH_REFRESH_JOB").execute(jobs.app);
            PeriodicJobType.forTag("CPI_LIST_UPDATE_JOB").execute(jobs.app);
            // Waits until the CPI list job's records are in the database before the browser opens,
            // so the direct CPI card has data to build from.
            assertTrue(AppTests.waitFor(() -> CPIAdDatabase.getInstance(jobs.app).getCPIAdRecords().size() > 0, 5000));
            LinkCollectionDatabase links = LinkCollectionDatabase.getInstance(jobs.app);
            links.addToFavorites(new FavoriteWebsiteItem("example", "Example", "https://example.org/"));
            links.addToFavorites(new FavoriteWebsiteItem("weather", "Weather", "https://weather.com/"));

            BrowserActivity activity = jobs.openBrowser();
            ViewGroup holder = activity.findViewById(R.id.fragment_home_page_card_holder);
            // Priorities in top-to-bottom order; 1 is the popular sites card and 5 the favourites
            // card, as the lookups below use, and the gaps are cards that are not shown.
            List<Integer> expected = Arrays.asList(0, 1, 3, 5, 6, 7);
            assertTrue(AppTests.waitFor(() -> cards(holder).equals(expected), 10000));
            // Three popular sites are cached once the home page has loaded them.
            assertEquals(3, links.getPopularWebsites(jobs.app).size());
            // Before the popular sites were cached, both favourites showed.
            assertEquals(2, favourites(holder).getAdapter().getCount());

            // A popular site opens in the tab; back brings the home page again.
            GridView popular = card(holder, 1).findViewById(R.id.homepage_card_popular_sites_grid);
            // Clicking the first grid item's view opens that site in the tab fragment.
            popular.getAdapter().getView(0, null, popular).performClick();
            AppTests.settle(200);
            assertEquals("https://en.m.wikipedia.org/", activity.getTabFragment().getUrl());
            // Back is pressed at most three times, stopping once the tab fragment is no longer
            // added, so the loop cannot run forever.
            for (int i = 0; i < 3 && activity.getTabFragment().isAdded(); i++) {
                activity.onBackPressed();
                AppTests.settle(100);
            }
            // The holder is looked up again rather than reused, since returning from the tab shows
            // the home page anew.
            ViewGroup home = activity.findViewById(R.id.fragment_home_page_card_holder);
            assertTrue(AppTests.waitFor(() -> cards(home).equals(expected), 10000));

            // Now the favourite that is a popular site is left out; edit mode, then remove the other.
            View favouritesCard = card(home, 5);
            GridView grid = favourites(home);
            // The count drops from 2 to 1 because the favourite that duplicates a cached popular
            // site is now filtered out.
            assertEquals(1, grid.getAdapter().getCount());
            favouritesCard.findViewById(R.id.homepage_favorites_menu).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.favorite_websites_edit, 0);
            // A new adapter view is built after edit mode is switched on, so the remove icon
            // reflects the edit state.
            View icon = grid.getAdapter().getView(0, null, grid);
            assertEquals(View.VISIBLE, icon.findViewById(R.id.homepage_icon_remove).getVisibility());
            icon.findViewById(R.id.homepage_icon_remove).performClick();
            assertEquals(0, grid.getAdapter().getCount());
            // Removal marks the stored favourite as removed rather than deleting it, since
            // getFavorite still returns it.
            assertTrue(links.getFavorite("example").isRemoved());
        } finally {
            jobs.close();
        }
    }

    /** The priorities of the cards shown, top to bottom (spacers left out). */
    private static List<Integer> cards(ViewGroup holder) {
        // Children with a negative priority tag are spacers and are skipped; every child must
        // carry the tag, because a missing one fails the Integer unboxing.
        List<Integer> priorities = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            int priority = (Integer) holder.getChildAt(i).getTag(R.id.tag_homepage_card_priority);
            if (priority >= 0) {
                priorities.add(priority);
            }
        }
        return priorities;
    }

    private static GridView favourites(ViewGroup holder) {
        return card(holder, 5).findViewById(R.id.homepage_favorite_websites_gird);
    }

    private static View card(ViewGroup holder, int priority) {
        for (int i = 0; i < holder.getChildCount(); i++) {
            // Comparing with Integer.valueOf(...).equals returns false for a child without the tag
            // instead of throwing.
            if (Integer.valueOf(priority).equals(holder.getChildAt(i).getTag(R.id.tag_homepage_card_priority))) {
                return holder.getChildAt(i);
            }
        }
        // Throws AssertionError so that a missing card fails the test and reports the priority it
        // looked for.
        throw new AssertionError("no card " + priority);
    }
}
