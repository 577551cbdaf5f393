/*
 * Declares four location mode conditions, enabled or disabled and each mandatory or optional, and
 * maps each to a PowerEventType. LocationModeTrigger branches on their ordinal, so this order is
 * part of its logic.
 */
package d.c.b.d.trigger;

public enum LocationModeType {
    LOCATION_ENABLED_MANDATORY(PowerEventType.LOCATION_ENABLED_MANDATORY),
    LOCATION_ENABLED_OPTIONAL(PowerEventType.LOCATION_ENABLED_OPTIONAL),
    LOCATION_DISABLED_MANDATORY(PowerEventType.LOCATION_DISABLED_MANDATORY),
    LOCATION_DISABLED_OPTIONAL(PowerEventType.LOCATION_DISABLED_OPTIONAL);

    public final PowerEventType triggerType;

    LocationModeType(final PowerEventType powerEventType) {
        this.triggerType = powerEventType;
    }

    public final PowerEventType getTriggerType() {
        return triggerType;
    }
}
