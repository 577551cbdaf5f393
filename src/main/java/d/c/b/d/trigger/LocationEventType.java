/*
 * Maps the improved and expired location events to PowerEventType; LocationEventTrigger relies on
 * this declaration order when it branches on ordinal.
 */
package d.c.b.d.trigger;

public enum LocationEventType {
    LOCATION_HAS_IMPROVED(PowerEventType.LOCATION_HAS_IMPROVED),
    LOCATION_EXPIRED(PowerEventType.LOCATION_EXPIRED);

    public final PowerEventType triggerType;

    LocationEventType(final PowerEventType powerEventType) {
        this.triggerType = powerEventType;
    }

    public final PowerEventType getTriggerType() {
        return triggerType;
    }
}
