package app.talravan.result

import device.report.SpeedResultMapper

/** A speed job's result whose mapper writes SPEED as 0 whatever it holds. */
class SpeedResult(
    id: Long, timestamp: Long, taskName: String?, jobType: String, description: String?, duration: Long
) : JobResult(id, timestamp, taskName, jobType, description, duration) {
    @Suppress("UNCHECKED_CAST")
    override fun mapper() = SpeedResultMapper() as serialization.ConfigCache<Any, Any>
}
