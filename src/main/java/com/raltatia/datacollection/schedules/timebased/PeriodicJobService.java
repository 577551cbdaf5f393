package com.raltatia.datacollection.schedules.timebased;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import app.jobs2.JobContext;
import app.jobs2.JobSchedule;
import app.jobs2.PeriodicJobCallback;
import app.jobs2.ScreenStateNotifier;
import app.jobs2.ScreenWaitTask;
import app.telemetry.storage.DeviceState;
import app.util2.AppContext;
import schedule.TimedRoutine;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a sub-minute periodic routine on API 26+: the job holds a ScreenWaitTask that dispatches
 * PERIODIC for the routine every period while the screen is on.
 */
@TargetApi(Build.VERSION_CODES.O)
public class PeriodicJobService extends JobService {

    public static final String EXTRAS_ROUTINE_NAME = "EXTRAS_ROUTINE_NAME";
    public static final String EXTRAS_PERIOD = "EXTRAS_PERIOD";
    private static final int JOB_ID_BASE = 77_000;

    /**
     * Running tasks by routine name.
     */
    public static final Map<String, ScreenWaitTask> running = new HashMap<>();

    private static int jobId(String routineName) {
        return JOB_ID_BASE + (routineName.hashCode() & 0x3ff);
    }

    /**
     * Schedules the job of a routine after its delay, unless one for the routine is pending.
     */
    public static void g(Context context, TimedRoutine routine) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRAS_ROUTINE_NAME, routine.name);
        extras.putLong(EXTRAS_PERIOD, routine.period);
        long delay = Math.max(0L, routine.delay);
        JobInfo info = new JobInfo.Builder(jobId(routine.name), new ComponentName(context, PeriodicJobService.class))
                .setTransientExtras(extras)
                .setMinimumLatency(delay)
                .setOverrideDeadline(delay)
                .build();
        AppContext.scheduleIfNotDuplicate(info, scheduler, new PeriodicJobCallback());
    }

    public static void cancel(Context context, String routineName) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(jobId(routineName));
        }
        ScreenWaitTask task;
        synchronized (running) {
            task = running.remove(routineName);
        }
        if (task != null) {
            task.request = null;
            task.cancel(true);
        }
    }

    /**
     * Jobs match when they are for the same routine.
     */
    public static boolean bundlesMatch(Bundle first, Bundle second) {
        if (first == null || second == null) {
            return false;
        }
        String name = first.getString(EXTRAS_ROUTINE_NAME);
        return name != null && name.equals(second.getString(EXTRAS_ROUTINE_NAME));
    }

    public static void onJobFinished(PeriodicJobService service, String tag) {
        synchronized (running) {
            running.remove(tag);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        DeviceState.setContextFromService(this);
        Bundle extras = params.getTransientExtras();
        String name = extras == null ? null : extras.getString(EXTRAS_ROUTINE_NAME);
        if (name == null) {
            return false;
        }
        long period = extras.getLong(EXTRAS_PERIOD, 15000L);
        ScreenWaitTask task = new ScreenWaitTask(new ScreenStateNotifier(this), period,
                new JobContext(this, name, this, params), new JobSchedule(this));
        synchronized (running) {
            running.put(name, task);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Bundle extras = params.getTransientExtras();
        String name = extras == null ? null : extras.getString(EXTRAS_ROUTINE_NAME);
        if (name != null) {
            ScreenWaitTask task;
            synchronized (running) {
                task = running.remove(name);
            }
            if (task != null) {
                task.cancel(true);
            }
        }
        return false;
    }
}
