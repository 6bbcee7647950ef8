/*
 * Drives the visible side of the lock-screen activity: it sets up the window to appear over the
 * keyguard with hidden, translucent system bars, swaps content views in and out of the activity's
 * content container, and passes gesture effects on to the drag container. displayContent inflates
 * a LockscreenContent, sets the swipe-bar text and the get-app button, and hands engagable content
 * to InteractionExperimentHelper together with this helper. The drag container reports unlocks
 * through the listener callbacks, which change the system UI blockers and then send a lock-screen
 * broadcast. An optional custom view registers a broadcast receiver in instantiateCustomView that
 * cleanupCustomView later unregisters from the same activity.
 */
package com.ralvonix.lockscreen.sdk.helpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvonix.lockscreen.sdk.DemoLockScreenActivity;
import com.ralvonix.lockscreen.sdk.LockScreenActivity;
import com.ralvonix.lockscreen.sdk.R;
import com.ralvonix.lockscreen.sdk.content.ChargingAdContent;
import com.ralvonix.lockscreen.sdk.content.ContentType;
import com.ralvonix.lockscreen.sdk.content.LockscreenContent;
import com.ralvonix.lockscreen.sdk.utils.Clock;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;
import com.ralvonix.lockscreen.sdk.views.CustomLockscreenView;
import com.ralvonix.lockscreen.sdk.views.LockScreenContainer;
import com.ralvonix.lockscreen.sdk.views.LockScreenContainerListener;
import com.ralvonix.lockscreen.sdk.views.systemui.SystemUIBlockers;

import java.util.Arrays;
import java.util.List;

/**
 * Helper to handle hiding system UI and other UI-related tasks.
 */
public class LockScreenUIHelper implements LockScreenContainerListener {

    public static String TAG = "LockScreenActivityHelper";
    public static List<String> disabledOverlayForManufacturers = Arrays.asList("vivo");

    /**
     * Action of the debug broadcasts sent by broadcastUIEvent; the event text travels in the extra
     * named by UI_EVENT_MESSAGE.
     */
    public static final String UI_EVENT = "com.ralvonix.lockscreen.sdk.ui_event";
    public static final String UI_EVENT_MESSAGE = "UI_EVENT_MESSAGE";

    private LockScreenActivity activity;
    /**
     * Created once in the constructor for this activity; lock sets the blockers, while unlock,
     * viewAd and unblockSytemUI clear them.
     */
    private SystemUIBlockers systemUIBlockers;
    /**
     * Gates broadcastUIEvent; it starts false, so no UI events are broadcast until
     * setDebuggable(true) is called.
     */
    private boolean debuggable;

    // Broadcasts and Receivers
    CustomLockscreenView customLockscreenView;
    /**
     * Non-null only from an instantiateCustomView call that found a custom view until
     * cleanupCustomView, which nulls it so a repeated cleanup does not unregister twice.
     */
    BroadcastReceiver customLockscreenViewReceiver;

    /**
     * The content last passed to displayContent; clearContent and fadeClearContent reset it to
     * null, and hasRealContentLoaded reads it.
     */
    private LockscreenContent currentContent = null;


    public LockScreenUIHelper(LockScreenActivity activity) {
        this.activity = activity;

        systemUIBlockers = new SystemUIBlockers(activity);
    }

    public LockScreenActivity getActivity() {

        return this.activity;
    }

    public void setDebuggable(boolean debuggable) {

        this.debuggable = debuggable;
    }

    /**
     * Kept apart and annotated so the API 19 constants are only reached behind the version check
     * in getSystemUiFlags.
     */
    @TargetApi(19)
    private int getSystemUiFlagsKitKat() {
        // Sticky immersive mode, available from KitKat
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    /**
     * Builds one mask that lays content out behind both bars and hides them; on API 19 and up
     * sticky immersive mode is added, so bars revealed by a swipe hide again on their own.
     * FULLSCREEN appears in both parts, which is harmless because OR is idempotent.
     */
    public int getSystemUiFlags() {
        int systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiFlags = systemUiFlags | getSystemUiFlagsKitKat();
        }

        return systemUiFlags;
    }

    /**
     * Hide system UI for the Activity
     */
    public void hideSystemUi() {
        // The same mask goes to the decor view and to the drag container; the container is skipped
        // when the activity has none.
        int systemUiFlags = getSystemUiFlags();

        // Apply the flags to the window's decor view
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);

        // Also apply them to the drag container view
        LockScreenContainer dragContainerView = activity.getDragContainerView();

        if (dragContainerView != null) {
            dragContainerView.setSystemUiVisibility(systemUiFlags);
        }

        // Request focus on the decoy EditText, then briefly show and hide the soft keyboard
        EditText decoyEditText = activity.getDecoyEditText();

