/*
 * Named routine that ConnectionMonitor runs once after its delay, through OneShotReceiver and
 * AlarmManager.
 */
package schedule;

public class OneShotInstruction extends NamedMonitorInstruction {

    public OneShotInstruction(String name, long delay) {
        super(name, delay);
    }
}
