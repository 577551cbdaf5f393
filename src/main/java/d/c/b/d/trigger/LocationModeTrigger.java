/*
 * Trigger whose outcome depends on its LocationModeType: the mandatory modes test the dispatcher
 * task's locationEnabled flag, and the optional modes hold unconditionally. The mode's
 * PowerEventType becomes the trigger type.
 */
package d.c.b.d.trigger;

import app.job.trigger.Trigger;
import app.scheduler.store.StateTrigger;
import kotlin.NoWhenBranchMatchedException;

public final class LocationModeTrigger extends Trigger {
    public final LocationModeType mode;
    public final PowerEventType triggerType;
    public final StateTrigger locationState;

    public LocationModeTrigger(LocationModeType locationModeType, StateTrigger stateTrigger) {
        super(stateTrigger);
        this.mode = locationModeType;
        this.locationState = stateTrigger;
        this.triggerType = locationModeType.getTriggerType();
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        // Ordinals follow LocationModeType order: 0 (enabled, mandatory) needs locationEnabled
        // true, 1 (enabled, optional) gives true, 2 (disabled, mandatory) needs it false, and 3
        // (disabled, optional) gives true.
        int ordinal = mode.ordinal();
        boolean result;

        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        throw new NoWhenBranchMatchedException();
                    }
                    result = true;
                } else {
                    result = !locationState.dispatcher.getTask().locationEnabled;
                }
            } else {
                result = true;
            }
        } else {
            result = locationState.dispatcher.getTask().locationEnabled;
        }

        return result;
    }
}
