/*
 * Trigger of type APP_FOREGROUND that mirrors AppBackgroundTrigger: it holds exactly when the
 * NetworkCallbackTrigger's registry reports isStopped true, so for one registry state exactly one
 * of the two holds.
 */
package d.c.b.d.trigger;

import app.job.trigger.Trigger;

/**
 * Trigger for app foreground
 */
public final class AppForegroundTrigger extends Trigger {
    public final NetworkCallbackTrigger source;
    public final PowerEventType triggerType = PowerEventType.APP_FOREGROUND;

    public AppForegroundTrigger(NetworkCallbackTrigger trigger) {
        super(trigger);
        this.source = trigger;
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        return source.registry.isStopped;
    }
}
