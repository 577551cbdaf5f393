package com.raltatia.sdk.data.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.AppSdk;
import d.c.b.d.trigger.PowerEventType;
import sdk.receiver.AsyncBroadcastReceiver;
import sdk.receiver.IntentFilterProvider;

/**
 * Registered while a task waits on one of its triggers (cellular or network generation); each broadcast
 * re-checks those triggers.
 */
public final class CellularStateReceiver extends AsyncBroadcastReceiver implements IntentFilterProvider {
    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        return filter;
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        AppSdk.instance.getConnectionSource().dispatch(PowerEventType.CELLULAR_CONNECTED, PowerEventType.CELLULAR_DISCONNECTED,
                PowerEventType.TWO_G_CONNECTED, PowerEventType.NOT_TWO_G_CONNECTED, PowerEventType.THREE_G_CONNECTED,
                PowerEventType.NOT_THREE_G_CONNECTED, PowerEventType.FOUR_G_CONNECTED, PowerEventType.NOT_FOUR_G_CONNECTED,
                PowerEventType.FIVE_G_CONNECTED, PowerEventType.NOT_FIVE_G_CONNECTED);
    }
}
