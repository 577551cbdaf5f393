/*
 * Adapts a second SDK, recognised by the ":ndc_background_sdk" process suffix, to the same
 * SdkController contract. Enabling and disabling both go through ensureInitialisedAndSchedule with
 * a power value: 0 to switch off and SdkPowerState.ON.value to switch on. An
 * SdkNotInitialisedException is swallowed, so these calls end quietly when the SDK is not
 * initialised. start hands the stored sdkState from the preferences to
 * DisplayUtils.initDataCollection.
 */
package app.control

import android.content.Context
import app.preferences.AppPreferences
import app.util3.DisplayUtils
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException
import app.util2.queryStringSetting
import app.util2.ensureInitialisedAndSchedule
import app.telemetry.storage.DeviceState

internal class NdcSdkController(private val context: Context, private val preferencesManager: AppPreferences) : SdkController {
    override fun isSdkProcess(processName: String): Boolean {
        return processName.endsWith(":ndc_background_sdk")
    }

    override val isEnabled: Boolean
        get() = DeviceState.isSdkEnabled(context)

    override fun getClientIdentifier(): String? {
        return queryStringSetting(context, "device_id_time")
    }

    override fun disable() {
        try {
            ensureInitialisedAndSchedule(context, 0)
        } catch (ignored: SdkNotInitialisedException) {
        }
    }

    override fun setEnabled(enable: Boolean) {
        if (enable) {
            try {
                ensureInitialisedAndSchedule(context, AppPreferences.SdkPowerState.ON.value)
            } catch (ignored: SdkNotInitialisedException) {
            }
        } else {
            disable()
        }
    }

    /**
     * Disables unconditionally, with no check of the current state.
     */
    override fun disableIfEnabled() {
        disable()
    }

    override fun enableIfDisabled() {
        try {
            ensureInitialisedAndSchedule(context, AppPreferences.SdkPowerState.ON.value)
        } catch (ignored: SdkNotInitialisedException) {
        }
    }

    override fun start() {
        DisplayUtils.initDataCollection(context, preferencesManager.sdkState)
    }
}
