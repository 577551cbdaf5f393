package app.talravan.result

import device.report.LatencyResultMapper

/** The latency job's figures, one entry a latency server. */
class LatencyResult(
    id: Long, timestamp: Long, taskName: String?, jobType: String, description: String?, duration: Long,
    @JvmField val entries: List<TaskProgress>,
    @JvmField val unreliable: Int?,
    @JvmField val events: String?
) : JobResult(id, timestamp, taskName, jobType, description, duration) {
    @Suppress("UNCHECKED_CAST")
    override fun mapper() = LatencyResultMapper() as serialization.ConfigCache<Any, Any>
}
