/*
 * Runs the left navigation drawer of a BrowserActivity. It toggles the drawer from a toolbar
 * button, fills a four-entry menu list, and on every open refreshes a circular progress view
 * toward the next top-up and an optional saved-reward entry. setUp must run first, because it
 * looks up every view, builds the list and adapter, and wires the listeners. While the drawer is
 * open the helper is registered on the default EventBus, so data-usage, top-up-notification and
 * close events can refresh or close it. It unregisters when the drawer closes or the layout leaves
 * its window.
 */
package co.miravio.helpers;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.FeedbackActivity;
import co.miravio.activities.RechargeHistoryActivity;
import co.miravio.adapters.LeftDrawerArrayAdapter;
import co.miravio.ads.AdController;
import co.miravio.ads.ZenAdLocation;
import com.ralvonix.lockscreen.sdk.views.CircleProgressBar;
import co.miravio.events.CloseLeftDrawerEvent;
import co.miravio.events.DataUsageUpdatedEvent;
import co.miravio.events.TopupNotificationReceivedEvent;
import co.miravio.managers.AdEventsManager;
import co.miravio.managers.BalanceManager;
import co.miravio.managers.DataUsageMonitor;
import co.miravio.managers.RewardManager;
import co.miravio.models.LeftDrawerListItem;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SessionUtil;
import co.miravio.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implementing DrawerListener lets setUp hand this object to the DrawerLayout, whose open and
 * close callbacks control EventBus registration.
 */
public class LeftDrawerHelper implements DrawerLayout.DrawerListener {


