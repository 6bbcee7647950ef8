/*
 * Holds the public and private tab lists in memory, read once from TabStateDatabase when the first
 * call with a context builds the singleton. Every change to the lists or the active ids runs under
 * the instance lock and is written through right away. New tabs and deletions go to the database,
 * and the active ids and last-used mode go to preferences. Context-free lookups read only this
 * in-memory state and return copies of the lists. The page-event methods just forward to
 * DataUsageMonitor and AdController.
 */
package co.miravio.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import co.miravio.ads.AdController;

import co.miravio.database.model.TabState;
import co.miravio.database.tabstate.TabStateDatabase;
import co.miravio.utilities.ZenWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Keeps the open tabs of both modes (public and private) in tab strip order, loaded once from
 * TabStateDatabase, and the active tab of each mode. Indices stay contiguous per mode, as the tab
 * preview uses them as adapter positions. The active tab ids are kept in preferences so the same
 * tab comes back after a restart.
 */
public class TabsManager {

    private static final String DEFAULT_URL = "about:blank";
    /**
     * A debounced new tab asked for this soon after the previous one in the same mode returns that
     * tab instead of opening another.
     */
    private static final long NEW_TAB_DEBOUNCE_MS = 1000;

    private static final String PREFS_NAME = "co.miravio";
    private static final String KEY_ACTIVE_PUBLIC_TAB = "co.miravio.active_public_tab_uuid";
    private static final String KEY_ACTIVE_PRIVATE_TAB = "co.miravio.active_private_tab_uuid";
    private static final String KEY_ACTIVE_TAB_PRIVATE = "co.miravio.active_tab_is_private";

    private static TabsManager instance;

    /**
     * The application context, held for the singleton's whole lifetime.
     */
    private final Context context;
    private final List<TabState> publicTabs = new ArrayList<>();
    private final List<TabState> privateTabs = new ArrayList<>();
    private String activePublicUuid;
    private String activePrivateUuid;
    private boolean activeIsPrivate;
    /**
     * The last tab newTab created and when it was created on the elapsedRealtime clock; both are
     * read by the debounce check.
     */
    private TabState lastNewTab;
    private long lastNewTabAt;

