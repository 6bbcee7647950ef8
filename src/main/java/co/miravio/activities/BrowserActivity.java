/*
 * Supplies the non-private browser screen's pieces to BaseTabActivity: cookie setup, the public
 * home page fragment and the overflow menu. createMenuItems builds the base menu, and
 * addExtendedMenuItems splices page-related entries into it at a given position and animates them.
 * handleListItemSelected acts on clicks by comparing each item's title with string resources,
 * after the superclass has had first chance. The active tab, looked up through TabsManager in
 * non-private mode, drives the desktop-mode switch, bookmarking and home-screen shortcuts.
 */
package co.miravio.activities;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import co.miravio.R;
import co.miravio.database.model.TabState;
import co.miravio.fragments.TabFragment;
import co.miravio.fragments.homepage.HomePageFragment;
import co.miravio.fragments.homepage.PublicHomePageFragment;
import co.miravio.helpers.DownloadHelper;
import co.miravio.helpers.FabricHelper;
import co.miravio.managers.BookmarkManager;
import co.miravio.managers.TabsManager;
import co.miravio.models.OverflowMenuListItem;
import co.miravio.models.settings.SettingsListItem;
import co.miravio.utilities.ApiClient;
import java.util.Optional;

import java.util.ArrayList;
import java.util.List;

