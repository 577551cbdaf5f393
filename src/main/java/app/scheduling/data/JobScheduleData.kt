package app.scheduling.data

import app.job.backoff.JobSchedule
import app.task.scheduler.Task

/**
 * The part of a task that travels with a retry job: its id, name and schedule.
 */
data class JobScheduleData(val jobId: Long, val name: String, val schedule: JobSchedule) {
    constructor(task: Task) : this(task.id, task.name, task.schedule)
}
