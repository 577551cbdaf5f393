/*
 * Received and sent byte counts, used both as totals and as differences.
 */
package app.net;

public class TrafficSnapshot {

    public long rxBytes;
    public long txBytes;

    public TrafficSnapshot(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }
}
