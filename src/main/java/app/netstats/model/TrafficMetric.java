package app.netstats.model;

/**
 * Ordinal order matters: BYTES 0, PACKETS 1, DROPPED 2 in TrafficStatsSource.
 */
public enum TrafficMetric {
    BYTES,
    PACKETS,
    DROPPED;
}
