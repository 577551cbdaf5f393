package sdk.core;

import android.content.Context;

import com.raltatia.datacollection.jobs.RoutineManagerJobService;

import app.routine.scheduler.RoutineServiceParams;

public class JobServiceStarter implements ServiceStarter {

    @Override
    public void start2(Context context, RoutineServiceParams serviceParams) {

        String message = "start() called with: context = [" + context + "], serviceParams = ["
                + serviceParams + "]";

        // Failures of these two kinds are swallowed, so the caller gets no signal that nothing was
        // scheduled.
        try {
            RoutineManagerJobService.schedule(context, serviceParams);
        } catch (IllegalStateException | SecurityException ignored) {
        }
    }

}
