/*
 * Runs one time-based measurement on the owner for each routine name in the list, in list order,
 * all for the same trigger.
 */
package app.routine.scheduler;

import schedule.ConnectionMonitor.ConnectionTrigger;

import java.util.List;

public class RoutineEventTask implements Runnable {
    public final RoutineManager owner;
    public final List events;
    public final ConnectionTrigger event;

    public RoutineEventTask(RoutineManager owner, List events, ConnectionTrigger event) {
        this.owner = owner;
        this.events = events;
        this.event = event;
    }

    @Override
    public void run() {
        // Elements are cast to String, so an element of any other type throws ClassCastException
        // and stops the loop.
        for (Object routine : events) {
            owner.runTimeBasedMeasurement(event, (String) routine);
        }
    }
}
