package com.raltatia.datacollection.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;

import java.util.concurrent.atomic.AtomicBoolean;

import schedule.ConnectionMonitor;
import schedule.monitors.IntensiveDataTransferOffMonitor;
import schedule.monitors.IntensiveDataTransferOnMonitor;

/**
 * Receives the start and the end of an intensive data transfer of the SDK's own tests (a video
 * test sends INTENSIVE_DATA_TRANSFER_OFF when it finishes). isActive is read by the
 * CHECK_INTENSIVE_DATA_TRANSFER measurement; the events go to the routines while their monitors
 * are started.
 */
public class IntensiveDataTransferReceiver extends BroadcastReceiver {
    public static final String ACTION_ON = "com.raltatia.action.INTENSIVE_DATA_TRANSFER_ON";
    public static final String ACTION_OFF = "com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF";

    public static final AtomicBoolean isActive = new AtomicBoolean(false);
    public static final AtomicBoolean stopRequested = new AtomicBoolean(false);

    private static final IntensiveDataTransferReceiver INSTANCE = new IntensiveDataTransferReceiver();

    public static IntensiveDataTransferReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_ON.equals(intent.getAction())) {
            isActive.set(true);
            if (IntensiveDataTransferOnMonitor.Holder.INSTANCE.monitoring) {
                RoutineService.dispatchEvent(context, ConnectionMonitor.ConnectionTrigger.INTENSIVE_DATA_TRANSFER_ON, null);
            }
        } else if (ACTION_OFF.equals(intent.getAction())) {
            isActive.set(false);
            stopRequested.set(false);
            if (IntensiveDataTransferOffMonitor.Holder.INSTANCE.monitoring) {
                RoutineService.dispatchEvent(context, ConnectionMonitor.ConnectionTrigger.INTENSIVE_DATA_TRANSFER_OFF, null);
            }
        }
    }
}