    public static synchronized TabsManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton never holds on to an activity.
            instance = new TabsManager(context.getApplicationContext());
        }
        return instance;
    }

    private TabsManager(Context context) {
        this.context = context;
        TabStateDatabase db = TabStateDatabase.getInstance(context);
        publicTabs.addAll(db.getTabs());
        privateTabs.addAll(db.getPrivateTabs());
        SharedPreferences prefs = getPrefs();
        // Null when nothing was stored. An id can also name a tab that has since closed, which
        // activeTab then treats as no active tab.
        activePublicUuid = prefs.getString(KEY_ACTIVE_PUBLIC_TAB, null);
        activePrivateUuid = prefs.getString(KEY_ACTIVE_PRIVATE_TAB, null);
        activeIsPrivate = prefs.getBoolean(KEY_ACTIVE_TAB_PRIVATE, false);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance once loaded, else null; the context-free calls below see no tabs before any
     * call with a context has loaded them.
     */
    private static synchronized TabsManager loadedInstance() {
        return instance;
    }

    private List<TabState> tabsOf(boolean isPrivate) {
        return isPrivate ? privateTabs : publicTabs;
    }

    private Optional<TabState> find(String uuid) {
        // A null id matches nothing; public tabs are searched before private ones.
        if (uuid != null) {
            for (TabState tab : publicTabs) {
                if (uuid.equals(tab.getUuid())) {
                    return Optional.of(tab);
                }
            }
            for (TabState tab : privateTabs) {
                if (uuid.equals(tab.getUuid())) {
                    return Optional.of(tab);
                }
            }
        }
        return Optional.empty();
    }

    // Active tabs

    /**
     * The active tab of the mode used last.
     */
    public static Optional<TabState> getActiveTab(Context context) {
        TabsManager manager = getInstance(context);
        // Locks the instance rather than the class, so these calls are serialized with every other
        // tab change but not with getInstance.
        synchronized (manager) {
            return manager.activeTab(manager.activeIsPrivate);
        }
    }

    public static Optional<TabState> getActiveTab(Context context, boolean isPrivate) {
        TabsManager manager = getInstance(context);
        synchronized (manager) {
            return manager.activeTab(isPrivate);
        }
    }

    public static Optional<TabState> getActivePublicTab(Context context) {
        return getActiveTab(context, false);
    }

    private Optional<TabState> activeTab(boolean isPrivate) {
        Optional<TabState> tab = find(isPrivate ? activePrivateUuid : activePublicUuid);
        // The mode check turns an id that resolves to a tab of the other mode into empty.
        if (tab.isPresent() && tab.get().isPrivate() == isPrivate) {
            return tab;
        }
        return Optional.empty();
    }

    /**
     * Makes the tab the active one of its mode, and its mode the one used last.
     */
    public static void setActiveTab(Context context, TabState tabState) {
        TabsManager manager = getInstance(context);
        synchronized (manager) {
            manager.setActive(tabState);
        }
    }

    private void setActive(TabState tabState) {
        activeIsPrivate = tabState.isPrivate();
        if (activeIsPrivate) {
            activePrivateUuid = tabState.getUuid();
        } else {
            activePublicUuid = tabState.getUuid();
        }
        // All three values are written together with apply, which writes the file asynchronously,
        // so reads rely on the in-memory fields.
        getPrefs().edit()
                .putString(KEY_ACTIVE_PUBLIC_TAB, activePublicUuid)
                .putString(KEY_ACTIVE_PRIVATE_TAB, activePrivateUuid)
                .putBoolean(KEY_ACTIVE_TAB_PRIVATE, activeIsPrivate)
                .apply();
    }

    // Opening and closing tabs

    public static TabState newTab(Context context, boolean isPrivate) {
        return newTab(context, isPrivate, false);
    }

    /**
     * Opens an empty tab at the end of its mode's tabs, stores it and makes it active.
     */
    public static TabState newTab(Context context, boolean isPrivate, boolean isDebounced) {
        TabsManager manager = getInstance(context);
        synchronized (manager) {
            long now = SystemClock.elapsedRealtime();
            // All four conditions must hold. Two debounced private requests 400 ms apart return
            // the first tab, while a public request, a gap of 1000 ms or more, or a closed first
            // tab opens a new one.
            if (isDebounced && manager.lastNewTab != null
                    && manager.lastNewTab.isPrivate() == isPrivate
                    && now - manager.lastNewTabAt < NEW_TAB_DEBOUNCE_MS
                    && manager.find(manager.lastNewTab.getUuid()).isPresent()) {
                manager.setActive(manager.lastNewTab);
                return manager.lastNewTab;
            }

            List<TabState> tabs = manager.tabsOf(isPrivate);
            TabState tabState = new TabState(isPrivate);
            // The new index equals the list size, so public tabs at 0, 1 and 2 get a fourth tab at
            // 3, and indices stay contiguous.
            tabState.setIndex(tabs.size());
            tabs.add(tabState);
            TabStateDatabase.getInstance(manager.context).setTabMetadata(tabState);
            manager.setActive(tabState);

            // Updated only when a tab is created; a debounced return does not reset the time, so
            // repeated requests are measured from the tab's creation.
            manager.lastNewTab = tabState;
            manager.lastNewTabAt = now;
            return tabState;
        }
    }

    /**
     * Closes the tab: later tabs of its mode move down one place, and if it was active the tab now
     * at its place (or the one before it) becomes active.
     */
    public static void removeTab(Context context, TabState tabState) {
        TabsManager manager = getInstance(context);
        synchronized (manager) {
            List<TabState> tabs = manager.tabsOf(tabState.isPrivate());
            int position = -1;
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).getUuid().equals(tabState.getUuid())) {
                    position = i;
                    break;
                }
            }
            // The database row is deleted even when the tab is not in the in-memory list.
            TabStateDatabase.getInstance(manager.context).deleteTab(tabState.getUuid());
            if (position < 0) {
                return;
            }

            // Decided before removal, since the tab can no longer be found once it is gone.
            boolean wasActive = manager.activeTab(tabState.isPrivate()).isPresent()
                    && manager.activeTab(tabState.isPrivate()).get().getUuid().equals(tabState.getUuid());
            tabs.remove(position);
            // Later tabs shift down one place: closing index 1 of four renumbers the old 2 and 3
            // to 1 and 2.
            for (int i = position; i < tabs.size(); i++) {
                tabs.get(i).setIndex(i);
            }

            if (wasActive) {
                if (tabs.isEmpty()) {
                    // With the mode now empty, only its id is cleared. The last-used mode stays,
                    // so getActiveTab(context) returns empty until a tab is set active.
                    if (tabState.isPrivate()) {
                        manager.activePrivateUuid = null;
                    } else {
                        manager.activePublicUuid = null;
                    }
                    manager.getPrefs().edit()
                            .putString(KEY_ACTIVE_PUBLIC_TAB, manager.activePublicUuid)
                            .putString(KEY_ACTIVE_PRIVATE_TAB, manager.activePrivateUuid)
                            .apply();
                } else {
                    // Closing the last of four (position 3) leaves three tabs, so min picks index
                    // 2, the tab before it; otherwise the tab that moved into the closed place is
                    // picked.
                    manager.setActive(tabs.get(Math.min(position, tabs.size() - 1)));
                }
            }
        }
    }

    // Lookups (context-free: they read the tabs already loaded)

    public static List<TabState> getPublicTabs() {
        // Before any call with a context has built the singleton, these lookups give empty results
        // rather than loading the database.
        TabsManager manager = loadedInstance();
        if (manager == null) {
            return new ArrayList<>();
        }
        synchronized (manager) {
            // A copy, so callers can iterate while tabs are added or removed; the TabState objects
            // themselves are shared, not copied.
            return new ArrayList<>(manager.publicTabs);
        }
    }

    public static List<TabState> getPrivateTabs() {
        TabsManager manager = loadedInstance();
        if (manager == null) {
            return new ArrayList<>();
        }
        synchronized (manager) {
            return new ArrayList<>(manager.privateTabs);
        }
    }

    public static int getPublicTabsCount() {
        return getTabsCount(false);
    }

    public static int getPrivateTabsCount() {
        return getTabsCount(true);
    }

    public static int getTabsCount(boolean isPrivate) {
        TabsManager manager = loadedInstance();
        if (manager == null) {
            return 0;
        }
        synchronized (manager) {
            return manager.tabsOf(isPrivate).size();
        }
    }

    public static Optional<TabState> getTabFromUuid(String uuid) {
        TabsManager manager = loadedInstance();
        if (manager == null) {
            return Optional.empty();
        }
        synchronized (manager) {
            return manager.find(uuid);
        }
    }

    public static boolean tabStillExists(String uuid) {
        return getTabFromUuid(uuid).isPresent();
    }

    /**
     * The url of an empty tab (the home page).
     */
    public static String getDefaultUrl() {
        return DEFAULT_URL;
    }

    // Page events of a tab (TabInstance); they do not depend on which tab it is

    public void onPageStarted(Activity activity) {
        DataUsageMonitor.getInstance().update(activity);
    }

    public void handlePageLoadAds(FragmentActivity activity, String url) {
        AdController.getInstance(activity).handlePageLoadAd(activity, url);
    }

    /**
     * @param tab the tab (a TabInstance) whose page finished
     */
    public void onPageFinished(ZenWebViewClient.ResourceLoadListener tab, String url) {
        // Uses the manager's application context, unlike the other page events, which pass the
        // activity.
        DataUsageMonitor.getInstance().update(context);
    }

    public void progressCompleted(Activity activity) {
        DataUsageMonitor.getInstance().update(activity);
    }
}
