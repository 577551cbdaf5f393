package app.talravan.result

import device.report.UdpResultMapper

/** The UDP job's figures: what was sent and echoed, with the send and receive times. */
class UdpResult(
    id: Long, timestamp: Long, taskName: String?, jobType: String, description: String?, duration: Long,
    @JvmField val testName: String?,
    @JvmField val echoFactor: Double,
    @JvmField val payloadSize: Int,
    @JvmField val packetsSent: Int,
    @JvmField val targetSendKbps: Int,
    @JvmField val host: String?,
    @JvmField val ip: String?,
    @JvmField val sentTimes: String?,
    @JvmField val receivedTimes: String?,
    @JvmField val networkChanged: Boolean,
    @JvmField val events: String?
) : JobResult(id, timestamp, taskName, jobType, description, duration) {
    @Suppress("UNCHECKED_CAST")
    override fun mapper() = UdpResultMapper() as serialization.ConfigCache<Any, Any>
}
