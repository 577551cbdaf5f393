package app.net;

/**
 * A separate set from RadioType, which has no EVDO.
 */
public enum CellularType {
    /** The type is unknown. */
    UNKNOWN,
    /** Evolution - Data optimized */
    EVDO,
    /** Global system for mobile communication */
    GSM,
    /** Code-division multiple access. */
    CDMA,
    /** Wideband code division multiple access */
    WCDMA,
    /** Long term evolution */
    LTE
}
