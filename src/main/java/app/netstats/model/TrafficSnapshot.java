package app.netstats.model;

import android.os.SystemClock;

import app.storage.SettingsStore;
import app.storage.TimestampFormatter;

/**
 * Holds two sets of traffic counters, baseline and current, so deltas per network, direction and
 * metric can be taken; any counter may be null.
 */
public final class TrafficSnapshot {
    public Long baselineCellRxBytes;
    public Long baselineCellRxDropped;
    public Long baselineCellRxPackets;
    public Long baselineCellTxBytes;
    public Long baselineCellTxDropped;
    public Long baselineCellTxPackets;
    public Long baselineTimestamp;
    public Long baselineWifiRxBytes;
    public Long baselineWifiRxDropped;
    public Long baselineWifiRxPackets;
    public Long baselineWifiTxBytes;
    public Long baselineWifiTxDropped;
    public Long baselineWifiTxPackets;
    public Long currentCellRxBytes;
    public Long currentCellRxDropped;
    public Long currentCellRxPackets;
    public Long currentCellTxBytes;
    public Long currentCellTxDropped;
    public Long currentCellTxPackets;
    public Long currentTimestamp;
    public Long currentWifiRxBytes;
    public Long currentWifiRxDropped;
    public Long currentWifiRxPackets;
    public Long currentWifiTxBytes;
    public Long currentWifiTxDropped;
    public Long currentWifiTxPackets;
    public final TrafficSource source;
    public final TimestampFormatter clock;
    public final SettingsStore reporter;

    public TrafficSnapshot(TrafficSource trafficSource, TimestampFormatter timestampFormatter, SettingsStore settingsStore) {
        this.source = trafficSource;
        this.clock = timestampFormatter;
        this.reporter = settingsStore;
    }

    public final Long readCounter(NetworkType networkType, TrafficDirection trafficDirection, TrafficMetric trafficMetric) {
        return this.source.getCounter(networkType, trafficDirection, trafficMetric);
    }

    /**
     * Null on either side yields null rather than a guessed value. Example: 5000 current minus
     * 1200 baseline gives 3800.
     */
    public final Long difference(Long l, Long l2) {
        if (l == null || l2 == null) {
            return null;
        }
        return Long.valueOf(l.longValue() - l2.longValue());
    }

    /**
     * Byte counters are read before the null check, so they are overwritten even when the method
     * then throws.
     */
    public final void captureBaseline() {
        this.baselineWifiTxBytes = readCounter(NetworkType.WIFI, TrafficDirection.TX, TrafficMetric.BYTES);
        this.baselineWifiRxBytes = readCounter(NetworkType.WIFI, TrafficDirection.RX, TrafficMetric.BYTES);
        this.baselineCellTxBytes = readCounter(NetworkType.CELL, TrafficDirection.TX, TrafficMetric.BYTES);
        this.baselineCellRxBytes = readCounter(NetworkType.CELL, TrafficDirection.RX, TrafficMetric.BYTES);
        TimestampFormatter timestampFormatter = this.clock;
        if (timestampFormatter != null) {
            // Elapsed realtime keeps counting through deep sleep and is not affected by wall-clock
            // changes, so the interval between the two captures stays reliable.
            this.baselineTimestamp = Long.valueOf(SystemClock.elapsedRealtime());
            this.baselineWifiTxDropped = readCounter(NetworkType.WIFI, TrafficDirection.TX, TrafficMetric.DROPPED);
            this.baselineWifiTxPackets = readCounter(NetworkType.WIFI, TrafficDirection.TX, TrafficMetric.PACKETS);
            this.baselineCellTxDropped = readCounter(NetworkType.CELL, TrafficDirection.TX, TrafficMetric.DROPPED);
            this.baselineCellTxPackets = readCounter(NetworkType.CELL, TrafficDirection.TX, TrafficMetric.PACKETS);
            this.baselineWifiRxDropped = readCounter(NetworkType.WIFI, TrafficDirection.RX, TrafficMetric.DROPPED);
            this.baselineWifiRxPackets = readCounter(NetworkType.WIFI, TrafficDirection.RX, TrafficMetric.PACKETS);
            this.baselineCellRxDropped = readCounter(NetworkType.CELL, TrafficDirection.RX, TrafficMetric.DROPPED);
            this.baselineCellRxPackets = readCounter(NetworkType.CELL, TrafficDirection.RX, TrafficMetric.PACKETS);
            return;
        }
        // Reached only when the formatter is null; throws a NullPointerException after partly
        // updating the baseline.
        throw null;
    }

    /**
     * Mirrors captureBaseline field for field so each current value pairs with its baseline.
     */
    public final void captureSnapshot() {
        this.currentWifiTxBytes = readCounter(NetworkType.WIFI, TrafficDirection.TX, TrafficMetric.BYTES);
        this.currentWifiRxBytes = readCounter(NetworkType.WIFI, TrafficDirection.RX, TrafficMetric.BYTES);
        this.currentCellTxBytes = readCounter(NetworkType.CELL, TrafficDirection.TX, TrafficMetric.BYTES);
        this.currentCellRxBytes = readCounter(NetworkType.CELL, TrafficDirection.RX, TrafficMetric.BYTES);
        TimestampFormatter timestampFormatter = this.clock;
        if (timestampFormatter != null) {
            // Same clock as the baseline timestamp, so the difference gives the measurement
            // interval in milliseconds.
            this.currentTimestamp = Long.valueOf(SystemClock.elapsedRealtime());
            this.currentWifiTxDropped = readCounter(NetworkType.WIFI, TrafficDirection.TX, TrafficMetric.DROPPED);
            this.currentWifiTxPackets = readCounter(NetworkType.WIFI, TrafficDirection.TX, TrafficMetric.PACKETS);
            this.currentCellTxDropped = readCounter(NetworkType.CELL, TrafficDirection.TX, TrafficMetric.DROPPED);
            this.currentCellTxPackets = readCounter(NetworkType.CELL, TrafficDirection.TX, TrafficMetric.PACKETS);
            this.currentWifiRxDropped = readCounter(NetworkType.WIFI, TrafficDirection.RX, TrafficMetric.DROPPED);
            this.currentWifiRxPackets = readCounter(NetworkType.WIFI, TrafficDirection.RX, TrafficMetric.PACKETS);
            this.currentCellRxDropped = readCounter(NetworkType.CELL, TrafficDirection.RX, TrafficMetric.DROPPED);
            this.currentCellRxPackets = readCounter(NetworkType.CELL, TrafficDirection.RX, TrafficMetric.PACKETS);
            return;
        }
        throw null;
    }
}
