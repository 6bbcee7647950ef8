/*
 * Answers two questions from the sticky battery broadcast and one stored preference: whether to
 * show the charging lock screen, and what the battery level is. The experiment counts as on for
 * any stored variant above 0. The lock screen shows only when the experiment is on and the
 * broadcast reports a power source.
 */
package com.ralvonix.lockscreen.sdk.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;

/**
 * Battery state and the charging lock screen experiment.
 */
public class ChargingHelper {

    /**
     * The variant set by LockScreenSDK.setChargingLockScreenVariant; 0, the default, means off.
     */
    public static int getChargingLockscreenVariant(Context context) {
        return SharedPrefs.getInt(context, "CHARGING_LOCKSCREEN_VARIANT", 0);
    }

    public static boolean isChargingLockscreenExperimentOn(Context context) {
        return getChargingLockscreenVariant(context) > 0;
    }

    /**
     * True when the experiment is on and the device is plugged in.
     */
    public static boolean showChargingLockscreen(Context context) {
        if (!isChargingLockscreenExperimentOn(context)) return false;
        Intent batteryStatus = getBatteryStatus(context);
        // EXTRA_PLUGGED is 0 on battery and nonzero for any power source (AC, USB or wireless).
        return batteryStatus != null && batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * Battery level in percent, or -1 when it is unknown.
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        if (batteryStatus == null) return -1;
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing or invalid extra, such as a scale of 0, gives -1 instead of a division by
        // zero.
        if (level < 0 || scale <= 0) return -1;
        // Integer division rounds down, so level 37 on scale 50 gives 74, and 99 of 200 gives 49.
        return level * 100 / scale;
    }

    /**
     * A null receiver only reads the sticky battery broadcast; nothing is registered.
     */
    private static Intent getBatteryStatus(Context context) {
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
