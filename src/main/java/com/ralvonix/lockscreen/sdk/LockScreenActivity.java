/*
 * Full-screen lock screen that shows one piece of content at a time (an ad, a news item or a
 * charging card) and reacts to broadcast actions for engage, close and power changes. onCreate
 * builds the two helpers, inflates the layout and binds an ad cache service and a delayed-open
 * service; onResume registers the action receiver and records a view when the screen is on, and
 * onPause unregisters it. New content reaches the screen through
 * lockScreenUIHelper.displayContent, fed by refreshContent (charging ads first, then news from the
 * cache binder, else a cached or fallback ad) or by handleNewAd. A Handler loop refreshes the
 * battery level every minute for charging content and is cancelled on pause, stop and destroy.
 * Service binders stay null until their connections report back, so callers check them first.
 */
package com.ralvonix.lockscreen.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelsatro.fibadutils.FibNativeAd;
import com.ralvonix.lockscreen.sdk.content.ChargingAdContent;
import com.ralvonix.lockscreen.sdk.content.ContentType;
import com.ralvonix.lockscreen.sdk.content.LockscreenAdContent;
import com.ralvonix.lockscreen.sdk.content.LockscreenContent;
import com.ralvonix.lockscreen.sdk.counters.CounterUtil;
import com.ralvonix.lockscreen.sdk.helpers.ChargingHelper;
import com.ralvonix.lockscreen.sdk.helpers.LockScreenUIHelper;
import com.ralvonix.lockscreen.sdk.helpers.LockscreenAdHelper;
import com.ralvonix.lockscreen.sdk.helpers.LockscreenContentHelper;
import com.ralvonix.lockscreen.sdk.helpers.NetworkHelper;
import com.ralvonix.lockscreen.sdk.helpers.NewsHelper;
import com.ralvonix.lockscreen.sdk.services.AdCacheService;
import com.ralvonix.lockscreen.sdk.services.DelayedContentOpenService;
import com.ralvonix.lockscreen.sdk.utils.Clock;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;
import com.ralvonix.lockscreen.sdk.views.LockScreenContainer;

import java.util.Random;

public class LockScreenActivity extends AppCompatActivity {

    private static final String TAG = "LockScreenActivity";

    /**
     * The first update runs one interval after startChargingLevelUpdater is called, not at once,
     * and each run reschedules the next.
     */
    private static final long CHARGING_LEVEL_UPDATE_INTERVAL = 60 * 1000; // every minute
    /**
     * Compared against the CONTENT_LAST_REFRESHED preference in ratelimitContentRefresh; for
     * example, a last refresh at 10 000 ms and a current time of 12 500 ms gives 2 500 < 3 000, so
     * the refresh is skipped while real content is showing.
     */
    private static final long CONTENT_REFRESH_COOLDOWN = 3 * 1000; // 3 seconds minimum between refreshes

    // value of Context.RECEIVER_NOT_EXPORTED, honoured from API 33 on
    private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;

    //--- Views

    private FrameLayout contentContainerView;
    private LockScreenContainer dragContainerView;
    private EditText decoyEditText;
    TextView callToAction;

    /**
     * Caches the first non-null lookup; a null result is not stored, so the lookup is repeated on
     * the next call.
     */
    public LockScreenContainer getDragContainerView() {
        if (dragContainerView == null) dragContainerView = (LockScreenContainer) findViewById(R.id.container);
        return dragContainerView;
    }
    public FrameLayout getContentContainerView() {
        if (contentContainerView == null) contentContainerView = (FrameLayout) findViewById(R.id.native_ad_container);
        return contentContainerView;
    }
    public EditText getDecoyEditText() {
        if (decoyEditText == null) decoyEditText = (EditText) findViewById(R.id.decoyEditText);
        return decoyEditText;
    }

    public TextView getCallToAction() {
        if (callToAction == null) callToAction = (TextView) findViewById(R.id.call_to_action_text);
        return callToAction;
    }

    //--- Helpers

    private LockscreenAdHelper lockscreenAdHelper;
    private LockScreenUIHelper lockScreenUIHelper;


