/*
 * Base for conditions that gate a job: each carries its key, reports whether it currently holds,
 * and names its power event type.
 */
package app.job.trigger;

import d.c.b.d.trigger.BaseTrigger;
import d.c.b.d.trigger.PowerEventType;

public abstract class Trigger {

    public final BaseTrigger triggerKey;

    public Trigger(BaseTrigger triggerKey) {
        this.triggerKey = triggerKey;
    }

    public abstract boolean isTriggered();

    public abstract PowerEventType getTriggerType();

    /**
     * @return TriggerType的hash值
     */
    public final long typeHash() {
        // This is the name's String hash widened to long, so it stays within int range and does
        // not depend on ordinal order.
        return getTriggerType().name().hashCode();
    }
}
