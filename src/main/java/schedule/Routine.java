package schedule;

public class Routine {
    public EventMonitor eventMonitor;

    public Routine() {}

    /**
     * Throws IllegalArgumentException unless the name matches a ConnectionTrigger constant
     * exactly.
     */
    public Routine(String eventMonitorName) {
        // Get the matching event monitor enum
        this.eventMonitor = ConnectionMonitor.ConnectionTrigger.valueOf(eventMonitorName);
    }
}
