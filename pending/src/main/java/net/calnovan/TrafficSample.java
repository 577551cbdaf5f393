package net.calnovan;

/**
 *
 * This class holds network traffic sample at certain time
 *
 * @see TrafficSnapshot
 */
public class TrafficSample {

    public TrafficSnapshot snapshot;

    public long elapsedMillis;

    /**
     * Stores the given snapshot itself; both fields stay public and mutable.
     */
    public TrafficSample(TrafficSnapshot snapshot, long elapsedMillis) {
        this.snapshot = snapshot;
        this.elapsedMillis = elapsedMillis;
    }
}
