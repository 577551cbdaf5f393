/*
 * Lifecycle states of a task; the scheduler sets WAITING_FOR_TRIGGERS and UNSCHEDULED.
 */
package app.task.scheduler

enum class TaskState() {
    WAITING_FOR_TRIGGERS,

    READY,

    STARTED,

    COMPLETED,

    STOPPED,

    UNSCHEDULED,

    ERROR;


    companion object
}
