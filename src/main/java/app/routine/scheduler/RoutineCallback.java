/*
 * Lists the eight events a routine run reports to a listener, from routine lists and status codes
 * to start, result, stop, finish and cancel.
 */
package app.routine.scheduler;

import schedule.ConnectionMonitor;

import java.util.List;

public interface RoutineCallback {
    void onRoutineList(List<String> routineNames);
    void onStatus(int i);
    void onFinished();
    void onEventDispatched(ConnectionMonitor.ConnectionTrigger event, String routineName);
    void onRoutineStarted(String routineName);
    void onStop();
    void onResult(Routine result);
    void onCancel();
}
