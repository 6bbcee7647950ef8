package co.miravio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import co.miravio.events.NetworkStateChangedEvent;
import co.miravio.utilities.NetworkHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the app that the connection changed: posts a NetworkStateChangedEvent (wifi, mobile data)
 * on the default EventBus, which DataUsageMonitor, DownloadService and the tabs subscribe to.
 * Registered at run time by DataUsageMonitor.startMonitoring, once per application.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static Context registeredWith;

    public static synchronized void register(Context context) {
        Context appContext = context.getApplicationContext();
        if (registeredWith != appContext) {
            appContext.registerReceiver(new NetworkStateReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registeredWith = appContext;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state current at registration is no change: startMonitoring has just read it.
        if (isInitialStickyBroadcast()) {
            return;
        }
        EventBus.getDefault().post(new NetworkStateChangedEvent(context,
                NetworkHelper.isConnectedToWifi(context), NetworkHelper.isConnectedToMobileData(context)));
    }
}
