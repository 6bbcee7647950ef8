/*
 * Receives the callbacks for the bind started in AIDLWalletSDK.getService. It stores the wrapped
 * binder in AIDLWalletSDK.service on connect and clears it on disconnect, so later getService
 * calls throw WalletNotConnectedException and bind again.
 */
package com.ralvonix.ewallet.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class WalletServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.i(AIDLWalletSDK.TAG, "AIDLWalletSDK service connected");
        AIDLWalletSDK.service = EWalletService.Stub.asInterface(iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.w(AIDLWalletSDK.TAG, "AIDLWalletSDK service disconnected");
        AIDLWalletSDK.service = null;
    }

}
