package schedule.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import schedule.ConnectionMonitor;

/**
 * Reports WIFI_ON when the Wi-Fi radio is switched on.
 */
public class WifiOnMonitor extends BroadcastMonitor {
    public static final class Holder {
        public static final WifiOnMonitor INSTANCE = new WifiOnMonitor();
    }

    public static WifiOnMonitor getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        return state == WifiManager.WIFI_STATE_ENABLED ? ConnectionMonitor.ConnectionTrigger.WIFI_ON : null;
    }
}
