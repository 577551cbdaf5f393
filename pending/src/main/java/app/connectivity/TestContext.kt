/*
 * Groups the collaborators and the test id handed to a connectivity test, and builds its Telephony
 * from carrierInfo on first request, then reuses that one instance for every later call.
 */
package app.connectivity

import app.core.Clock
import app.core.PackageInfoReader
import app.core.VersionInfo
import app.scheduler.store.DeviceIdentity
import app.storage.JobController
import app.storage.SecretProvider
import app.storage.SettingsStore
import app.storage.Toggle
import app.telephony.Telephony
import app.telephony.TelephonyConfig

class TestContext(
    val settings: Toggle,
    val networkInfo: SecretProvider,
    val locationProvider: SettingsStore,
    val logger: VersionInfo,
    val clock: Clock,
    val deviceInfo: DeviceIdentity,
    val permissions: PackageInfoReader,
    val carrierInfo: TelephonyConfig,
    val connectivity: JobController,
    val testId: String
) {
    /**
     * Read this through getTelephony; reading it directly before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var _telephony: Telephony
    /**
     * Get telephony instance lazily, creating it on first use.
     */
    fun getTelephony() : Telephony {
        if (!::_telephony.isInitialized) {
            _telephony = carrierInfo.createTelephony()
        }
        return _telephony
    }
}
