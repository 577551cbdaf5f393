package com.raltatia.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.raltatia.datacollection.routines.RoutineService;

import app.jobs2.AlarmDatabase;
import app.util2.AppContext;
import schedule.ConnectionMonitor;
import schedule.TimeBasedMonitor;
import schedule.TimedRoutine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Fires the periodic routines. Periods of a minute and more come as repeating alarms (one
 * PendingIntent per routine name, see k); shorter ones run from a Timer (below API 26, kept in
 * timers) or a PeriodicJobService job. Each firing sends ACTION_NEW_EVENT PERIODIC with the
 * routine name.
 */
public class PeriodicReceiver extends BroadcastReceiver implements TimeBasedMonitor {

    public static final String EXTRAS_ROUTINE_NAME = "EXTRAS_ROUTINE_NAME";

    /**
     * Timers of the sub-minute routines below API 26, by routine name.
     */
    public static final Map<String, Timer> timers = new HashMap<>();

    public static final class InstanceHolder {
        public static final PeriodicReceiver instance = new PeriodicReceiver();
    }

    public static PeriodicReceiver getInstance() {
        return InstanceHolder.instance;
    }

    public static PeriodicReceiver j() {
        return InstanceHolder.instance;
    }

    /**
     * The context alarms and jobs are set with.
     */
    public Context i() {
        return AppContext.appContext;
    }

    /**
     * The alarm PendingIntent of one routine; the data URI keeps the routines' alarms apart.
     */
    public static PendingIntent k(String routineName) {
        Context context = AppContext.appContext;
        Intent intent = new Intent(context, PeriodicReceiver.class)
                .setData(Uri.parse("routine://periodic/" + Uri.encode(routineName)))
                .putExtra(EXTRAS_ROUTINE_NAME, routineName);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    /**
     * Cancels and forgets the Timer of a routine, if any.
     */
    public void h(String routineName) {
        synchronized (timers) {
            Timer timer = timers.remove(routineName);
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Cancels the job of a sub-minute routine (API 26+).
     */
    public void g(TimedRoutine routine) {
        if (Build.VERSION.SDK_INT >= 26 && i() != null) {
            PeriodicJobService.cancel(i(), routine.name);
        }
    }

    public void cancelAlarm(String routineName) {
        Context context = i();
        if (context == null) {
            return;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(k(routineName));
        }
    }

    /**
     * Cancels the alarms of the given routines.
     */
    public void cancel(AlarmDatabase alarms, List<String> routineNames) {
        for (String name : routineNames) {
            cancelAlarm(name);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String routineName = intent.getStringExtra(EXTRAS_ROUTINE_NAME);
        if (routineName == null) {
            return;
        }
        RoutineService.dispatchEvent(context, ConnectionMonitor.ConnectionTrigger.PERIODIC, routineName);
    }

    /**
     * Periodic routines are started one by one through ConnectionMonitor.startInstruction.
     */
    @Override
    public void startMonitoring() {
    }

    @Override
    public void stopMonitoring() {
    }
}
