package com.raltatia.datacollection.schedules.monitors;

import android.content.Context;
import android.content.Intent;

import schedule.ConnectionMonitor;

/**
 * Reports POWER_DISCONNECTED when the charger is unplugged.
 */
public class PowerDisconnectedReceiver extends ManifestMonitor {
    private static final PowerDisconnectedReceiver INSTANCE = new PowerDisconnectedReceiver();

    public static PowerDisconnectedReceiver e() {
        return INSTANCE;
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        return Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()) ? ConnectionMonitor.ConnectionTrigger.POWER_DISCONNECTED : null;
    }
}
