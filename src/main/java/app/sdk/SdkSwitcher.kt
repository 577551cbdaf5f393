/*
 * Chooses between two SDK controllers by the sampling gate and starts the chosen one. If the other
 * SDK is still enabled, it is disabled, and its running process, if found, is killed two seconds
 * later on the handler. Recording the user's consent to data collection enables the active SDK.
 */
package app.sdk

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Process
import app.preferences.AppPreferences
import app.sampling.SamplingGate
import app.control.SdkController

class SdkSwitcher(val context: Context,
                  private val activityManager: ActivityManager,
                  val preferencesManager: AppPreferences,
                  private val oldSdk: SdkController,
                  private val newSdk: SdkController,
                  private val sdkPicker: SamplingGate) {

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this object must be
     * built on a thread that has one.
     */
    private val handler = Handler()

    /**
     * Read on each access, so the choice follows the gate's current sample state.
     */
    val activeSdk: SdkController
        get() = if (sdkPicker.isInSample) {
            newSdk
        } else {
            oldSdk
        }

    fun switchSdkIfNeeded() {
        activeSdk.start()

        if (sdkPicker.isInSample && oldSdk.isEnabled) {
            oldSdk.disable()
            killOtherProcesses(oldSdk)
        } else if (!sdkPicker.isInSample && newSdk.isEnabled) {
            newSdk.disable()
            killOtherProcesses(newSdk)
        }
    }

    fun onUserAgreedToCollectData() {
        preferencesManager.preferences
                .edit()
                .putBoolean("pref_has_user_agreed_to_collect_data", true)
                .apply()

        activeSdk.enableIfDisabled()

    }

    private fun killOtherProcesses(sdk: SdkController) {
        val processes = activityManager.runningAppProcesses ?: return

        for (process in processes) {
            if (sdk.isSdkProcess(process.processName)) {
                handler.postDelayed(KillProcessTask(process), 2000)
                // Only the first matching process is scheduled to be killed.
                break
            }
        }
    }

    private class KillProcessTask(private val info: ActivityManager.RunningAppProcessInfo) : Runnable {

        override fun run() {
            Process.killProcess(info.pid)

        }
    }
}
