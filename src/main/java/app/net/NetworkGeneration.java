package app.net;

/**
 * THREE_POINT5_G comes after FOUR_G, so ordinals do not rank generations.
 */
public enum NetworkGeneration {
    /** No usable cellular service. */
    OUT_OF_SERVICE,
    /** Only emergency calls are allowed. */
    EMERGENCY_CALLS_ONLY,
    /** The cellular radio is off. */
    CELL_RADIO_OFF,
    /** The type of the network is unknown. */
    UNKNOWN,
    /** 2g network. */
    TWO_G,
    /** 3g network. */
    THREE_G,
    /** 4g network. */
    FOUR_G,
    /** 3.5g network. */
    THREE_POINT5_G,
    /** Wireless LAN network. */
    IWLAN
}
