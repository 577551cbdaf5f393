package app.netstats.model;

/**
 * Ordinal order matters: TrafficStatsSource maps CELL to 0 and WIFI to 1.
 */
public enum NetworkType {
    CELL,
    WIFI;
}
