/*
 * Maps the cellular connected and disconnected conditions to their PowerEventType;
 * CellularConnectionTrigger copies this value as its trigger type.
 */
package d.c.b.d.trigger;

public enum CellularConnectionType {
    CONNECTED(PowerEventType.CELLULAR_CONNECTED),
    DISCONNECTED(PowerEventType.CELLULAR_DISCONNECTED);

    public final PowerEventType triggerType;

    CellularConnectionType(final PowerEventType powerEventType) {
        this.triggerType = powerEventType;
    }

    public final PowerEventType getTriggerType() {
        return triggerType;
    }
}
