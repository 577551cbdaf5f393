package app.text;

import app.routine.scheduler.RoutineManager;

/**
 * Small helpers of the routine SDK's logging-style code.
 */
public final class DebugLog {
    private DebugLog() {
    }

    /**
     * A StringBuilder started with the given text (used to build SQL and log lines).
     */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Removes a routine: its rows are deleted and its registrations cancelled
     * (RoutineManager.onRoutineStarted). The label names the routine in log lines.
     */
    public static void removeRoutine(RoutineManager manager, String routineName, String label) {
        manager.onRoutineStarted(routineName);
    }
}
