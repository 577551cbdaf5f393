package app.net;

/**
 * Here ordinals do rise from unknown up to 4G.
 */
public enum MobileGeneration {
    /** The generation is unknown. */
    UNKNOWN,
    /** 2g network. */
    TWO_G,
    /** 2.5g network. */
    TWO_G_P,
    /** 3g network. */
    THREE_G,
    /** 3g+ network. */
    THREE_G_P,
    /** 4g network. */
    FOUR_G
}
