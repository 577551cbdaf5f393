package schedule.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import schedule.ConnectionMonitor;

/**
 * Reports WIFI_CONNECTED when the active network becomes a connected Wi-Fi network.
 */
public class WifiConnectedMonitor extends BroadcastMonitor {
    public static final class Holder {
        public static final WifiConnectedMonitor INSTANCE = new WifiConnectedMonitor();
    }

    public static WifiConnectedMonitor getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI
                ? ConnectionMonitor.ConnectionTrigger.WIFI_CONNECTED : null;
    }
}
