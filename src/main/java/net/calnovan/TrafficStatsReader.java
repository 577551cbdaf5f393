/*
 * Reads this app's network byte counters from Android TrafficStats by process UID. Each snapshot
 * returns cumulative received and sent totals, so callers subtract two snapshots to get traffic
 * over an interval.
 */
package net.calnovan;

import android.net.TrafficStats;
import android.os.Process;

import app.net.TrafficSnapshot;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class provides access to network in/out traffic statistics
 */
public class TrafficStatsReader {

    public AtomicBoolean enabled;

    public final int uid;

    public TrafficStatsReader() {
        int uid = Process.myUid();
        this.uid = uid;
    }

    public TrafficSnapshot snapshot() {
        // Counts are per UID, so every process sharing this UID is included.
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        long txBytes = TrafficStats.getUidTxBytes(uid);
        TrafficSnapshot trafficSnapshot = new TrafficSnapshot(rxBytes, txBytes);
        return trafficSnapshot;
    }

}
