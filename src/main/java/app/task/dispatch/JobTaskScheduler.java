/*
 * Reschedules a retried task as a one-off JobScheduler job for LongRunningJobService, due when the
 * task's deadline arrives. It cancels that job when a task starts or finishes. All three callbacks
 * use the same fixed job id, so at most one such job is pending at a time.
 */
package app.task.dispatch;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import app.core.AppSdk;
import app.core.VersionInfo;
import app.core.logging.Logger;
import app.scheduling.data.JobScheduleData;
import serialization.Converter;
import app.task.scheduler.JobListener;
import app.task.scheduler.Task;

import com.raltatia.sdk.data.task.LongRunningJobService;

@TargetApi(21)
public final class JobTaskScheduler implements JobListener {
    public final Converter<JobScheduleData, Bundle> resultCache;
    public final VersionInfo featureFlags;
    public final JobScheduler jobScheduler;
    public final Logger logger;
    public final Context context;

    public JobTaskScheduler(Context context, VersionInfo versionInfo, JobScheduler jobScheduler2, Converter<JobScheduleData, Bundle> converter, Logger logger2) {
        featureFlags = versionInfo;
        jobScheduler = jobScheduler2;
        resultCache = converter;
        logger = logger2;
        this.context = context;
    }

    @Override
    public final void onJobStarted(Task task) {
        jobScheduler.cancel(1122115566);
    }

    @Override
    public final void onJobFinished(Task task) {
        jobScheduler.cancel(1122115566);
    }

    @Override
    public final void onJobRetry(Task task, int i, boolean z) {
        task.logState();
        ComponentName componentName = new ComponentName(this.context, LongRunningJobService.class);
        JobScheduleData jobScheduleData = new JobScheduleData(task);
        Bundle convert = this.resultCache.convert(jobScheduleData);
        long delayMillis = getDelayMillis(task);
        jobScheduler.cancel(1122115566);
        JobInfo.Builder builder = new JobInfo.Builder(1122115566, componentName);
        // Example: a deadline 5000 ms away sets a minimum latency of 5000 and an override deadline
        // of 8000. A deadline already passed gives delay 0, no minimum latency and a 3000 ms
        // deadline.
        if (delayMillis > 0) {
            builder.setMinimumLatency(delayMillis);
        }
        builder.setOverrideDeadline(delayMillis + ((long) 3000));
        builder.setPersisted(false);
        // setTransientExtras exists only from API 26, so older versions schedule the job without
        // the converted task data.
        if (featureFlags.getAtLeastOreo()) {
            builder.setTransientExtras(convert);
        }
        int schedule = jobScheduler.schedule(builder.build());
        task.logState();
        // JobScheduler.schedule returns 0 on failure; the failure is only logged, not retried.
        if (schedule == 0) {
            logger.log("Error scheduling in base execution pipeline - " + schedule);
        }
    }

    // Time left until the task's deadline, never negative.
    public final long getDelayMillis(Task task) {
        long deadline = task.schedule.deadline;
        if (AppSdk.instance.getClock() == null) {
            // A missing clock raises NullPointerException; the time itself is read from
            // System.currentTimeMillis.
            throw null;
        }
        long longValue = deadline - System.currentTimeMillis();
        if (longValue >= 0) {
            return longValue;
        }
        return 0;
    }
}
