package com.ralvonix.lockscreen.sdk.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Base interface for all custom Views that will be able to appear on the lockscreen.
 *
 */
public interface CustomLockscreenView {

    /***
     * Receives and acts upon a forwarded Bundle whenever expected broadcasts occur, or
     * when manually forwarded to this object.
     * @param action The name of the Action used the broadcast.
     * @param extras The Extras Bundle sent in the broadcast Intent.
     */
    void handleBundle(String action, Bundle extras);

    /***
     * A simple BroadcastReceiver that will callback onto the underlying CustomLockscreenView
     * object when certain actions occur. Use this to avoid writing a separate BroadcastReceiver
     * for your CustomLockscreenView element if it needs to react to a predefined action. When
     * a broadcast is received, this object will call
     *      <code>CustomLockscreenView.handleBundle(action, extras)</code>
     * on its wrapped object.
     */
    public class CustomLockscreenViewBroadcastReceiver extends BroadcastReceiver {
        private CustomLockscreenView customLockScreenView;
        private static final String TAG = CustomLockscreenViewBroadcastReceiver.class.getSimpleName();
        public static final String ACTION = "LOCKSCREEN_CUSTOM_VIEW_UPDATE";

        public CustomLockscreenViewBroadcastReceiver(CustomLockscreenView customLockscreenView) {
            this.customLockScreenView = customLockscreenView;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver may be registered with a wider
            // filter than getIntentFilter.
            if (ACTION.equals(intent.getAction()) ||
                    Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                if (customLockScreenView != null) {
                    customLockScreenView.handleBundle(intent.getAction(), intent.getExtras());
                }
            }
        }

        /***
         * Returns an IntentFilter that will listen for events that the CustomLockscreenViewBroadcastReceiver
         * can react to. The actions that can be listened for include: time tick and forwarded extras
         * @return An IntentFilter for the CustomLockscreenViewBroadcastReceiver.
         */
        public static IntentFilter getIntentFilter() {
            // TIME_TICK is delivered once a minute and only to receivers registered at runtime, so
            // register this filter in code.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(ACTION);
            return filter;
        }
    }

}
