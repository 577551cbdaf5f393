package app.talravan.result

import device.report.TestConfigMapper

/** The device info job's result: versions, the config in use, roaming and the granted permissions. */
class TestConfig(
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
    @JvmField val networkRoaming: Boolean,
    @JvmField val readPhoneStatePermission: Boolean?,
    @JvmField val fineLocationPermission: Boolean?,
    @JvmField val coarseLocationPermission: Boolean?,
    @JvmField val backgroundLocationPermission: Boolean?
) : JobResult(id, timestamp, taskName, jobType, description, duration) {
    @JvmField val time: Long = timestamp

    @Suppress("UNCHECKED_CAST")
    override fun mapper() = TestConfigMapper() as serialization.ConfigCache<Any, Any>
}
