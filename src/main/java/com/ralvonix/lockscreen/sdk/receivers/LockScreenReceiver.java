/*
 * Receives lock, unlock, view-ad, screen-off and boot-completed broadcasts and decides whether to
 * launch LockScreenActivity or to close it. On screen off it launches the activity only when
 * LockScreenSDK reports the lock screen enabled and the phone is idle. Otherwise it registers a
 * call-state listener, which relaunches the activity when the call returns to idle while
 * LOCKSCREEN_LOCKED is set. Unlock and view-ad broadcasts stop that listener and send either a
 * close-UI or an engage-ad broadcast. LOCKSCREEN_LOCKED and the listener live on this instance, so
 * they carry over only between broadcasts delivered to the same receiver object.
 */
package com.ralvonix.lockscreen.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralvonix.lockscreen.sdk.LockScreenActivity;
import com.ralvonix.lockscreen.sdk.LockScreenSDK;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * VIEW_AD, LOCK and UNLOCK are handled in onReceive, while CLOSE_UI and ENGAGE_AD are
     * broadcast by this class.
     */
    public static final String LOCKSCREEN_VIEW_AD = "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_VIEW_AD";

    public static final String LOCKSCREEN_CLOSE_UI = "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_CLOSE_UI";

    public static final String LOCKSCREEN_LOCK = "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_LOCK";
    public static final String LOCKSCREEN_UNLOCK = "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_UNLOCK";
    public static final String LOCKSCREEN_ENGAGE_AD = "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_ENGAGE_AD";
    public static final String LOCKSCREEN_POWER_CONNECTED = "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_POWER_CONNECTED";
    public static final String LOCKSCREEN_POWER_DISCONNECTED = "com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_POWER_DISCONNECTED";

    private String TAG = LockScreenReceiver.class.getSimpleName();

    /**
     * Set true only by LOCKSCREEN_LOCK and cleared by LOCKSCREEN_UNLOCK or LOCKSCREEN_VIEW_AD.
     * Screen-off does not change it, but it decides whether a busy phone gets a call-state
     * listener and whether the end of a call relaunches the lock screen.
     */
    private boolean LOCKSCREEN_LOCKED = false;

    /**
     * Forwarded to LockScreenActivity as the DEBUG_MODE extra each time startLockScreen launches
     * it.
     */
    private boolean debuggable;

    /**
     * Created on first registration and reused after that, so listen(..., LISTEN_NONE) in
     * unregisterPhoneListener always targets the object that was registered.
     */
    private PhoneStateChangeListener phoneStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d(TAG, "onReceive: ACTION = " + action);
        Log.d(TAG, "onReceive: LOCKSCREEN_LOCKED = " + LOCKSCREEN_LOCKED);

        if (action.equals(LOCKSCREEN_LOCK)){

            Log.d(TAG, "onReceive LOCKSCREEN_LOCK: setting LOCKSCREEN_LOCKED to true");
            LOCKSCREEN_LOCKED = true;
        } else if(action.equals(LOCKSCREEN_UNLOCK)){

            Log.d(TAG, "onReceive LOCKSCREEN_UNLOCK: setting LOCKSCREEN_LOCKED to false");
            // The listener is stopped and the UI closed before the flag is cleared, so a call
            // ending after this point cannot relaunch the lock screen.
            stopLockScreen(context,false);
            LOCKSCREEN_LOCKED = false;
        } else if (action.equals(LOCKSCREEN_VIEW_AD)) {
            Log.d(TAG, "onReceive LOCKSCREEN_VIEW_AD: setting LOCKSCREEN_LOCKED to false");
            stopLockScreen(context, true);
            LOCKSCREEN_LOCKED = false;
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d(TAG, "onReceive: calling startLockScreen because screen is off");
            startLockScreen(context);
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED) && LockScreenSDK.isLockScreenEnabled(context.getApplicationContext())) {
            Log.d(TAG, "onReceive: calling enable lockscreen and startLockScreen because of reboot");
            LockScreenSDK.enableLockScreen(context);
            startLockScreen(context);
        }
    }

    private Integer getCallState(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // -1 differs from CALL_STATE_IDLE, so isPhoneIdle reports false when there is no telephony
        // service. registerPhoneListener then returns early for the same reason, so
        // startLockScreen never launches the activity in that case.
        if (telephonyManager == null) return -1;

        int callState = telephonyManager.getCallState();
        Log.d(TAG, "Current Call State: " + callState);
        return callState;
    }

    private void registerPhoneListener(Context context, Integer callState) {
        Log.d(TAG, "registerPhoneListener: callState = " + callState);
        Log.d(TAG, "registerPhoneListener: LOCKSCREEN_LOCKED = " + LOCKSCREEN_LOCKED);
        // When the flag is false a busy phone is simply skipped: no listener is registered and
        // nothing retries once the call ends.
        if (LOCKSCREEN_LOCKED) {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) return;
            if (phoneStateListener == null) {
                phoneStateListener = new PhoneStateChangeListener(context, callState);
            } else {
                phoneStateListener.setCurrentCallState(callState);
            }
            // Calling listen again with the same listener object re-registers it rather than
            // adding a second callback.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterPhoneListener(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return;
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    private boolean isPhoneIdle(Context context) {
        Integer callState = getCallState(context);
        // The int constant is autoboxed, so this compares values, not references.
        return callState.equals(TelephonyManager.CALL_STATE_IDLE);
    }

    /**
     * A non-static inner class, so it reads the receiver's current LOCKSCREEN_LOCKED and calls its
     * startLockScreen.
     */
    class PhoneStateChangeListener extends PhoneStateListener {

        public Context context;

        public void setCurrentCallState(int currentCallState) {
            this.currentCallState = currentCallState;
        }

        public int currentCallState;

        public PhoneStateChangeListener(Context context, Integer currentCallState) {
            this.currentCallState = currentCallState;
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            Log.d(TAG, "onCallStateChanged: STATE = " + state);
            Log.d(TAG, "onCallStateChanged: LOCKSCREEN_LOCKED = " + LOCKSCREEN_LOCKED);
            currentCallState = state;
            switch (state) {
                // startLockScreen re-checks enabled and idle, then unregisters this listener
                // before launching, so one idle transition produces at most one launch.
                case TelephonyManager.CALL_STATE_IDLE:
                    if (LOCKSCREEN_LOCKED) {
                        Log.d(TAG, "onCallStateChanged: calling startLockScreen");
                        startLockScreen(context);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "onCallStateChanged: closing lock screen UI");
                    // Going off-hook asks the lock screen UI to close so it does not cover the
                    // active call.
                    context.sendBroadcast(new Intent(LOCKSCREEN_CLOSE_UI));
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
            }
        }
    }

    /**
     * Not a pure check: when the phone is busy it also registers the call-state listener as a side
     * effect.
     */
    private boolean validStateForLocking(Context context) {
        boolean phoneIdle = isPhoneIdle(context);
        Log.d(TAG, "validStateForLocking: phoneIdle = " + phoneIdle);
        if (!phoneIdle) {
            Log.d(TAG, "startLockScreen: LOCKSCREEN_LOCKED = " + LOCKSCREEN_LOCKED);
            Log.d(TAG, "validStateForLocking: false, registering listener ");
            registerPhoneListener(context, getCallState(context));
            return false;
        }
        Log.d(TAG, "validStateForLocking: true");
        return true;
    }

    private void startLockScreen(Context context) {
        Log.d(TAG, "startLockScreen: LOCKSCREEN_LOCKED = " + LOCKSCREEN_LOCKED);
        // Because of short-circuiting, validStateForLocking runs, and may register a listener,
        // only when the lock screen is enabled.
        if (LockScreenSDK.isLockScreenEnabled(context) && validStateForLocking(context)) {
            unregisterPhoneListener(context);
            Intent i = new Intent(context, LockScreenActivity.class);
            // NEW_TASK is required because a receiver's context is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("DEBUG_MODE", debuggable);
            context.startActivity(i);
        }
    }

    // engageAd selects whether LOCKSCREEN_ENGAGE_AD or LOCKSCREEN_CLOSE_UI is broadcast
    private void stopLockScreen(Context context, boolean engageAd) {
        // Stopping call-state updates first keeps a later idle state from relaunching the screen
        // that is being closed.
        unregisterPhoneListener(context);
        String intentAction = engageAd ? LOCKSCREEN_ENGAGE_AD : LOCKSCREEN_CLOSE_UI;
        context.sendBroadcast(new Intent(intentAction));
    }

}
