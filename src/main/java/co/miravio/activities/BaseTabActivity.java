/*
 * Runs the browser screen shared by the normal and private modes. It shows either a home page
 * fragment or the current tab's TabFragment in one container, and arranges the toolbar, overflow
 * menu, find-in-page bar, tutorial card, wallet dot and data-usage bar around them. onCreate
 * either redirects elsewhere and finishes, or builds views, helpers and presenters. onStart
 * registers for bus events and picks the tab to show from TabsManager; when the active tab belongs
 * to the other mode it switches to that mode's activity. tabFragment is read by the back, menu,
 * find and result handlers and is replaced, not mutated, when the shown tab changes. Subclasses
 * supply the mode, the home fragment, cookie setup and menu items.
 */
package co.miravio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.miravio.R;
import co.miravio.adapters.OverflowMenuAdapter;
import co.miravio.ads.AdController;
import co.miravio.ads.placements.AppOpenAdHelper;
import co.miravio.ads.placements.PageLoadAdHelper;
import co.miravio.database.model.TabState;
import co.miravio.dialogs.DialogManager;
import co.miravio.dialogs.LuckyBrowserPointsDialog;
import co.miravio.events.CloseWindowEvent;
import co.miravio.events.CreateNewWindowEvent;
import co.miravio.events.CreditEvent;
import co.miravio.events.DataUsageUpdatedEvent;
import co.miravio.events.LuckyPointsAwardedEvent;
import co.miravio.events.OnInterstitialInitSuccessEvent;
import co.miravio.fragments.TabFragment;
import co.miravio.fragments.homepage.HomePageFragment;
import co.miravio.helpers.AppBarHelper;
import co.miravio.helpers.CreditHelper;
import co.miravio.helpers.DeviceLanguageCounterHelper;
import co.miravio.helpers.FabricHelper;
import co.miravio.helpers.FeedbackHelper;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.helpers.TabActivityHelper;
import co.miravio.helpers.TopupConfirmationHelper;
import co.miravio.helpers.VersionHelper;
import co.miravio.helpers.bannerad.BannerAdHelper;
import co.miravio.managers.BalanceManager;
import co.miravio.managers.DataUsageMonitor;
import co.miravio.managers.RewardManager;
import co.miravio.managers.TabsManager;
import co.miravio.menus.LongPressMenu;
import co.miravio.models.OverflowMenuListItem;
import co.miravio.presenters.DataUsageBarPresenter;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.BrilliantHelper;
import java.util.Optional;
import co.miravio.utilities.HoroscopeHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SessionUtil;
import co.miravio.utilities.ShareEventFactory;
import co.miravio.utilities.ShareHelper;
import co.miravio.utilities.StringUtils;
import co.miravio.utilities.StyleUtils;
import co.miravio.utilities.WasteUtil;

import com.ralvonix.apiclient.util.Strings;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.pddstudio.urlshortener.URLShortener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the fragment callbacks so TabFragment and HomePageFragment can report page starts,
 * finishes and progress and request searches. These feed the app bar and the data-usage monitor.
 */
