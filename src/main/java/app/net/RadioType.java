package app.net;

/**
 * UNKNOWN sits between real values, so ordinal order means nothing here.
 */
public enum RadioType {
    /** Wideband code division multiple access */
    WCDMA,
    /** Code division multiple access */
    CDMA,
    /** Global system for mobile */
    GSM,
    /** The type is unknown */
    UNKNOWN,
    /** Long term evolution */
    LTE
}
