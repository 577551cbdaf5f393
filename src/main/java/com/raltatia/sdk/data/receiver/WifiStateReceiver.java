package com.raltatia.sdk.data.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.AppSdk;
import d.c.b.d.trigger.PowerEventType;
import sdk.receiver.AsyncBroadcastReceiver;
import sdk.receiver.IntentFilterProvider;

/**
 * Registered while a task waits on one of its triggers; each broadcast re-checks those triggers.
 */
public final class WifiStateReceiver extends AsyncBroadcastReceiver implements IntentFilterProvider {
    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        return filter;
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        AppSdk.instance.getConnectionSource().dispatch(PowerEventType.WIFI_ON, PowerEventType.WIFI_OFF, PowerEventType.WIFI_CONNECTED, PowerEventType.WIFI_DISCONNECTED);
    }
}
