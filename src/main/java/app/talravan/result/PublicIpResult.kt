package app.talravan.result

import device.report.PublicIpResultMapper

/** The public IP job's result: the device's public address and its local addresses. */
class PublicIpResult(
    id: Long, timestamp: Long, taskName: String?, jobType: String, description: String?, duration: Long,
    @JvmField val publicIp: String?,
    @JvmField val localIps: String?
) : JobResult(id, timestamp, taskName, jobType, description, duration) {
    @Suppress("UNCHECKED_CAST")
    override fun mapper() = PublicIpResultMapper() as serialization.ConfigCache<Any, Any>
}
