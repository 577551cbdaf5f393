package schedule.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.raltatia.datacollection.routines.RoutineService;

import app.util2.AppContext;
import schedule.ConnectionMonitor;
import schedule.EventMonitor;

/**
 * Event monitor that listens to system broadcasts while it is started (a receiver registered at
 * run time in the SDK process) and sends ACTION_NEW_EVENT for the event each broadcast stands for.
 */
public abstract class BroadcastMonitor extends BroadcastReceiver implements EventMonitor {
    private boolean registered;

    public abstract IntentFilter getIntentFilter();

    /**
     * The event a broadcast stands for, or null when it is not one this monitor reports.
     */
    public abstract ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent);

    @Override
    public synchronized void startMonitoring() {
        Context context = AppContext.appContext;
        if (registered || context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, getIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, getIntentFilter());
        }
        registered = true;
    }

    @Override
    public synchronized void stopMonitoring() {
        Context context = AppContext.appContext;
        if (!registered || context == null) {
            return;
        }
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
        registered = false;
    }

    public synchronized boolean isMonitoring() {
        return registered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        ConnectionMonitor.ConnectionTrigger event = eventFor(context, intent);
        if (event != null) {
            RoutineService.dispatchEvent(context, event, null);
        }
    }
}