    //--- Broadcasting

    public void broadcastUIEvent(String event) {
        // Delegates to the UI helper, which is created in onCreate, so this must not be called
        // before onCreate has run.
        lockScreenUIHelper.broadcastUIEvent(event);
    }

    //--- Flags

    private static boolean activityVisible = false;

    /**
     * Read only in onCreate, so changing it after onCreate has no effect on whether the cache
     * service is bound.
     */
    protected boolean useCacheService = true;

    public int getSystemUiFlags() {
        return lockScreenUIHelper.getSystemUiFlags();
    }

    //--- Services

    //ad cache
    AdCacheService.AdCacheServiceBinder adCacheServiceBinder;
    /**
     * Non-null from bindAdCacheService until unbindAdCacheService; it also serves as the guard
     * that prevents binding twice.
     */
    ServiceConnection adCacheServiceConnection;

    /**
     * Returns null until onServiceConnected has fired and again after a disconnect or unbind.
     */
    public AdCacheService.AdCacheServiceBinder getAdCacheServiceBinder() {
        return adCacheServiceBinder;
    }

    // open delayed
    DelayedContentOpenService.DelayedContentOpenServiceBinder delayedContentOpenBinder;
    /**
     * Same lifecycle as adCacheServiceConnection, guarding against a second bind of the
     * delayed-open service.
     */
    ServiceConnection delayedContentOpenServiceConnection;

    //--- Broadcast Receiver

    private BroadcastReceiver lockscreenStatusReceiver;

    //--- Charging

    final Handler chargingLevelUpdater = new Handler();

    /**
     * Used only for the coin flip in shouldUseAlternateLayout.
     */
    private Random random = new Random();

    /**
     * Action strings are read through these overridable getters by both the receiver filter and
     * handleLockscreenAction, so a subclass override stays consistent across registration and
     * handling.
     */
    protected String getEngageLockscreenAction() {
        return "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_ENGAGE_AD";
    }

    protected String getCloseLockscreenAction() {
        return "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_CLOSE_UI";
    }

    protected String getPowerConnectedAction() {
        return "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_POWER_CONNECTED";
    }

    protected String getPowerDisconnectedAction() {
        return "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_POWER_DISCONNECTED";
    }

    //---------------------------------------------------------------------------------------------SETUP

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created before anything else, since the window setup, the custom view
        // and every later lifecycle callback go through them.
        this.lockScreenUIHelper = new LockScreenUIHelper(this);
        this.lockscreenAdHelper = new LockscreenAdHelper(this);
        // Window setup runs before setContentView inflates the layout.
        lockScreenUIHelper.initializeActivityWindow();

        setContentView(R.layout.activity_lockscreen);

        // Runs after setContentView so the inflated layout is already in place.
        lockScreenUIHelper.instantiateCustomView();
        if (useCacheService) bindAdCacheService();
        bindDelayedContentOpenService();

