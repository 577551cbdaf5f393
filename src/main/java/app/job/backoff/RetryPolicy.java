/*
 * Contract for retry planning: build the first schedule, build the schedule for a later attempt,
 * and report exhaustion or whether a run is due.
 */
package app.job.backoff;

public abstract class RetryPolicy {

  
  public abstract JobSchedule scheduleFirst(JobSchedule jobSchedule);

  
  public abstract JobSchedule scheduleNext(JobSchedule jobSchedule, int nextAttempt,
      long now);

  
  public abstract boolean isExhausted(JobSchedule jobSchedule);

  
  public abstract boolean isDue(JobSchedule jobSchedule);
}
