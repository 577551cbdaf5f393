package app.talravan.result

import device.report.DeviceInfoMapper

/** The device installation job's result: app, SDK and Android versions and the config in use. */
class DeviceInfo(
    id: Long, timestamp: Long, taskName: String?, jobType: String, description: String?, duration: Long,
    @JvmField val appVersionCode: Long,
    @JvmField val dcVersionCode: String?,
    @JvmField val dbVersionCode: Int,
    @JvmField val androidVersion: String?,
    @JvmField val androidSdk: Int,
    @JvmField val clientVersionCode: Int,
    @JvmField val cohortId: String?,
    @JvmField val reportConfigRevision: Int,
    @JvmField val reportConfigId: Int,
    @JvmField val configHash: String?,
    @JvmField val reflection: Int
) : JobResult(id, timestamp, taskName, jobType, description, duration) {
    @JvmField val time: Long = timestamp

    @Suppress("UNCHECKED_CAST")
    override fun mapper() = DeviceInfoMapper() as serialization.ConfigCache<Any, Any>
}
