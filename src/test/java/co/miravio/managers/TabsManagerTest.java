/*
 * Exercises TabsManager's static API with fresh state per test. setUp clears the TabsManager and
 * TabStateDatabase singletons, so each test starts with no tabs. The tests create tabs per mode
 * (public or private, chosen by the boolean) and check counts, indices and the active tab,
 * including after removals. The last test clears only TabsManager, to see that the tabs and the
 * active tab are reloaded from the database.
 */
package co.miravio.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.miravio.database.model.TabState;
import co.miravio.database.tabstate.TabStateDatabase;
import co.miravio.testing.AppTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Tab bookkeeping per mode: new tabs, the active tab, removal and counts.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsManagerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Both are process-wide singletons bound to the previous test's files.
        AppTests.clearInstances(TabsManager.class, TabStateDatabase.class);
        // The application context is taken after the clear, and every call below passes it.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newTabsAreCountedAndActivePerMode() {
        TabState first = TabsManager.newTab(context, false);
        TabState second = TabsManager.newTab(context, false);
        TabState privateTab = TabsManager.newTab(context, true);

        assertEquals(2, TabsManager.getPublicTabsCount());
        assertEquals(1, TabsManager.getPrivateTabsCount());
        // Indices count within a mode: the second public tab gets 1, and the private tab made
        // afterwards does not shift it.
        assertEquals(1, second.getIndex());
        // Each mode keeps its own active tab; the one made last decides the mode in use.
        assertEquals(second.getUuid(), TabsManager.getActivePublicTab(context).get().getUuid());
        assertEquals(privateTab.getUuid(), TabsManager.getActiveTab(context, true).get().getUuid());
        assertEquals(privateTab.getUuid(), TabsManager.getActiveTab(context).get().getUuid());

        // Activating a public tab switches the mode in use back to public, while the private mode
        // keeps its own active tab.
        TabsManager.setActiveTab(context, first);
        assertEquals(first.getUuid(), TabsManager.getActiveTab(context).get().getUuid());
        assertEquals(privateTab.getUuid(), TabsManager.getActiveTab(context, true).get().getUuid());
    }

    @Test
    public void removingTheActiveTabShiftsIndicesAndPicksTheNextTab() {
        TabState first = TabsManager.newTab(context, false);
        TabState second = TabsManager.newTab(context, false);
        TabState third = TabsManager.newTab(context, false);
        TabsManager.setActiveTab(context, second);

        List<TabState> before = TabsManager.getPublicTabs();
        // The removed tab was active at index 1, so the third tab moves from index 2 to 1 and
        // becomes the active public tab.
        TabsManager.removeTab(context, second);

        assertEquals(2, TabsManager.getTabsCount(false));
        assertFalse(TabsManager.tabStillExists(second.getUuid()));
        // The TabState object held since creation now reads index 1, so the removal updates
        // existing tab objects in place.
        assertEquals(1, third.getIndex());
        assertEquals(third.getUuid(), TabsManager.getActivePublicTab(context).get().getUuid());
        // Lists handed out are copies: the earlier one still holds the removed tab.
        assertEquals(3, before.size());
        assertTrue(TabsManager.getTabFromUuid(first.getUuid()).isPresent());

        TabsManager.removeTab(context, first);
        TabsManager.removeTab(context, third);
        assertEquals(0, TabsManager.getPublicTabsCount());
        // With no public tabs left, the active public tab is empty rather than pointing at a
        // removed tab.
        assertFalse(TabsManager.getActivePublicTab(context).isPresent());
    }

    @Test
    public void tabsAndActiveTabComeBackAfterARestart() throws Exception {
        TabsManager.newTab(context, false);
        TabState second = TabsManager.newTab(context, false);

        // Clears only the manager; the database instance stays, so the calls below must rebuild
        // the tabs from what was stored.
        AppTests.clearInstances(TabsManager.class);

        // The second tab is still active after the reload, so the active tab was stored along with
        // the tabs.
        assertEquals(second.getUuid(), TabsManager.getActiveTab(context, false).get().getUuid());
        assertEquals(2, TabsManager.getPublicTabsCount());
    }
}
