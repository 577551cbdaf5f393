/*
 * Reads the cumulative bytes received and sent for this process's UID from Android TrafficStats;
 * the UID is captured once, at construction.
 */
package app.net;

import android.net.TrafficStats;

import java.util.concurrent.atomic.AtomicBoolean;

public class TrafficMonitor {

    public AtomicBoolean running;
    public final int uid;

    public TrafficMonitor() {
        this.uid = android.os.Process.myUid();
    }

    public TrafficSnapshot snapshot() {
        return new TrafficSnapshot(
                TrafficStats.getUidRxBytes(this.uid),
                TrafficStats.getUidTxBytes(this.uid)
        );
    }
}
