package com.raltatia.datacollection.schedules.monitors;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import schedule.ConnectionMonitor;

/**
 * Reports WIFI_DISCONNECTED when the device leaves a Wi-Fi network.
 */
public class WifiDisconnectedReceiver extends ManifestMonitor {
    private static final WifiDisconnectedReceiver INSTANCE = new WifiDisconnectedReceiver();

    public static WifiDisconnectedReceiver e() {
        return INSTANCE;
    }

    private static boolean isWifiDisconnected(Context context, Intent intent) {
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return false;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        return info != null && info.getState() == NetworkInfo.State.DISCONNECTED;
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        return isWifiDisconnected(context, intent) ? ConnectionMonitor.ConnectionTrigger.WIFI_DISCONNECTED : null;
    }
}