public class BrowserActivity extends BaseTabActivity implements HomePageFragment.HomePageFragmentCallbacks {
    /**
     * Creates the CookieSyncManager before touching CookieManager, then turns cookie acceptance
     * on. An UnsatisfiedLinkError from the native WebView code is reported to Crashlytics and
     * swallowed, so the activity keeps starting but cookie acceptance is left unset.
     */
    @Override
    protected void initializeCookieManager() {
        CookieSyncManager.createInstance(this);

        // Loading the cookie manager can throw an UnsatisfiedLinkError
        try {
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (UnsatisfiedLinkError e) {
            FabricHelper.logExceptionToCrashlytics(e);
        }
    }

    /**
     * Fixed at false, so every TabsManager.getActiveTab call in this class looks up tabs from the
     * non-private set.
     */
    @Override
    public boolean isInPrivateMode() {
        return false;
    }

    /**
     * Passes this activity, which implements HomePageFragmentCallbacks, to the fragment factory.
     */
    @Override
    public HomePageFragment newHomeFragment() {
        return PublicHomePageFragment.getInstance(this);
    }

    /**
     * Build the overflow menu items
     */
    @Override
    protected void createMenuItems() {
        // Replaces any previous list rather than appending, so repeated calls never duplicate
        // entries. The order here is the display order, with the more-options entry at position 2.
        // Titles must stay distinct from each other and from the extended items because clicks are
        // matched by title.
        overflowMenuItems = new ArrayList<>();

        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.new_tab), 0));
        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.new_private_tab)));
        final OverflowMenuListItem moreOptions = new OverflowMenuListItem(getString(R.string.more_options));
        moreOptions.setMoreOptions();
        overflowMenuItems.add(moreOptions);
        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.title_activity_bookmark), 0));
        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.title_activity_history)));
        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.downloads)));
        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.settings), 0));
    }

    /*
     * Insert the extended menu items and animate them in
     */
    @Override
    protected void addExtendedMenuItems(int index) {
        // Items that act on the current page get !isOnHomeScreen() as a second argument, while
        // share-link gets none. With offline pages supported and a page open the list has six
        // items; otherwise it has five.
        List<OverflowMenuListItem> extendedOptions = new ArrayList<>();
        extendedOptions.add(new OverflowMenuListItem(getString(R.string.add_bookmark), !isOnHomeScreen()));
        // Save-for-offline is left out entirely, rather than passed a flag, when offline pages are
        // unsupported or the home screen is showing.
        if (DownloadHelper.supportsOfflinePages()) {
            if (!isOnHomeScreen()) {
                extendedOptions.add(new OverflowMenuListItem(getString(R.string.save_for_offline)));
            }
        }
        extendedOptions.add(new OverflowMenuListItem(getString(R.string.share_link)));
        extendedOptions.add(new OverflowMenuListItem(getString(R.string.find_in_page), !isOnHomeScreen()));
        OverflowMenuListItem desktopModeItem = new OverflowMenuListItem(getString(R.string.desktop_mode_title),
                !isOnHomeScreen());
        // The switch state is computed from the active tab on every query, so it follows tab
        // changes. With no active tab it reads as off.
        desktopModeItem.setSwitchInterface(new SettingsListItem.SwitchInterface() {
            @Override
            public boolean isSwitchOn() {
                Optional<TabState> activeTab =
                        TabsManager.getActiveTab(BrowserActivity.this, isInPrivateMode());
                return activeTab.isPresent() && activeTab.get().isInDesktopMode();
            }
        });
        extendedOptions.add(desktopModeItem);
        extendedOptions.add(new OverflowMenuListItem(getString(R.string.add_to_homescreen), !isOnHomeScreen()));
        // Inserts at index - 1, shifting the item already there and everything after it down. For
        // example, with index 3 and five extended items, they occupy positions 2 to 6 and the
        // former item at position 2 moves to 7. index must lie between 1 and size + 1, or addAll
        // throws IndexOutOfBoundsException.
        overflowMenuItems.addAll(index - 1, extendedOptions);

        // The sublist runs from the first inserted item to the end of the menu, so items already
        // below the insertion point slide too. It is a live view of overflowMenuItems, so the end
        // listener relies on that list not being structurally changed before the animation ends.
        final List<OverflowMenuListItem> animatedItems = overflowMenuItems.subList(index - 1, overflowMenuItems.size());
        // A single Animation instance is shared by every item in the sublist, so they start and
        // end together and one listener covers them all.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaches the finished animation from every item it was set on.
                for (OverflowMenuListItem animatedItem : animatedItems) {
                    animatedItem.setAnimation(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        for (OverflowMenuListItem animatedItem : animatedItems) {
            animatedItem.setAnimation(animation);
        }
    }

    /**
     * Menu item click
     *
     * @param menuItem Menu item that was clicked on
     * @return True if click was handled
     */
    @Override
    public boolean handleListItemSelected(OverflowMenuListItem menuItem, int position) {
        // Only clicks the superclass declines are matched here.
        if (super.handleListItemSelected(menuItem, position)) {
            return true;
        }

        // Items are identified by comparing their title with localized string resources, so two
        // items with the same text could not be told apart.
        final String title = menuItem.getTitle();
        if (title.equals(getString(R.string.add_bookmark))) {
            final Optional<TabState> activeTab = TabsManager.getActiveTab(this, isInPrivateMode());
            // With no active tab the click is still reported as handled, but nothing is added or
            // counted; the add-to-homescreen branch below behaves the same way.
            if (!activeTab.isPresent()) {
                return true;
            }
            BookmarkManager.addBookmark(this, activeTab.get().getTitle(), activeTab.get().getUrl());
            ApiClient.count(this, new int[]{R.string.k_overflow_menu, R.string.k_add_bookmark});
        } else if (title.equals(getString(R.string.save_for_offline))) {
            TabFragment currentTabFragment = getTabFragment();
            // A missing tab fragment likewise consumes the click without saving.
            if (currentTabFragment == null) {
                return true;
            }

            currentTabFragment.saveWebArchive();
            // After the save is requested, a long snackbar anchored on non_drawer_layouts offers
            // an Open action that starts DownloadHistoryActivity. Unlike the other two branches,
            // this one records no count.
            Snackbar.make(findViewById(R.id.non_drawer_layouts), R.string.page_saved_to_downloads, Snackbar.LENGTH_LONG)
                    .setAction(R.string.open, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(BrowserActivity.this, DownloadHistoryActivity.class));
                        }
                    })
                    .show();
        } else if (title.equals(getString(R.string.add_to_homescreen))) {
            final Optional<TabState> activeTab =
                    TabsManager.getActiveTab(this, isInPrivateMode());
            if (!activeTab.isPresent()) {
                return true;
            }
            BookmarkManager.addLinkToHomeScreen(this, activeTab.get().getTitle(), activeTab.get().getUrl());
            ApiClient.count(this, new int[]{R.string.k_overflow_menu, R.string.k2_add_to_homescreen});
        } else {
            // Unrecognized titles return false so the caller can treat the click as unhandled.
            return false;
        }

        return true;
    }
}
