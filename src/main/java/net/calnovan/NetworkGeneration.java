package net.calnovan;

/**
 *
 * This types defines network generation
 */
public enum  NetworkGeneration {
    /**
     * Declaration order fixes ordinal values; reordering changes ordinal() results.
     */
    UNKNOWN,
    TWO_G,
    TWO_G_P,
    THREE_G,
    THREE_G_P,
    FOUR_G
}
