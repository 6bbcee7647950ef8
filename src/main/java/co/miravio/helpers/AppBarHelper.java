/*
 * Drives the browser's top app bar for a BaseTabActivity. The constructor looks up the toolbar,
 * search field, clear button, tabs counter, progress bar and banner container once, and wires
 * their listeners. Focus changes, typing and key or IME actions on the search field all go through
 * the inner SearchListener, which moves the field between the two SearchBarState values and calls
 * setStateAndShowSearchBarViews and showClearSearchIfApplicable to swap the clear button, tabs
 * icon and e-wallet button. Text that is typed or picked from the autocomplete list ends in
 * searchAndShow, which cleans it into a URL, asks the activity to load it and writes it back into
 * the field. Page callbacks update the URL text, the banner and an animated progress bar, but only
 * for the active tab.
 */
package co.miravio.helpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BaseTabActivity;
import co.miravio.activities.TabsPreviewActivity;
import co.miravio.adapters.SearchAutocompleteAdapter;
import co.miravio.ads.AdController;
import co.miravio.customviews.BrowserAutoCompleteTextView;
import co.miravio.database.model.TabState;
import co.miravio.fragments.TabFragment;
import co.miravio.managers.TabsManager;
import co.miravio.managers.SearchEventsManager;
import co.miravio.models.AutocompleteSuggestion;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import java.util.Optional;
import co.miravio.utilities.StyleUtils;
import co.miravio.utilities.UrlUtils;

import java.io.Serializable;

public class AppBarHelper {

    /**
     * Request code sent with the tab preview launch, so the activity's result handler can tell
     * which results came back from TabsPreviewActivity.
     */
    public static final int TAB_PREVIEW_REQUEST_CODE = 242;
    /**
     * Duration in milliseconds of each progress bar animation started in onProgressChanged.
     */
    private static final long WEB_LOADING_ANIMATION = 500L;

    /**
     * Host activity used for every view lookup, string, system service, tab query and page load in
     * this helper.
     */
    BaseTabActivity activity;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private LinearLayout toolbarLayout;
    private AdController adController;
    private ProgressBar urlProgressBar;
    private RelativeLayout progressBarLayout;
    private RelativeLayout tabsIcon;
    private ImageView incognitoMask;
    private TextView tabsIconText;

    /**
     * Tracked focus state of the search field. showClearSearchIfApplicable reads it so that the
     * clear button can only appear while the field is not UNFOCUSED.
     */
    private SearchBarState state = SearchBarState.UNFOCUSED;
    private LinearLayout bannerContainer;

    //new views for search
    private RelativeLayout searchContainer;
    private BrowserAutoCompleteTextView searchView;
    private ImageButton searchClear;
    private RelativeLayout eWalletButtonContainer;
    /**
     * Read once from the experiment in setUpSearchViews. Focus loss and icon updates reapply the
     * new-style background, height and magnifying glass only when this is true.
     */
    private boolean useNewSearchBar;

    /**
     * Every view is looked up and wired here through findViewById and getSupportActionBar, so the
     * helper must be built after the activity has set its content view and support action bar.
     */
    public AppBarHelper(BaseTabActivity activity) {
        this.activity = activity;
        adController = AdController.getInstance();
        setUpViews();
    }

    /**
     * setUpAppBar must run first: the last step of setUpSearchViews calls
     * setStateAndShowSearchBarViews, which changes the visibility of the tabs icon and e-wallet
     * container that setUpAppBar looks up.
     */
    private void setUpViews() {
        setUpAppBar();
        setUpSearchViews();
        bannerContainer = (LinearLayout) activity.findViewById(R.id.banner_ad_container);
    }

