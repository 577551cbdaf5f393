package network;

/**
 * Declaration order fixes each constant's ordinal, so reordering changes any ordinal-based
 * comparison.
 */
public enum NetworkType {
    TWO_G,
    THREE_G,
    FOUR_G,
    FIVE_G,
    /**
     * A WiFi-based connection type.
     */
    IWLAN,
    /**
     * An unknown network type.
     */
    UNKNOWN
}
