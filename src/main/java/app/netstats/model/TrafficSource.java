package app.netstats.model;

/**
 * Counter may be null; per-uid reads return primitives.
 */
public interface TrafficSource {

    Long getCounter(NetworkType networkType, TrafficDirection trafficDirection, TrafficMetric trafficMetric);

    long getUidRxBytes(int i);

    long getUidTotalBytes(int i);

    long getUidTxBytes(int i);

}
