package app.jobs.factory

import task.LogEntry

/**
 * Creates the job (log entry) for a job name or type of the task config; unknown names give null.
 */
interface JobRegistry {
    fun createJobByName(jobName: String): LogEntry?

    fun logEntryFor(type: MediationType): LogEntry?

    fun map(jobName: String): LogEntry? = createJobByName(jobName)
}