        // The UI helper receives drag callbacks from the container view.
        getDragContainerView().setLockScreenContainerListener(this.lockScreenUIHelper);
    }

    //------------------------------------------------------------------------------------------LIFE CYCLE: BASIC

    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Consume the home key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the home key; every other key reports as not handled.
        return (keyCode == KeyEvent.KEYCODE_HOME);
    }

    /**
     * Key events are not dispatched further; only the home key is reported as handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Does not call super, so no key event is passed on to the focused view; the result is
        // true for the home key and false otherwise.
        return event.getKeyCode() == KeyEvent.KEYCODE_HOME;
    }

    /**
     * Apply system UI settings to hide the navbar and status bar
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus, for example after the offline dialog from engageContent is dismissed,
        // hides the system bars again.
        super.onWindowFocusChanged(hasFocus);
        // when window gets focus, hide the system UI
        if (hasFocus) {
            lockScreenUIHelper.hideSystemUi();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The rotation service is bound only when the screen is interactive, as checked in
        // bindAdRotationService.
        this.activityVisible = true;
        bindAdRotationService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.activityVisible = false;
        // Stops the battery loop before refreshContent, which prepares the next content while the
        // activity is hidden, subject to the ad-loading and rate-limit checks there.
        chargingLevelUpdater.removeCallbacksAndMessages(null);
        refreshContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is only registered between resume
        // and pause.
        registerLockscreenActionListener();
        this.activityVisible = true;

        // The debug flag comes from the launching intent and defaults to false.
        lockScreenUIHelper.setDebuggable(getIntent().getBooleanExtra("DEBUG_MODE", false));
        Intent intent = getIntent();
        if (intent != null) {
            // The extra may be null; it is passed to the ad helper either way.
            String hasDemo = intent.getStringExtra("DEMO_PLACEHOLDER_AD");
            lockscreenAdHelper.loadDemoAd(hasDemo);
        }

        // The view counter, the display timestamp and the impression are recorded only when the
        // screen is on, so a resume with the screen off counts nothing.
        if (lockScreenUIHelper.isScreenOn()) {
            CounterUtil.fireLockscreenViewed(getApplicationContext());
            SharedPrefs.putLong(this, "LAST_LOCKSCREEN_DISPLAY_TIMESTAMP", Clock.getInstance().getTime());

            LockscreenContent content = lockScreenUIHelper.getCurrentContent();
            if (content != null) {
                LockscreenContentHelper.recordImpression(this, content);
                // Starts the minute loop, which does nothing unless the current content is
                // charging content.
                startChargingLevelUpdater(content);
            }
        }

        // Locking and hiding the system UI run last, after content and counters are handled.
        lockScreenUIHelper.lock();
        lockScreenUIHelper.hideSystemUi();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check avoids unregistering a receiver that was never registered; clearing the
        // field afterwards makes onResume create a fresh one.
        if (lockscreenStatusReceiver != null) unregisterReceiver(lockscreenStatusReceiver);
        chargingLevelUpdater.removeCallbacksAndMessages(null);
        lockscreenStatusReceiver = null;
        this.activityVisible = false;
        // Undoes the system UI blocking applied while the lock screen was in front.
        lockScreenUIHelper.unblockSytemUI();
    }

    @Override
    protected void onDestroy() {
        // Cleans up the custom view, unbinds all three services and cancels the battery loop
        // before super.onDestroy.
        lockScreenUIHelper.cleanupCustomView();
        unbindAdCacheService();
        unbindDelayedContentOpenService();
        lockscreenAdHelper.unbindAdRotationService();
        chargingLevelUpdater.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //---------------------------------------------------------------------------------------------RECEIVER

    private BroadcastReceiver createLockscreenStatusReceiver() {
        // onReceive runs on the main thread because registerReceiver is called without a handler,
        // so handleLockscreenAction may touch views directly.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleLockscreenAction(intent);
            }
        };
    }

    //---------------------------------------------------------------------------------------------HANDLE CHANGES

    public void handleNewAd() {
        // A null ad leaves the current content unchanged.
        FibNativeAd nativeAd = lockscreenAdHelper.getCurrentAd();
        if (nativeAd != null) {
            LockscreenContent content = new LockscreenAdContent(nativeAd);
            lockScreenUIHelper.displayContent(content);

            if (lockScreenUIHelper.isScreenOn()) {
                // Impressions are counted only while the screen is on.
                LockscreenContentHelper.recordImpression(this, lockScreenUIHelper.getCurrentContent());
            }
        }
    }

    /**
     * Display the charging lockscreen with the current ad, if any, and fire the charging counter.
     * @param battery the battery level to show
     */
    public void handleChargingLockscreen(int battery) {
        // The ad may be null; a charging card is still built and shown without it.
        FibNativeAd nativeAd = lockscreenAdHelper.getCurrentAd();
        boolean isAlternateLayout = shouldUseAlternateLayout(nativeAd);

        LockscreenContent content = new ChargingAdContent(nativeAd, battery, this, isAlternateLayout);
        lockScreenUIHelper.displayContent(content);

        if (lockScreenUIHelper.isScreenOn()) {
            LockscreenContentHelper.recordImpression(this, lockScreenUIHelper.getCurrentContent());
            startChargingLevelUpdater(content);
        }

        // Empty strings are sent to the charging counter when there is no ad.
        String adId = "";
        String network = "";
        if (nativeAd != null) {
            adId = nativeAd.getAdId();
            network = nativeAd.getAdNetwork();
        }
        CounterUtil.fireChargingLockscreenCounter(getApplicationContext(), adId, network, isAlternateLayout);
    }

    /**
     * Randomly coin-flip the variant we'll use. Without an ad, or with a variant below 2, the default is used.
     * @param nativeAd the current ad, may be null
     * @return true if we should go with the alternate layout
     */
    private boolean shouldUseAlternateLayout(FibNativeAd nativeAd) {
        // For example, with an ad present and a variant of 2, the alternate layout is picked about
        // half the time; with variant 1 or no ad it is never picked.
        if (nativeAd == null) return false;
        if (ChargingHelper.getChargingLockscreenVariant(this) < 2) return false;
        return random.nextBoolean();
    }

    //---------------------------------------------------------------------------------------------HANDLE USER ACTION

    /**
     * This single function allows us to take action on events sent to this receiver
     */
    protected void handleLockscreenAction(Intent intent) {
        // Defaults to true, so the close action and any unmatched action finish the activity; only
        // engage can change it.
        boolean clearOut = true;

        String action = intent.getAction();
        /** ENGAGE **/
        if (action.equals(getEngageLockscreenAction())) {
            clearOut = engageContent();
        }
        /** LOCKSCREEN CLOSE **/
        else if (action.equals(getCloseLockscreenAction())) {
            // Fire the unlock counter to record that the user unlocked their homescreen
            CounterUtil.fireUnlock(getApplicationContext());
            lockscreenAdHelper.clearAd();
        }
        /** POWER CONNECTED/ DISCONNECTED **/
        else if (action.equals(getPowerConnectedAction()) || action.equals(getPowerDisconnectedAction())) {
            // Power changes return early and never finish the activity.
            handlePowerConnectedChange(action.equals(getPowerConnectedAction()));
            return;
        }

        if (clearOut) {
            // The triggering intent is returned as the result before the activity closes.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * User tapped content. Queue the click for delayed open, and clear the content
     * @return true if we should clear out the activity
     */
    public boolean engageContent() {
        // Returns false when there is no content or the offline dialog is shown, true otherwise;
        // if the delayed-open service has not connected yet, the click is not queued and the
        // content stays, but true is still returned.
        boolean clearOut = true;
        LockscreenContent content = lockScreenUIHelper.getCurrentContent();

        if (content == null) {
            clearOut = false;
        }
        else {
            // The dialog appears only when this preference is set; otherwise an offline tap takes
            // the queue path below.
            final boolean showOfflineDialog = SharedPrefs.getBoolean(this, "SHOW_OFFLINE_DIALOG", false);
            if (!NetworkHelper.isOnline(this) && showOfflineDialog) {
                AlertDialog.Builder builder  = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_you_must_be_online_title))
                        .setMessage(getString(R.string.dialog_you_must_be_online_message))
                        .setPositiveButton(getString(R.string.dialog_okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

                // track error
                if (content.getClass().isAssignableFrom(LockscreenAdContent.class)) {
                    FibNativeAd nativeAd = ((LockscreenAdContent) content).getNativeAd();
                    CounterUtil.fireAdEngagementFailed(this, nativeAd.getAdId(), nativeAd.getAdNetwork());
                }

                // Keeps the activity open so the user can see the dialog.
                clearOut = false;
            }
            else {
                if (delayedContentOpenBinder !=  null) {
                    // The service opens the content later; the screen is cleared right away.
                    delayedContentOpenBinder.queueContentClick(content);
                    clearContent();
                }
            }
        }

        return clearOut;
    }

    public void setContent(LockscreenContent content) {
        lockScreenUIHelper.displayContent(content);
    }

    public void clearContent() {
        lockScreenUIHelper.clearContent();
    }

    public void fadeClearContent() { lockScreenUIHelper.fadeClearContent(); }

    public void showDummyContent() {
        // Wraps the helper's dummy ad so it displays like any other ad content.
        LockscreenContent content = new LockscreenAdContent(lockscreenAdHelper.getDummyAd());
        lockScreenUIHelper.displayContent(content);
    }

    /**
     * Handle when plugging or unplugging the power mode during the charging lockscreen experiment.
     */
    private void handlePowerConnectedChange(Boolean connected) {
        // Power changes are ignored unless the charging lockscreen experiment is on.
        if (!ChargingHelper.isChargingLockscreenExperimentOn(this)) return;

        LockscreenContent content = lockScreenUIHelper.getCurrentContent();
        // Charging content already on screen is updated in place; otherwise only a connect loads
        // charging ads, and a disconnect does nothing.
        if (content != null && content.type() == ContentType.CHARGING) {
            ChargingAdContent chargingContent = (ChargingAdContent) content;
            chargingContent.updateChargingStatus(this, connected);
        }
        else {
            if (connected) {
                // get new charging ads
                lockscreenAdHelper.setUpAndDisplayChargingAds();
            }
        }
    }

    //---------------------------------------------------------------------------------------------BROADCAST RECEIVER

    private void registerLockscreenActionListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(getEngageLockscreenAction());
        filter.addAction(getCloseLockscreenAction());
        // listen for power changes
        filter.addAction(getPowerConnectedAction());
        filter.addAction(getPowerDisconnectedAction());

        // The existing receiver is reused if one is still held.
        if (this.lockscreenStatusReceiver == null) this.lockscreenStatusReceiver = createLockscreenStatusReceiver();
        // On API 33 and later the not-exported flag keeps other apps' broadcasts from reaching
        // this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(lockscreenStatusReceiver, filter, RECEIVER_NOT_EXPORTED_FLAG);
        }
        else {
            registerReceiver(lockscreenStatusReceiver, filter);
        }
    }

    //---------------------------------------------------------------------------------------------SCREEN ON/ OFF

    private void bindAdRotationService() {
        // isInteractive exists from API 20; older devices fall back to isScreenOn, and either way
        // the service is bound only when the screen is on.
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= 20) {
            if (powerManager.isInteractive()) lockscreenAdHelper.bindAdRotationService();
        }
        else {
            if (powerManager.isScreenOn()) lockscreenAdHelper.bindAdRotationService();
        }
    }

    /**
     * The flag is static, so its value is shared across all instances of this activity.
     */
    public boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * @return true if content was refreshed less than the cooldown ago
     */
    private boolean ratelimitContentRefresh() {
        long lastRefresh = SharedPrefs.getLong(this, "CONTENT_LAST_REFRESHED");
        long now = Clock.getInstance().getTime();
        // For example, now 20 000 ms and last refresh 18 000 ms gives 2 000 < 3 000, so this
        // returns true.
        return ((now - lastRefresh) < CONTENT_REFRESH_COOLDOWN);
    }

    public void refreshContent() {
        refreshContent(false);
    }

    public void refreshContent(boolean forceRefresh) {
        // A forced refresh bypasses the ad-loading-disabled check.
        if (!forceRefresh && LockScreenSDK.isAdLoadingDisabled(this)) return;

        // refresh charging content
        if (ChargingHelper.showChargingLockscreen(this)) {
            boolean chargingContentPrepped = lockscreenAdHelper.setUpAndDisplayChargingAds();
            // When no charging ads were prepared, control falls through to the normal path, which
            // runs if forced, if no real content is loaded, or if the last refresh is at least the
            // cooldown old.
            if (chargingContentPrepped) return;
        }

        // only refresh if forced, or unless real content is already showing and the refresh is rate limited
        if (forceRefresh ||
                !(lockScreenUIHelper.hasRealContentLoaded() &&
                        ratelimitContentRefresh())) {
            // News: take from the cache service
            if (NewsHelper.isNewsInterval(this) && adCacheServiceBinder != null) {
                // News is taken from the cache binder only when it is connected and this is a news
                // interval.
                LockscreenContent content = adCacheServiceBinder.popNews();
                if (content != null) {
                    setContent(content);
                }
                else {
                    // An empty news cache falls back to an ad.
                    lockscreenAdHelper.loadCachedOrFallbackAd();
                }
            }
            // Other
            else {
                lockscreenAdHelper.loadCachedOrFallbackAd();
            }
        }
    }

    //---------------------------------------------------------------------------------------------VISIBILITY

    public void setContentVisible(final boolean isVisible) {
        final View contentView = getContentContainerView();
        // GONE also removes the container from layout, not just from view.
        if (contentView != null) contentView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    //---------------------------------------------------------------------------------------------CHARGING

    /**
     * When starting up the charging lockscreen, set a runnable that updates the battery level every minute.
     * Does nothing if the content is not charging content.
     */
    private void startChargingLevelUpdater(final LockscreenContent content) {
        // Non-charging content leaves any running loop untouched.
        if (content.type() != ContentType.CHARGING) return;

        final ChargingAdContent  chargingContent = (ChargingAdContent) content;
        // Removing pending callbacks first keeps only one loop running when this is called again.
        chargingLevelUpdater.removeCallbacksAndMessages(null);
        chargingLevelUpdater.postDelayed(new Runnable() {
            @Override
            public void run() {
                // update the battery level
                int batteryLevel = ChargingHelper.getBatteryLevel(LockScreenActivity.this);
                // Reads the current battery level, pushes it to the charging card, then reposts
                // the same runnable one interval later.
                chargingContent.updateBatteryLevel(LockScreenActivity.this, batteryLevel);

                // restart loop
                chargingLevelUpdater.postDelayed(this, CHARGING_LEVEL_UPDATE_INTERVAL);
            }
        }, CHARGING_LEVEL_UPDATE_INTERVAL);
    }


    //---------------------------------------------------------------------------------------------CACHE SERVICE

    public void bindAdCacheService() {
        // A second call while a connection exists does nothing.
        if (adCacheServiceConnection == null) {
            Intent intent = new Intent(this, AdCacheService.class);
            adCacheServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The binder arrives asynchronously, so it stays null for some time after
                    // bindService returns.
                    adCacheServiceBinder = (AdCacheService.AdCacheServiceBinder) service;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    adCacheServiceBinder = null;
                }
            };
            // After a successful bind the service is also started, so it keeps running after this
            // activity unbinds.
            boolean hasBound = bindService(intent, adCacheServiceConnection, Context.BIND_AUTO_CREATE);
            if (hasBound) startService(intent);
            else Log.e(TAG, "Failed to bind AdCacheService");
        }
    }

    public void unbindAdCacheService() {
        // Clearing both fields lets bindAdCacheService bind again later.
        if (adCacheServiceConnection != null) {
            unbindService(adCacheServiceConnection);
            adCacheServiceConnection = null;
            adCacheServiceBinder = null;
        }
    }

    //---------------------------------------------------------------------------------------------DELAYED OPEN SERVICE

    public void bindDelayedContentOpenService() {
        // Mirrors bindAdCacheService: bind once, then start the service only if the bind
        // succeeded.
        if (delayedContentOpenServiceConnection == null) {
            Intent intent = new Intent(this, DelayedContentOpenService.class);
            delayedContentOpenServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Until this runs, engageContent cannot queue clicks.
                    delayedContentOpenBinder = (DelayedContentOpenService.DelayedContentOpenServiceBinder) service;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    delayedContentOpenBinder = null;
                }
            };

            if (bindService(intent, delayedContentOpenServiceConnection, Context.BIND_AUTO_CREATE)) startService(intent);
            else Log.e(TAG, "Failed to bind DelayedContentOpenService");
        }
    }

    public void unbindDelayedContentOpenService() {
        // Clearing the connection allows a later rebind; clearing the binder stops further clicks
        // from being queued.
        if (delayedContentOpenServiceConnection !=  null) {
            unbindService(delayedContentOpenServiceConnection);
            delayedContentOpenServiceConnection = null;
            delayedContentOpenBinder = null;
        }
    }

}
