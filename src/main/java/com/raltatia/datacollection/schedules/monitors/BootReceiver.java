package com.raltatia.datacollection.schedules.monitors;

import android.content.Context;
import android.content.Intent;

import schedule.ConnectionMonitor;

/**
 * Reports DEVICE_BOOT after the device started (RECEIVE_BOOT_COMPLETED).
 */
public class BootReceiver extends ManifestMonitor {
    private static final BootReceiver INSTANCE = new BootReceiver();

    public static BootReceiver e() {
        return INSTANCE;
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        return Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ? ConnectionMonitor.ConnectionTrigger.DEVICE_BOOT : null;
    }
}
