/*
 * Maps the screen on and off conditions to PowerEventType values; ScreenStateTrigger adopts the
 * chosen one as its trigger type.
 */
package d.c.b.d.trigger;

public enum ScreenTriggerType {
    SCREEN_ON(PowerEventType.SCREEN_ON),
    SCREEN_OFF(PowerEventType.SCREEN_OFF);

    public final PowerEventType triggerType;

    ScreenTriggerType(final PowerEventType powerEventType) {
        this.triggerType = powerEventType;
    }

    public final PowerEventType getTriggerType() {
        return triggerType;
    }
}
