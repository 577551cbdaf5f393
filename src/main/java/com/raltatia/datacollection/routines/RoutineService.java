package com.raltatia.datacollection.routines;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import app.routine.scheduler.RoutineManager;
import app.routine.scheduler.RoutineServiceParams;
import app.telemetry.storage.DeviceState;
import app.util2.AppContext;
import schedule.ConnectionMonitor;
import sdk.core.JobServiceStarter;
import sdk.core.RoutineServiceStarter;
import sdk.core.ServiceStarter;

import java.util.ArrayList;

/**
 * Service of the routine SDK (process :ndc_background_sdk). Every start carries the extras built by
 * AppContext.toRoutineExtras; they are handed to AppContext.handleRoutineAction, which forwards
 * the action to the RoutineManager on the measurement executor.
 */
public class RoutineService extends Service {

    public static void start(Context context, RoutineServiceParams params) {
        Intent intent = new Intent(context, RoutineService.class);
        intent.putExtras(AppContext.toRoutineExtras(params));
        context.startService(intent);
    }

    /**
     * Sends ACTION_NEW_EVENT for one event (and routine name, for the time-based events) from a
     * receiver or monitor. From API 26 a background service may not be started, so the call goes
     * through RoutineManagerJobService there.
     */
    public static void dispatchEvent(Context context, ConnectionMonitor.ConnectionTrigger event, String routineName) {
        RoutineServiceParams.Builder builder = new RoutineServiceParams.Builder("ACTION_NEW_EVENT");
        builder.event = event;
        ArrayList<String> names = new ArrayList<>();
        names.add(routineName);
        builder.routineList = names;
        ServiceStarter starter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new JobServiceStarter() : new RoutineServiceStarter();
        starter.start2(context, builder.build());
    }

    /**
     * Stops the service and starts it again with no action, so its process state is rebuilt.
     */
    public static void restart() {
        Context context = AppContext.appContext;
        if (context == null) {
            return;
        }
        context.stopService(new Intent(context, RoutineService.class));
        context.startService(new Intent(context, RoutineService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceState.setContextFromService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            AppContext.handleRoutineAction(extras, RoutineManager.Holder.instance);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
