package sdk.event

import task.JobResultCallback

/**
 * A job result of a task, handed to the task's result callback.
 */
data class ResultEvent(@JvmField val taskName: String, @JvmField val result: JobResultCallback)
