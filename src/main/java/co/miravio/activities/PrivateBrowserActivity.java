/*
 * The browser screen for private mode, built on BaseTabActivity's overridable hooks. It reports
 * that private mode is on, supplies the private home page fragment, turns off cookie acceptance,
 * and builds a shorter overflow menu. Cookie refusal goes through the process-wide CookieManager,
 * so it affects every WebView in the app, not just this screen's tabs.
 */
package co.miravio.activities;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import co.miravio.R;
import co.miravio.fragments.homepage.HomePageFragment;
import co.miravio.fragments.homepage.PrivateHomePageFragment;
import co.miravio.helpers.FabricHelper;
import co.miravio.models.OverflowMenuListItem;

import java.util.ArrayList;

/**
 * The browser in private mode: its tabs are the private tabs, its home page has no cards, and it
 * accepts no cookies. Bookmarks and history are left out of its menu.
 */
public class PrivateBrowserActivity extends BaseTabActivity {

    @Override
    protected void initializeCookieManager() {
        CookieSyncManager.createInstance(this);

        // Loading the cookie manager can throw an UnsatisfiedLinkError
        try {
            // If the native WebView library fails to load, the error is reported to Crashlytics
            // and the activity carries on without the cookie setting applied.
            CookieManager.getInstance().setAcceptCookie(false);
        } catch (UnsatisfiedLinkError e) {
            FabricHelper.logExceptionToCrashlytics(e);
        }
    }

    @Override
    public boolean isInPrivateMode() {
        return true;
    }

    @Override
    public HomePageFragment newHomeFragment() {
        return PrivateHomePageFragment.getInstance(this);
    }

    @Override
    protected void createMenuItems() {
        // A new list replaces any menu items built earlier, so the menu reflects the state at the
        // moment this call runs.
        overflowMenuItems = new ArrayList<>();

        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.new_tab)));
        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.new_private_tab), 0));
        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.share_link)));
        // The flag is computed from isOnHomeScreen() when the menu is built and is not updated
        // afterwards unless the menu is rebuilt.
        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.find_in_page), !isOnHomeScreen()));
        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.downloads), 0));
        overflowMenuItems.add(new OverflowMenuListItem(getString(R.string.settings)));
    }
}
