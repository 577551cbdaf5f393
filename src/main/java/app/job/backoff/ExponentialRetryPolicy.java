/*
 * Plans retries on a grid of start time plus initial delay plus whole multiples of the retry
 * interval, skipping forward past grid points the clock has already passed. scheduleFirst stamps
 * the request time, and scheduleNext picks the next run and then enforces a minimum gap from the
 * given now. isDue compares the clock with the stored next run time. Each scheduling method
 * returns a new copy of the schedule.
 */
package app.job.backoff;

import app.storage.TimestampFormatter;

public final class ExponentialRetryPolicy extends RetryPolicy {

  public final TimestampFormatter clock;

  public ExponentialRetryPolicy(TimestampFormatter clock) {
    this.clock = clock;
  }

  @Override
  public JobSchedule scheduleFirst(JobSchedule jobSchedule) {

    int retryCount = jobSchedule.retryCount;
    long requestedAt = clock.getNowMs();

    // The request time becomes the start, the next run is that time plus initialDelay, and the
    // retry count restarts at 0.
    return jobSchedule.copy(jobSchedule.scheduleType, requestedAt, jobSchedule.initialDelay,
        jobSchedule.repeatPeriod, jobSchedule.repeatCount, jobSchedule.startingExecuteTime,
        jobSchedule.lastSuccessfulExecutionTime, requestedAt + jobSchedule.initialDelay,
        jobSchedule.spacingDelay, 0, jobSchedule.backoffEnabled, jobSchedule.waitsForTriggers,
        jobSchedule.manualExecution, jobSchedule.requiresConsent, jobSchedule.isRemote);
  }

  @Override
  public JobSchedule scheduleNext(JobSchedule jobSchedule, int nextAttempt, long now) {

    // Example: start 1000, initialDelay 500, retryInterval 2000 and attempt 2 give 5500.
    long next = jobSchedule.startTime + jobSchedule.initialDelay
        + nextAttempt * jobSchedule.retryInterval;

    // If the clock is already past that point, the loop steps one interval at a time; with the
    // clock at 9000 it tries 7500, then stops at 9500.
    if (next < clock.getNowMs()) {

      clock.getNowMs();
      // advance the attempt until the computed time is no longer in the past
      for (int attempt = nextAttempt; ; attempt++) {
        next = jobSchedule.startTime + jobSchedule.initialDelay
            + attempt * jobSchedule.retryInterval;

        if (next >= clock.getNowMs()) {
          break;
        }
      }
    }

    long delta = next - now;
    // The gap floor is the smaller of minInterval and retryInterval.
    long min = jobSchedule.minInterval < jobSchedule.retryInterval
        ? jobSchedule.minInterval
        : jobSchedule.retryInterval;

    if (delta < min) {
      // This moves next to exactly now plus the floor; continuing the example with now 9000 and
      // minInterval 1000, a delta of 500 lifts 9500 to 10000.
      next = next + min - delta;
    }

    // now is recorded in the seventh slot, and nextAttempt is stored as the retry count.
    return jobSchedule.copy(jobSchedule.scheduleType, jobSchedule.startTime, jobSchedule.initialDelay,
        jobSchedule.repeatPeriod, jobSchedule.repeatCount, jobSchedule.startingExecuteTime, now,
        next, jobSchedule.spacingDelay, nextAttempt, jobSchedule.backoffEnabled,
        jobSchedule.waitsForTriggers, jobSchedule.manualExecution, jobSchedule.requiresConsent,
        jobSchedule.isRemote);
  }

  @Override
  public boolean isExhausted(JobSchedule jobSchedule) {

    // A maxRetries of -1 means retries never run out.
    if (jobSchedule.maxRetries == -1) {
      return false;
    }

    // A zero limit is also never exhausted when repeatPeriod is -1; with any other period, a zero
    // limit is exhausted at once for any non-negative count.
    if (jobSchedule.maxRetries == 0
        && jobSchedule.repeatPeriod == -1) {
      return false;
    }

    return jobSchedule.retryCount >= jobSchedule.maxRetries;
  }

  @Override
  public boolean isDue(JobSchedule jobSchedule) {

    // Reaching the exact next run time already counts as due.
    return clock.getNowMs() >= jobSchedule.nextRunTime;
  }
}
