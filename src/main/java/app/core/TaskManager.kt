package app.core

/**
 * Whole-task operations of the SDK commands, run on the task scheduler.
 */
class TaskManager(private val components: AppDatabase) {
    /** Clears the scheduled tasks and their triggers. */
    fun resetTasks() {
        components.taskScheduler().reset()
    }

    /** Cancels every stored task. */
    fun stopTasks() {
        components.taskScheduler().cancelTasksNotIn(emptyList())
    }

    /** Releases the shared wake flag once the tasks are set up. */
    fun shutdown() {
        components.wakeFlag.reset()
    }
}
