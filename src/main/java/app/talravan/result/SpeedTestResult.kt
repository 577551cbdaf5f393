package app.talravan.result

import device.report.UploadResultMapper

/** The upload job's figures, in the order UploadSpeedTask.buildResult gives them. */
class SpeedTestResult(
    id: Long, timestamp: Long, taskName: String?, jobType: String, description: String?,
    @JvmField val time: Long?,
    duration: Long,
    @JvmField val speed: Long,
    @JvmField val speedTrimmed: Long,
    @JvmField val size: Long,
    @JvmField val lastSpeed: Long?,
    @JvmField val fileSizes: String?,
    @JvmField val times: String?,
    @JvmField val ip: String?,
    @JvmField val host: String?,
    @JvmField val threads: Int,
    @JvmField val cdn: String?,
    @JvmField val unreliable: Int,
    @JvmField val events: String?,
    @JvmField val monitorType: Int,
    @JvmField val speedBuff: Long,
    @JvmField val speedTrimmedBuff: Long,
    @JvmField val latency: Long
) : JobResult(id, timestamp, taskName, jobType, description, duration) {
    @JvmField val tts: Long = duration

    @Suppress("UNCHECKED_CAST")
    override fun mapper() = UploadResultMapper() as serialization.ConfigCache<Any, Any>
}
