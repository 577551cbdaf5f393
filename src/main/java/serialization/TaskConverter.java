/*
 * Builds a JobSchedule from a ScheduleConfig, copying its type, delays, period, count and flags,
 * and stamps in the wall-clock time of the call.
 */
package serialization;

import app.config.model.ScheduleConfig;
import app.job.backoff.JobSchedule;
import app.job.backoff.ScheduleType;

/**
 * Converts a schedule configuration into the job schedule of the task
 */
public final class TaskConverter implements ConfigCache<ScheduleConfig, JobSchedule> {

    public JobSchedule convert(ScheduleConfig scope) {
        // System.currentTimeMillis is read on every call, so converting the same config twice
        // gives schedules with different time values.
        return new JobSchedule(
                ScheduleType.Companion.fromValue(scope.scheduleType),
                System.currentTimeMillis(),
                scope.initialDelayInMillis,
                scope.repeatPeriodInMillis,
                scope.repeatCount,
                0L,
                -1L,
                0L,
                scope.spacingDelayInMillis,
                0,
                scope.backoffEnabled, false, scope.manualExecution, scope.consentRequired, false);
    }

}
