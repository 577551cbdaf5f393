package app.job.trigger;

import app.task.scheduler.Task;

import java.util.List;

/**
 * 触发器检查器（检查各种触发器的接口）
 */
public final class TriggerMatcher {

  /**
   * 匹配任务所有的触发器
   */
  public final boolean matches(Task task) {
    return allTriggersMatch(task.getName(), task.executeTriggers);
  }

  /**
   * 检查任务是否满足已设置的所有触发器：即需要对所有的触发器进行检查
   * @param src      日志需要，任务的名字
   * @param triggers 任务所含有的触发器们
   * @return false-有一个触发器不对；true-每一个触发器都对
   */
  public final boolean allTriggersMatch(String src, List<? extends Trigger> triggers) {

    for (Trigger trigger : triggers) {

      trigger.getClass().getSimpleName();
      trigger.isTriggered();

      // isTriggered is called more than once for each trigger, so its result should be stable and
      // free of side effects.
      if (!trigger.isTriggered()) {
        new StringBuilder(src).append(" failed matching trigger ")
                .append(trigger.getClass().getSimpleName()).append(" for ")
                .append(trigger.getTriggerType())
                .toString();
        return false;
      }
    }

    // will only return true if all triggers return true
    return true;
  }
}
