package app.talravan.result

import device.report.DownloadResultMapper

/** The download job's figures: time to speed, speeds (kbps), bytes, server and events. */
class DownloadResult(
    id: Long, timestamp: Long, taskName: String?, jobType: String, description: String?, duration: Long,
    @JvmField val time: Long?,
    @JvmField val tts: Long,
    @JvmField val speed: Long,
    @JvmField val speedTrimmed: Long,
    @JvmField val size: Long,
    @JvmField val fileSizes: String?,
    @JvmField val times: String?,
    @JvmField val cdn: String?,
    @JvmField val ip: String?,
    @JvmField val host: String?,
    @JvmField val threads: Int,
    @JvmField val unreliable: Int,
    @JvmField val events: String?
) : JobResult(id, timestamp, taskName, jobType, description, duration) {
    @Suppress("UNCHECKED_CAST")
    override fun mapper() = DownloadResultMapper() as serialization.ConfigCache<Any, Any>
}
