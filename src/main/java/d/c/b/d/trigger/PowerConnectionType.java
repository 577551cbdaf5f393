/*
 * Maps the connected and disconnected power conditions to PowerEventType values, which
 * PowerConnectionTrigger uses as its trigger type.
 */
package d.c.b.d.trigger;

public enum PowerConnectionType {
    CONNECTED(PowerEventType.POWER_CONNECTED),
    DISCONNECTED(PowerEventType.POWER_DISCONNECTED);

    public final PowerEventType triggerType;

    PowerConnectionType(final PowerEventType powerEventType) {
        this.triggerType = powerEventType;
    }

    public final PowerEventType getTriggerType() {
        return triggerType;
    }
}
