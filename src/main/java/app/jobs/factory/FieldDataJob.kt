package app.jobs.factory

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import android.telephony.CellInfo
import app.cache.store.TaskContext
import app.core.NetworkStatus
import app.storage.TimestampFormatter
import app.talravan.result.CoreResult
import app.talravan.result.DeviceSnapshot
import task.TaskMarker

/**
 * The core field data job: one snapshot of each subscription's cellular network (operator,
 * network type, roaming, registered cells) and one of the Wi-Fi connection, with battery and
 * screen state. The collectors typed Any? (5G fields, LTE reflection, eSIM, data usage and the
 * other repositories of the factory) are carried for them and not read by this job.
 */
class FieldDataJob(
    sdk: Any?, private val environment: Context, appInfo: Any?, config: Any?, devices: Any?, network: Any?,
    jobStore: Any?, telephonyConfig: Any?, collectionListeners: Any?,
    private val telephony: TaskContext,
    permissions: Any?, deviceSettings: Any?, sdkVersion: String, level: Int,
    private val networkStatus: NetworkStatus,
    fiveGFieldDataCollectorFactory: Any?,
    private val wifiStatus: WifiManager?,
    dhcpStatus: Any?,
    private val dateTime: TimestampFormatter,
    networkCapability: Any?,
    private val batteryStatus: BatteryManager?,
    statusRepository: Any?, lteReflectionCollectorFactory: Any?,
    private val screenStatus: PowerManager?,
    esimStatusFactory: Any?, publicIpRepository: Any?, telephonyStatus: Any?, dataUsageCollector: Any?,
    marker: TaskMarker
) : BaseJob(marker, MediationType.CORE) {

    @SuppressLint("MissingPermission")
    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        val started = dateTime.now()
        val device = mapOf(
            "NETWORK_AVAILABLE" to if (networkStatus.isAvailable()) 1 else 0,
            "SCREEN_ON" to if (screenStatus?.isInteractive == true) 1 else 0,
            "BATTERY_LEVEL" to batteryStatus?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        )
        val items = ArrayList<DeviceSnapshot>()
        for (manager in telephony.getTelephonyManagers(environment)) {
            val cells: List<CellInfo> = try {
                manager.allCellInfo.orEmpty()
            } catch (e: SecurityException) {
                emptyList()
            }
            items.add(
                DeviceSnapshot(
                    dateTime.now(), device + mapOf(
                        "NETWORK_OPERATOR" to manager.networkOperator,
                        "NETWORK_OPERATOR_NAME" to manager.networkOperatorName,
                        "SIM_OPERATOR" to manager.simOperator,
                        "NETWORK_ROAMING" to if (manager.isNetworkRoaming) 1 else 0,
                        "DATA_STATE" to manager.dataState,
                        "CELLS" to cells.size,
                        "REGISTERED_CELL" to cells.firstOrNull { it.isRegistered }?.toString()
                    )
                )
            )
        }
        @Suppress("DEPRECATION")
        val wifi = wifiStatus?.connectionInfo
        items.add(
            DeviceSnapshot(
                dateTime.now(), device + mapOf(
                    "WIFI_ENABLED" to if (wifiStatus?.isWifiEnabled == true) 1 else 0,
                    "WIFI_BSSID" to wifi?.bssid,
                    "WIFI_RSSI" to wifi?.rssi,
                    "WIFI_LINK_SPEED" to wifi?.linkSpeed,
                    "WIFI_FREQUENCY" to wifi?.frequency
                )
            )
        )
        finish(CoreResult(getId(), dateTime.now(), name, mediationType.name, tag, dateTime.now() - started, items))
    }
}
