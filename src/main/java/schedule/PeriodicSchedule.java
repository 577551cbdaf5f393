/*
 * Delayed schedule that also carries a repeat period, set once in the constructor.
 */
package schedule;

public class PeriodicSchedule extends DelayedSchedule {

    public final long period;

    public PeriodicSchedule(ConnectionMonitor.ConnectionTrigger event, long delay, long period) {
        super(event, delay);
        this.period = period;
    }
}
