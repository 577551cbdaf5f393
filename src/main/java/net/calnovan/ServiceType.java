package net.calnovan;

/**
 *
 * This types defines network service state
 */
public enum ServiceType {
    /**
     * Declaration order fixes ordinal values; reordering changes ordinal() results.
     */
    OUT_OF_SERVICE,
    EMERGENCY_CALLS_ONLY,
    CELL_RADIO_OFF,
    UNKNOWN,
    TWO_G,
    THREE_G,
    FOUR_G,
    THREE_POINT5_G,
    IWLAN
}
