/*
 * Plans retries at a constant spacing: each retry runs one retryInterval after the now it is
 * given, with no alignment to the start time. Exhaustion and due checks use the same limits as
 * ExponentialRetryPolicy.
 */
package app.job.backoff;

import app.storage.TimestampFormatter;

public final class FixedRetryPolicy extends RetryPolicy {

  public final TimestampFormatter clock;

  public FixedRetryPolicy(TimestampFormatter clock) {
    this.clock = clock;
  }

  @Override
  public JobSchedule scheduleFirst(JobSchedule jobSchedule) {

    long requestedAt = clock.getNowMs();
    // The clock is read twice, so the start and the request time behind the first run can differ
    // by the time between the two reads.
    long start = clock.getNowMs();

    return jobSchedule.copy(jobSchedule.scheduleType, start, jobSchedule.initialDelay,
        jobSchedule.repeatPeriod, jobSchedule.repeatCount, jobSchedule.startingExecuteTime,
        jobSchedule.lastSuccessfulExecutionTime, requestedAt + jobSchedule.initialDelay,
        jobSchedule.spacingDelay, 0, jobSchedule.backoffEnabled, jobSchedule.waitsForTriggers,
        jobSchedule.manualExecution, jobSchedule.requiresConsent, jobSchedule.isRemote);
  }

  @Override
  public JobSchedule scheduleNext(JobSchedule jobSchedule, int nextAttempt, long now) {

    // Example: now 10000 and retryInterval 3000 give a next run of 13000, and nextAttempt is
    // recorded as the retry count.
    return jobSchedule.copy(jobSchedule.scheduleType, jobSchedule.startTime, jobSchedule.initialDelay,
        jobSchedule.repeatPeriod, jobSchedule.repeatCount, jobSchedule.startingExecuteTime, now,
        now + jobSchedule.retryInterval, jobSchedule.spacingDelay, nextAttempt,
        jobSchedule.backoffEnabled, jobSchedule.waitsForTriggers, jobSchedule.manualExecution,
        jobSchedule.requiresConsent, jobSchedule.isRemote);
  }

  @Override
  public boolean isExhausted(JobSchedule jobSchedule) {

    // A value of -1 turns off the retry limit.
    if (jobSchedule.maxRetries == -1) {
      return false;
    }

    // A zero limit counts as unlimited only when repeatPeriod is -1.
    if (jobSchedule.maxRetries == 0
        && jobSchedule.repeatPeriod == -1) {
      return false;
    }

    // Example: with maxRetries 3, the schedule is exhausted once retryCount reaches 3.
    return jobSchedule.retryCount >= jobSchedule.maxRetries;
  }

  @Override
  public boolean isDue(JobSchedule jobSchedule) {

    return clock.getNowMs() >= jobSchedule.nextRunTime;
  }
}
