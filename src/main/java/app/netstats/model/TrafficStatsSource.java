package app.netstats.model;

import android.net.TrafficStats;

import kotlin.NoWhenBranchMatchedException;

/**
 * Reads counters from android.net.TrafficStats.
 */
public final class TrafficStatsSource implements TrafficSource {
    @Override
    public long getUidRxBytes(int i) {
        return TrafficStats.getUidRxBytes(i);
    }

    @Override
    public long getUidTxBytes(int i) {
        return TrafficStats.getUidTxBytes(i);
    }

    @Override
    public long getUidTotalBytes(int i) {
        // Sum of received and sent bytes for the uid.
        return TrafficStats.getUidRxBytes(i) + TrafficStats.getUidTxBytes(i);
    }

    // Dropped-packet counters are not available and always report 0.
    @Override
    public Long getCounter(NetworkType networkType, TrafficDirection trafficDirection, TrafficMetric trafficMetric) {
        Long valueOf;
        // Branches on ordinals, so reordering the enum constants changes which counter is
        // returned.
        int ordinal = networkType.ordinal();
        if (ordinal == 0) {
            int ordinal2 = trafficDirection.ordinal();
            if (ordinal2 == 0) {
                int ordinal3 = trafficMetric.ordinal();
                if (ordinal3 == 0) {
                    return Long.valueOf(TrafficStats.getMobileTxBytes());
                }
                if (ordinal3 == 1) {
                    return Long.valueOf(TrafficStats.getMobileTxPackets());
                }
                if (ordinal3 == 2) {
                    valueOf = 0L;
                } else {
                    throw new NoWhenBranchMatchedException();
                }
            } else if (ordinal2 == 1) {
                int ordinal4 = trafficMetric.ordinal();
                if (ordinal4 == 0) {
                    return Long.valueOf(TrafficStats.getMobileRxBytes());
                }
                if (ordinal4 == 1) {
                    return Long.valueOf(TrafficStats.getMobileRxPackets());
                }
                if (ordinal4 == 2) {
                    valueOf = 0L;
                } else {
                    throw new NoWhenBranchMatchedException();
                }
            } else {
                throw new NoWhenBranchMatchedException();
            }
        } else if (ordinal != 1) {
            throw new NoWhenBranchMatchedException();
        } else {
            int ordinal5 = trafficDirection.ordinal();
            if (ordinal5 == 0) {
                int ordinal6 = trafficMetric.ordinal();
                if (ordinal6 == 0) {
                    // Wi-Fi is derived as total minus mobile. Example: 10000 total and 3000 mobile
                    // give 7000, counting any non-mobile interface.
                    return Long.valueOf(TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes());
                }
                if (ordinal6 == 1) {
                    return Long.valueOf(TrafficStats.getTotalTxPackets() - TrafficStats.getMobileTxPackets());
                }
                if (ordinal6 == 2) {
                    valueOf = 0L;
                } else {
                    throw new NoWhenBranchMatchedException();
                }
            } else if (ordinal5 == 1) {
                int ordinal7 = trafficMetric.ordinal();
                if (ordinal7 == 0) {
                    return Long.valueOf(TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes());
                }
                if (ordinal7 == 1) {
                    return Long.valueOf(TrafficStats.getTotalRxPackets() - TrafficStats.getMobileRxPackets());
                }
                if (ordinal7 == 2) {
                    valueOf = 0L;
                } else {
                    throw new NoWhenBranchMatchedException();
                }
            } else {
                throw new NoWhenBranchMatchedException();
            }
        }
        return valueOf;
    }
}
