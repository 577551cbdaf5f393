/*
 * Maps the Wi-Fi on and off states to PowerEventType values; WifiStateTrigger takes its trigger
 * type from the chosen constant.
 */
package d.c.b.d.trigger;

public enum WifiStateType {
    ON(PowerEventType.WIFI_ON),
    OFF(PowerEventType.WIFI_OFF);

    public final PowerEventType triggerType;

    WifiStateType(final PowerEventType powerEventType) {
        this.triggerType = powerEventType;
    }

    public final PowerEventType getTriggerType() {
        return triggerType;
    }
}
