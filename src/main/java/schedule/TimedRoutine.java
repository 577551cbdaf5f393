/*
 * Named routine that repeats every period ms after its delay. ConnectionMonitor uses a job service
 * or a Timer below 60000 ms and an AlarmManager alarm otherwise, and toString prints the delay,
 * period and name.
 */
package schedule;

public class TimedRoutine extends NamedMonitorInstruction {

    public final long period;

    public TimedRoutine(String name, long delay, long period) {
        super(name, delay);
        this.eventMonitor = ConnectionMonitor.ConnectionTrigger.PERIODIC;
        this.period = period;
    }

    @Override
    public String toString() {
        return "PeriodicMonitorInstruction{" +
                "delay=" + delay +
                ", period=" + period +
                ", name='" + name + '\'' +
                '}';
    }
}