    private void setUpSearchViews() {
        searchContainer = (RelativeLayout) activity.findViewById(R.id.search_container);

        searchView = (BrowserAutoCompleteTextView) activity.findViewById(R.id.search);

        // the new search bar style is enabled by an experiment
        useNewSearchBar = ExperimentHelper.useNewSearchBar(activity);
        if (useNewSearchBar) {
            // The container's existing params object is changed in place; the new height applies
            // the next time the container is laid out.
            Toolbar.LayoutParams params = (Toolbar.LayoutParams) searchContainer.getLayoutParams();
            Drawable searchBarBackground = StyleUtils.getDrawable(activity, R.attr.searchBarBackgroundDrawable);
            searchView.setBackground(searchBarBackground);
            params.height = activity.getResources().getDimensionPixelSize(R.dimen.search_bar_normal_height);
        }

        // One listener object serves four roles: focus changes, IME editor actions, hardware keys
        // and text changes.
        final SearchListener searchListener = new SearchListener();
        searchView.setOnFocusChangeListener(searchListener);
        searchView.setOnEditorActionListener(searchListener);
        searchView.setOnKeyListener(searchListener);
        searchView.addTextChangedListener(searchListener);

        final SearchAutocompleteAdapter autocompleteSuggestionAdapter = new SearchAutocompleteAdapter(activity, searchView);
        // A threshold of 1 lets the suggestion drop-down open after a single typed character.
        searchView.setThreshold(1);
        searchView.setAdapter(autocompleteSuggestionAdapter);
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A suggestion whose title is null is ignored completely, with no navigation and
                // no analytics count.
                final String url;
                String label = "";
                CharSequence urlSequence = autocompleteSuggestionAdapter.getItem(position).getTitle();
                if (urlSequence != null) {
                    url = urlSequence.toString();
                } else {
                    url = null;
                }
                if (url != null) {
                    hideSearchKeyboard();
                    searchAndShow(url);

                    // Only history and search suggestions get a label; any other type is counted
                    // with an empty label. Only search suggestions are also recorded with
                    // SearchEventsManager, with the value 2, while typed free-form searches use 3.
                    AutocompleteSuggestion.SuggestionType suggestionType = autocompleteSuggestionAdapter.getItem(position).getSuggestionType();
                    if (suggestionType == AutocompleteSuggestion.SuggestionType.SUGGESTION_TYPE_HISTORY) {
                        label = activity.getString(R.string.k3_history_click);
                    } else if (suggestionType == AutocompleteSuggestion.SuggestionType.SUGGESTION_TYPE_SEARCH) {
                        label = activity.getString(R.string.k3_suggestion_click);
                        SearchEventsManager.getInstance().addEvent(activity, url, 2);
                    }
                    // The count is sent as the search category, the click label and the chosen
                    // title.
                    ApiClient.count(activity,
                                    new String[] {activity.getString(R.string.k2_search), label, url});
                }
            }
        });

        // Back key while the keyboard is shown leaves the search bar
        searchView.setImeBackListener(new BrowserAutoCompleteTextView.ImeBackListener() {
            @Override
            public void onImeBack(View search) {
                // Only when the callback is for this search field is focus handed back to the page
                // and the drop-down closed.
                if (search.getId() == searchView.getId()) {
                    searchView.clearFocus();
                    requestWebViewFocus();
                    searchView.dismissDropDown();
                }
            }
        });

        searchClear = (ImageButton) activity.findViewById(R.id.search_clear);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Close  the autocomplete drop down and clear focus when clearing an empty search bar
                if (TextUtils.isEmpty(searchView.getText().toString())) {
                    searchView.clearFocus();
                    requestWebViewFocus();
                    searchView.dismissDropDown();
                } else {
                    // When the field has text, the button only empties it and keeps focus. Any
                    // highlighted suggestion and any unfinished IME composition are dropped before
                    // the text is replaced.
                    searchView.clearListSelection();
                    searchView.clearComposingText();
                    searchView.setText("");
                }
            }
        });

        // Starts unfocused, which hides the clear button and shows the tabs icon and e-wallet
        // button.
        setStateAndShowSearchBarViews(SearchBarState.UNFOCUSED);
    }

    /**
     * Hands focus to the current tab's web view, if there is a tab. It is called wherever the
     * search field gives up focus, so that key input goes back to the page.
     */
    private void requestWebViewFocus() {
        TabFragment currentTab = activity.getTabFragment();
        if (currentTab != null) {
            currentTab.requestWebviewFocus();
        }
    }

    private void setUpAppBar() {
        toolbarLayout = (LinearLayout) activity.findViewById(R.id.toolbar_layout);
        progressBarLayout = (RelativeLayout) activity.findViewById(R.id.progress_bar_layout);

        tabsIcon = (RelativeLayout) activity.findViewById(R.id.tabs_icon);
        tabsIconText = (TextView) activity.findViewById((R.id.tabs_icon_text));
        tabsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is counted before the tab preview is opened for a result, and the fade
                // animations replace the default transition.
                ApiClient.count(activity,
                                new int[] {R.string.k2_tabs, R.string.k3_tabs_icon_clicked});
                activity.startActivityForResult(new Intent(activity, TabsPreviewActivity.class),
                                                TAB_PREVIEW_REQUEST_CODE);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        incognitoMask = (ImageView) activity.findViewById(R.id.incognito_mask);

        appBarLayout = (AppBarLayout) activity.findViewById(R.id.app_bar);

        urlProgressBar = (ProgressBar) activity.findViewById(R.id.progress);

        // The title and home icon are hidden and a custom view is allowed, so the toolbar's own
        // layout is what shows. getSupportActionBar must not return null at this point.
        actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        eWalletButtonContainer = (RelativeLayout) activity.findViewById(R.id.ewallet_button_container);
    }

    /**
     * Closes the soft keyboard for the window that holds the search field; it is safe to call when
     * the keyboard is already hidden.
     */
    public void hideSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * The clear button shows only when the state is not UNFOCUSED and the field has text. Focused
     * with "abc" shows it; focused and empty hides it; unfocused hides it whatever the text. In
     * the new style, an empty field gets a magnifying glass on the left, and any text removes all
     * compound drawables.
     */
    private void showClearSearchIfApplicable() {
        String searchbarText = searchView.getText().toString();
        boolean hasNoText = TextUtils.isEmpty(searchbarText);

        if (!SearchBarState.UNFOCUSED.equals(state) && !hasNoText) {
            searchClear.setVisibility(View.VISIBLE);
        } else {
            searchClear.setVisibility(View.GONE);
        }

        if (hasNoText && useNewSearchBar) {
            Drawable magnifyingGlass = StyleUtils.getDrawable(activity, R.attr.searchBarIcon);
            searchView.setCompoundDrawablesWithIntrinsicBounds(magnifyingGlass, null, null, null);
        } else {
            searchView.setCompoundDrawables(null, null, null, null);
        }
    }

    public void setStateAndShowSearchBarViews(SearchBarState barState) {
        // The state is stored first because showClearSearchIfApplicable reads it.
        state = barState;

        // While the field is focused, the tabs icon and e-wallet button are hidden and the clear
        // button depends on the text. When the field is unfocused, the clear button is hidden and
        // both of the others are shown.
        if (SearchBarState.FOCUSED.equals(barState)) {
            showClearSearchIfApplicable();
            eWalletButtonContainer.setVisibility(View.GONE);
            tabsIcon.setVisibility(View.GONE);
        } else {
            searchClear.setVisibility(View.GONE);
            eWalletButtonContainer.setVisibility(View.VISIBLE);
            tabsIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The options menu is suppressed while the search field holds focus.
     */
    public boolean shouldShowOptionsMenu() {
        return !searchView.hasFocus();
    }

    /**
     * Private mode shows the incognito mask and the private tab count. Otherwise the public count
     * is shown, and the mask is set INVISIBLE rather than GONE, so it keeps its place in the
     * layout.
     */
    public void updateTabCount() {
        int numTabs;

        if (activity.isInPrivateMode()) {
            incognitoMask.setVisibility(View.VISIBLE);
            numTabs = TabsManager.getPrivateTabsCount();
        } else {
            incognitoMask.setVisibility(View.INVISIBLE);
            numTabs = TabsManager.getPublicTabsCount();
        }

        tabsIconText.setText(String.valueOf(numTabs));
    }

    public void updateUrlInSearchBar(String url) {
        // Nothing is written while the field is focused, so a page load cannot overwrite what the
        // user is typing. The about:blank page shows as an empty field.
        if (!searchView.isFocused()) {
            if ("about:blank".equals(url)) {
                searchView.setText("");
            } else {
                searchView.setText(url);
            }
        }
    }

    public void onPageStarted(TabState tab, String url) {
        Optional<TabState> activeTab = TabsManager.getActiveTab(activity,
                                                                activity.isInPrivateMode());
        // Events from a background tab are ignored. If there is no active tab at all, the event is
        // applied anyway.
        if (!activeTab.isPresent() || tab.getUuid().equals(activeTab.get().getUuid())) {
            // An open find-in-page bar is closed when a new page starts.
            if (activity.isFindMenuOpen()) {
                activity.findCancel(null);
            }

            updateUrlInSearchBar(url);
            //show app bar header when new page is loaded.
            appBarLayout.setExpanded(true, true);
            // The banner is hidden for URLs the ad controller rejects and shown again for all
            // others, so it follows each page that loads.
            if (adController.shouldHideAd(activity, url)) {
                bannerContainer.setVisibility(View.GONE);
            } else {
                bannerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onProgressChanged(TabState tab, int newProgress) {
        Optional<TabState> activeTab = TabsManager.getActiveTab(activity, activity.isInPrivateMode());
        if (!activeTab.isPresent() || tab.getUuid().equals(activeTab.get().getUuid())) {
            int oldProgress = urlProgressBar.getProgress();
            // A report of 100 always animates, so every finished load is driven to the end and
            // reset. Any other value animates only when it differs from the bar's current value,
            // which holds the curved figure from earlier steps.
            if (newProgress >= 100 || newProgress != oldProgress) {
                int overshotProgress = getOverShotProgress(newProgress);

                ObjectAnimator animator = ObjectAnimator
                        .ofInt(urlProgressBar, "progress", overshotProgress);
                animator.setDuration(WEB_LOADING_ANIMATION);
                animator.start();

                // The listener is added after start(), but it still gets the end callback because
                // the animation finishes on later frames.
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the animation ends at 100, the bar is emptied for the next load.
                        // The curve returns 100 only for an input of exactly 100, so intermediate
                        // reports never reach this reset.
                        if (urlProgressBar.getProgress() >= 100) {
                            urlProgressBar.setProgress(0);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        }
    }

    /**
     * Maps the reported progress onto a curve that runs ahead of it, so loading looks faster.
     * 0 and 100 are returned unchanged.
     *
     * @param idealProgress ideal progress expected usually 0-100
     * @return progress on the overshooting curve
     */
    public static int getOverShotProgress(int idealProgress) {
        // Short-circuiting the ends keeps a reset at exactly 0 and lets a finished load reach
        // exactly 100, which the curve alone does not: an input of 100 would give about 99.
        if (idealProgress == 0 || idealProgress == 100) {
            return idealProgress;
        }

        double x = (idealProgress / 100.0);
        double x_delay = 0.11;
        double k = 6.3;
        // A logistic curve scaled by 1.5 and shifted down by 0.5, with the cast truncating the
        // result. Input 1 (x=0.01) gives 1.5/(1+e^0.63)-0.5 ≈ 0.021, so 2. Input 50 gives about
        // 88, input 90 about 98 and input 99 about 99, so the bar jumps ahead early and flattens
        // near the top.
        return (int) ((1.5 / (1.0 + Math.pow(Math.E, -k * (x - x_delay))) - 0.5) * 100);
    }

    /**
     * Used for autocomplete picks and the Enter or IME action, with the omnibox, show-tab and
     * context flags all false.
     */
    public void searchAndShow(String text) {
        searchAndShow(text, false, false, false);
    }

    public void searchAndShow(String text, boolean isSearchFromOmnibox, boolean shouldShowTab){
        searchAndShow(text, isSearchFromOmnibox, shouldShowTab, false);
    }

    public void searchAndShow(String text, boolean isSearchFromOmnibox, boolean shouldShowTab, boolean fetchContext) {
        if (activity.isFindMenuOpen()) {
            activity.findCancel(null);
        }
        // Empty text loads nothing: the field just gives up focus and focus returns to the page.
        if (TextUtils.isEmpty(text)) {
            searchView.clearFocus();
            requestWebViewFocus();

        } else {
            // Text is turned into a loadable URL by UrlUtils.getCleanURL before the activity loads
            // it, and the tab count is refreshed after the load.
            String searchUrl = UrlUtils.getCleanURL(text, activity);
            activity.loadUrl(searchUrl, isSearchFromOmnibox, shouldShowTab, fetchContext);
            updateTabCount();
            // Focus is cleared before updateUrlInSearchBar, because that method writes nothing
            // while the field is focused. Without this order, the cleaned URL would not replace
            // the typed text.
            searchView.clearFocus();

            updateUrlInSearchBar(searchUrl);

            searchView.dismissDropDown();
        }
    }

    public void onExitPreview() {
        // Empties the progress bar when the tab preview closes.
        urlProgressBar.setProgress(0);
    }

    public void enableExpandCollapse() {
        // Both the toolbar row and the progress row get the scroll and snap flags, so they scroll
        // away with the content and settle fully shown or fully hidden. Calling setLayoutParams
        // makes each change take effect.
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        toolbarLayout.setLayoutParams(layoutParams);

        AppBarLayout.LayoutParams layoutParams2 = (AppBarLayout.LayoutParams)progressBarLayout.getLayoutParams();
        layoutParams2.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        progressBarLayout.setLayoutParams(layoutParams2);

        progressBarLayout.setVisibility(View.VISIBLE);
    }

    public void disableExpandCollapse() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
        // Clearing the flags pins both rows in place, and the progress row is also removed from
        // view.
        layoutParams.setScrollFlags(0);
        toolbarLayout.setLayoutParams(layoutParams);

        AppBarLayout.LayoutParams layoutParams2 = (AppBarLayout.LayoutParams)progressBarLayout.getLayoutParams();
        layoutParams2.setScrollFlags(0);
        progressBarLayout.setLayoutParams(layoutParams2);

        progressBarLayout.setVisibility(View.GONE);
    }


    /**
     * A single object acts as text watcher, focus listener, key listener and editor-action
     * listener for the search field, so all input paths share the helper's state.
     */
    private class SearchListener implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener, TextView.OnEditorActionListener {
        /**
         * Loads the search bar text when the user presses "enter".
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = true;

            // Only Enter is consumed. Its action is not checked, so each Enter event reaching this
            // listener triggers a load, while other keys return false and are handled normally by
            // the field.
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER: {
                    loadUrl();
                    break;
                }
                default:
                    result = false;
                    break;
            }
            return result;
        }

        private void loadUrl() {
            // Hides the keyboard and sends the current text through the three-flag-false
            // searchAndShow.
            hideSearchKeyboard();
            searchAndShow(searchView.getText().toString());
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            // Any of these IME actions submits the query; other actions return false so the
            // default IME handling still runs.
            if (actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event.getAction() == KeyEvent.KEYCODE_ENTER) {

                String query = searchView.getText().toString();
                // Text that UrlUtils accepts as a URL is counted as a web-address load. Anything
                // else is counted as a free-form search and also recorded with SearchEventsManager
                // with the value 3.
                if (UrlUtils.isValidUrl(query)) {
                    ApiClient.count(activity,
                                    new String[] {activity.getString(R.string.k2_search),
                                                  activity.getString(R.string.k3_webaddress_load),
                                                  searchView.getText().toString()});
                } else {
                    ApiClient.count(activity,
                                    new String[] {activity.getString(R.string.k2_search),
                                                  activity.getString(R.string.k3_freeform_search),
                                                  searchView.getText().toString()});

                    SearchEventsManager.getInstance().addEvent(activity, query, 3);
                }

                loadUrl();
                // Returning true tells the field the action was handled.
                result = true;
            }
            return result;
        }

        // Expands the search bar over the toolbar while focused and restores its margins otherwise
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {

            // The toolbar, search container params and overlay are looked up on every focus change
            // rather than kept in fields.
            final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            Toolbar.LayoutParams searchLayoutParams = (Toolbar.LayoutParams) searchContainer.getLayoutParams();
            final View overlay = activity.findViewById(R.id.web_view_overlay);
            if (hasFocus) {
                ((AutoCompleteTextView) v).selectAll();
                setStateAndShowSearchBarViews(SearchBarState.FOCUSED);

                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) overlay.getLayoutParams());
                // The overlay starts at the app bar's bottom edge and covers the page while the
                // search is focused. Tapping it leaves search in the same way as the back key.
                params.topMargin = appBarLayout.getBottom();
                overlay.setVisibility(View.VISIBLE);
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchView.clearFocus();
                        requestWebViewFocus();
                        searchView.dismissDropDown();
                    }
                });

                // Zero margins and zero toolbar padding let the field stretch to the toolbar's
                // edges while focused.
                searchLayoutParams.topMargin = 0;
                searchLayoutParams.bottomMargin = 0;
                searchLayoutParams.leftMargin = 0;
                searchLayoutParams.rightMargin = 0;
                toolbar.setPadding(0, 0, 0, 0);
                // The field fills the toolbar height while focused.
                searchLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // The new-style background is removed while focused and put back on focus loss.
                searchView.setBackground(null);
            } else {
                setStateAndShowSearchBarViews(SearchBarState.UNFOCUSED);
                overlay.setVisibility(View.GONE);
                // The keyboard is hidden explicitly on focus loss, since clearing focus alone
                // leaves it open.
                hideSearchKeyboard();

                Resources resources = activity.getResources();
                // Margins and toolbar padding come back from dimension resources; the toolbar's
                // bottom padding is left at 0.
                searchLayoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.search_margins_vertical);
                searchLayoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.search_margins_vertical);
                searchLayoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.search_margins_left_side);
                searchLayoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.search_margins_right_side);
                int toolbarHorizontalPadding = resources.getDimensionPixelSize(R.dimen.toolbar_padding_horizontal);
                int toolbarVerticalPadding = resources.getDimensionPixelSize(R.dimen.toolbar_padding_vertical);
                toolbar.setPadding(toolbarHorizontalPadding, toolbarVerticalPadding, toolbarHorizontalPadding, 0);


                // Only the new style restores its background and fixed height here.
                if (useNewSearchBar) {
                    Drawable searchBarBackground = StyleUtils.getDrawable(activity, R.attr.searchBarBackgroundDrawable);
                    searchView.setBackground(searchBarBackground);
                    searchLayoutParams.height = resources.getDimensionPixelSize(R.dimen.search_bar_normal_height);
                }
            }

            // The params were changed in place without setLayoutParams, so requestLayout is what
            // makes the new size and margins take effect.
            searchContainer.requestLayout();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            showClearSearchIfApplicable(); //call it when a letter is typed in searchbar
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Extending Serializable lets an implementing object be written wherever Java serialization is
     * accepted, such as Intent or Bundle extras.
     */
    public interface SearchActions extends Serializable {

        void searchAndShow(String text, boolean isSearchFromOmnibox);
    }

    /**
     * Tracks only whether the search field has focus; the clear button, tabs icon and e-wallet
     * button all follow it.
     */
    private enum SearchBarState {
        FOCUSED,
        UNFOCUSED
    }
}
