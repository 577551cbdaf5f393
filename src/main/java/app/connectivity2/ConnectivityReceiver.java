/*
 * Broadcast receiver that, on each broadcast, passes whether the network is connected to a loading
 * listener taken from the constructing context.
 */
package app.connectivity2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.callback.LoadingListener;
import app.util3.DisplayUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

	public LoadingListener listener;
	
	public ConnectivityReceiver(Context context) {
        // The context must implement LoadingListener, or this cast throws ClassCastException at
        // construction.
        this.listener = (LoadingListener) context;
    }
 
	@Override
    public void onReceive(Context context, Intent intent) {
        if(context != null && listener != null) {
        	listener.setLoading(DisplayUtils.isNetworkConnected(context));
        }
    }
}
