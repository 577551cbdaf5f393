/*
 * Pairs the on-call and not-on-call states with their PowerEventType values, fixed per constant
 * when the enum is initialised.
 */
package d.c.b.d.trigger;

public enum CallStateType {
    ON_CALL(PowerEventType.ON_CALL),
    NOT_ON_CALL(PowerEventType.NOT_ON_CALL);

    public final PowerEventType triggerType;

    CallStateType(final PowerEventType powerEventType) {
        this.triggerType = powerEventType;
    }

    public final PowerEventType getTriggerType() {
        return triggerType;
    }
}
