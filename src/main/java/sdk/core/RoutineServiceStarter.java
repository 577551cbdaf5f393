package sdk.core;

import android.content.Context;

import com.raltatia.datacollection.routines.RoutineService;

import app.routine.scheduler.RoutineServiceParams;

public class RoutineServiceStarter implements ServiceStarter {

    @Override
    public void start2(Context context, RoutineServiceParams serviceParams) {

        String message = "start() called with: context = [" + context + "], serviceParams = ["
                + serviceParams + "]";
        // Unlike the job variant, exceptions from starting the service reach the caller.
        RoutineService.start(context, serviceParams);
    }

}
