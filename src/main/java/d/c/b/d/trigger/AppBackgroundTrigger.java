/*
 * Trigger of type APP_BACKGROUND that holds whenever the shared NetworkCallbackTrigger's registry
 * reports isStopped as false; the same source also goes to the Trigger base constructor.
 */
package d.c.b.d.trigger;

import app.job.trigger.Trigger;

/**
 * Trigger for app background
 */
public final class AppBackgroundTrigger extends Trigger {
    public final NetworkCallbackTrigger source;
    public final PowerEventType triggerType = PowerEventType.APP_BACKGROUND;

    public AppBackgroundTrigger(NetworkCallbackTrigger trigger) {
        super(trigger);
        this.source = trigger;
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        return !source.registry.isStopped;
    }
}
