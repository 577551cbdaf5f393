/*
 * Routine with a name and a start delay, monitored by PERIODIC; ConnectionMonitor schedules its
 * subclasses by these values.
 */
package schedule;

public class NamedMonitorInstruction extends Routine {

    public final long delay;
    public final String name;

    public NamedMonitorInstruction(String name, long delay) {
        this.eventMonitor = ConnectionMonitor.ConnectionTrigger.PERIODIC;
        this.delay = delay;
        this.name = name;
    }
}
