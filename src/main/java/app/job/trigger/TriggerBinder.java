/*
 * Holds one mutable listener that is told which trigger key fired; the field is null until
 * assigned.
 */
package app.job.trigger;

import d.c.b.d.trigger.BaseTrigger;

/**
 * 触发器绑定器：持有触发事件的监听器
 */
public final class TriggerBinder {

  public TriggerListener listener;

  public interface TriggerListener {

    /**
     * 触发器激活的回调接口
     * @param baseTrigger 触发器键
     */
    void onTriggered(BaseTrigger baseTrigger);
  }
}
