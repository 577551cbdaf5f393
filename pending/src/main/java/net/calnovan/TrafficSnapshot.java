package net.calnovan;

/**
 *
 * This class represents network traffic statistics
 * which counts incoming and outgoing byte size
 *
 * @see TrafficMonitor
 */
public class TrafficSnapshot {

    public long rxBytes;
    public long txBytes;

    /**
     * Argument order is received, then sent; TrafficReporter also uses this class for deltas.
     */
    public TrafficSnapshot(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }
}
