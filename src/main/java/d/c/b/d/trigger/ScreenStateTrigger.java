/*
 * Trigger that holds when the screen's interactive state matches the ScreenTriggerType:
 * interactive for SCREEN_ON, not interactive for SCREEN_OFF. The checker is queried on every
 * evaluation, and the type's PowerEventType becomes the trigger type.
 */
package d.c.b.d.trigger;

import app.job.trigger.Trigger;
import app.scheduler.store.ScreenStateChecker;

public final class ScreenStateTrigger extends Trigger {
    public final ScreenTriggerType screen;
    public final PowerEventType triggerType;
    public final ScreenStateChecker screenState;

    public ScreenStateTrigger(ScreenTriggerType screenType, ScreenStateChecker screenChecker) {
        super(screenChecker);
        this.screen = screenType;
        this.screenState = screenChecker;
        this.triggerType = screenType.getTriggerType();
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        return screen == ScreenTriggerType.SCREEN_ON
                ? screenState.isScreenInteractive()
                : !screenState.isScreenInteractive();
    }
}
