/*
 * Trigger of type DEVICE_SHUTDOWN whose condition is unconditional, so every evaluation reports
 * true; the DefaultStateTask it receives goes only to the Trigger base constructor.
 */
package d.c.b.d.trigger;

import app.job.trigger.Trigger;
import app.scheduler.store.DefaultStateTask;

/**
 * Trigger for device shutdown event
 */
public final class DeviceShutdownTrigger extends Trigger {
    public final PowerEventType triggerType = PowerEventType.DEVICE_SHUTDOWN;

    public DeviceShutdownTrigger(DefaultStateTask defaultStateTask) {
        super(defaultStateTask);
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
