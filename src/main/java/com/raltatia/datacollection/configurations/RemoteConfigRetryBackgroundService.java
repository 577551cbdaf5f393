package com.raltatia.datacollection.configurations;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.routine.scheduler.RoutineServiceParams;
import app.telemetry.storage.DeviceState;
import sdk.core.RoutineServiceStarter;

/**
 * Below API 26: applies a new SDK state by passing ACTION_INIT_SDK with the state to
 * RoutineService (see RemoteConfigRetryJobService for API 26+).
 */
public class RemoteConfigRetryBackgroundService extends Service {

    public static void scheduleRetry(Context context, int state) {
        Intent intent = new Intent(context, RemoteConfigRetryBackgroundService.class);
        intent.putExtra(RemoteConfigRetryJobService.EXTRA_STATE, state);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceState.setContextFromService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(RemoteConfigRetryJobService.EXTRA_STATE)) {
            RoutineServiceParams.Builder builder = new RoutineServiceParams.Builder("ACTION_INIT_SDK");
            builder.sdkMethod = intent.getIntExtra(RemoteConfigRetryJobService.EXTRA_STATE, -10);
            new RoutineServiceStarter().start2(this, builder.build());
        }
        stopSelf(startId);
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
