/*
 * Caches whether an active network is connected or connecting, and calls the listener only when
 * that flag flips. The constructor seeds the cache, so the first broadcast after construction
 * notifies only if the state has changed since then.
 */
package com.supersonic.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {	
	private NetworkStateListener listener;
	private ConnectivityManager connectivityManager;
	private boolean connected;
	
	public ConnectivityReceiver(Context ctx, NetworkStateListener listener) {
		this.listener = listener;		
		connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		updateConnectionState();
	}		
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without extras are dropped without refreshing the cached state.
		if(intent == null || intent.getExtras() == null) {
            return;
        }
		
		if(updateConnectionState()) {
			notifyListener();
		}
	}

	// Refreshes the cached state and reports whether it changed
	private boolean updateConnectionState() {
		boolean oldState = connected;
        
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields false, and a network that is still connecting counts as
        // connected.
        connected = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
        
        // For example, `true` before and `false` now returns `true`; an unchanged state returns
        // `false`, and no notification follows.
        return oldState != connected;
	}
	
	private void notifyListener() {
		// A null listener is allowed; the state is still tracked.
		if (listener != null) {
			if (connected) {
				listener.onConnectionChanged(true);
			} else {
				listener.onConnectionChanged(false);
			}		
		}
	}
	
	public interface NetworkStateListener {
		public void onConnectionChanged(boolean connected);
	}	
}
