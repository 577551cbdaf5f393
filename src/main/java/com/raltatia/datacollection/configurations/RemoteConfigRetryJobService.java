package com.raltatia.datacollection.configurations;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import app.config2.RetryJobCallback;
import app.jobs.JobCallback;
import app.routine.scheduler.RoutineServiceParams;
import app.telemetry.storage.DeviceState;
import app.util2.AppContext;

/**
 * Applies a new SDK state (AppContext.scheduleRemoteConfigRetry) from a job on API 26+. The job
 * runs ACTION_INIT_SDK with the state; like every routine call it first refreshes the remote
 * config (ContextTask), then ScheduleManager.applyState(state) builds or stops the routine plan.
 * Retried with back-off when the job is stopped before it finished.
 */
@TargetApi(Build.VERSION_CODES.O)
public class RemoteConfigRetryJobService extends JobService {

    public static final int JOB_ID = 76_100;
    public static final String EXTRA_STATE = "extras_sdk_method";

    public static void scheduleRetry(Context context, int state) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_STATE, state);
        JobInfo info = new JobInfo.Builder(JOB_ID + (state + 10), new ComponentName(context, RemoteConfigRetryJobService.class))
                .setTransientExtras(extras)
                .setOverrideDeadline(0L)
                .setBackoffCriteria(30_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .build();
        AppContext.scheduleIfNotDuplicate(info, scheduler, new RetryJobCallback());
    }

    /**
     * Two retry jobs are the same when they carry the same state.
     */
    public static boolean bundlesMatch(Bundle bundle, Bundle serviceBundle) {
        if (bundle == null || serviceBundle == null) {
            return bundle == serviceBundle;
        }
        return bundle.containsKey(EXTRA_STATE) && serviceBundle.containsKey(EXTRA_STATE)
                && bundle.getInt(EXTRA_STATE) == serviceBundle.getInt(EXTRA_STATE);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        DeviceState.setContextFromService(this);
        Bundle extras = params.getTransientExtras();
        if (extras == null || !extras.containsKey(EXTRA_STATE)) {
            return false;
        }
        RoutineServiceParams.Builder builder = new RoutineServiceParams.Builder("ACTION_INIT_SDK");
        builder.sdkMethod = extras.getInt(EXTRA_STATE);
        AppContext.handleRoutineAction(AppContext.toRoutineExtras(builder.build()), new JobCallback(params, this));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Stopped before the state was applied: run it again later.
        return true;
    }
}
