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
public final class PowerStateReceiver extends AsyncBroadcastReceiver implements IntentFilterProvider {
    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        AppSdk.instance.getConnectionSource().dispatch(PowerEventType.POWER_CONNECTED, PowerEventType.POWER_DISCONNECTED);
    }
}
