/*
 * Registry of triggers that can be listed, added, removed, looked up and checked for being
 * non-empty.
 */
package app.job.trigger;

import java.util.List;

/**
 * 触发器存储接口
 * 能够添加触发器的注册接口
 */
public interface TriggerStore {

    List<Trigger> getTriggers();

    void addTrigger(Trigger trigger);

    void removeTrigger(Trigger trigger);

    boolean containsTrigger(Trigger trigger);

    boolean hasTriggers();
}
