/*
 * Subscribes itself to the given TelephonyManager at construction and forwards service state and
 * signal strength changes to optional callbacks. On Android 11 and later, when isRequireCharging
 * is true, it forwards display info changes too. The callbacks are plain mutable properties that
 * callers assign after construction.
 */
package app.network.telephony

import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.config.ScheduleConfig
import app.core.VersionInfo

@Suppress("DEPRECATION")
class PhoneStateMonitor(
    private val telephonyManager: TelephonyManager?,
    features: VersionInfo,
    settings: ScheduleConfig
) : PhoneStateListener() {

    var serviceStateCallback: ServiceStateCallback? = null
    var signalStrengthCallback: SignalStrengthCallback? = null
    var displayInfoCallback: DisplayInfoCallback? = null

    init {
        // Only an explicit true adds LISTEN_DISPLAY_INFO_CHANGED; null or false keep just the two
        // base events.
        val flag = if (features.atLeastR && settings.isRequireCharging() == true)
            PhoneStateListener.LISTEN_SERVICE_STATE or
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS or
                PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED
        else PhoneStateListener.LISTEN_SERVICE_STATE or
            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS

        // Registration happens in init, so events may arrive before the callback fields are set
        // and are then dropped; a null manager means no events at all.
        telephonyManager?.listen(this, flag)
    }

    override fun onDisplayInfoChanged(info: TelephonyDisplayInfo) {
        StringBuilder("onTelephonyDisplayInfo - ").append(info)
        displayInfoCallback?.onDisplayInfo(info)
    }

    override fun onServiceStateChanged(state: ServiceState) {
        StringBuilder("onServiceStateChanged - ").append(state)
        serviceStateCallback?.onServiceState(state)
    }

    override fun onSignalStrengthsChanged(strength: SignalStrength) {
        StringBuilder("onSignalStrengthsChanged - ").append(strength)
        signalStrengthCallback?.onSignalStrength(strength)
    }

    interface DisplayInfoCallback {
        fun onDisplayInfo(info: TelephonyDisplayInfo)
    }

    interface ServiceStateCallback {
        fun onServiceState(state: ServiceState)
    }

    interface SignalStrengthCallback {
        fun onSignalStrength(strength: SignalStrength)
    }
}
