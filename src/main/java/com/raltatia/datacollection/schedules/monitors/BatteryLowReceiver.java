package com.raltatia.datacollection.schedules.monitors;

import android.content.Context;
import android.content.Intent;

import schedule.ConnectionMonitor;

/**
 * Reports BATTERY_LOW when the system says the battery is low.
 */
public class BatteryLowReceiver extends ManifestMonitor {
    private static final BatteryLowReceiver INSTANCE = new BatteryLowReceiver();

    public static BatteryLowReceiver e() {
        return INSTANCE;
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        return Intent.ACTION_BATTERY_LOW.equals(intent.getAction()) ? ConnectionMonitor.ConnectionTrigger.BATTERY_LOW : null;
    }
}
