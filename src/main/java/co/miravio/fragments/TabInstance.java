/*
 * Builds and drives one browser tab: it inflates a layout holding a ZenView web view, a title bar
 * with a close icon and a touch-catching layout, then installs web and chrome clients. Page start,
 * commit and finish callbacks fan out to profile timing, the browsing-event log, TabsManager, the
 * host activity's BrowserWebViewListener and EventBus. Preview mode pads the page into a card,
 * shows the title bar and routes taps to the TabsPreviewWebViewListener, while it blocks back and
 * forward and suppresses most browsing events. The webViewState bundle is captured on pause and
 * replayed the next time views are created. onResume and onPause must alternate, because one
 * registers with EventBus and the other unregisters.
 */
package co.miravio.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.customviews.TabLinearLayout;
import co.miravio.customviews.ZenView;
import co.miravio.dialogs.DialogManager;
import co.miravio.dialogs.ShortcutTitleDialog;
import co.miravio.events.PageLoadStartedEvent;
import co.miravio.helpers.HomePageHelper;
import co.miravio.helpers.LuckyBrowserHelper;
import co.miravio.listeners.BrowserWebViewListener;
import co.miravio.listeners.TabsPreviewWebViewListener;
import co.miravio.managers.BrowsingEventsManager;
import co.miravio.managers.ProfileManager;
import co.miravio.managers.RewardManager;
import co.miravio.managers.TabsManager;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.IconsHelper;
import co.miravio.utilities.NetworkHelper;
import co.miravio.utilities.UrlUtils;
import co.miravio.utilities.ZenChromeClient;
import co.miravio.utilities.ZenWebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabInstance implements ShortcutTitleDialog.ShortcutTitleDialogDismissed,
        ZenWebViewClient.ResourceLoadListener {

    /**
     * URL of the last page that became visible; a later commit of a different URL logs event code
     * 8 for this one.
     */
    private String lastUrl;
    /**
     * Loaded by createViews only when no saved web view state exists.
     */
    private String startingURL;

    private boolean isInPreviewMode = false;

    private ImageView closeTabIcon;
    private LinearLayout viewpagerItem;
    private RelativeLayout tabTitleBar;
    private TabLinearLayout clickingLayout;

    private ZenChromeClient zenChromeClient;

    private View parentView;
    private FragmentActivity activity;

    private ZenView zenView;
    /**
     * Saved WebView state; set before createViews so it can be restored there, and refreshed by
     * getWebViewState.
     */
    private Bundle webViewState;

    /**
     * Sets only the activity; views, tabsManager and listeners stay null, so getUrl and getTitle
     * return "".
     */
    public TabInstance(Context context) {
        activity = (FragmentActivity) context;
    }

    public TabInstance(Context context, Bundle webViewState, ViewGroup container) {
        activity = (FragmentActivity) context;
        // Must run before createViews, which restores the web view from this bundle.
        setWebViewState(webViewState);
        tabsManager = TabsManager.getInstance(context);
        // bindListener sets activity, which createViews needs for its gesture detectors and
        // HomePageHelper.
        bindListener(context);
        createViews(context, container);
    }

    public TabInstance(Context context, String startingURL, ViewGroup container) {
        // Stored first so createViews can load it when no state bundle is present.
        this.startingURL = startingURL;
        tabsManager = TabsManager.getInstance(context);
        bindListener(context);
        createViews(context, container);
    }

    /**
     * Listeners are only assigned, never cleared, so a context that does not implement an
     * interface leaves the earlier listener in place.
     */
    protected void bindListener(Context context) {
        activity = (FragmentActivity) context;
        if (context instanceof BrowserWebViewListener) {
            browserWebViewListener = (BrowserWebViewListener) context;
        }
        if (context instanceof TabsPreviewWebViewListener) {
            tabsPreviewWebViewListener = (TabsPreviewWebViewListener) context;
        }
    }

    public ZenView getZenView() {
        return zenView;
    }

    public View getParentView() {
        return parentView;
    }

    /**
     * With a live web view this snapshots its state into a fresh bundle and keeps it; otherwise it
     * returns the last stored bundle, which may be null.
     */
    public Bundle getWebViewState() {
        if (zenView != null && zenView.getWebView() != null) {
            webViewState = new Bundle();
            zenView.getWebView().saveState(webViewState);
        }
        return webViewState;
    }

    public void setWebViewState(Bundle webViewState) {
        this.webViewState = webViewState;
    }

    /**
     * Inflates the tab without attaching it to container, hooks up touch and close handling,
     * restores saved state or loads the starting URL, installs the clients, then applies the
     * current preview mode. Returns the inflated root, also kept in parentView.
     */
    public View createViews(Context context, ViewGroup container) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        parentView = inflater.inflate(R.layout.tab_view, container, false);
        zenView = (ZenView) parentView.findViewById(R.id.zen_view);
        tabTitleBar = (RelativeLayout) parentView.findViewById(R.id.tab_title_bar);
        viewpagerItem = (LinearLayout) parentView.findViewById(R.id.viewpager_item);
        clickingLayout = (TabLinearLayout) parentView.findViewById(R.id.clicking_layout);
        closeTabIcon = (ImageView)tabTitleBar.findViewById(R.id.delete_tab_icon);

        // Taps on the clicking layout go through SwipeGestureListener, which decides between
        // closing the tab and selecting it.
        final GestureDetector myGestureListener = new GestureDetector(activity, new SwipeGestureListener());

        clickingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return myGestureListener.onTouchEvent(event);
            }
        });

        closeTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });

        boolean isWebViewShown = false;

        // Saved state takes priority; startingURL is ignored whenever a bundle is present.
        if (webViewState != null) {
            zenView.getWebView().restoreState(webViewState);
            isWebViewShown = true;
        }

        if(isWebViewShown) {
            String url = zenView.getWebView().getUrl();
            // A restored page whose URL is about:blank is loaded again through ZenView; any other
            // restored URL is left as restoreState put it.
            if (!TextUtils.isEmpty(url) && url.equals("about:blank")) {
                zenView.loadUrl(url);
            }
        } else if (!TextUtils.isEmpty(startingURL)) {
            zenView.loadUrl(startingURL);
        }

        // Each callback below does its work only while activity is non-null.
        zenView.setWebViewClient(new ZenWebViewClient((FragmentActivity) context, this){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if(activity != null) {
                    // Timing starts here and stops in onPageFinished for the same URL.
                    ProfileManager.getInstance().startPageLoadTiming(activity, url);

                    if (browserWebViewListener != null) {
                        browserWebViewListener.onPageStarted(TabInstance.this, url);
                    }

                    zenView.showWeb();

                    tabsManager.onPageStarted(activity);

                    EventBus.getDefault().post(new PageLoadStartedEvent(url));

                    // Preview tabs skip page-load ads and event code 1.
                    if (!isInPreviewMode) {
                        tabsManager.handlePageLoadAds(activity, url);
                        BrowsingEventsManager.getInstance().addEvent(activity, 1, url);
                    }
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {

                // Preview tabs and the blank home page produce no commit events and leave lastUrl
                // unchanged.
                if (isInPreviewMode || "about:blank".equals(url)) {
                    return;
                }

                // Example: lastUrl "a.com" and a commit of "b.com" log (8, "a.com") then (2,
                // "b.com"); recommitting "b.com" logs only (2, "b.com"); the first commit, with
                // lastUrl null, logs only code 2.
                if (lastUrl != null && !url.equals(lastUrl)) {
                    BrowsingEventsManager.getInstance().addEvent(activity,
                            8,
                            lastUrl);
                }

                lastUrl = url;
                BrowsingEventsManager.getInstance().addEvent(activity,
                        2,
                        url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if(activity != null) {

                    ProfileManager.getInstance().stopPageLoadTiming(activity, url);

                    LuckyBrowserHelper.onPageLoaded(activity, url);

                    // Picks the visible layer: about:blank shows the home page, a missing
                    // connection shows the warning, anything else shows the web view.
                    if ("about:blank".equals(url)) {
                        zenView.showHomePage();
                    } else if (!NetworkHelper.isNetworkConnected(activity)) {
                        zenView.showNoInternetWarning();
                    } else {
                        zenView.showWeb();
                    }

                    if (!isInPreviewMode && !"about:blank".equals(url)) {
                        BrowsingEventsManager.getInstance().addEvent(activity, 4, url);
                    }

                    if (browserWebViewListener != null) {
                        browserWebViewListener.onPageFinished(TabInstance.this, url);
                    }

                    // TabsManager is told last, after the host listener has handled the finish.
                    tabsManager.onPageFinished(TabInstance.this, url);
                }
            }
        });

        zenChromeClient = new ZenChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each received page title replaces the title bar text.
                setTitle(title);
            }
        };

        zenView.setChromeClient(zenChromeClient);

        hideTitleBar();

        // Needs zenView, so it can only be created after inflation.
        homePageHelper = new HomePageHelper(this, activity, zenView);
        homePageHelper.setupViews();

        // For a newly constructed tab the flag is still false, so exitPreviewMode runs and sets
        // zero padding with interaction enabled.
        if (isInPreviewMode) {
            enterPreviewMode();
        } else {
            exitPreviewMode();
        }

        final GestureDetector longPressGestureListener = new GestureDetector(activity, new LongPressMenuGestureListener());
        // Long presses on the page itself go through LongPressMenuGestureListener.
        zenView.getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return longPressGestureListener.onTouchEvent(event);
            }
        });

        return parentView;
    }

    /**
     * Called when the shortcut dialog is confirmed: the icon is drawn from the page title and URL,
     * while the shortcut name is the title entered in the dialog. The launcher broadcast opens
     * BrowserActivity with the page URL as data and asks for no duplicate shortcut.
     */
    @Override
    public void onShortcutTitleSet(String title) {
        int iconOffset = (int) activity.getResources().getDimension(R.dimen.home_page_icon_image_size);
        Bitmap bitmap = IconsHelper.getBitmap(getTitle(), getUrl(), activity, iconOffset, iconOffset, 32);

        Intent homeScreenIntent = new Intent(activity, BrowserActivity.class);
        homeScreenIntent.setData(Uri.parse(getUrl()));
        Intent bookmarkIntent = new Intent();
        bookmarkIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, homeScreenIntent);
        bookmarkIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        bookmarkIntent.putExtra("duplicate" , false);
        bookmarkIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        bookmarkIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        activity.getApplicationContext().sendBroadcast(bookmarkIntent);

        ApiClient.count(activity,
                new int[]{R.string.k2_add_to_homescreen, R.string.k3_added_to_home_screen});
        Toast.makeText(activity, R.string.added_to_home_screen, Toast.LENGTH_SHORT).show();
    }

    /**
     * A tap at or right of the close icon's left edge and above its bottom edge closes the tab;
     * any other tap selects it. Example: icon at screen (300, 100) with height 40: a tap at (310,
     * 120) closes, since 120 < 140 and 310 > 300, while a tap at (200, 120) calls fragmentClicked.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean yFlags = false;
            boolean xFlags = false;

            int[] aryView = new int[2];
            closeTabIcon.getLocationOnScreen(aryView);

            float closeIconHeight = closeTabIcon.getMeasuredHeight();

            if (e.getRawY() < closeIconHeight + aryView[1]) {
                yFlags = true;
            }
            if (e.getRawX() > aryView[0]) {
                xFlags = true;
            }

            if (yFlags && xFlags) {
                closeTabIcon.performClick();
            } else {
                fragmentClicked();
            }
            return true;
        }
    }

    /**
     * Collects link data for the pressed spot and asks BrowserActivity to show its context menu.
     */
    private class LongPressMenuGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public void onLongPress(MotionEvent e) {
            // WebView's requestFocusNodeHref fills the message data with "url", "title" and "src"
            // and sends it to its target, so the message needs a Handler as target.
            Message handler = new Message();
            handler.setTarget(new Handler());
            zenView.getWebView().requestFocusNodeHref(handler);

            WebView.HitTestResult result = zenView.getWebView().getHitTestResult();

            // No menu is shown when the web view returns no hit test result.
            if (result != null) {

                ((BrowserActivity) activity).showWebLongPressMenu(
                        e,
                        result.getType(),
                        handler.getData().getString("src"),
                        handler.getData().getString("url"),
                        handler.getData().getString("title"));
            }
        }
    }

    /**
     * Shows a dialog with the page title and icon; its dismissal calls back onShortcutTitleSet or
     * onShortcutTitleCancel on this tab. Does nothing without an activity.
     */
    public void addToHomeScreen() {
        if (activity != null) {
            int iconOffset = (int) activity.getResources().getDimension(R.dimen.home_page_icon_image_size);
            Bitmap bitmap = IconsHelper.getBitmap(getTitle(), getUrl(), activity, iconOffset, iconOffset, 32);

            ShortcutTitleDialog shortcutTitleDialog = new ShortcutTitleDialog();
            shortcutTitleDialog.setTitle(getTitle());
            shortcutTitleDialog.setDrawable(new BitmapDrawable(activity.getResources(), bitmap));
            shortcutTitleDialog.setShortcutTitleDialogDismissed(this);
            DialogManager.showDialog(activity, shortcutTitleDialog);

            ApiClient.count(activity,
                    new int[]{R.string.k2_add_to_homescreen, R.string.k3_home_screen_title_dialog_shown});
        }
    }

    /**
     * Cancelling the dialog creates no shortcut and logs nothing.
     */
    @Override
    public void onShortcutTitleCancel() {}

    /**
     * Forwards a page-loaded notice to the host listener only when an activity is bound and the
     * current URL is not special.
     */
    public void handlePageLoadedEvent() {
        if (activity != null && !UrlUtils.isSpecialURL(getUrl())) {
            if (browserWebViewListener != null) {
                browserWebViewListener.onPageLoaded();
            }
        }
    }

    /**
     * Requires createViews to have run, since it writes into the title bar. A title equal to the
     * default URL is shown as the localized "home" string.
     */
    public void setTitle(String title) {
        if (activity != null) {
            if(TabsManager.getDefaultUrl().equals(title)) {
                title = activity.getString(R.string.home);
            }
            ((TextView) tabTitleBar.findViewById(R.id.tab_title)).setText(title);
        }
    }

    public void showTitleBar() {
        tabTitleBar.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        tabTitleBar.setVisibility(View.GONE);
    }

    /**
     * Rebinds to the given activity, which may differ from the one at construction, then resumes
     * the view and registers for events. Calling it twice without onPause would register twice,
     * which EventBus rejects.
     */
    public void onResume(FragmentActivity activity) {
        bindListener(activity);
        zenView.onResume(activity);
        EventBus.getDefault().register(this);

        if (!"about:blank".equals(getUrl()) && !isInPreviewMode ) {
            BrowsingEventsManager.getInstance().addEvent(activity, 16, getUrl());
        }
    }

    public void onPause() {
        if(zenView != null) {
            zenView.onPause();
            // Called right after the view is paused, inside the same null check.
            zenView.resumeWebViewTimer();
        }

        // Called for its side effect of saving the current state into webViewState.
        getWebViewState();
        EventBus.getDefault().unregister(this);

        // Logs code 8 for the current page, the counterpart of code 16 logged in onResume.
        if (!"about:blank".equals(getUrl()) && !isInPreviewMode) {
            BrowsingEventsManager.getInstance().addEvent(activity, 8, getUrl());
        }
    }

    @Override
    public void progressCompleted() {
        if(activity != null) {
            tabsManager.progressCompleted(activity);
        }
    }

    @Override
    public boolean isInPreviewMode() {
        return isInPreviewMode;
    }

    public void onProgressChanged(int newProgress) {
        if (browserWebViewListener != null) {
            browserWebViewListener.onProgressChanged(TabInstance.this, newProgress);
        }
    }

    public void onIconClicked(String link) {
        zenView.loadUrl(link);
    }

    /**
     * Navigation is blocked in preview mode and before views exist.
     */
    public boolean canGoBack() {
        return !isInPreviewMode && zenView != null && zenView.canGoBack();
    }

    public boolean canGoForward() {
        return !isInPreviewMode && zenView != null && zenView.canGoForward();
    }

    /**
     * Returns true when the back press was turned into web history navigation, after notifying the
     * host listener; false leaves the press to the caller.
     */
    public boolean consumeBackPress() {
        if (canGoBack()) {
            if (browserWebViewListener != null) {
                browserWebViewListener.onGoBack();
            }
            zenView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Same contract as consumeBackPress, for forward history.
     */
    public boolean consumeForwardPress() {
        if (canGoForward()) {
            if (browserWebViewListener != null) {
                browserWebViewListener.onGoForward();
            }
            zenView.goForward();
            return true;
        }

        return false;
    }

    public void refreshPage() {
        zenView.refreshPage();
    }

    /**
     * Shrinks the page into a padded card, turns off touches on the clicking layout and shows the
     * title bar with the page's current title.
     */
    public void enterPreviewMode() {
        isInPreviewMode = true;

        Resources resources = activity.getResources();
        viewpagerItem.setPadding(
                resources.getDimensionPixelSize(R.dimen.tab_preview_padding_horizontal),
                resources.getDimensionPixelSize(R.dimen.tab_preview_padding_vertical_top),
                resources.getDimensionPixelSize(R.dimen.tab_preview_padding_horizontal),
                resources.getDimensionPixelSize(R.dimen.tab_preview_padding_vertical_bottom)
        );

        clickingLayout.disableInteraction();

        setTitle(zenView.getWebView().getTitle());

        showTitleBar();
    }

    /**
     * Reverses enterPreviewMode: zero padding, touches enabled and title bar hidden.
     */
    public void exitPreviewMode() {
        isInPreviewMode = false;

        viewpagerItem.setPadding(0, 0, 0, 0);
        clickingLayout.enableInteraction();

        hideTitleBar();
    }

    public void requestFocusOnWebView() {
        zenView.requestFocusOnWebView();
    }

    public void loadUrl(String link) {
        zenView.loadUrl(link);
    }

    /**
     * Taps select the tab only in preview mode with a preview listener bound.
     */
    public void fragmentClicked() {
        if (isInPreviewMode && tabsPreviewWebViewListener != null) {
            tabsPreviewWebViewListener.onFragmentClicked(TabInstance.this);
        }
    }

    /**
     * The close icon removes the tab only in preview mode with a preview listener bound.
     */
    public void removeFragment() {
        if (isInPreviewMode && tabsPreviewWebViewListener != null) {
            tabsPreviewWebViewListener.onRemoveTab(TabInstance.this);
        }
    }

    /**
     * Returns "" before views exist; afterwards it returns the web view's URL, which can be null
     * before any page loads.
     */
    public String getUrl() {
        return zenView == null ? "" : zenView.getWebView().getUrl();
    }

    public String getTitle() {
        return zenView == null ? "" : zenView.getWebView().getTitle();
    }

    /**
     * A request code of 444 grants a boosted reward whatever the result code; the result is then
     * always offered to the chrome client, and true means it handled it.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 444) {
            RewardManager.onBoostedReward(activity, true, activity.getString(R.string.k2_seventy_nine));
        }

        return zenChromeClient != null && zenChromeClient.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gives the class a subscriber method, which EventBus requires for the register call in
     * onResume; the event itself is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageLoadStartedEvent(PageLoadStartedEvent e) { }

    private HomePageHelper homePageHelper;

    /**
     * Set from the bound activity when it implements the interface.
     */
    private BrowserWebViewListener browserWebViewListener;
    private TabsPreviewWebViewListener tabsPreviewWebViewListener;

    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Obtained in the view-creating constructors; the Context-only constructor leaves it null.
     */
    private TabsManager tabsManager;
}
