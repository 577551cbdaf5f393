package schedule;

/**
 * Implemented by every ConnectionTrigger constant, which forwards to its resolved monitor.
 */
public interface EventMonitor {

    /**
     * Start detecting events and running whatever is associated to them (see {@link ConnectionMonitor.ConnectionTrigger#measurement}).
     * Often implemented through {@link android.content.BroadcastReceiver}
     */
    void startMonitoring();

    void stopMonitoring();
}
