package sdk.mapping;

import sdk.receiver.ReceiverInfo;
import d.c.b.d.trigger.PowerEventType;
import app.core.sdk.domain.mapper.ConfigCache;

/**
 * Maps a trigger type to the receiver that must be registered to observe it; unmapped types yield
 * null.
 */
public final class ReceiverTypeMapper implements ConfigCache<PowerEventType, ReceiverInfo> {

    @Override
    public ReceiverInfo map(PowerEventType value) {
        // Grouped by the ordinal of the trigger type
        switch (value.ordinal()) {
            case 1: // Fall through
            case 2: // Fall through
            case 3: // Fall through
            case 4:
                return ReceiverInfo.WIFI_STATE;

            case 5: // Fall through
            case 6:
                return ReceiverInfo.CELLULAR_STATE;

            case 7: // Fall through
            case 8:
                return ReceiverInfo.POWER_STATE;

            case 10:
                return ReceiverInfo.DEVICE_SHUTDOWN;

            case 11: // Fall through
            case 12:
                return ReceiverInfo.BATTERY_STATE;

            case 13: // Fall through
            case 14:
                return ReceiverInfo.SCREEN_STATE;

            case 15: // Fall through
            case 16:
                return ReceiverInfo.CALL_STATE;

            // A second block of ordinals that also needs the cellular receiver.
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                return ReceiverInfo.CELLULAR_STATE;
        }

        // The message is built but never used; callers must handle the null return.
        String msg = value + " not mapped to ReceiverType";

        return null;
    }
}
