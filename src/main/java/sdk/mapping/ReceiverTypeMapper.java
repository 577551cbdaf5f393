package sdk.mapping;

import sdk.receiver.ReceiverInfo;
import d.c.b.d.trigger.PowerEventType;
import serialization.ConfigCache;

/**
 * Maps a trigger type to the receiver that must be registered to observe it; unmapped types yield
 * null.
 */
public final class ReceiverTypeMapper implements ConfigCache<PowerEventType, ReceiverInfo> {

    @Override
    public ReceiverInfo convert(PowerEventType value) {
        // Grouped by the ordinal of the trigger type
        switch (value) {
            case WIFI_ON: // Fall through
            case WIFI_OFF: // Fall through
            case WIFI_CONNECTED: // Fall through
            case WIFI_DISCONNECTED:
                return ReceiverInfo.WIFI_STATE;

            case CELLULAR_CONNECTED: // Fall through
            case CELLULAR_DISCONNECTED:
                return ReceiverInfo.CELLULAR_STATE;

            case POWER_CONNECTED: // Fall through
            case POWER_DISCONNECTED:
                return ReceiverInfo.POWER_STATE;

            case DEVICE_SHUTDOWN:
                return ReceiverInfo.DEVICE_SHUTDOWN;

            case BATTERY_OK: // Fall through
            case BATTERY_LOW:
                return ReceiverInfo.BATTERY_STATE;

            case SCREEN_ON: // Fall through
            case SCREEN_OFF:
                return ReceiverInfo.SCREEN_STATE;

            case ON_CALL: // Fall through
            case NOT_ON_CALL:
                return ReceiverInfo.CALL_STATE;

            // A second block of trigger types that also needs the cellular receiver.
            case TWO_G_CONNECTED:
            case NOT_TWO_G_CONNECTED:
            case THREE_G_CONNECTED:
            case NOT_THREE_G_CONNECTED:
            case FOUR_G_CONNECTED:
            case NOT_FOUR_G_CONNECTED:
            case FIVE_G_CONNECTED:
            case NOT_FIVE_G_CONNECTED:
                return ReceiverInfo.CELLULAR_STATE;
            default:
                break;
        }

        // The message is built but never used; callers must handle the null return.
        String msg = value + " not mapped to ReceiverType";

        return null;
    }
}
