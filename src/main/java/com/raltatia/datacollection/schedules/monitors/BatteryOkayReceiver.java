package com.raltatia.datacollection.schedules.monitors;

import android.content.Context;
import android.content.Intent;

import schedule.ConnectionMonitor;

/**
 * Reports BATTERY_OKAY when the battery is no longer low.
 */
public class BatteryOkayReceiver extends ManifestMonitor {
    private static final BatteryOkayReceiver INSTANCE = new BatteryOkayReceiver();

    public static BatteryOkayReceiver e() {
        return INSTANCE;
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        return Intent.ACTION_BATTERY_OKAY.equals(intent.getAction()) ? ConnectionMonitor.ConnectionTrigger.BATTERY_OKAY : null;
    }
}