        // Skipped when the activity has no decoy field. Otherwise focus moves to the decoy field
        // and the soft keyboard is asked to show and then to hide, so the hide request comes last
        // and no keyboard is left showing.
        if (decoyEditText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            decoyEditText.requestFocus();
            inputMethodManager.showSoftInput(decoyEditText, InputMethodManager.SHOW_IMPLICIT);
            inputMethodManager.hideSoftInputFromWindow(decoyEditText.getWindowToken(), 0);
        }
    }

    @SuppressLint("InlinedApi")
    public void initializeActivityWindow() {
        // FLAG_SHOW_WHEN_LOCKED lets the window appear above the keyguard, FLAG_DISMISS_KEYGUARD
        // dismisses a non-secure keyguard, and FLAG_SHOW_WALLPAPER draws the system wallpaper
        // behind the window.
        int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        Window window = activity.getWindow();
        // The window type is set before the flags are added; addFlags then ORs the gathered flags
        // into whatever the window already has instead of replacing them.
        window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);

        if (Build.VERSION.SDK_INT >= 19) {
            flags = flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }

        // On API 21 and up FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to
        // take effect, so both are applied in the same branch.
        if (Build.VERSION.SDK_INT >= 21) {
            flags = flags | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            // Turn status bar transparent
            window.setStatusBarColor(
                    ContextCompat.getColor(activity, R.color.transparent)
            );
        }

        window.addFlags(flags);
    }

    public void instantiateCustomView() {
        // When no custom view is inflated, nothing is registered and hasCustomView stays false.
        customLockscreenView = CustomViewHelper.inflateCustomView(activity);

        // Instantiate broadcast receivers
        if (customLockscreenView != null) {
            customLockscreenViewReceiver = new CustomLockscreenView.CustomLockscreenViewBroadcastReceiver(customLockscreenView);
            // The receiver is registered before the container lookup, so it stays registered even
            // when the view itself is never attached.
            activity.registerReceiver(
                    customLockscreenViewReceiver,
                    CustomLockscreenView.CustomLockscreenViewBroadcastReceiver.getIntentFilter()
            );

            // Add the view only when the container is found:
            FrameLayout customViewContainer = (FrameLayout)activity.findViewById(R.id.custom_view_container);

            // If the current layout has no custom_view_container, the custom view is kept but
            // never added to the screen.
            if (customViewContainer != null) {
                customViewContainer.addView((View) customLockscreenView);
            }
        }
    }

    public boolean hasCustomView() {

        return customLockscreenView != null;
    }

    /**
     * Only unregisters; the view stays in its container and customLockscreenView is kept, so
     * hasCustomView still returns true afterwards.
     */
    public void cleanupCustomView() {
        // Unregister broadcast receiver for customLockscreenView
        if (hasCustomView()) {
            if (customLockscreenViewReceiver != null) {
                activity.unregisterReceiver(customLockscreenViewReceiver);
                customLockscreenViewReceiver = null;
            }
        }
    }

    public void drawShortRipple(float x, float y) {
        // This and the engagement and button methods below pass straight through to the drag
        // container and, unlike hideSystemUi, do not check it for null.
        activity.getDragContainerView().drawShortRipple(x, y);
    }

    /**
     * Starts engagement circle within activity
     */
    public void startEngagementCircle(float x, float y) {
        activity.getDragContainerView().startEngagementCircle(x, y);
    }

    public void stopEngagementCircle() {
        activity.getDragContainerView().stopEngagementCircle();
    }

    public void startEngagementZoom(View viewToZoom) {
        activity.getDragContainerView().startEngagementZoom(viewToZoom);
    }

    public void stopEngagementZoom(View zoomedView) {
        activity.getDragContainerView().stopEngagementZoom(zoomedView);
    }

    public void addDirectInteractionButton() {
        activity.getDragContainerView().addDirectInteractionButton();
    }

    public void clearContent() {
        // Removes every child at once, unlike fadeClearContent, which waits for each fade to
        // finish.
        activity.getContentContainerView().removeAllViews();
        currentContent = null;
    }

    public void fadeClearContent() {

        currentContent = null;
        final FrameLayout contentContainerView = activity.getContentContainerView();

        // Each child gets its own freshly loaded fade-out animation and removes itself in
        // onAnimationEnd. Since nothing is removed inside the loop, the indices stay valid while
        // iterating, and the children remain in the container until their fades end.
        for (int i = contentContainerView.getChildCount() - 1; i >= 0; --i) {
            final View childAt = contentContainerView.getChildAt(i);
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentContainerView.removeView(childAt);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            childAt.startAnimation(fadeOutAnimation);
        }

        currentContent = null;
    }

    /**
     * Replaces the current content: removes all views in the container and adds the newly
     * inflated view.
     */
    public void displayContent(LockscreenContent content) {

        // A null content is ignored, so the previous view and currentContent stay as they were.
        if (content != null) {
            currentContent = content;

            // The refresh time is stored under CONTENT_LAST_REFRESHED before inflation, using the
            // shared Clock.
            SharedPrefs.putLong(activity, "CONTENT_LAST_REFRESHED", Clock.getInstance().getTime());

            View inflatedContent = currentContent.inflate(activity, this);

            FrameLayout contentContainerView = activity.getContentContainerView();
            LockScreenContainer dragContainerView = activity.getDragContainerView();

            TextView callToAction = activity.getCallToAction();

            // Clearing before adding leaves the inflated view as the container's only child.
            contentContainerView.removeAllViews();
            contentContainerView.addView(inflatedContent);

            // Text on the swipe-bar
            callToAction.setText(currentContent.getCallToAction(activity) != null ?
                    currentContent.getCallToAction(activity) :
                    activity.getString(R.string.learn_more)
            );

            contentContainerView.setClickable(false);

            // The button is shown first so a hide left over from earlier content is undone. It is
            // hidden again only when the content is not engagable and the interaction variant is
            // 0; for example, engagable content in variant 0 keeps the button.
            dragContainerView.showGetAppButton();

            // Hide the get-app button for non-engagable content in interaction variant 0
            if (!currentContent.isEngagable(activity) && InteractionExperimentHelper.getInteractionVariant(activity) == 0) {
                dragContainerView.hideGetAppButton();
            }

            // For charging content the interaction pattern is attached to the ad's clickable view,
            // not to the whole inflated layout, and no pattern is set when that view is null. The
            // cast relies on CHARGING content being a ChargingAdContent.
            if (content.type() == ContentType.CHARGING) {
                View clickableAdView = ((ChargingAdContent) content).getClickableAdView(activity);
                if (clickableAdView != null && (currentContent.isEngagable(activity))) {
                    InteractionExperimentHelper.setUpInteractionPattern(LockScreenUIHelper.this, activity, clickableAdView);
                }
            } else {
                if (currentContent.isEngagable(activity)) {
                    InteractionExperimentHelper.setUpInteractionPattern(LockScreenUIHelper.this, activity, inflatedContent);
                }
            }
        }
    }

    public boolean hasRealContentLoaded() {
        // Always true in DemoLockScreenActivity or a subclass of it; otherwise content must be
        // loaded and engagable, so non-engagable content or none at all gives false.
        return DemoLockScreenActivity.class.isAssignableFrom(activity.getClass()) || (currentContent != null && currentContent.isEngagable(activity));
    }

    /**
     * Removes the system UI blockers.
     */
    public void unblockSytemUI() {
        systemUIBlockers.clear();
    }

    protected void blockSystemUI() {
        systemUIBlockers.set();
    }

    /**
     * Sends a broadcast with the given lockscreen action.
     *
     * @param activity Activity
     * @param action lockscreen intent action
     */
    private void broadcastLockscreenActionIntent(Activity activity, String action) {
        // The intent carries only the action, with no extras and no explicit target.
        Intent intent = new Intent();
        intent.setAction(action);
        activity.sendBroadcast(intent);
    }

    public void lock() {
        // The blockers change before the broadcast goes out; the same order holds in unlock and
        // viewAd.
        blockSystemUI();
        broadcastLockscreenActionIntent(activity, "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_LOCK");
    }

    public void unlock() {
        unblockSytemUI();
        broadcastLockscreenActionIntent(activity, "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_UNLOCK");
    }

    public void viewAd() {
        unblockSytemUI();
        broadcastLockscreenActionIntent(activity, "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_VIEW_AD");
    }

    public boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();

        // Returns false whenever the activity is not visible, whatever the power state of the
        // screen.
        return (activity.isActivityVisible()) ? isScreenOn : false;
    }

    @Override
    public void onScreenUnlock() {

        // A plain unlock sends LOCKSCREEN_UNLOCK, while onEngagementUnlock sends
        // LOCKSCREEN_VIEW_AD; both clear the system UI blockers first.
        unlock();
    }

    @Override
    public void onEngagementUnlock() {

        viewAd();
    }

    /**
     * Broadcasts a UI event message when debuggable.
     */
    public void broadcastUIEvent(String event) {
        if (this.debuggable) {
            Intent inputEvent = new Intent();
            inputEvent.setAction(UI_EVENT);
            inputEvent.putExtra(UI_EVENT_MESSAGE, event);
            // Sent through the application context, and only when debuggable is true.
            activity.getApplicationContext().sendBroadcast(inputEvent);
        }
    }

    public LockscreenContent getCurrentContent() {
        return this.currentContent;
    }
}
