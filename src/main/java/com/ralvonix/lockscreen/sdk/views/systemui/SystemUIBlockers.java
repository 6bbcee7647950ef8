/*
 * Adds and removes one transparent, full-width window the height of the status bar at the top of
 * the screen, and that window consumes every touch it gets. set adds the window once, and only
 * when shouldBlock passes; clear removes it. statusBarBlocker records whether the window is
 * currently added, so repeated set or clear calls do nothing. The window goes through the
 * application context's WindowManager as an overlay type, so it is not part of the activity's own
 * window.
 */
package com.ralvonix.lockscreen.sdk.views.systemui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralvonix.lockscreen.sdk.helpers.LockScreenUIHelper;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;

import java.util.Locale;

/**
 * An invisible overlay over the status bar that takes the touches which would pull the
 * notification shade down over the lock screen. Used only when LockScreenSDK.setBlockSystemUI is
 * on, the app may draw overlays, and the maker is not in
 * LockScreenUIHelper.disabledOverlayForManufacturers.
 */
public class SystemUIBlockers {

    private final Activity activity;
    /**
     * Null while no window is added; set and clear check it so the view is never added twice or
     * removed when not attached.
     */
    private View statusBarBlocker;

    public SystemUIBlockers(Activity activity) {
        this.activity = activity;
    }

    public void set() {
        if (statusBarBlocker != null || !shouldBlock()) return;

        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older releases take
        // TYPE_SYSTEM_ERROR.
        int type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // FLAG_NOT_FOCUSABLE leaves key input with the activity, and FLAG_LAYOUT_IN_SCREEN lets
        // the window cover the status bar area.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(),
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.TOP;

        View blocker = new View(activity);
        blocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so a downward swipe starting in this strip
                // goes no further.
                return true;
            }
        });
        getWindowManager().addView(blocker, params);
        statusBarBlocker = blocker;
    }

    public void clear() {
        if (statusBarBlocker != null) {
            getWindowManager().removeView(statusBarBlocker);
            statusBarBlocker = null;
        }
    }

    private boolean shouldBlock() {
        // The BLOCK_SYSTEM_UI preference is off by default, so nothing is blocked until it is
        // stored as true.
        if (!SharedPrefs.getBoolean(activity, "BLOCK_SYSTEM_UI", false)) return false;
        // The maker name is lowercased with a fixed locale so the lookup does not depend on the
        // device language.
        if (LockScreenUIHelper.disabledOverlayForManufacturers.contains(Build.MANUFACTURER.toLowerCase(Locale.US))) return false;
        // Before API 23 there is no runtime overlay permission to check, so the overlay is
        // allowed.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(activity);
    }

    private WindowManager getWindowManager() {
        return (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private int getStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, which leads to the
        // fallback below. Example: at density 2.0 the fallback gives 48 px.
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // Falls back to 24dp, the usual status bar height.
        return height > 0 ? height : (int) (24 * activity.getResources().getDisplayMetrics().density);
    }
}
