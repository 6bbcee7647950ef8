/*
 * Drives the browser screen's toolbar: a progress bar with overlay text showing top-up or
 * lucky-points progress, and a left drawer button whose icon flags new content. Its subscriber
 * methods receive EventBus events only between onActivityStart and onActivityStop. Every refresh
 * goes through updateProgressBars, which picks the topups-unavailable, lucky-points or data-usage
 * display. setup must run before onActivityStart or any event, because it assigns the views that
 * those paths write to. It also runs background chores: pruning the cache on a throttle, storing
 * the advertising id and refreshing experiment and ad data.
 */
package co.miravio.helpers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.logging.Logger;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.ads.AdController;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.dialogs.DialogManager;
import co.miravio.dialogs.LuckyBrowserPointsDialog;
import co.miravio.events.DataUsageUpdatedEvent;
import co.miravio.events.LuckyPointsAwardedEvent;
import co.miravio.events.ProgressChangedEvent;
import co.miravio.events.TopupNotificationReceivedEvent;
import co.miravio.managers.BalanceManager;
import co.miravio.managers.DataUsageMonitor;
import co.miravio.managers.RewardManager;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.StringUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ralvonix.apiclient.util.Clock;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * Handles the Activity side of things.
 */
public class BrowserActivityHelper {

    /**
     * Tag for logging.
     */
    private static final String TAG = "BrowserActivityHelper";
    
    /**
     * Host activity, used as the Context for preferences, resources and managers, and as the owner
     * of the action bar.
     */
    private BrowserActivity activity;

    /**
     * Shared monitor instance; onActivityStart only starts it when lucky-browser mode is off.
     */
    private DataUsageMonitor dataUsageMonitor;

    /**
     * Looked up from the toolbar in setup, so it is null until setup has run.
     */
    private Button leftDrawerButton;

    // Progress bar to show data usage / points status
    private ProgressBar dataUsageProgressBar;
    /**
     * Text drawn over the progress bar; its colour and gravity change between the lucky flash and
     * normal states.
     */
    private TextView dataUsageProgressText;
    // timestamp, in milliseconds, after which lucky points should be used for progress
    private long luckyPointsExpireAt;

    /**
     * Duration of the progress animation in updateProgressBarForTopup.
     */
    private static final long DATA_USAGE_PROGRESS_ANIMATION = 400; // ms
    /**
     * Length of the yellow "points added" flash; the refresh that ends it is posted one second
     * later, so the clock has passed luckyPointsExpireAt by then.
     */
    private static final long LUCKY_BROWSER_POINTS_FLASH_DURATION = 20 * 1000; // ms

    /**
     * Only stores references; views and the icon database are set up later in setup.
     */
    public BrowserActivityHelper(BrowserActivity activity) {
        this.activity = activity;

        this.dataUsageMonitor = DataUsageMonitor.getInstance();
    }

    /**
     * Opens the favicon database in the app's private "icons" directory.
     */
    private void initializeWebIconDatabase() {
        WebIconDatabase.getInstance().open(activity.getDir("icons", Context.MODE_PRIVATE).getPath());
    }

    /**
     * The drawer button is found through the toolbar after it becomes the action bar. The first
     * progress refresh comes last, because it writes to the progress views assigned just above.
     */
    public void setup(Toolbar toolbar, ProgressBar dataUsageProgressBar, TextView dataUsageProgressText) {

        this.initializeWebIconDatabase();
        activity.setSupportActionBar(toolbar);

        // Find the left drawer button.
        this.leftDrawerButton = (Button) toolbar.findViewById(R.id.navigation_drawer_button);

        this.dataUsageProgressBar = dataUsageProgressBar;
        this.dataUsageProgressText = dataUsageProgressText;

        // Initialize progress bars
        updateProgressBars();

    }

    /**
     * Registration must be paired with onActivityStop. If usage data is already stored, the bar
     * and drawer are refreshed now; otherwise only the server fetch is started and the views keep
     * their current state.
     */
    public void onActivityStart() {
        EventBus.getDefault().register(this);
        if (!LuckyBrowserHelper.isLuckyBrowserEnabled(activity)) {
            dataUsageMonitor.startMonitoring(activity);
        }

        if (BalanceManager.checkDataUsagePopulated(activity)) {
            updateProgressBars();
            updateLeftDrawer(true);
        } else {
            BalanceManager.getServerDataUsageAmounts(activity, null);
        }
    }

