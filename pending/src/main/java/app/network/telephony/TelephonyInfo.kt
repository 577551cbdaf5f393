/*
 * Wraps one optional TelephonyManager and answers queries about registered cells, signal strength,
 * data and voice network types, operators and device identity. Most getters gate access on
 * VersionInfo flags and ScheduleConfig values and return null, an empty value or an UNKNOWN
 * constant instead of calling the manager. Cell lists come from CellInfoRepository, which receives
 * this object. The per-technology getters then take the first registered entry of their type from
 * such a list, and TelephonyConfig compares these getters to match listeners to managers.
 */
package app.network.telephony

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.telephony.CellIdentityCdma
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.CellLocation
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthWcdma
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import app.config.ScheduleConfig
import app.connectivity.TelephonyInfoProvider
import app.core.PackageInfoReader
import app.core.VersionInfo
import app.storage.NetworkMonitor
import java.util.regex.Pattern

/**
 * Reads cell, signal and network details from a [TelephonyManager].
 */
class TelephonyInfo(
    private val features: VersionInfo,
    private val versions: PackageInfoReader,
    val telephonyManager: TelephonyManager?,
    private val settings: ScheduleConfig,
    private val subscriptionIds: TelephonyInfoProvider,
    private val subscription: CollectionListener?,
    private val networkGeneration: NetworkMonitor,
    private val subscriptionFilter: NetworkTypeResolver,
    private val cellInfoRepository: CellInfoRepository,
    val subscriptionId: Int
) {
    private val carrierAggregationPattern =
        Pattern.compile("mIsUsingCarrierAggregation\\s*=\\s*(true|false)")

    @SuppressLint("MissingPermission")
    fun getCdmaCellLocation(): CdmaCellLocation? {
        val cellLocation = telephonyManager?.cellLocation
        // Both a periodic schedule and a CDMA location are needed; a GSM location gives null here
        // and is served by getGsmCellLocation.
        return if (settings.isPeriodic() && cellLocation is CdmaCellLocation)
            cellLocation
        else null
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getCdmaCellIdentity(list: List<CellInfo>): CellIdentityCdma? {
        if (features.atLeastJellyBeanMr1) {
            // Only the first registered CDMA entry is returned; unregistered entries and later
            // registered ones are ignored, and an empty list gives null.
            for (info in list) {
                if (info is CellInfoCdma && info.isRegistered)
                    return info.cellIdentity
            }
        }
        return null
    }

    @TargetApi(17)
    fun getGsmCellIdentity(list: List<CellInfo>): CellIdentityGsm? {
        if (features.atLeastJellyBeanMr1) {
            for (info in list) {
                if (info is CellInfoGsm && info.isRegistered)
                    return info.cellIdentity
            }
        }
        return null
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getLteCellIdentity(list: List<CellInfo>): CellIdentityLte? {
        if (features.atLeastJellyBeanMr1) {
            for (info in list) {
                if (info is CellInfoLte && info.isRegistered)
                    return info.cellIdentity
            }
        }
        return null
    }

    @TargetApi(18)
    fun getWcdmaCellIdentity(list: List<CellInfo>): CellIdentityWcdma? {
        // This is gated on the KitKat flag, so below it the result is null whatever the list
        // holds.
        if (features.atLeastKitKat) {
            for (info in list) {
                if (info is CellInfoWcdma && info.isRegistered)
                    return info.cellIdentity
            }
        }
        return null
    }

    @TargetApi(17)
    fun getCdmaSignalStrength(list: List<CellInfo>): CellSignalStrengthCdma? {
        if (features.atLeastJellyBeanMr1) {
            for (info in list) {
                if (info is CellInfoCdma && info.isRegistered)
                    return info.cellSignalStrength
            }
        }
        return null
    }

    @TargetApi(17)
    fun getGsmSignalStrength(list: List<CellInfo>): CellSignalStrengthGsm? {
        if (features.atLeastJellyBeanMr1) {
            for (info in list) {
                if (info is CellInfoGsm && info.isRegistered)
                    return info.cellSignalStrength
            }
        }
        return null
    }

    @TargetApi(17)
    fun getLteSignalStrength(list: List<CellInfo>): CellSignalStrengthLte? {
        if (features.atLeastJellyBeanMr1) {
            for (info in list) {
                if (info is CellInfoLte && info.isRegistered)
                    return info.cellSignalStrength
            }
        }
        return null
    }

    @TargetApi(18)
    fun getWcdmaSignalStrength(list: List<CellInfo>): CellSignalStrengthWcdma? {
        if (features.atLeastKitKat) {
            for (info in list) {
                if (info is CellInfoWcdma && info.isRegistered)
                    return info.cellSignalStrength
            }
        }
        return null
    }

    // Empty data if there is no privilege or settings require it
    fun getCellInfo() = cellInfoRepository.fetchCellInfo(this)

    /**
     * With no manager this falls back to DATA_ACTIVITY_NONE, so a missing manager and an idle link
     * read the same.
     */
    fun getDataActivity() = telephonyManager?.dataActivity ?: TelephonyManager.DATA_ACTIVITY_NONE

    // Empty data if there is no privilege or settings require it
    @SuppressLint("NewApi", "MissingPermission")
    fun getDataNetworkType() =
        if (settings.isRequireCharging() != false && telephonyManager != null && features.atLeastNougat)
            /**
             * The check isRequireCharging() != false lets null through, so only an explicit false
             * blocks the read; below Nougat or with no manager the result is NETWORK_TYPE_UNKNOWN.
             */
            telephonyManager.dataNetworkType
        else TelephonyManager.NETWORK_TYPE_UNKNOWN

    fun getDataState() = try {
        // Can be empty data if there is no privilege
        telephonyManager?.dataState ?: TelephonyManager.DATA_UNKNOWN
    } catch (e: SecurityException) {
        // A SecurityException is reported as DATA_UNKNOWN, the same value a missing manager gives.
        TelephonyManager.DATA_UNKNOWN
    }

    // Empty data if there is no privilege or settings require it
    @SuppressLint("MissingPermission", "NewApi", "HardwareIds")
    fun getDeviceId() =
        if (settings.isRequireCharging() != false && !features.atLeastQ) {
            // This is reached only below Android 10 and when isRequireCharging is not false. From
            // Oreo the MEID or IMEI is chosen by phone type name; other types or earlier versions
            // use deviceId.
            when {
                features.atLeastOreo && getPhoneTypeName() == "CDMA" -> telephonyManager?.meid
                features.atLeastOreo && getPhoneTypeName() == "GSM" -> telephonyManager?.imei
                else -> telephonyManager?.deviceId
            }
        } else {
            null
        }

    fun getNetworkCountryIso(): String? =
        if (features.atLeastR) {
            // On Android 11 and later, the provider maps this object's subscriptionId to the value
            // passed to the per-id overload; a null falls back to the plain property.
            val activeDataId = subscriptionIds.getDataState(subscriptionId)
            if (activeDataId != null)
                telephonyManager?.getNetworkCountryIso(activeDataId)
            else
                telephonyManager?.networkCountryIso
        } else {
            telephonyManager?.networkCountryIso
        }

    fun getNetworkOperator() = telephonyManager?.networkOperator

    // Empty data if there is no privilege or settings require it
    @SuppressLint("MissingPermission", "NewApi")
    fun getNetworkType(): Int {
        // Here null counts as restricted, unlike the != false checks elsewhere. For example, a Q
        // target on Android 10 with false gives the NetworkMonitor connection type, and Android 11
        // with true or null gives dataNetworkType. Any other case gives networkType.
        val restricted = settings.isRequireCharging() ?: true
        return if (versions.isTargetAndroidQOrLater && features.atLeastQ && !restricted)
            networkGeneration.getConnectionType()
        else if (features.atLeastR && restricted)
            telephonyManager?.dataNetworkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
        else telephonyManager?.networkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    /**
     * Unlisted phone types come back as their number in text, while getDeviceId compares against
     * the GSM and CDMA strings.
     */
    fun getPhoneTypeName() = when (telephonyManager?.phoneType) {
        TelephonyManager.PHONE_TYPE_GSM -> "GSM"
        TelephonyManager.PHONE_TYPE_NONE -> "None"
        TelephonyManager.PHONE_TYPE_CDMA -> "CDMA"
        TelephonyManager.PHONE_TYPE_SIP -> "SIP"
        null -> "Unknown"
        else -> telephonyManager?.phoneType.toString()
    }

    /**
     * This comes from the listener's last service state rather than the manager, and is null when
     * there is no listener or state.
     */
    fun getServiceState(): String? = subscription?.serviceState?.toString()

    fun getSimOperator() = telephonyManager?.simOperator

    fun getSimOperatorName() = telephonyManager?.simOperatorName

    // Empty data if there is no privilege or settings require it
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.N)
    fun getVoiceNetworkType(): Int? =
        if (settings.isRequireCharging() != false && features.atLeastNougat) {
            // When blocked or below Nougat this returns null rather than NETWORK_TYPE_UNKNOWN, a
            // different sentinel from getDataNetworkType.
            telephonyManager?.voiceNetworkType
        } else {
            null
        }

    // Empty data if there is no privilege or settings require it
    @SuppressLint("MissingPermission")
    fun getGsmCellLocation(): GsmCellLocation? {
        val cellLocation = telephonyManager?.cellLocation
        // This uses the same periodic gate as the CDMA variant, and a CDMA location gives null.
        return if (settings.isPeriodic() && cellLocation is GsmCellLocation)
            cellLocation
        else null
    }

    /**
     * A missing manager reads as not roaming.
     */
    fun isNetworkRoaming() = telephonyManager?.isNetworkRoaming ?: false
}
