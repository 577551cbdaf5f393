/*
 * Turns an immediate-run decision into either a delay-ignoring run or no action, based on the
 * cross-task delays in the session config. For each delay whose triggers all hold, it compares the
 * clock with the last run time plus that delay. Other decisions, tasks that don't use cross-task
 * delays, and an empty delay list leave the input decision unchanged.
 */
package app.task.scheduler;

import app.config.model.CrossTaskDelayConfig;
import d.c.b.d.trigger.ConnectionSource;
import app.job.trigger.Trigger;
import app.job.trigger.TriggerMatcher;
import app.storage.JobDao;
import app.storage.SettingsStore;
import app.storage.TimestampFormatter;

import java.util.List;

/**
 * 根据跨任务延迟解析任务执行决策的类
 */
public final class JobStateResolver {

  public final SettingsStore appConfig;
  public final TriggerMatcher triggerChecker;
  public final ConnectionSource triggerStore;
  /**
   * Source of the last run time that every cross-task delay counts from.
   */
  public final JobDao timeSource;
  public final TimestampFormatter clock;

  public JobStateResolver(SettingsStore appConfig, TriggerMatcher triggerChecker,
      ConnectionSource triggerStore, JobDao timeSource,
      TimestampFormatter clock) {
    this.appConfig = appConfig;
    this.triggerChecker = triggerChecker;
    this.triggerStore = triggerStore;
    this.timeSource = timeSource;
    this.clock = clock;
  }

  /**
   * 处理任务的执行决策
   * 对于立即执行的任务，若配置了跨任务延迟，则检查其触发器和延迟是否已到期
   */
  public final ExecutionDecision resolveState(Task task, ExecutionDecision state) {

    String stateMessage = task.getName() + " Get state. Input state: " + state;

    if (task.useCrossTaskDelay) {
      if (state == ExecutionDecision.EXECUTE_IMMEDIATELY
          || state == ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY) {

        final String tag = task.getName();
        // finish time of the latest task, base of the cross-task delays
        final long latestTaskFinishedAt = timeSource.getLastRunTime();

        // An empty list skips the check entirely, so the input decision is returned as is.
        if (!this.appConfig.getSession().measurementConfig.taskConfig.crossTaskDelays.isEmpty()) {
          // Delays are tried in list order, and the first one that has elapsed wins.
          for (final CrossTaskDelayConfig crossTaskDelayConfig : this.appConfig.getSession()
              .measurementConfig.taskConfig.crossTaskDelays) {
            String delayMessage = tag + " cross task delay is " + crossTaskDelayConfig;
            List<Trigger> triggers = triggerStore.createTriggers(crossTaskDelayConfig.triggers);
            // An empty trigger list matches, which leaves only the delay to decide.
            if (triggerChecker.allTriggersMatch(task.getName(), triggers)) {
              // Example: a last run at 60000 and a delay of 30000 give 90000; with the clock at
              // 95000 the task runs now.
              long crossDelayFinishedAt = latestTaskFinishedAt + crossTaskDelayConfig.delayInMillis;
              clock.getNowMs();
              if (clock.getNowMs() >= crossDelayFinishedAt) {
                // switch state to immediately ignoring delay
                return ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY;
              }
            }
          }
          // no matching cross-task delay has elapsed yet
          return ExecutionDecision.DO_NOTHING;
        }
      }
    }

    // This is reached only when the cross-task check did not apply.
    return state;
  }
}
