/*
 * Moves state from an older storage layout (an "alarms" database and the "oscontribution"
 * preferences) into the current stores, and writes current values back to that layout. migrate
 * runs once, guarded by the "sdk_migrated" flag in preferenceStore. writeLegacyPreferences can be
 * called at any time to mirror the device id and run state.
 */
package sdk.legacy.migration

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteException
import app.core.storage.prefs.KeyValueStore
import app.secrets.SecretsInitialiser
import app.storage.SecretProvider
import app.storage.SettingsStore
import app.storage.Toggle
import app.scheduler.store.DeviceIdentity
import java.io.File

class LegacyMigration internal constructor(
        val context: Context,
        val deviceIdentity: DeviceIdentity,
        val sdkState: Toggle,
        val preferenceStore: KeyValueStore,
        val keyStore: SecretProvider,
        internal val clientKeyCodec: SecretsInitialiser,
        val permissionChecker: SettingsStore) {

    /**
     * getDatabasePath only builds the path; it does not create the file.
     */
    val alarmsDatabaseFile: File = context.getDatabasePath("alarms")
    /**
     * The getter fetches the preferences again on every access.
     */
    val legacyPreferences: SharedPreferences?
        get() = context.getSharedPreferences("oscontribution", Context.MODE_PRIVATE)

    /**
     * Moves the legacy alarms flag, device id time and client key into the current stores.
     *
     * @return false when the migration already ran, true otherwise.
     */
    fun migrate(): Boolean {
        if (preferenceStore.getBoolean("sdk_migrated", false)) {
            return false
        }

        var hasScheduledAlarms = false
        // Checking for the file first keeps openOrCreateDatabase from creating an empty database
        // when there is no legacy data.
        if (alarmsDatabaseFile.exists()) {
            try {
                // try to open the database
                val db = context.openOrCreateDatabase("alarms", Context.MODE_PRIVATE, null)
                // Any row counts as a scheduled alarm; a SQLiteException, such as a missing table,
                // leaves the flag false.
                hasScheduledAlarms = db.query("alarms", null, null, null, null, null, null).use { cursor ->
                    // the first read of the count is discarded
                    cursor.count
                    cursor.count > 0
                }
            } catch (ignored: SQLiteException) {
                // Do nothing.
            }

        }
        // Checking we have old alarms and should enable the SDK.
        if (hasScheduledAlarms) {
            // Migration can only enable the SDK; it never disables it.
            sdkState.setEnabled(true)
        }

        val deviceId = legacyPreferences?.getString("DEVICE_ID_TIME", null)
        if (deviceId != null) {
            deviceIdentity.keyValueStore.store("DEVICE_ID_TIME", deviceId)
        }
        val clientKey = legacyPreferences?.getString("key_client_key", null)
        if (clientKey != null) {
            // The raw legacy key goes through clientKeyCodec before it is saved.
            val credentials = clientKeyCodec.initialise(clientKey)
            keyStore.saveCredentials(credentials)
        }
        // The flag is written last, so an exception other than SQLiteException earlier on leaves
        // it unset and the migration runs again next time.
        preferenceStore.store("sdk_migrated", true)
        return true
    }

    fun writeLegacyPreferences() {
        val deviceId = deviceIdentity.getDeviceId()
        legacyPreferences?.edit()?.putString("DEVICE_ID_TIME", deviceId)?.apply()
        val sdkEnabled = sdkState.isEnabled()
        val permissionsGranted = permissionChecker.isReady()
        // Both conditions must hold for 2; in every other case 0 is written.
        val runSpeed = when {
            sdkEnabled && permissionsGranted -> RUN_SPEED_ENABLED
            else -> RUN_SPEED_DISABLED
        }
        legacyPreferences?.edit()?.putInt("runSpeed", runSpeed)?.apply()
    }

    private companion object {
        private const val RUN_SPEED_DISABLED = 0
        private const val RUN_SPEED_ENABLED = 2
    }
}
