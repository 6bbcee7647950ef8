package com.ralvonix.ewallet.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.ralvonix.ewallet.sdk.exception.WalletNotConnectedException;

/**
 * SDK that houses all the major functionality of the eWallet service that can be used by
 * other apps.
 */
public class AIDLWalletSDK {

    static final String TAG = AIDLWalletSDK.class.getSimpleName();

    /**
     * One shared connection object is reused for every bind, so repeated calls bind the same
     * listener rather than creating new ones.
     */
    private static ServiceConnection connection = new WalletServiceConnection();
    static EWalletService service;

    /**
     * Returns the bound proxy or throws; the first call only starts the bind, so callers must
     * retry after the connection callback sets the field.
     */
    private static EWalletService getService(Context context)
        throws WalletNotConnectedException {

        if (service == null) {
            Context appContext = context.getApplicationContext();
            Intent intent = new Intent();
            intent.setClassName("com.ralvonix.ewallet.app", "com.ralvonix.ewallet.app.service.WalletService");
            // Uses the application context so the binding is not tied to a short-lived activity.
            appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        // Binding is asynchronous, so the service may not be available yet
        if (service == null) {
            throw new WalletNotConnectedException();
        }
        return service;
    }

    public static int getWalletApiVersion(Context context)
        throws RemoteException, WalletNotConnectedException {
        return getService(context).getWalletApiVersion();
    }

    public static String getUserId(Context context)
        throws RemoteException, WalletNotConnectedException {
        return getService(context).getUserId();
    }

    /**
     * Check whether the wallet provider app is installed on the device or not!
     */
    public static boolean isWalletProviderInstalled(Context context) {
        boolean walletAvailable = true;
        PackageManager pm = context.getPackageManager();
        try {
            // Only the thrown not-found exception matters here; the returned package info is
            // ignored.
            pm.getPackageInfo("com.ralvonix.ewallet.app", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            walletAvailable = false;
        }
        return walletAvailable;
    }
}
