package app.measurement;

/**
 * Direction of measured traffic, as stored in the DIRECTION column of the data_use tables.
 */
public enum TransferDirection {
    UPLOAD,
    DOWNLOAD
}
