package sdk.common.internal.helper;

import app.routine.scheduler.RoutineManager;

/**
 * Routine helper of ScheduleManager.
 */
public final class DebugLog {
    private DebugLog() {
    }

    /**
     * Removes a routine: its rows are deleted and its registrations cancelled
     * (RoutineManager.onRoutineStarted). The label names the routine in log lines.
     */
    public static void removeRoutine(RoutineManager manager, String routineName, String label) {
        manager.onRoutineStarted(routineName);
    }
}