    /**
     * Built by setupSettingsListItems; its order fixes the row positions, and the adapter created
     * in setUp is given this same list.
     */
    protected List<LeftDrawerListItem> items;
    /**
     * Every view lookup and preference read goes through this, so it must be set (by setUp or
     * setActivity) before any other method runs.
     */
    private BrowserActivity activity;
    private ListView drawerList;
    private DrawerLayout mLayout;
    /**
     * Opening through the button refreshes the progress view right away; onDrawerOpened refreshes
     * it again once the open completes.
     */
    private View.OnClickListener drawControlClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Open state is checked against the view with id left_drawer, while closing and
            // opening go by the START gravity.
            if (mLayout.isDrawerOpen(activity.findViewById(R.id.left_drawer))) {
                mLayout.closeDrawer(Gravity.START);
            } else {
                mLayout.openDrawer(Gravity.START);
                handleNewOnNavOpen();
            }
        }

    };
    /**
     * Hidden by setDataUnavailableView and made visible again by handleNewOnNavOpen whenever a
     * minimum top-up exists.
     */
    private RelativeLayout progressContainer;
    private RelativeLayout topupProgressView;
    private CircleProgressBar circleProgress;
    private TextView topupPercentage;
    private TextView topupProgressRatio;
    private RelativeLayout boostedWatchLaterContainer;
    private Button leftDrawerButton;
    private LeftDrawerArrayAdapter adapter;

    public void setActivity(BrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the list on each call; an adapter made from an older list keeps showing the old
     * entries. Only the recharge-history entry carries a preference key; the other three pass
     * null.
     */
    protected void setupSettingsListItems() {
        items = new ArrayList<>();
        items.add(new LeftDrawerListItem(activity.getString(R.string.recharge_history),
                R.drawable.ic_history, LeftDrawerListItem.LeftDrawerItemType.RECHARGE_HISTORY,
                "co.miravio.is_history_notif_on"));
        items.add(new LeftDrawerListItem(activity.getString(R.string.todays_top_apps),
                R.drawable.ic_favorite, LeftDrawerListItem.LeftDrawerItemType.SUPPORT,
                null));
        items.add(new LeftDrawerListItem(activity.getString(R.string.share_zen),
                R.drawable.ic_share_white_24dp, LeftDrawerListItem.LeftDrawerItemType.SHARE,
                null));
        items.add(new LeftDrawerListItem(activity.getString(R.string.feedback),
                R.drawable.ic_feedback, LeftDrawerListItem.LeftDrawerItemType.FEEDBACK,
                null));
    }

    /**
     * Order matters: the progress and reward views are looked up before the list is built, and
     * handleNewOnNavOpen depends on the fields filled by setUpTopupProgress, so this must run
     * before the drawer can open.
     */
    public void setUp(BrowserActivity _activity, Toolbar toolbar) {
        activity = _activity;
        drawerList = (ListView) activity.findViewById(R.id.left_drawer_options);
        mLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        leftDrawerButton = (Button) toolbar.findViewById(R.id.navigation_drawer_button);

        setUpBoostedWatchLater();
        setUpTopupProgress();
        setupSettingsListItems();
        adapter = new LeftDrawerArrayAdapter(activity, R.layout.drawer_list_item, items);
        drawerList.setAdapter(adapter);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from the ListView, which returns the adapter's item at that
                // position.
                LeftDrawerListItem item = (LeftDrawerListItem) drawerList.getItemAtPosition(position);
                handleListItemSelected(item);
            }
        });

        leftDrawerButton.setOnClickListener(drawControlClickHandler);
        // setDrawerListener keeps a single listener, so this replaces any listener set earlier on
        // the layout.
        mLayout.setDrawerListener(this);
        mLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The drawer may still be open when its window goes away, so onDrawerClosed never runs.
                if (EventBus.getDefault().isRegistered(LeftDrawerHelper.this)) {
                    EventBus.getDefault().unregister(LeftDrawerHelper.this);
                }
            }
        });
    }

    /**
     * notifyDataSetChanged makes the adapter rebuild its visible rows, so each row's notification
     * dot reflects current state.
     */
    public void handleMenuNotificationDot() {
        adapter.notifyDataSetChanged();
    }

    /**
     * A minimum top-up of 0 means top-ups are unavailable and only a message is shown. Otherwise
     * the ring is shown and filled by the points path or the data-balance path.
     */
    protected void handleNewOnNavOpen() {
        handleMenuNotificationDot();
        // This check also keeps setProgressUsingBalance from dividing by a zero minimum top-up.
        if (BalanceManager.getMinTopUp(activity) == 0) {
            setDataUnavailableView();
        } else {
            progressContainer.setVisibility(View.VISIBLE);
            if (LuckyBrowserHelper.isLuckyBrowserEnabled(activity)) {
                updateProgressLucky();
            } else {
                updateProgressDataUsage();
            }
        }
    }

    /**
     * Shows progress in points. If top-ups are not possible it falls back to the unavailable
     * message.
     */
    private void updateProgressLucky() {
        if (!LuckyBrowserHelper.areTopupsPossible(activity)) {
            setDataUnavailableView();
        } else {
            int pointsLeft = LuckyBrowserHelper.getPointsToNextRecharge(activity);
            // A negative count of points left is shown as a full ring at 100% with the
            // recharge-on-the-way text.
            if (pointsLeft < 0) {
                circleProgress.setProgress(100.0f);
                topupPercentage.setText(String.format(Locale.ENGLISH, "%d%%", 100));
                topupProgressRatio.setText(R.string.recharge_on_the_way);
            } else {
                int totalPoints = LuckyBrowserHelper.getPointsPerRecharge(activity);
                // Example: 500 points per recharge with 125 left gives (375 * 100.0) / 500 = 75.0,
                // shown as 75% on both the ring and the label.
                double progressPercent = ((totalPoints - pointsLeft) * 100.0) / totalPoints;
                circleProgress.setProgress((int) progressPercent);
                topupPercentage.setText(String.format(Locale.ENGLISH, "%d%%", (int) progressPercent));
                // The number is printed first, followed by the plural form of the points word
                // picked for that same count.
                String pointsText = String.format(Locale.ENGLISH, "%s %s", pointsLeft,
                        activity.getResources().getQuantityString(R.plurals.points,
                                pointsLeft, pointsLeft));
                String text = activity.getString(R.string.tutorial_progress_bar_points_text,
                        pointsText,
                        LocaleHelper.formatCurrency(BalanceManager.getMinTopupTalktime(activity),
                                activity));
                // Html.fromHtml renders any markup in the string resource instead of showing it as
                // raw text.
                topupProgressRatio.setText(Html.fromHtml(text));
            }
        }
    }

    /**
     * With usage monitoring on, setDataOnView picks the balance and colour. Otherwise the saved
     * balance is shown greyed out. The reward entry is then rebuilt, which also logs its analytics
     * counts on every refresh.
     */
    private void updateProgressDataUsage() {
        if (DataUsageMonitor.getInstance().isMonitoring()) {
            setDataOnView();
        } else {
            setProgressUsingBalance(BalanceManager.getSavedBalanceMB(activity));
            setProgressViewEnabled(false);
        }

        setUpBoostedWatchLater();
    }

    /**
     * The message grows more specific with the data on hand: a default text with no operator,
     * operator alone with no circle, or both. The ring container is then hidden and only this text
     * stays.
     */
    protected void setDataUnavailableView() {
        String operator = PreferencesManager.getOperatorString(activity);
        String circle = PreferencesManager.getCircleString(activity);
        if (StringUtils.isBlank(operator)) {
            topupProgressRatio.setText(activity.getString(R.string.topup_unavailable_default));
        } else {
            if (StringUtils.isBlank(circle)) {
                topupProgressRatio.setText(activity.getString(R.string.topup_unavailable_operator, operator));
            } else {
                topupProgressRatio.setText(activity.getString(R.string.topup_unavailable_operator_circle, operator, circle));
            }
        }
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Once today's used MB reaches the daily maximum, the ring shows the saved balance greyed out;
     * below the maximum it shows the current balance in blue.
     */
    protected void setDataOnView() {
        if (BalanceManager.getMBUsedToday(activity) >= BalanceManager.getMaxData(activity)) {
            setProgressUsingBalance(BalanceManager.getSavedBalanceMB(activity));
            setProgressViewEnabled(false);
        } else {
            setProgressViewEnabled(true);
            setProgressUsingBalance(BalanceManager.getCurrentBalanceMB(activity));
        }
    }

    /**
     * Enabled uses the blue colour and disabled uses black50, applied to both the ring foreground
     * and the percentage text.
     */
    protected void setProgressViewEnabled(boolean enabled) {
        if (enabled) {
            int color = ContextCompat.getColor(activity, R.color.blue);
            circleProgress.setForegroundColor(color);
            topupPercentage.setTextColor(color);
        } else {
            int color = ContextCompat.getColor(activity, R.color.black50);
            circleProgress.setForegroundColor(color);
            topupPercentage.setTextColor(color);
        }
    }

    /**
     * @param new_progress Progress amount, in Megabytes
     */
    protected void setProgressUsingBalance(double new_progress) {
        // Example: 30 MB against a 50 MB minimum gives 60%, while 80 MB gives 160, capped at 100.
        // The ring takes the truncated value and the label the rounded one, so 59.6 becomes a ring
        // of 59 and a label of "60%".
        double progress = Math.min((new_progress / BalanceManager.getMinTopUp(activity)) * 100, 100);
        circleProgress.setProgress((int) progress);
        topupPercentage.setText(String.format(Locale.getDefault(), "%d%%",
                (int) Math.round(progress)));


        // Example: a 50 MB minimum with 30 MB gives 20 remaining; a balance above the minimum
        // gives 0, never a negative value.
        double remaining = Math.max(BalanceManager.getMinTopUp(activity) - new_progress, 0.0);
        // Data top-ups show the remaining amount, the minimum formatted to one decimal and the
        // plan's description. Otherwise the remaining amount is shown with the talktime value
        // formatted as currency.
        if (BalanceManager.isUsingDataTopup(activity)) {
            // User is using data as topups
            String dataName = activity.getString(BalanceManager.getPlanType(activity).getDescription());
            topupProgressRatio.setText(
                    Html.fromHtml(
                            activity.getString(R.string.left_drawer_points_data_topup_text,
                                    StringUtils.formatPointsOrDataString(activity, remaining, true),
                                    String.format(LocaleHelper.getDefaultLocale(activity), "%.1f",
                                            BalanceManager.getMinTopUp(activity)),
                                    dataName)));

        } else {
            topupProgressRatio.setText
                    (Html.fromHtml(activity.getString(R.string.left_drawer_points_text,
                                    StringUtils.formatPointsOrDataString(activity, remaining, true),
                                    LocaleHelper.formatCurrency(BalanceManager.getMinTopupTalktime(activity),
                                            activity)))
                    );
        }
    }

    /**
     * Must run before any progress update, since those methods write to the views found here.
     * bringToFront raises the ring above its siblings inside the RelativeLayout.
     */
    public void setUpTopupProgress() {
        topupProgressView = (RelativeLayout) activity.findViewById(R.id.left_drawer_topup_progress_view);
        progressContainer = (RelativeLayout) topupProgressView.findViewById(R.id.topup_progress_circle_bar_container);
        circleProgress = (CircleProgressBar) topupProgressView.findViewById(R.id.topup_progress_item_circle_bar);
        topupPercentage = (TextView) topupProgressView.findViewById(R.id.topup_progress_item_percent);
        circleProgress.bringToFront();
        topupProgressView.invalidate();
        topupProgressRatio = (TextView) topupProgressView.findViewById(R.id.topup_progress_item_ratio_text);
    }

    /**
     * There are three outcomes. With a saved reward and an ad ready, the entry is shown, given a
     * click handler, logged as shown, and the method returns. With a saved reward but no ad ready,
     * an ad load is requested and "ad not ready" is logged. The method then falls through, so that
     * case is also logged as no display and the entry is hidden.
     */
    public void setUpBoostedWatchLater() {
        boostedWatchLaterContainer = (RelativeLayout) activity.findViewById(R.id.left_drawer_boosted_watch_later_container);

        if (RewardManager.hasSavedBoosted(activity)) {
            if (RewardManager.isAdAvailable(activity)) {
                TextView videoCount = (TextView) boostedWatchLaterContainer.findViewById(R.id.video_count_badge);
                // The badge shows how many rewards are left today, formatted with English digits.
                videoCount.setText(String.format(Locale.ENGLISH, "%d", BalanceManager.getRewardsLeftToday(activity)));

                boostedWatchLaterContainer.setVisibility(View.VISIBLE);

                boostedWatchLaterContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiClient.count(activity, new int[]{R.string.k2_boosted_watch_later, R.string.k3_left_drawer, R.string.k4_cta_click});
                        AdEventsManager.getInstance().addEvent(activity, 2, 1, 1, 10);
                        RewardManager.showSavedBoostedReward(activity);
                    }
                });
                ApiClient.count(activity, new int[]{R.string.k2_boosted_watch_later, R.string.k3_left_drawer, R.string.k4_shown});
                AdEventsManager.getInstance().addEvent(activity, 1, 1, 1, 10);
                // Returning here skips the no-display count and the hiding step at the end.
                return;
            } else {
                // Requests an ad so that a later refresh can find one available and show the
                // entry.
                RewardManager.loadAd(activity);
                ApiClient.count(activity, new int[]{R.string.k2_boosted_watch_later, R.string.k3_left_drawer, R.string.k4_ad_not_ready});
            }

        }
        ApiClient.count(activity, new int[]{R.string.k2_boosted_watch_later, R.string.k3_left_drawer, R.string.k4_no_display});
        boostedWatchLaterContainer.setVisibility(View.GONE);
    }

    /**
     * Handle the effects of this the back button is pressed on the left drawer having priority
     *
     * @return True if the subsequent handlers should get this event, false if not
     */
    public boolean backPressed() {
        // Returns false when this call consumed the back press by closing the drawer, and true
        // when the drawer was already closed.
        if (mLayout.isDrawerOpen(activity.findViewById(R.id.left_drawer))) {
            mLayout.closeDrawer(Gravity.START);
            return false;
        }
        return true;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Registers on every open; onDrawerClosed or the detach listener in setUp undoes it.
        EventBus.getDefault().register(this);
        handleNewOnNavOpen();

        // Only on the first open ever: the button background changes and the stored flag makes
        // later opens skip this.
        if (!PreferencesManager.getHasOpenedDrawer(activity)) {
            leftDrawerButton.setBackgroundResource(R.drawable.ic_action_menu);
            PreferencesManager.setHasOpenedDrawer(activity, true);
        }
        // Each open records a screen view and an open count, then asks for the drawer ad.
        SessionUtil.recordScreenView(activity, activity.getString(R.string.k2_left_drawer));
        ApiClient.count(activity, new int[]{R.string.k2_left_drawer, R.string.k3_open});
        setupAd();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Pairs with the register call in onDrawerOpened, so events stop reaching this helper
        // while the drawer is shut.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Delivered on the main thread because the refresh it triggers touches views; it reruns the
     * same refresh as an open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDataViewUpdateEvent(DataUsageUpdatedEvent event) {
        handleNewOnNavOpen();
    }

    /**
     * Handle topup notification received by refreshing the drawer list's notification dot
     *
     * @param event Incoming TopupNotificationReceivedEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTopupNotifcationReceivedEvent(TopupNotificationReceivedEvent event) {
        handleMenuNotificationDot();
    }

    /**
     * Handle close drawer event by sliding it closed if it's open
     *
     * @param event Incoming CloseLeftDrawerEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseLeftDrawerEvent(CloseLeftDrawerEvent event) {
        if (mLayout.isDrawerOpen(activity.findViewById(R.id.left_drawer))) {
            mLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Handle side menu list item selected
     *
     * @param item LeftDrawerListItem of the selected item
     */
    protected void handleListItemSelected(LeftDrawerListItem item) {
        // A null item does nothing and is not counted.
        if (item != null) {
            switch (item.getLeftDrawerItemType()) {
                case SHARE:
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_zen_text));
                    activity.startActivity(Intent.createChooser(shareIntent,
                            activity.getString(R.string.share_chooser_title)));
                    break;

                case RECHARGE_HISTORY:
                    Intent intent = new Intent(activity, RechargeHistoryActivity.class);
                    activity.startActivity(intent);
                    break;

                case SUPPORT:
                    // The support entry only asks the ad controller to show its app-wall
                    // placement; no activity is started here.
                    AdController.getInstance(activity).showOnLoad(activity, ZenAdLocation.SUPPORT_ZEN_APP_WALL);
                    break;

                case FEEDBACK:
                    // The screenshot is saved before FeedbackActivity starts, and its path is
                    // passed as the "screenshot" extra only when saving reports success.
                    boolean valid = FeedbackHelper.saveScreenshot(activity);
                    Intent i = new Intent(activity, FeedbackActivity.class);
                    if (valid) {
                        i.putExtra("screenshot", FeedbackHelper.screenshotFile(activity).getPath());
                    }
                    activity.startActivity(i);
                    break;
                default:
                    break;
            }
            // Counts every non-null selection, including types that hit default. The enum name is
            // lower-cased with the English locale so the label does not change with device
            // language; for example, RECHARGE_HISTORY becomes "recharge_history".
            ApiClient.count(
                    activity, new String[]{
                            activity.getString(R.string.k2_left_drawer),
                            activity.getString(R.string.k3_list_item_selected),
                            item.getLeftDrawerItemType().toString().toLowerCase(Locale.ENGLISH)
                    }
            );

        }
    }

    /**
     * Shows the ad for the LEFT_DRAWER location; it is called on every open.
     */
    private void setupAd() {
        AdController.getInstance(activity).showOnLoad(activity, ZenAdLocation.LEFT_DRAWER);
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut against user gestures until enableLeftDrawer
     * is called.
     */
    public void disableLeftDrawer() {
        mLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    /**
     * Restores normal gesture control of the drawer after disableLeftDrawer.
     */
    public void enableLeftDrawer() {
        mLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

}
