/*
 * Maps the Wi-Fi connected and disconnected conditions to PowerEventType values, each fixed per
 * constant and returned by getTriggerType.
 */
package d.c.b.d.trigger;

public enum WifiConnectionType {
    CONNECTED(PowerEventType.WIFI_CONNECTED),
    DISCONNECTED(PowerEventType.WIFI_DISCONNECTED);

    public final PowerEventType triggerType;

    WifiConnectionType(final PowerEventType powerEventType) {
        this.triggerType = powerEventType;
    }

    public final PowerEventType getTriggerType() {
        return triggerType;
    }
}
