package schedule.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import schedule.ConnectionMonitor;

/**
 * Reports WIFI_OFF when the Wi-Fi radio is switched off.
 */
public class WifiOffMonitor extends BroadcastMonitor {
    public static final class Holder {
        public static final WifiOffMonitor INSTANCE = new WifiOffMonitor();
    }

    public static WifiOffMonitor getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        return state == WifiManager.WIFI_STATE_DISABLED ? ConnectionMonitor.ConnectionTrigger.WIFI_OFF : null;
    }
}
