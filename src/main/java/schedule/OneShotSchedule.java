/*
 * Delayed schedule with no members of its own; only its class sets it apart from DelayedSchedule.
 */
package schedule;

public class OneShotSchedule extends DelayedSchedule {

    public OneShotSchedule(ConnectionMonitor.ConnectionTrigger event, long delay) {
        super(event, delay);
    }
}
