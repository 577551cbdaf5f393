package app.task.scheduler;

/**
 * 任务执行决策
 */
public enum ExecutionDecision {
  // run job now
  EXECUTE_IMMEDIATELY,
  /**
   * Returned by JobStateResolver when a matching cross-task delay has already elapsed.
   */
  EXECUTE_IMMEDIATELY_IGNORE_DELAY,
  // schedule job and run it at a later time
  EXECUTE_LATER,
  // don't schedule just yet, wait for triggers to happen
  WAITING_FOR_TRIGGERS,
  // schedule job
  SCHEDULE,
  // job is doing nothing
  DO_NOTHING,
  // don't have consent. do nothing
  DO_NOT_HAVE_CONSENT
}