    /**
     * Chooses the menu icon from the stored history-notification flag alone, without the balance
     * checks in updateLeftDrawer.
     */
    public void handleMenuNotificationDot() {
        if (PreferencesManager.getIsHistoryNotifOn(activity)) {
            leftDrawerButton.setBackgroundResource(R.drawable.ic_action_menu_new);
        } else {
            leftDrawerButton.setBackgroundResource(R.drawable.ic_action_menu);
        }
    }

    public void updateLeftDrawer(boolean needToShow) {
        // Saved balance as a percentage of the minimum top-up, capped at 100; for example 0.5 MB
        // saved against a 100 MB minimum gives 0.5, below the 1% threshold, so the plain icon is
        // shown.
        double percentDown = 100 * BalanceManager.getSavedBalanceMB(activity) / BalanceManager.getMinTopUp(activity);
        percentDown = Math.min(percentDown, 100);

        // The "new" icon needs at least 1% progress, a drawer that has never been opened and no
        // progress tutorial on screen; each time it is shown, an analytics count is sent.
        if (percentDown >= 1 && !PreferencesManager.getHasOpenedDrawer(activity) && !activity.isShowingDataProgressTutorial()) {
            leftDrawerButton.setBackgroundResource(R.drawable.ic_action_menu_new);
            ApiClient.count(activity, R.string.k2_left_drawer, R.string.k3_new_indicator_displayed);
        } else {
            leftDrawerButton.setBackgroundResource(R.drawable.ic_action_menu);
        }
        // Can only make the button visible and never hides it, so false keeps the current
        // visibility.
        if (needToShow) leftDrawerButton.setVisibility(View.VISIBLE);
    }

    /**
     * A zero minimum top-up is checked first, so it takes precedence over lucky mode.
     */
    public void updateProgressBars() {
        if (BalanceManager.getMinTopUp(activity) == 0) {
            updateProgressBarTopupsNotAvailable();
        } else if (LuckyBrowserHelper.isLuckyBrowserEnabled(activity)) {
            updateProgressBarLucky();
        } else {
            updateProgressBarDataUsage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLuckyPointsAwarded(final LuckyPointsAwardedEvent event) {
        // The flash is deferred until the user dismisses the dialog, so it is not hidden behind
        // it.
        LuckyBrowserPointsDialog dialog = LuckyBrowserPointsDialog.getInstance(event.getPoints(), new LuckyBrowserPointsDialog.DismissListener() {
            @Override
            public void onDismiss() {
                flashPointsInProgressBar(event.getPoints());
            }
        });
        DialogManager.showDialog(activity, dialog);
    }

    private void flashPointsInProgressBar(int points) {
        // Zero or negative awards leave the bar unchanged.
        if (points > 0) {
            // Uses Clock time, the same clock updateProgressBarLucky compares against;
            // mixing in System.currentTimeMillis would shift the window.
            luckyPointsExpireAt = Clock.getInstance().getMillis() + LUCKY_BROWSER_POINTS_FLASH_DURATION;
            dataUsageProgressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.data_usage_progressbar_yellow));
            dataUsageProgressBar.setProgress(dataUsageProgressBar.getMax());
            dataUsageProgressText.setText(activity.getResources().getQuantityString(R.plurals.congrats_s_points_added, points, points));
            dataUsageProgressText.setTextColor(activity.getResources().getColor(R.color.black));
            dataUsageProgressText.setGravity(Gravity.CENTER);
            // Restores the normal display after the flash window has passed.
            dataUsageProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgressBars();
                }
            }, LUCKY_BROWSER_POINTS_FLASH_DURATION + 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPointsChanged(ProgressChangedEvent event) {
        updateProgressBars();
    }

