package app.jobs.factory

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.cache.store.TaskContext
import app.core.PackageInfoReader
import app.core.VersionInfo
import app.storage.SettingsStore
import app.storage.TimestampFormatter
import app.talravan.result.TestConfig
import task.TaskMarker

/**
 * The device info job: app, SDK and Android versions, the config in use, whether a subscription
 * roams and which telephony/location permissions the app holds.
 */
class DeviceInfoJob(
    private val config: SettingsStore,
    private val appInfo: PackageInfoReader,
    private val sdk: VersionInfo,
    private val level: Int,
    private val sdkVersion: String,
    private val dateTime: TimestampFormatter,
    private val telephony: TaskContext,
    private val permissions: Context,
    marker: TaskMarker
) : BaseJob(marker, MediationType.DEVICE_INFO) {

    private fun granted(permission: String): Boolean =
        permissions.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        val session = config.getSession()
        val roaming = try {
            telephony.getTelephonyManagers(permissions).any { it.isNetworkRoaming }
        } catch (e: SecurityException) {
            false
        }
        finish(
            TestConfig(
                getId(), dateTime.now(), name, mediationType.name, tag, dateTime.now() - timestamp,
                appInfo.versionCode, sdkVersion, DATABASE_VERSION, sdk.releaseName, level, appInfo.versionCode.toInt(),
                session.cohortId, session.metaId, session.configId, session.configHash, roaming,
                granted(Manifest.permission.READ_PHONE_STATE),
                granted(Manifest.permission.ACCESS_FINE_LOCATION),
                granted(Manifest.permission.ACCESS_COARSE_LOCATION),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else null
            )
        )
    }

    companion object {
        /** The version of the SDK's database (raltatia_sdk.db). */
        const val DATABASE_VERSION = 1
    }
}
