package app.job.backoff;

import app.storage.TimestampFormatter;

/**
 * Retry times sit on a fixed grid: startTime + initialDelay + attempt * retryInterval, with any
 * missed slots skipped.
 */
public final class ExponentialRetryPolicy extends RetryPolicy {

  public final TimestampFormatter clock;

  public ExponentialRetryPolicy(TimestampFormatter clock) {
    this.clock = clock;
  }

  @Override
  public JobSchedule scheduleFirst(JobSchedule jobSchedule) {

    int retryCount = jobSchedule.retryCount;
    long requestedAt = clock.getNowMs();

    return JobSchedule.copy(jobSchedule, null, requestedAt, 0,
        0, 0, 0, 0,
        requestedAt + jobSchedule.initialDelay, 0, 0, false, false, false, false, 15741);
  }

  @Override
  public JobSchedule scheduleNext(JobSchedule jobSchedule, int nextAttempt, long now) {

    // Example: start 1000, initialDelay 500, interval 200, attempt 3 gives 2100.
    long next = jobSchedule.startTime + jobSchedule.initialDelay
        + nextAttempt * jobSchedule.retryInterval;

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

    // Keep at least the smaller of minInterval and retryInterval after now, e.g. delta 50 with min
    // 100 moves next 50 later.
    long delta = next - now;
    long min = jobSchedule.minInterval < jobSchedule.retryInterval
        ? jobSchedule.minInterval
        : jobSchedule.retryInterval;

    if (delta < min) {
      next = next + min - delta;
    }

    return JobSchedule.copy(jobSchedule, null, 0, 0,
        0, 0, 0, now,
        next, 0, nextAttempt, false, false, false, false, 15679);
  }

  @Override
  public boolean isExhausted(JobSchedule jobSchedule) {

    // -1 means retries are unlimited; a maxRetries of 0 counts as unlimited only when repeatPeriod
    // is also -1.
    if (jobSchedule.maxRetries == -1) {
      return false;
    }

    if (jobSchedule.maxRetries == 0
        && jobSchedule.repeatPeriod == -1) {
      return false;
    }

    return jobSchedule.retryCount >= jobSchedule.maxRetries;
  }

  @Override
  public boolean isDue(JobSchedule jobSchedule) {

    return clock.getNowMs() >= jobSchedule.nextRunTime;
  }
}
