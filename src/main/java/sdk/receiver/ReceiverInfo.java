package sdk.receiver;

/**
 * The broadcast receivers the task SDK registers for its triggers, in ReceiverFactory order.
 */
public enum ReceiverInfo {
    BATTERY_STATE,
    CALL_STATE,
    DEVICE_SHUTDOWN,
    POWER_STATE,
    SCREEN_STATE,
    WIFI_STATE,
    CELLULAR_STATE
}
