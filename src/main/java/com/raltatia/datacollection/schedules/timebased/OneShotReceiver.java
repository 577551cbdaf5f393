package com.raltatia.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.raltatia.datacollection.routines.RoutineService;

import app.util2.AppContext;
import schedule.ConnectionMonitor;
import schedule.TimeBasedMonitor;

/**
 * Fires the one-shot routines (alarm with request code 2020, see ConnectionMonitor). A one-shot
 * runs once: when it fired its name is remembered and it is not scheduled again.
 */
public class OneShotReceiver extends BroadcastReceiver implements TimeBasedMonitor {

    private static final String PREFS = "oscontribution";
    private static final String DONE_PREFIX = "one_shot_done_";

    public static final class InstanceHolder {
        public static final OneShotReceiver instance = new OneShotReceiver();
    }

    public static OneShotReceiver getInstance() {
        return InstanceHolder.instance;
    }

    public static OneShotReceiver g() {
        return InstanceHolder.instance;
    }

    /**
     * The context alarms are set with.
     */
    public Context f() {
        return AppContext.appContext;
    }

    /**
     * True when the one-shot already ran.
     */
    public boolean h(String routineName) {
        Context context = f();
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(DONE_PREFIX + routineName, false);
    }

    /**
     * Cancels the pending alarm of the intent.
     */
    public void e(Intent intent) {
        Context context = f();
        if (context == null) {
            return;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            manager.cancel(PendingIntent.getBroadcast(context, 2020, intent, flags));
        }
    }

    public void cancel(Intent intent) {
        e(intent);
    }

    public void cancelAlarm(Intent intent) {
        e(intent);
    }

    /**
     * Marks the one-shot as run and sends its ONE_SHOT event.
     */
    public void i(String routineName) {
        Context context = f();
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(DONE_PREFIX + routineName, true).apply();
        RoutineService.dispatchEvent(context, ConnectionMonitor.ConnectionTrigger.ONE_SHOT, routineName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String routineName = intent.getStringExtra(PeriodicReceiver.EXTRAS_ROUTINE_NAME);
        if (routineName == null) {
            return;
        }
        if (AppContext.appContext == null) {
            AppContext.appContext = context.getApplicationContext();
        }
        i(routineName);
    }

    /**
     * One-shots are started one by one through ConnectionMonitor.startInstruction.
     */
    @Override
    public void startMonitoring() {
    }

    @Override
    public void stopMonitoring() {
    }
}
