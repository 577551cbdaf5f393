/*
 * Trigger of type DEVICE_BOOT whose condition is unconditional, so every evaluation reports true;
 * its EmptyStateTask goes only to the Trigger base constructor.
 */
package d.c.b.d.trigger;

import app.job.trigger.Trigger;
import app.scheduler.store.EmptyStateTask;

/**
 * Trigger for device boot event
 */
public final class DeviceBootTrigger extends Trigger {
    public final PowerEventType triggerType = PowerEventType.DEVICE_BOOT;

    public DeviceBootTrigger(EmptyStateTask emptyStateTask) {
        super(emptyStateTask);
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        return true;
    }
}
