package app.jobs.factory

import android.content.Context
import app.core.PackageInfoReader
import app.core.VersionInfo
import app.storage.SettingsStore
import app.storage.TimestampFormatter
import app.talravan.result.DeviceInfo
import task.TaskMarker

/**
 * The device installation job: app, SDK and Android versions with the config in use, and whether
 * the reflection library is installed with the app.
 */
class DeviceInstallationJob(
    private val context: Context,
    private val dateTime: TimestampFormatter,
    private val config: SettingsStore,
    private val sdk: VersionInfo,
    private val sdkVersion: String,
    private val appInfo: PackageInfoReader,
    private val level: Int,
    marker: TaskMarker
) : BaseJob(marker, MediationType.DEVICE_INSTALLATION) {

    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        val session = config.getSession()
        val reflection = try {
            Class.forName("com.raltatia.reflection.ReflectionConfig", false, context.classLoader)
            1
        } catch (e: ClassNotFoundException) {
            0
        }
        finish(
            DeviceInfo(
                getId(), dateTime.now(), name, mediationType.name, tag, dateTime.now() - timestamp,
                appInfo.versionCode, sdkVersion, DeviceInfoJob.DATABASE_VERSION, sdk.releaseName, level,
                appInfo.versionCode.toInt(), session.cohortId, session.metaId, session.configId, session.configHash,
                reflection
            )
        )
    }
}
