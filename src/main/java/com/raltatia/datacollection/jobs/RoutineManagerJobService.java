package com.raltatia.datacollection.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import app.jobs.ExtrasComparator;
import app.jobs.JobCallback;
import app.routine.scheduler.RoutineServiceParams;
import app.telemetry.storage.DeviceState;
import app.util2.AppContext;

/**
 * JobScheduler form of RoutineService (API 26+, where background services may not be started).
 * The routine extras travel as transient extras; a pending job with matching extras is not
 * scheduled twice (ExtrasComparator). JobCallback finishes the job once the RoutineManager call
 * returns.
 */
@TargetApi(Build.VERSION_CODES.O)
public class RoutineManagerJobService extends JobService {

    private static int nextJobId = 75_000;

    public static void schedule(Context context, RoutineServiceParams params) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        JobInfo info = new JobInfo.Builder(nextJobId(), new ComponentName(context, RoutineManagerJobService.class))
                .setTransientExtras(AppContext.toRoutineExtras(params))
                .setOverrideDeadline(0L)
                .build();
        AppContext.scheduleIfNotDuplicate(info, scheduler, new ExtrasComparator());
    }

    private static synchronized int nextJobId() {
        // Each scheduled call gets its own id, in a range no other job service uses, so queued
        // actions do not replace each other or those jobs.
        if (nextJobId >= 75_999) {
            nextJobId = 75_000;
        }
        return nextJobId++;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        DeviceState.setContextFromService(this);
        Bundle extras = params.getTransientExtras();
        if (extras == null || extras.isEmpty()) {
            return false;
        }
        AppContext.handleRoutineAction(extras, new JobCallback(params, this));
        // The callback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
