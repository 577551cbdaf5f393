package com.raltatia.datacollection.schedules.monitors;

import android.content.Context;
import android.content.Intent;

import schedule.ConnectionMonitor;

/**
 * Reports POWER_CONNECTED when a charger is plugged in.
 */
public class PowerConnectedReceiver extends ManifestMonitor {
    private static final PowerConnectedReceiver INSTANCE = new PowerConnectedReceiver();

    public static PowerConnectedReceiver e() {
        return INSTANCE;
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        return Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) ? ConnectionMonitor.ConnectionTrigger.POWER_CONNECTED : null;
    }
}
