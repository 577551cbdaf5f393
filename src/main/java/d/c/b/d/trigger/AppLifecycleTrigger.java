/*
 * Trigger of type APP_LIFECYCLE over the same NetworkCallbackTrigger registry; it holds when the
 * registry is ready or running, is false only when both flags are false, and ignores isStopped.
 */
package d.c.b.d.trigger;

import app.job.trigger.Trigger;

/**
 * Trigger for app lifecycle events
 */
public final class AppLifecycleTrigger extends Trigger {
    public final NetworkCallbackTrigger source;
    public final PowerEventType triggerType = PowerEventType.APP_LIFECYCLE;

    public AppLifecycleTrigger(NetworkCallbackTrigger trigger) {
        super(trigger);
        this.source = trigger;
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        return source.registry.isReady || source.registry.isRunning;
    }
}
