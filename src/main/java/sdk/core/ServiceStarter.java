package sdk.core;

import android.content.Context;

import app.routine.scheduler.RoutineServiceParams;

/**
 * Lets callers start routines either through job scheduling or directly as a service.
 */
public interface ServiceStarter {

    void start2(Context context, RoutineServiceParams serviceParams);
}
