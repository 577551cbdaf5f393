package app.jobs.factory

import android.app.job.JobScheduler
import app.storage.SettingsStore
import app.talravan.result.SchedulerInfo
import task.TaskMarker

/**
 * The scheduler jobs (SCHEDULER_INFO, SCHEDULER_INFO_ON_START, WAIT_FOR_SCHEDULER): report the
 * ids of this app's jobs the system job scheduler holds; with report off, only that it waited.
 */
class SchedulingJob(
    jobName: String,
    private val report: Boolean,
    devices: Any?,
    private val scheduler: JobScheduler,
    private val config: SettingsStore,
    marker: TaskMarker
) : BaseJob(marker, MediationType.valueOf(jobName)) {

    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        val pending = if (report) scheduler.allPendingJobs.map { it.id } else emptyList()
        finish(
            SchedulerInfo(
                getId(), System.currentTimeMillis(), name, mediationType.name, tag,
                System.currentTimeMillis() - timestamp, pending, !report
            )
        )
    }
}
