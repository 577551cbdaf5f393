package app.talravan.result

import serialization.ConfigCache

/** The scheduling job's result: the SDK's jobs the system scheduler holds, and whether it waited. */
class SchedulerInfo(
    id: Long, timestamp: Long, taskName: String?, jobType: String, description: String?, duration: Long,
    @JvmField val pendingJobs: List<Int>,
    @JvmField val waited: Boolean
) : JobResult(id, timestamp, taskName, jobType, description, duration) {
    override fun mapper() = ConfigCache<Any, Any> {
        mapOf("SCHEDULER_PENDING_JOBS" to pendingJobs.joinToString(","), "SCHEDULER_WAITED" to if (waited) 1 else 0)
    }
}
