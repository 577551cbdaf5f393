/*
 * Flat, immutable snapshot of device, app, permission, network and location details, with each
 * value exposed as a public Java field through @JvmField. Most fields are nullable, so unknown
 * values can stay null. The three enabled flags, googlePlayServicesVersion and sdkGeneration are
 * non-null.
 */
package app.config.model

/**
 * No parameter has a default, so every argument, including nulls, must be passed in order; the
 * permission flags accept null as well as true or false.
 */
data class DeviceInstallationInfo(
    @JvmField val model: String?,
    @JvmField val manufacturer: String?,
    @JvmField val manufacturerCode: String?,
    @JvmField val tosAppVersionCode: String?,
    @JvmField val phoneType: String?,
    @JvmField val tosNetworkId: String?,
    @JvmField val tosNetworkIdSim: String?,
    @JvmField val tosTime: String?,
    @JvmField val clientCode: String?,
    @JvmField val deviceId: String?,
    @JvmField val deviceIdTime: String?,
    @JvmField val serial: String?,
    @JvmField val typeAllocationCode: String?,
    @JvmField val configId: String?,
    @JvmField val packageName: String?,
    @JvmField val androidTargetSdk: String?,
    @JvmField val hasPhoneStatePermission: Boolean?,
    @JvmField val hasFineLocationPermission: Boolean?,
    @JvmField val hasCoarseLocationPermission: Boolean?,
    @JvmField val hasBackgroundLocationPermission: Boolean?,
    @JvmField val isCoreEnabled: Boolean,
    @JvmField val isSpeedCellEnabled: Boolean,
    @JvmField val isSpeedWifiEnabled: Boolean,
    @JvmField val sbNetworkId: String?,
    @JvmField val googlePlayServicesVersion: Int,
    @JvmField val latitude: Double?,
    @JvmField val longitude: Double?,
    @JvmField val networkOperatorName: String?,
    @JvmField val simOperatorName: String?,
    @JvmField val phoneCount: Int?,
    @JvmField val sdkGeneration: Int
)
