package task;

/**
 * The states a task goes through, starting with READY when the task is created.
 */

public enum TaskState {
    /**
     * LogEntry moves a task from READY to STARTED to STOPPED.
     */
    READY,
    STARTED,
    STOPPED,
    FINISHED,
    ERROR
}
