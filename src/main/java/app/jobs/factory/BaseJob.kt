package app.jobs.factory

import task.JobResultCallback
import task.LogEntry
import task.TaskMarker
import task.TaskState

/**
 * A job of the task SDK: start() runs it on the SDK's executor and ends by reporting the result
 * to the task's listener (onSuccess), or a message when it could not produce one (onMessage).
 */
abstract class BaseJob(marker: TaskMarker, val mediationType: MediationType) : LogEntry(marker) {

    override fun getDescription(): String = mediationType.name

    /** The job's result after finishing at [timestamp]. */
    protected fun finish(result: JobResultCallback) {
        state = TaskState.FINISHED
        listener?.onSuccess(mediationType.name, result)
    }

    protected fun fail(message: String) {
        state = TaskState.ERROR
        listener?.onMessage(mediationType.name, "[$name:$timestamp] $message")
    }
}
