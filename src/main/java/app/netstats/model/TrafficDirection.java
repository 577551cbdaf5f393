package app.netstats.model;

/**
 * Ordinal order matters: TrafficStatsSource maps TX to 0 and RX to 1.
 */
public enum TrafficDirection {
    TX,
    RX;
}