public abstract class BaseTabActivity extends BaseZenActivity
        implements TabFragment.TabFragmentCallbacks, HomePageFragment.HomePageFragmentCallbacks, AppBarHelper.SearchActions {
    private static final String TAG = BaseTabActivity.class.getSimpleName();

    /**
     * Fragment of the tab shown now or last shown. It is null until handleInitialTabs or loadUrl
     * sets it, and it is swapped for a new instance when another tab is displayed.
     */
    private TabFragment tabFragment;
    /**
     * Recreated by handleInitialTabs on every onStart, so it is null before the first onStart.
     */
    private HomePageFragment homeFragment;
    /**
     * These fields are filled by ButterKnife.bind in initViews and stay null on the redirect path
     * of onCreate.
     */
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.find_action_view) Toolbar customToolbar;
    @Bind(R.id.banner_ad_container) LinearLayout bannerContainer;
    @Bind(R.id.data_used_progress_bar) ProgressBar dataUsedProgressBar;
    @Bind(R.id.data_used_progress_bar_text) TextView dataUsedProgressText;
    @Bind(R.id.tutorial_card) LinearLayout tutorialCard;
    @Bind(R.id.arrowcard_text) TextView tutorialCardText;
    @Bind(R.id.data_progress_overlay) View dataProgressOverlay;
    @Bind(R.id.view_flipper) ViewFlipper viewFlipper;
    @Bind(R.id.find_text) EditText findView;
    @Bind(R.id.ewallet_button) Button walletButton;
    @Bind(R.id.wallet_notif) TextView walletNotif;

    protected DataUsageBarPresenter dataUsageBarPresenter;
    protected AppBarHelper appBarHelper;
    /**
     * The popup, its adapter, the header holder and the root view are rebuilt by each
     * showOverflowMenu call; overflowMenuItems is filled by the subclass's createMenuItems.
     */
    protected PopupWindow overflowMenu;
    private OverflowMenuAdapter overflowMenuAdapter;
    protected List<OverflowMenuListItem> overflowMenuItems;

    private NavViewHolder overflowMenuNav;
    private LinearLayout overflowMenuView;

    /**
     * On the redirect path only startActivity and finish run, leaving views, helpers and
     * presenters unset; onStart and onResume check isFinishing for this reason. Otherwise order
     * matters: initViews binds the views that setupPresenters and setupFindMenu read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent redirectIntent = getRedirectIntent();

        if (redirectIntent != null) {
            startActivity(redirectIntent);
            finish();
        } else {
            RegistrationHelper.checkRegistrationValid(this);
            initializeCookieManager();
            initViews();
            setupHelpers();
            setupPresenters();
            setupLibraries();
            setupFindMenu();
        }
    }

    /**
     * Reuses the current tab's fragment unless a new tab is asked for or none exists. For example,
     * loadUrl(url, false) with a tab open loads url into that same tab. loadUrl(url, true) instead
     * creates a TabState through TabsManager.newTab, stores url on it and shows a fresh fragment
     * before loading.
     */
    @Override
    public void loadUrl(String url, boolean isNewTab, boolean isPrivateMode, boolean isDebounced) {
        if (isNewTab || tabFragment == null) {
            tabFragment = newTabFragment(url, isPrivateMode, isDebounced);
        }
        showTabFragment();
        tabFragment.loadUrl(url);
    }

    /**
     * Takes the mode from isInPrivateMode and never asks for debouncing.
     */
    public void loadUrl(String url, boolean isNewTab) {
        loadUrl(url, isNewTab, isInPrivateMode(), false);
    }

    public TabFragment getTabFragment() {
        return tabFragment;
    }

    /**
     * Builds a fragment only when the tab's uuid differs from the shown one. Displaying the
     * current tab again therefore keeps its fragment and page; either way the tab fragment then
     * goes into the container.
     */
    public void displayTab(TabState tabState) {
        if (tabFragment == null || !tabState.getUuid().equals(tabFragment.getUuid())) {
            tabFragment = TabFragment.getInstance(tabState, this);
        }
        showTabFragment();
    }

    /**
     * Does nothing while finishing or when the home fragment is already attached, which makes
     * repeated calls harmless. commitAllowingStateLoss does not throw if state was already saved,
     * which matters because this also runs from result, event and page callbacks. The search bar
     * is reset to about:blank so it stops showing the previous page's URL.
     */
    protected void showHomePageFragment() {
        if (isFinishing() || homeFragment.isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.replace(R.id.activity_main_tab_view, homeFragment);
        t.commitAllowingStateLoss();
        appBarHelper.updateUrlInSearchBar("about:blank");
        SessionUtil.recordScreenView(this, getString(R.string.k_homepage));
    }

    /**
     * Same pattern as showHomePageFragment but for tabFragment, which must already be set. The
     * search bar is left to the caller.
     */
    protected void showTabFragment() {
        if (isFinishing() || tabFragment.isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.replace(R.id.activity_main_tab_view, tabFragment);
        t.commitAllowingStateLoss();
        SessionUtil.recordScreenView(this, getString(R.string.k_tab_shown));
    }

    /**
     * Both fragments replace the same container, so an unattached tab fragment means the home
     * page, or nothing, is on screen.
     */
    protected boolean isOnHomeScreen() {
        return getTabFragment() == null || !getTabFragment().isAdded();
    }

    /**
     * Runs on every onStart. If the active tab's mode differs from this activity's mode, it starts
     * the other browser activity and finishes without updating the tab count; for example, a
     * private active tab in the normal activity opens PrivateBrowserActivity. With no active tab,
     * it creates one for this mode and shows the home page while keeping that tab's fragment ready
     * for the first load.
     */
    private void handleInitialTabs() {
        homeFragment = newHomeFragment();

        Optional<TabState> activeTab = TabsManager.getActiveTab(this);
        if (activeTab.isPresent()) {
            TabState tabState = activeTab.get();
            if (tabState.isPrivate() && !isInPrivateMode()) {
                startActivity(new Intent(this, PrivateBrowserActivity.class));
                finish();
                return;
            } else if (!tabState.isPrivate() && isInPrivateMode()) {
                startActivity(new Intent(this, BrowserActivity.class));
                finish();
                return;
            }
        }

        if (!activeTab.isPresent()) {
            tabFragment = TabFragment.getInstance(TabsManager.newTab(this, isInPrivateMode()), this);
            showHomePageFragment();
        } else {
            displayTab(activeTab.get());
        }

        appBarHelper.updateTabCount();
    }

    /**
     * Registers a new TabState with TabsManager, so each call adds a tab, not only a fragment.
     */
    private TabFragment newTabFragment(String url, boolean isPrivateMode, boolean isDebounced) {
        TabState state = TabsManager.newTab(this, isPrivateMode, isDebounced);
        state.setUrl(url);
        return TabFragment.getInstance(state, this);
    }

    private TabFragment newTabFragment(String url) {
        return newTabFragment(url, isInPrivateMode(), false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redirected and finished in onCreate: none of the browser is set up.
        if (isFinishing()) return;

        // Registered here and unregistered in onStop, so bus events reach the activity only while
        // it is started.
        EventBus.getDefault().register(this);
        DataUsageMonitor.getInstance().startMonitoring(this);

        // When no server data-usage amounts are stored yet, they are fetched; otherwise the bars
        // are drawn from the stored values.
        if (!BalanceManager.checkDataUsagePopulated(this)) {
            BalanceManager.getServerDataUsageAmounts(this, null);
        } else {
            dataUsageBarPresenter.updateProgressBars();
        }

        ShareHelper.fetchReferralCodeIfNecessary(this);
        // The horoscope API's token, which the horoscope screen sends; nothing else fetches it.
        HoroscopeHelper.updateCredentialsIfNecessary(this);
        AppOpenAdHelper.incrementAppOpenCounter(this);
        ApiClient.count(this, R.string.k2_app_open);
        // handleInitialTabs may start the other mode's activity and finish, but the calls after it
        // still run on this instance. handleIntentExtras comes after it so a launch URL goes into
        // the tab just chosen.
        handleInitialTabs();
        handleIntentExtras();
        appBarHelper.updateTabCount();
    }

    /**
     * Skipped after a redirect, for the same reason as onStart. The wallet dot is refreshed here
     * so a flag set by a credit, or cleared by opening the wallet, shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFinishing()) return;
        CookieSyncManager.getInstance().startSync();
        VersionHelper.checkAndUpgrade(this);
        handleWalletNotificationDot();
        AdController.getInstance().handleOnResume(this);
        BrilliantHelper.handleSurvey(this);
        TopupConfirmationHelper.showTopupConfirmationDialogIfNecessary(this);
        PageLoadAdHelper.onResume(this);
        DeviceLanguageCounterHelper.trackDeviceLanguageAsync(this);
    }

    /**
     * Cookie sync, the page-load ad helper and the ad controller are paused here and resumed in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
        PageLoadAdHelper.onPause(this);
        AdController.getInstance().handleOnPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A URL delivered to the running activity is searched straight from the new intent. getIntent
     * still returns the earlier intent, so handleIntentExtras does not see this URL.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String launchUrl = intent.getDataString();
        if (!TextUtils.isEmpty(launchUrl)) {
            appBarHelper.searchAndShow(launchUrl, true, isInPrivateMode());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //We purposely don't save instance state here.
    }

    /**
     * Back is handled in a fixed order: an ad bump screen swallows it, then an open find bar
     * closes, then the tutorial card is dismissed, then the page steps back in its history. Only
     * when none of these apply does a shown tab blank itself and reveal the home page. From the
     * home page the default handling runs.
     */
    @Override
    public void onBackPressed() {
        if (AdController.getInstance().isShowingBumpScreen()) {
            return;
        }
        if (isFindMenuOpen()) {
            findCancel(null);
            return;
        }
        if (tutorialCard.getVisibility() == View.VISIBLE) {
            clearTutorialCard(tutorialCard);
            return;
        }
        if (tabFragment.isAdded() && tabFragment.consumeBackPress()) {
            // If the WebView consumes the event, we don't want to close or navigate
            // to the home screen.
            return;
        }
        if (tabFragment.isAdded()) {
            // The tab stays but is emptied. Its later onPageFinished for about:blank calls
            // showHomePageFragment again, which then returns at once because the home fragment is
            // attached.
            tabFragment.loadUrl("about:blank");
            showHomePageFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tabs-preview results are handled first and end here. Code 342 comes from the downloads item.
     * The tab fragment is asked next, so it sees any other code, including 142 from bookmarks and
     * history, before the 142 branch does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        BrilliantHelper.handleSurveyResult(this, requestCode, resultCode, intent);
        if (handleBrowserCodeResult(requestCode, resultCode, intent)) {
            return;
        }
        if (requestCode == 342) {
            if (resultCode == DownloadHistoryActivity.OPEN_LINK) {
                // Only an OPEN_LINK result carrying a url extra opens a page, and it always opens
                // in a new tab.
                if (intent.hasExtra("url")) {
                    String url = intent.getStringExtra("url");
                    loadUrl(url, true);
                }
            }
        } else if (tabFragment.handleActivityResult(requestCode, resultCode, intent)) {
            return;
        } else if (requestCode == 142) {
            // a bookmark or history entry was pressed
            if (resultCode == BaseLinkCollectionActivity.CLICKED_LINK) {
                if (intent.hasExtra("link")) {
                    String val = intent.getExtras().getString("link");
                    appBarHelper.searchAndShow(val);
                }
            }
        }
    }

    /**
     * Returns true for every result under AppBarHelper.TAB_PREVIEW_REQUEST_CODE, whatever the
     * result code, and false for any other request code. New-tab results that cross modes create
     * the tab, make it active and hand over to the other activity, whose handleInitialTabs then
     * shows it.
     */
    private boolean handleBrowserCodeResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == AppBarHelper.TAB_PREVIEW_REQUEST_CODE) {
            final String url;
            switch (resultCode) {
                case TabsPreviewActivity.RESULT_NEW_TAB:
                    // switch to normal mode and initialize the BrowserActivity, which will create an empty tab rather than a private tab
                    if (isInPrivateMode()) {
                        TabState tabState = TabsManager.newTab(this, false);
                        TabsManager.setActiveTab(this, tabState);
                        startActivity(new Intent(this, BrowserActivity.class));
                        finish();
                    } else {
                        displayTab(TabsManager.newTab(this, isInPrivateMode()));
                        showHomePageFragment();
                    }
                    break;
                case TabsPreviewActivity.RESULT_NEW_PRIVATE_TAB:
                    if (isInPrivateMode()) {
                        displayTab(TabsManager.newTab(this, isInPrivateMode()));
                        showHomePageFragment();
                    } else {
                        TabState tabState = TabsManager.newTab(this, true);
                        TabsManager.setActiveTab(this, tabState);
                        startActivity(new Intent(this, PrivateBrowserActivity.class));
                        finish();
                    }
                    break;
                // The link loads into the current tab's fragment, not a new one.
                case TabsPreviewActivity.RESULT_LOAD_LINK:
                    if (intent.hasExtra("link")) {
                        url = intent.getExtras().getString("link");
                        loadUrl(url, false);
                        showTabFragment();
                        appBarHelper.searchAndShow(url);
                    }
                    break;
                // The preview has already set the active tab; this branch follows it. It switches
                // activity if the tab's mode differs, and otherwise picks the home or tab view
                // from the tab's isOnHomePage flag.
                case TabsPreviewActivity.RESULT_TAB_SELECTED:
                    Optional<TabState> activeTabOptional = TabsManager.getActiveTab(this);
                    if (!activeTabOptional.isPresent()) {
                        tabFragment = newTabFragment("about:blank");
                        showHomePageFragment();
                    } else {
                        TabState newTabState = activeTabOptional.get();
                        if (newTabState.isPrivate() && !isInPrivateMode()) {
                            startActivity(new Intent(this, PrivateBrowserActivity.class));
                            finish();
                        } else if (!newTabState.isPrivate() && isInPrivateMode()) {
                            startActivity(new Intent(this, BrowserActivity.class));
                            finish();
                        } else {
                            appBarHelper.updateUrlInSearchBar(activeTabOptional.get().getUrl());
                            displayTab(newTabState);
                            if (newTabState.isOnHomePage()) {
                                showHomePageFragment();
                            } else {
                                showTabFragment();
                            }
                        }
                    }
                    break;
                // Any other result code lands here. If this mode has no tabs left, a blank one is
                // made. A blank or missing URL then shows home; otherwise the fragment is
                // realigned with TabsManager's active tab before it is shown.
                default:
                    if (TabsManager.getTabsCount(isInPrivateMode()) == 0) {
                        tabFragment = newTabFragment("about:blank");
                    }
                    if (getTabFragment() == null || Strings.isBlank(getTabFragment().getUrl()) ||
                            "about:blank".equals(getTabFragment().getUrl())) {
                        showHomePageFragment();
                    } else {
                        Optional<TabState> activeTab = TabsManager.getActiveTab(this);
                        if (activeTab.isPresent() &&
                                    !getTabFragment().getUuid().equals(activeTab.get().getUuid())) {
                            tabFragment = TabFragment.getInstance(activeTab.get(), this);
                        }
                        showTabFragment();
                    }
                    break;
            }
            // Runs after every branch, including those that started another activity and finished.
            appBarHelper.updateTabCount();
            appBarHelper.onExitPreview();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Subclasses fill overflowMenuItems here; showOverflowMenu calls this each time the menu
     * opens.
     */
    protected abstract void createMenuItems();

    /**
     * Returning false keeps the options menu from showing, so the app bar helper decides.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return appBarHelper.shouldShowOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_open_menu) {
            showOverflowMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new popup on every call. It holds the subclass's items in a list whose first row is
     * the navigation header. The popup is 270 dp wide, converted to pixels for the screen density,
     * so about 540 px at density 2.0. Being focusable and outside-touchable with a background
     * drawable lets a tap outside dismiss it.
     */
    public void showOverflowMenu() {
        createMenuItems();
        LayoutInflater menuInflater = LayoutInflater.from(this);
        overflowMenuView = (LinearLayout) menuInflater.inflate(R.layout.overflow_menu_view, null);
        final ListView overflowMenuList = (ListView) overflowMenuView.findViewById(R.id.overflow_menu_list);
        View headerView = menuInflater.inflate(R.layout.overflow_menu_nav, null);
        overflowMenuList.addHeaderView(headerView);
        overflowMenuNav = new NavViewHolder(headerView.findViewById(R.id.action_nav_bar));
        overflowMenuAdapter = new OverflowMenuAdapter(this, R.layout.overflow_list_item, overflowMenuItems);
        overflowMenuList.setAdapter(overflowMenuAdapter);
        overflowMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions count the header row, whose item is null, so tapping the header does
                // nothing and the first menu item sits at position 1. That position is what
                // handleListItemSelected receives.
                OverflowMenuListItem listItem = (OverflowMenuListItem) overflowMenuList.getItemAtPosition(i);
                // The popup closes only when the handler returns true.
                if (listItem != null && handleListItemSelected(listItem, i)) {
                    overflowMenu.dismiss();
                }
            }
        });
        overflowMenuList.setDividerHeight(0);
        overflowMenu = new PopupWindow(overflowMenuView, ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, getResources().getDisplayMetrics())), LinearLayout.LayoutParams.WRAP_CONTENT);
        overflowMenu.setAnimationStyle(R.anim.fade_in);
        overflowMenu.setOutsideTouchable(true);
        overflowMenu.setFocusable(true);
        overflowMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setupNavButtons();

        // Shown at the top right of the toolbar's window.
        overflowMenu.showAtLocation(toolbar, Gravity.TOP|Gravity.RIGHT, 0, 0);
    }

    /**
     * Back, forward and refresh get a listener only when usable; otherwise they are disabled and
     * tinted menu_disabled. Refresh is unusable on the home screen. Home and exit always get
     * listeners. Each listener dismisses the popup after acting, except exit, which finishes the
     * activity.
     */
    public void setupNavButtons() {
        if (!tabFragment.canGoBack()) {
            overflowMenuNav.backButton.setEnabled(false);
            overflowMenuNav.backButton.setColorFilter(ContextCompat.getColor(this, R.color.menu_disabled));
        } else {
            overflowMenuNav.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // consumeBackPress steps the tab back, the same call onBackPressed uses.
                    tabFragment.consumeBackPress();
                    overflowMenu.dismiss();
                    ApiClient.count(BaseTabActivity.this, R.string.k_overflow_nav, R.string.k_nav_back_button);
                }
            });
            overflowMenuNav.backButton.setColorFilter(ContextCompat.getColor(this, R.color.menu_enabled));
        }

        if (!tabFragment.canGoForward()) {
            overflowMenuNav.forwardButton.setEnabled(false);
            overflowMenuNav.forwardButton.setColorFilter(ContextCompat.getColor(this, R.color.menu_disabled));
        } else {
            overflowMenuNav.forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tabFragment.consumeForwardPress();
                    overflowMenu.dismiss();
                    ApiClient.count(BaseTabActivity.this, R.string.k_overflow_nav, R.string.k_nav_forward_button);
                }
            });
            overflowMenuNav.forwardButton.setColorFilter(ContextCompat.getColor(this, R.color.menu_enabled));
        }

        if (isOnHomeScreen()) {
            overflowMenuNav.refreshButton.setEnabled(false);
            overflowMenuNav.refreshButton.setColorFilter(ContextCompat.getColor(this, R.color.menu_disabled));
        } else {
            overflowMenuNav.refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tabFragment.reload();
                    overflowMenu.dismiss();
                    ApiClient.count(BaseTabActivity.this, R.string.k_overflow_nav, R.string.k_nav_refresh_button);
                }
            });
            overflowMenuNav.refreshButton.setColorFilter(ContextCompat.getColor(this, R.color.menu_enabled));
        }

        overflowMenuNav.homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHomePageFragment();
                appBarHelper.updateUrlInSearchBar("about:blank");
                overflowMenu.dismiss();
                ApiClient.count(BaseTabActivity.this, R.string.k_overflow_nav, R.string.k_nav_home_button);
            }
        });

        overflowMenuNav.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                ApiClient.count(BaseTabActivity.this, R.string.k_overflow_nav, R.string.k_nav_power_button);
            }
        });

        overflowMenuNav.homeButton.setColorFilter(ContextCompat.getColor(this, R.color.menu_enabled));
        overflowMenuNav.exitButton.setColorFilter(ContextCompat.getColor(this, R.color.menu_enabled));
    }

    /**
     * Matches the item by its shown title against localized strings, so changing a string resource
     * changes which branch runs. Returning true closes the menu. Returning false keeps it open,
     * which is also what an unknown title gets.
     */
    public boolean handleListItemSelected(OverflowMenuListItem item, int index) {
        if (!item.getEnabled()) {
            // Disabled items only dismiss the menu
            return true;
        }

        String title = item.getTitle();

        if (title.equals(getString(R.string.feedback))) {
            FeedbackHelper.startActivity(this);
            ApiClient.count(this, R.string.k_overflow_menu, R.string.k_feedback_page);
        } else if (title.equals(getString(R.string.title_activity_bookmark))) {
            Intent bookmarkIntent = new Intent(BaseTabActivity.this, BookmarkActivity.class);
            // Bookmarks and history share code 142, and onActivityResult reads the chosen link
            // from a CLICKED_LINK result.
            startActivityForResult(bookmarkIntent, 142);
            ApiClient.count(this, R.string.k_overflow_menu, R.string.k_bookmarks);
        } else if (title.equals(getString(R.string.title_activity_history))) {
            Intent historyIntent = new Intent(BaseTabActivity.this, HistoryActivity.class);
            startActivityForResult(historyIntent, 142);
            ApiClient.count(this, R.string.k_overflow_menu, R.string.k_history);
        } else if (title.equals(getString(R.string.downloads))) {
            Intent downloadIntent = new Intent(BaseTabActivity.this, DownloadHistoryActivity.class);
            startActivityForResult(downloadIntent, 342);
            ApiClient.count(this, R.string.k_overflow_menu, R.string.k_downloads);
        } else if (title.equals(getString(R.string.settings))) {
            Intent settingsIntent = new Intent(BaseTabActivity.this, SettingsActivity.class);
            startActivity(settingsIntent);
            ApiClient.count(this, R.string.k_overflow_menu, R.string.k_settings);
        } else if (title.equals(getString(R.string.new_tab))) {
            // In private mode a normal tab is created and made active before handing over to
            // BrowserActivity, whose handleInitialTabs then shows it.
            if (isInPrivateMode()) {
                TabState tabState = TabsManager.newTab(this, false);
                TabsManager.setActiveTab(this, tabState);
                startActivity(new Intent(this, BrowserActivity.class));
                finish();
            } else {
                tabFragment = newTabFragment("about:blank");
                showHomePageFragment();
                appBarHelper.updateTabCount();
            }
            ApiClient.count(this, R.string.k_overflow_menu, R.string.k_new_tab);
        } else if (title.equals(getString(R.string.new_private_tab))) {
            if (!isInPrivateMode()) {
                TabState tabState = TabsManager.newTab(this, true);
                TabsManager.setActiveTab(this, tabState);
                startActivity(new Intent(this, PrivateBrowserActivity.class));
                finish();
            } else {
                tabFragment = newTabFragment("about:blank");
                showHomePageFragment();
                appBarHelper.updateTabCount();
            }
            ApiClient.count(this, R.string.k_overflow_menu, R.string.k_new_private_tab);
        } else if (title.equals(getString(R.string.share_link))) {
            handleShareLinkClick();
            ApiClient.count(this, R.string.k_overflow_menu, R.string.k_share_link);
        } else if (title.equals(getString(R.string.find_in_page))) {
            // Child 1 of the flipper is the find toolbar; findCancel returns to child 0. The
            // keyboard is forced up, and expand/collapse stays off until findCancel turns it back
            // on.
            viewFlipper.setDisplayedChild(1);
            findView.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            appBarHelper.disableExpandCollapse();
            ApiClient.count(this, R.string.k_overflow_menu, R.string.k_find_in_page);
        } else if (title.equals(getString(R.string.desktop_mode_title))) {
            ApiClient.count(this, R.string.k_overflow_menu, R.string.k_desktop_mode_setting);
            if (tabFragment != null) {
                // The page is reloaded so the toggled mode takes effect, and the adapter then
                // redraws the rows.
                tabFragment.toggleDesktopMode();
                tabFragment.reload();
            }
            overflowMenuAdapter.notifyDataSetChanged();
        } else if (title.equals(getString(R.string.more_options))) {
            // The item leaves the list, and addExtendedMenuItems gets the ListView position, which
            // counts the header. An item at index 5 of overflowMenuItems therefore arrives as
            // position 6.
            overflowMenuItems.remove(item);
            addExtendedMenuItems(index);
            overflowMenuAdapter.notifyDataSetChanged();
            ApiClient.count(this, R.string.k_overflow_menu, R.string.k_more_options);
            // Keep the menu open to show the extra items
            return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Adds nothing by default; subclasses override it to insert items.
     */
    protected void addExtendedMenuItems(int position) {}

    /**
     * Blank tabs share the app itself. Otherwise the url goes through the URL shortener first, and
     * the original url is used if the callback returns a blank one.
     */
    private void handleShareLinkClick() {
        ApiClient.count(this, R.string.k2_share_content_link, R.string.k3_click);
        Optional<TabState> activeTabOptional = TabsManager.getActiveTab(this, isInPrivateMode());
        // Nothing is shared when this mode has no active tab.
        if (activeTabOptional.isPresent()) {
            final String tabUrl = activeTabOptional.get().getUrl();
            if (StringUtils.isBlank(tabUrl) || tabUrl.equals("about:blank")) {
                ShareHelper.startShareActivity(this);
            } else {
                URLShortener.shortUrl(tabUrl, new URLShortener.LoadingCallback() {
                    @Override
                    public void startedLoading() {}

                    @Override
                    public void finishedLoading(String newUrl) {
                        String urlToShare = StringUtils.isBlank(newUrl) ? tabUrl : newUrl;
                        ShareHelper.startShareActivity(BaseTabActivity.this, ShareEventFactory.getShareLinkEvent(urlToShare));
                    }
                });
            }
        }
    }

    protected void setupHelpers() {
        TabActivityHelper.setup(this);
        appBarHelper = new AppBarHelper(this);
    }

    /**
     * The presenter takes the bound progress views and wallet button, so it must be made after
     * initViews.
     */
    protected void setupPresenters() {
        dataUsageBarPresenter = new DataUsageBarPresenter(this, dataUsedProgressBar, dataUsedProgressText, walletButton);
    }

    /**
     * On every change to the find text, both arrow buttons are tinted disabled when the text is
     * empty and normal otherwise. The tab is then searched for the text, even when it is empty.
     */
    private void setupFindMenu() {
        final ImageButton findNext = (ImageButton) customToolbar.findViewById(R.id.find_next);
        final ImageButton findPrevious = (ImageButton) customToolbar.findViewById(R.id.find_previous);
        findView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (findView.getText() == null || findView.getText().toString().equals("")) {
                    // The button's background is wrapped for tinting and then set as its image.
                    Drawable upArrow = DrawableCompat.wrap(findNext.getBackground());
                    DrawableCompat.setTint(upArrow, StyleUtils.getColor(BaseTabActivity.this, R.attr.findIconTintColorDisabled));
                    findNext.setImageDrawable(upArrow);
                    Drawable dnArrow = DrawableCompat.wrap(findPrevious.getBackground());
                    DrawableCompat.setTint(dnArrow, StyleUtils.getColor(BaseTabActivity.this, R.attr.findIconTintColorDisabled));
                    findPrevious.setImageDrawable(dnArrow);
                } else {
                    Drawable upArrow= DrawableCompat.wrap(findNext.getBackground());
                    DrawableCompat.setTint(upArrow, StyleUtils.getColor(BaseTabActivity.this, R.attr.findIconTintColorNormal));
                    findNext.setImageDrawable(upArrow);
                    Drawable dnArrow = DrawableCompat.wrap(findPrevious.getBackground());
                    DrawableCompat.setTint(dnArrow, StyleUtils.getColor(BaseTabActivity.this, R.attr.findIconTintColorNormal));
                    findPrevious.setImageDrawable(dnArrow);
                }
                tabFragment.findAllAsync(findView.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    protected void initViews() {
        setContentView(R.layout.activity_main);
        // bind must run before setSupportActionBar, which reads the toolbar field that bind fills.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        BannerAdHelper.loadAdRepeatedly(this, bannerContainer, 1);
    }

    protected void setupLibraries() {
        FabricHelper.setUserIdentifier(PreferencesManager.getUserId(this));
        BrilliantHelper.init(this);
    }

    /**
     * Does nothing before setupHelpers has made appBarHelper. The launch URL is searched once: the
     * intent's data is cleared so that later onStart calls, which run this again, do not reload
     * it.
     */
    protected void handleIntentExtras() {
        if (appBarHelper != null) {
            String url = getIntent().getDataString();

            if (!TextUtils.isEmpty(url)) {
                getIntent().setData(null);
                appBarHelper.searchAndShow(url, true, isInPrivateMode());
            }
        }
    }

    /**
     * Each check can overwrite the previous choice, so a login redirect replaces the blocking
     * screen. The tutorial is picked only when neither applied. A null result lets the browser
     * open normally.
     */
    protected Intent getRedirectIntent() {
        Intent returnIntent = null;

        if (WasteUtil.shouldBlockUser(this)) {
            ApiClient.count(this, R.string.k2_waste_blocking, R.string.k3_user_is_fraudulent);
            returnIntent = new Intent(this, DuplicateBrowserInstanceActivity.class);
        }

        if (!RegistrationHelper.isLoggedIn(this)) {
            Class<?> redirectedDestination = RegistrationHelper.getRegistrationActivityClass(
                    this,
                    RegistrationHelper.Status.REGISTERED
            );
            if (redirectedDestination != null) {
                returnIntent = new Intent(this, redirectedDestination);
                // Clearing the task leaves the registration screen as the only activity in it.
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        // Registration ends here with "from_registration"; the tutorial pages come first, once.
        if (returnIntent == null && getIntent().getBooleanExtra("from_registration", false)
                && !PreferencesManager.getTutorialPagesFinished(this)) {
            returnIntent = new Intent(this, TutorialChinaOnePagerActivity.class);
        }

        return returnIntent;
    }

    /**
     * Logs both the data-tutorial dismissal and the simplified tutorial's finish, then hides the
     * overlay and the card together.
     */
    public void clearTutorialCard(View view) {
        ApiClient.count(this, R.string.k2_ftue, R.string.k3_data_tutorial, R.string.k4_dismissed);
        ApiClient.count(this, R.string.k2_ftue, R.string.k3_simplified_tutorial, R.string.k4_finished);
        dataProgressOverlay.setVisibility(View.GONE);
        tutorialCard.setVisibility(View.GONE);
    }

    public boolean isShowingDataProgressTutorial() {
        return tutorialCard.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs on every data-usage update. showDataProgressTutorial sets its finished flag when it
     * shows the card, after which showNewPointsTutorial returns early, so one call shows at most
     * one card.
     */
    private void handleTutorials() {
        if (!TabActivityHelper.getTutorialPointsProgressFinished(this)) {
            showDataProgressTutorial();
        }
        if (!TabActivityHelper.getTutorialNewPointsFinished(this)) {
            showNewPointsTutorial();
        }
    }

    /**
     * Needs top-up support and stored experiment data: a last-updated value of 0 stops it. It sets
     * its finished flag only after the card is shown.
     */
    public void showDataProgressTutorial() {
        if (PreferencesManager.getTutorialPointsProgressFinished(this) ||
                    !BalanceManager.isTopupSupported(this)) {
            return;
        }
        ApiClient.count(this, R.string.k2_ftue, R.string.k3_simplified_tutorial, R.string.k4_start);
        if (PreferencesManager.getTutorialPointsProgressFinished(this) ||
                    PreferencesManager.getExperimentDataLastUpdated(this) == 0) {
            return;
        }
        ApiClient.count(this, R.string.k2_ftue, R.string.k3_data_tutorial, R.string.k4_view);
        // Points still needed to reach the minimum top-up: with a minimum of 500 and a balance of
        // 320, the card shows 180. A negative result skips the card without setting the flag,
        // while exactly 0 still shows it.
        double pointsLeftToCredit = BalanceManager.getMinTopUp(this) -
                BalanceManager.getCurrentBalanceMB(this);

        if (pointsLeftToCredit < 0) {
            return;
        }

        Spanned cardText = Html.fromHtml(
                getString(
                        R.string.tutorial_progress_bar_points_credit_text,
                        StringUtils.formatPointsOrDataString(this, pointsLeftToCredit, true),
                        LocaleHelper.formatCurrency(
                                BalanceManager.getMinTopupTalktime(this),
                                this
                        )
                )
        );

        dataProgressOverlay.setVisibility(View.VISIBLE);
        tutorialCardText.setText(cardText);
        tutorialCard.setVisibility(View.VISIBLE);

        PreferencesManager.setTutorialPointsProgressFinished(this, true);
    }

    /**
     * Skipped once the progress tutorial is done or this one has run. Unlike the progress card,
     * its text quotes the whole minimum top-up, not the amount still missing.
     */
    public void showNewPointsTutorial() {
        if (PreferencesManager.getTutorialPointsProgressFinished(this) ||
                    PreferencesManager.getTutorialNewPointsFinished(this) || !BalanceManager.isTopupSupported(this)) {
            return;
        }
        ApiClient.count(this, R.string.k2_ftue, R.string.k3_new_points_tutorial, R.string.k4_start);
        if (PreferencesManager.getExperimentDataLastUpdated(this) == 0) {
            return;
        }
        ApiClient.count(this, R.string.k2_ftue, R.string.k3_new_points_tutorial, R.string.k4_view);

        Spanned cardText = Html.fromHtml(
                getString(
                        R.string.new_points_tutorial_credit_text,
                        StringUtils.formatPointsOrDataString(this, BalanceManager.getMinTopUp(this), true),
                        LocaleHelper.formatCurrency(
                                BalanceManager.getMinTopupTalktime(this),
                                this
                        )
                )
        );

        dataProgressOverlay.setVisibility(View.VISIBLE);
        tutorialCardText.setText(cardText);
        tutorialCard.setVisibility(View.VISIBLE);

        PreferencesManager.setTutorialNewPointsFinished(this, true);
    }

    //Eventbus for crediting
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreditReceived(CreditEvent creditEvent) {
        // The flag is set before refreshing the dot, which reads it; openEWallet clears it again.
        PreferencesManager.setIsWalletNotifOn(this, true);
        handleWalletNotificationDot();
        dataUsageBarPresenter.flashPointsInProgressBar(creditEvent.getCurrencyValue());
    }

    /**
     * When a top-up is possible and the event is not already pending, the pending flag is stored
     * before the credit dialog opens. The bars, tutorials and rewards are then refreshed on every
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDataUsageUpdatedEvent(DataUsageUpdatedEvent em) {
        if (shouldShowTopup() && !em.isPendingTopup()) {
            PreferencesManager.setTopupPending(this, true);
            CreditHelper.getInstance(this).handleCreditDialog(this);
        }
        dataUsageBarPresenter.updateProgressBars();
        handleTutorials();
        RewardManager.handleRewards(this);
    }

    /**
     * Lucky points won on a page load (LuckyBrowserHelper) are shown in the points dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLuckyPointsAwarded(LuckyPointsAwardedEvent event) {
        DialogManager.showDialog(this, LuckyBrowserPointsDialog.getInstance(event.getPoints(), null));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTopupConfirmation() {
        TopupConfirmationHelper.showTopupConfirmationDialogIfNecessary(this);
    }

    /**
     * All four must hold: usage amounts stored, a positive minimum, monitoring running, and a
     * saved balance at least the minimum. With a minimum of 500, a saved balance of 500 qualifies
     * and 499 does not.
     */
    private boolean shouldShowTopup() {
        return BalanceManager.checkDataUsagePopulated(this) &&
                BalanceManager.getMinTopUp(this) > 0 &&
                DataUsageMonitor.getInstance().isMonitoring() &&
                !(BalanceManager.getSavedBalanceMB(this) < BalanceManager.getMinTopUp(this));
    }

    /**
     * Sticky, so an event posted while unregistered still arrives when onStart registers. Removing
     * it keeps the next registration from triggering the app-open ad again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void interstitialEvent(OnInterstitialInitSuccessEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        AdController.getInstance().handleAppOpenAd(this);
    }

    /**
     * Opens a window the page asked for as a new tab in the same mode. displayTab runs before
     * getTabFragment so that the WebView transport from the event's message reaches the new tab's
     * fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void createNewWindow(CreateNewWindowEvent event) {
        final Optional<TabState> openerTab = TabsManager.getActiveTab(this, isInPrivateMode());
        final TabState newTab = TabsManager.newTab(this, isInPrivateMode());
        // The page's tab is the parent: back in the new tab closes it and returns there (TabFragment.goBack).
        if (openerTab.isPresent()) {
            newTab.setParentTabUUID(openerTab.get().getUuid());
        }
        displayTab(newTab);
        handleWindowChange();
        Message resultMsg = event.getResultMsg();
        WebView.WebViewTransport transport = (WebView.WebViewTransport) event.getResultMsg().obj;
        getTabFragment().attachWebViewTransport(transport, resultMsg);
    }

    /**
     * Removes the active tab, then displays whichever tab TabsManager reports as active next, or a
     * new tab when none is left, so the activity is not left without a tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeWindow(CloseWindowEvent event) {
        final Optional<TabState> activeTab = TabsManager.getActiveTab(this, isInPrivateMode());
        if (activeTab.isPresent()) {
            TabsManager.removeTab(this, activeTab.get());
        }
        // The next tab is looked up among the tabs of this activity's mode.
        final Optional<TabState> nextActiveTab = TabsManager.getActiveTab(this, isInPrivateMode());
        if (nextActiveTab.isPresent()) {
            displayTab(nextActiveTab.get());
        } else {
            displayTab(TabsManager.newTab(this, isInPrivateMode()));
        }
        handleWindowChange();
    }

    private void handleWindowChange() {
        appBarHelper.updateTabCount();
    }

    public void showWebLongPressMenu(MotionEvent motionEvent, int hitType, String url, String srcUrl, String linkTitle) {
        LongPressMenu.show(this, motionEvent, hitType, url, srcUrl, linkTitle);
    }

    public AppBarHelper getAppBarHelper() {
        return appBarHelper;
    }

    /**
     * The same TabFragment call serves both directions, with true for next and false for previous.
     */
    @OnClick(R.id.find_next)
    public void findNext(View v) {
        tabFragment.findNext(true);
    }

    @OnClick(R.id.find_previous)
    public void findPrevious(View v) {
        tabFragment.findNext(false);
    }

    /**
     * onBackPressed calls this with a null view. It clears the highlights, flips back to the main
     * toolbar, hides the keyboard and re-enables the expand/collapse that opening the find bar
     * turned off.
     */
    @OnClick(R.id.find_cancel)
    public void findCancel(View v) {
        tabFragment.clearMatches();
        viewFlipper.setDisplayedChild(0);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findView.getWindowToken(), 0);
        appBarHelper.enableExpandCollapse();
    }

    /**
     * The flag is cleared before the wallet opens, so the dot is hidden when onResume refreshes
     * it.
     */
    @OnClick(R.id.ewallet_button)
    public void openEWallet(View v) {
        PreferencesManager.setIsWalletNotifOn(this, false);
        WalletSDK.startWallet(this);
    }

    /**
     * Compares by id rather than by child index.
     */
    public boolean isFindMenuOpen() {
        return viewFlipper.getCurrentView().getId() == R.id.find_action_view;
    }

    /**
     * Called on each onStart; the new instance replaces the previous home fragment.
     */
    public abstract HomePageFragment newHomeFragment();

    /**
     * Decides which tabs this activity shows and which mode new tabs get.
     */
    public abstract boolean isInPrivateMode();

    /**
     * Called in onCreate before the views exist.
     */
    protected abstract void initializeCookieManager();

    /**
     * Each page start passes the URL to the page-load ad handling, updates the app bar and
     * refreshes the usage count.
     */
    @Override
    public void onPageStarted(TabState tabState, String url) {
        AdController.getInstance().handlePageLoadAd(this, url);
        appBarHelper.onPageStarted(tabState, url);
        DataUsageMonitor.getInstance().update(this);
    }

    /**
     * A page finishing at about:blank brings back the home page; this is how blanked tabs return
     * home.
     */
    @Override
    public void onPageFinished(TabState tabState, String url) {
        DataUsageMonitor.getInstance().update(this);

        if ("about:blank".equals(url)) {
            showHomePageFragment();
        }
    }

    @Override
    public void onProgressChanged(TabState tabState, int newProgress) {
        appBarHelper.onProgressChanged(tabState, newProgress);
    }

    @Override
    public void onGoBack() {

    }

    @Override
    public void onGoForward() {

    }

    @Override
    public void searchAndShow(String searchTerm, boolean withPreview) {
        appBarHelper.searchAndShow(searchTerm, withPreview, isInPrivateMode());
    }

    /**
     * Shows the currency symbol as the dot's text when the flag is on; otherwise the dot is
     * removed from the layout.
     */
    public void handleWalletNotificationDot() {
        if (PreferencesManager.getIsWalletNotifOn(this)) {
            walletNotif.setText(LocaleHelper.getCurrencySymbol(this));
            walletNotif.setVisibility(View.VISIBLE);
        } else {
            walletNotif.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the overflow header's five buttons. Each showOverflowMenu call makes a new holder,
     * which binds through its generated binder in the constructor.
     */
    public static class NavViewHolder {
        @Bind(R.id.nav_bar_back) ImageButton backButton;
        @Bind(R.id.nav_bar_forward) ImageButton forwardButton;
        @Bind(R.id.nav_bar_home) ImageButton homeButton;
        @Bind(R.id.nav_bar_refresh) ImageButton refreshButton;
        @Bind(R.id.nav_bar_exit) ImageButton exitButton;

        NavViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