    private void updateProgressBarLucky() {
        // While the flash window is open this does nothing, so refreshes from other events leave
        // the yellow flash in place until it expires.
        if (Clock.getInstance().getMillis() >= luckyPointsExpireAt) {
            if (!LuckyBrowserHelper.areTopupsPossible(activity)) {
                updateProgressBarTopupsNotAvailable();
            } else {
                dataUsageProgressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.data_usage_progressbar));
                dataUsageProgressText.setTextColor(activity.getResources().getColor(R.color.white));
                dataUsageProgressText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                int pointsNeeded = LuckyBrowserHelper.getPointsToNextRecharge(activity);
                // Zero or fewer points remaining means a recharge is due, so the bar is shown
                // full.
                if (pointsNeeded <= 0) {
                    dataUsageProgressBar.setProgress(dataUsageProgressBar.getMax());
                    dataUsageProgressText.setText(R.string.recharge_on_the_way);
                } else {
                    int pointsNeededForRecharge = LuckyBrowserHelper.getPointsPerRecharge(activity);
                    // Fraction of the current recharge already earned, scaled to the bar maximum;
                    // with 500 points per recharge, 200 still needed and a max of 1000, this gives
                    // (300 / 500) * 1000 = 600.
                    dataUsageProgressBar.setProgress((int) (((double) (pointsNeededForRecharge - pointsNeeded)) / pointsNeededForRecharge * dataUsageProgressBar.getMax()));
                    dataUsageProgressText.setText(activity.getResources().getQuantityString(R.plurals.s_points_until_next_recharge, pointsNeeded, pointsNeeded));
                }

            }
        }
    }

    /**
     * Resets progress to zero, then picks the message from the stored operator and circle; with no
     * operator, the default text is used whatever the circle.
     */
    private void updateProgressBarTopupsNotAvailable() {
        dataUsageProgressBar.setProgress(0);
        dataUsageProgressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.wifi_data_usage_progressbar));

        String network = PreferencesManager.getOperatorString(activity);
        String circle = PreferencesManager.getCircleString(activity);

        if (StringUtils.isBlank(network)) {
            dataUsageProgressText.setText(activity.getString(R.string.topup_unavailable_default));
        } else if (StringUtils.isBlank(circle)) {
            dataUsageProgressText.setText(activity.getString(R.string.topup_unavailable_operator, network));
        } else {
            dataUsageProgressText.setText(activity.getString(R.string.topup_unavailable_operator_circle, network, circle));
        }
    }

    /**
     * Until usage amounts exist locally, shows a zero bar with a loading label.
     */
    private void updateProgressBarDataUsage() {
        if (!BalanceManager.checkDataUsagePopulated(activity)) {
            dataUsageProgressBar.setProgress(0);
            dataUsageProgressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.wifi_data_usage_progressbar));
            dataUsageProgressText.setText(activity.getString(R.string.loading));
        } else {
            updateProgressBarForTopup();
        }
    }

    /**
     * Progress is on a 0 to 1000 scale in both branches. Once today's usage reaches maxData, it
     * shows saved balance and days to the minimum top-up; otherwise it shows the current balance
     * against that minimum.
     */
    private void updateProgressBarForTopup() {

        double newProgress;
        String text;

        double dataUsedToday = BalanceManager.getMBUsedToday(activity);
        long maxData = BalanceManager.getMaxData(activity);

        if (dataUsedToday >= maxData) {

            double savedBalance = BalanceManager.getSavedBalanceMB(activity);
            // Days to the minimum at maxData per day; with a 100 MB minimum, 40 MB saved and 20 MB
            // per day, this is 3.0.
            double daysAway = (BalanceManager.getMinTopUp(activity) - savedBalance) / maxData;

            dataUsageProgressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.wifi_data_usage_progressbar));

            // Rounded up so a partial day counts as a whole one: 2.1 becomes 3.
            text = activity.getResources().getQuantityString(R.plurals.progress_bar_days_away, (int) Math.ceil(daysAway), (int) Math.ceil(daysAway));
            newProgress = Math.min(savedBalance / BalanceManager.getMinTopUp(activity) * 1000.0, 1000);
        } else {
            dataUsageProgressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.data_usage_progressbar));
            double points = BalanceManager.getCurrentBalanceMB(activity);
            String pointsString = StringUtils.formatPointsOrDataString(activity, points, true);
            String topupString = StringUtils.formatPointsOrDataString(activity, BalanceManager.getMinTopUp(activity), false);
            text = activity.getString(R.string.topup_progress_bar_text, pointsString, topupString);
            // For example 25 MB against a 100 MB minimum gives 250; balances above the minimum are
            // capped at 1000.
            newProgress = Math.min(points / BalanceManager.getMinTopUp(activity) * 1000.0, 1000);
        }

        // Animates through the bar's "progress" property from its current value to the new one.
        ObjectAnimator animator = ObjectAnimator.ofInt(dataUsageProgressBar, "progress", (int) newProgress);
        animator.setDuration(DATA_USAGE_PROGRESS_ANIMATION);
        animator.start();

        // Show the tutorial only if there is something to show.
        if (BalanceManager.checkDataUsagePopulated(activity)) {
            activity.showDataProgressTutorial();
        }

        dataUsageProgressText.setText(text);
    }

    /**
     * Posts the refresh to the UI thread.
     */
    private void updateDataCountView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgressBars();
            }
        });
    }

    /**
     * Stops event delivery; subscriber methods touch views and must not run after the activity
     * stops.
     */
    public void onActivityStop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Deletes cache on the order of every 3 hours.
     */
    public void cleanupCache() {
        // Uses wall-clock time and compares it with the stored last cleanup; 10800000 ms is three
        // hours.
        long currentTime = System.currentTimeMillis();
        long timeSinceCacheCleared = currentTime - PreferencesManager.getCacheLastCleanedup(activity);
        // 1000 ms * 60 s * 60 min * 3 hours
        if (timeSinceCacheCleared > 10800000L) {
            // The timestamp is saved before the worker starts, so calls during the next three
            // hours start no second cleanup.
            PreferencesManager.setCacheLastCleanedup(activity, currentTime);
            new Thread(getRunnableForCacheCleanup(currentTime)).start();
        }
    }

    /**
     * Get a Runnable that will clear up cache.
     */
    private Runnable getRunnableForCacheCleanup(final long currentTime) {
        // Runs on a plain background thread. Deletes only regular files whose last-modified time
        // is more than one day before the passed currentTime, leaving subdirectories untouched.
        // Link history is pruned only after the cache directory has been listed.
        return new Runnable() {
            public void run() {
                File cachedir = activity.getCacheDir();
                if (cachedir == null || !cachedir.isDirectory()) {
                    return;
                }
                String[] children = cachedir.list();
                if (children == null) {
                    Logger.warn(TAG, "Failed to list cache dir " + cachedir.getAbsolutePath());
                } else {
                    final long OLDFILE = 1000L * 60 * 60 * 24; // 1 day
                    for (String aChildren : children) {
                        File f = new File(cachedir, aChildren);
                        long filetime = f.lastModified();
                        if (f.isFile() && currentTime - filetime > OLDFILE && !f.delete()) {
                            Logger.warn(TAG, "Failed to delete file: " +
                                    f.getAbsolutePath());
                        }
                    }
                    LinkCollectionDatabase.getInstance(activity).pruneHistoryItems();
                }
            }
        };
    }

    /**
     * Asks experiment data to update if needed and refreshes direct ads; both calls get the
     * activity as Context.
     */
    public void refreshNecessaryServerData() {
        ExperimentHelper.updateExperimentDataIfNecessary(activity);
        AdController.getInstance(activity).refreshDirectAds(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDataViewUpdateEvent(DataUsageUpdatedEvent event) {
        // The recharge check runs only when top-ups exist and the monitor is running, which is
        // never the case in lucky mode.
        if (BalanceManager.getMinTopUp(activity) != 0 && DataUsageMonitor.getInstance().isMonitoring()) {
            // Check if we should trigger a recharge
            if (BalanceManager.getSavedBalanceMB(activity) >= BalanceManager.getMinTopUp(activity) && (!event.isPendingTopup())) {
                // Marked pending before the dialog is shown, so later events can report a pending
                // top-up and skip another attempt.
                PreferencesManager.setTopupPending(activity, true);
                // Try to recharge.
                RechargeHelper.getInstance(activity).handleRechargeDialog(activity);
            }
        }
        updateDataCountView();
        // Each tutorial is requested on every update until its finished flag is stored.
        if (getTutorialPointsProgressFinished() == false) activity.showDataProgressTutorial();
        if (getTutorialNewPointsFinished() == false) activity.showNewPointsTutorial();
        // Passes false, so the button's visibility is left as it is.
        updateLeftDrawer(false);
        RewardManager.handleRewards(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTopupNotifcationReceivedEvent(TopupNotificationReceivedEvent event) {
        // The flag is saved first, because handleMenuNotificationDot reads it back to pick the
        // icon.
        PreferencesManager.setIsHistoryNotifOn(activity, true);
        handleMenuNotificationDot();
    }

    public boolean getTutorialPointsProgressFinished() {
        return PreferencesManager.getTutorialPointsProgressFinished(activity);
    }

    public boolean getTutorialNewPointsFinished() {
        return PreferencesManager.getTutorialNewPointsFinished(activity);
    }

    /**
     * Fetches the advertising id off the main thread. When ad tracking is limited, an empty string
     * is stored instead of the id. A null result or any caught exception leaves the stored value
     * unchanged.
     */
    public void setGoogleAdvertisingId() {
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    if (info != null) {
                        if (info.isLimitAdTrackingEnabled()) {
                            PreferencesManager.setGoogleAdvertisingId(activity, "");
                        } else {
                            PreferencesManager.setGoogleAdvertisingId(activity, info.getId());
                        }
                    }
                } catch (IOException|GooglePlayServicesRepairableException|GooglePlayServicesNotAvailableException|SecurityException ex) {}

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {}
        }.execute();
    }

}
