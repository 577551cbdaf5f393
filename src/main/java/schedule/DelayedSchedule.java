/*
 * Schedule for one trigger plus a start delay, and the base of OneShotSchedule and
 * PeriodicSchedule; eventList starts empty and the constructor leaves it so.
 */
package schedule;

import java.util.ArrayList;
import java.util.List;

public class DelayedSchedule extends Schedule {

    public final List<ConnectionMonitor.ConnectionTrigger> eventList = new ArrayList<>();
    public final long delay;
    public final ConnectionMonitor.ConnectionTrigger event;

    public DelayedSchedule(ConnectionMonitor.ConnectionTrigger event, long delay) {
        this.delay = delay;
        this.event = event;
    }
}
