/*
 * Bridges routine callbacks to a JobService job. Each callback first forwards its arguments
 * unchanged to the shared RoutineManager instance. It then reports the job held in params as
 * finished. The job is reported with wantsReschedule false, so the scheduler does not retry it.
 */
package app.jobs;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import schedule.ConnectionMonitor;
import app.routine.scheduler.Routine;
import app.routine.scheduler.RoutineCallback;
import app.routine.scheduler.RoutineManager;

import java.util.List;

@TargetApi(Build.VERSION_CODES.O)
public class JobCallback implements RoutineCallback {
    public final JobParameters params;
    public final JobService service;

    /**
     * Keeps the parameters of the running job so that any later callback can report that same job
     * as finished.
     */
    public JobCallback(JobParameters params, JobService service) {
        this.params = params;
        this.service = service;
    }

    @Override
    public void onRoutineList(List<String> routineList) {
        RoutineManager.Holder.instance.onRoutineList(routineList);
        // Runs after the forward call returns, so the job stays open while the manager handles the
        // event.
        this.service.jobFinished(params, false);
    }

    @Override
    public void onStatus(int state) {
        RoutineManager.Holder.instance.onStatus(state);
        this.service.jobFinished(params, false);
    }

    @Override
    public void onFinished() {
        RoutineManager.Holder.instance.onFinished();
        this.service.jobFinished(params, false);
    }

    @Override
    public void onEventDispatched(ConnectionMonitor.ConnectionTrigger connectionTrigger, String routine) {
        RoutineManager.Holder.instance.onEventDispatched(connectionTrigger, routine);
        this.service.jobFinished(params, false);
    }

    @Override
    public void onRoutineStarted(String routine) {
        RoutineManager.Holder.instance.onRoutineStarted(routine);
        this.service.jobFinished(params, false);
    }

    @Override
    public void onStop() {
        RoutineManager.Holder.instance.onStop();
        this.service.jobFinished(params, false);
    }

    @Override
    public void onResult(Routine routine) {
        RoutineManager.Holder.instance.onResult(routine);
        this.service.jobFinished(params, false);
    }

    @Override
    public void onCancel() {
        RoutineManager.Holder.instance.onCancel();
        this.service.jobFinished(params, false);
    }
}
