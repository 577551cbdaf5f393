package com.raltatia.datacollection.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.raltatia.datacollection.routines.RoutineService;

import app.util2.AppContext;
import schedule.ConnectionMonitor;
import schedule.EventMonitor;
import schedule.ManifestReceiver;

/**
 * Event monitor backed by a receiver declared in the manifest (disabled there): starting it
 * enables the component, stopping disables it. Each broadcast sends ACTION_NEW_EVENT for the
 * event it stands for.
 */
public abstract class ManifestMonitor extends BroadcastReceiver implements EventMonitor, ManifestReceiver {

    public abstract ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent);

    private void setEnabled(boolean enabled) {
        Context context = AppContext.appContext;
        if (context == null) {
            return;
        }
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, getClass()),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void startMonitoring() {
        setEnabled(true);
    }

    @Override
    public void stopMonitoring() {
        setEnabled(false);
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
