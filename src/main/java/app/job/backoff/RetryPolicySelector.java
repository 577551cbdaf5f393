/*
 * Chooses one of two retry policies by the position of the schedule's type within its enum.
 */
package app.job.backoff;

import kotlin.NoWhenBranchMatchedException;

public final class RetryPolicySelector {

  public final RetryPolicy firstPolicy;
  public final RetryPolicy secondPolicy;

  public RetryPolicySelector(RetryPolicy firstPolicy,
      RetryPolicy secondPolicy) {
    this.firstPolicy = firstPolicy;
    this.secondPolicy = secondPolicy;
  }

  public final RetryPolicy select(JobSchedule jobSchedule) {
    // Ordinal 0 gets firstPolicy and 1 gets secondPolicy; any further constant throws
    // NoWhenBranchMatchedException, so adding a type needs a new branch here.
    int i = jobSchedule.scheduleType.ordinal();
    if (i == 0) {
      return this.firstPolicy;
    }
    if (i == 1) {
      return this.secondPolicy;
    }
    throw new NoWhenBranchMatchedException();
  }
}
