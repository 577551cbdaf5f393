package net.calnovan;

/**
 * This class is responsible for collect network statistics periodically
 * and notify about it by listener
 *
 * @see TrafficSnapshot
 * @see MonitorListener
 */
public class TrafficMonitor {

    public Thread thread;

    public TrafficStatsReader stats;

    public MonitorListener listener;

    /**
     * Sampling period in milliseconds, used by TrafficReporter's sleep.
     */
    public long intervalMillis = 30;

    public TrafficMonitor(TrafficStatsReader trafficStatsReader, MonitorListener networkListener) {
        this.stats = trafficStatsReader;
        this.listener = networkListener;
    }
}
