package app.sdk.core.data.model.type;

/**
 * Radio technology of a scanned cell, written to the CN_TYPE column of a cell scan row
 * (CellInfoSnapshot); UNKNOWN when no cell of a known technology was found.
 */
public enum NetworkType {
    LTE,
    GSM,
    WCDMA,
    CDMA,
    UNKNOWN
}
