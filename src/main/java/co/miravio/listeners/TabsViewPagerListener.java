package co.miravio.listeners;

import co.miravio.database.model.TabState;

/**
 * listener for interactions with the tabs viewpager
 */
public interface TabsViewPagerListener {

    /**
     * Called when the pager creates a new tab instance.
     */
    void onTabInstanceCreated();

    /**
     * Called with the tab that was just removed from the pager.
     */
    void onTabRemoved(TabState tab);

    void onTabSelected(TabState tab);
}
