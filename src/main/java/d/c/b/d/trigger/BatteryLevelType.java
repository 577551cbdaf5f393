/*
 * Maps each battery level state to its PowerEventType; BatteryLevelTrigger copies this value as
 * its trigger type.
 */
package d.c.b.d.trigger;

/**
 * Enum for battery level states
 */
public enum BatteryLevelType {
    OK(PowerEventType.BATTERY_OK),
    LOW(PowerEventType.BATTERY_LOW);

    public final PowerEventType triggerType;

    BatteryLevelType(PowerEventType eventType) {
        this.triggerType = eventType;
    }

    public PowerEventType getTriggerType() {
        return triggerType;
    }
}
