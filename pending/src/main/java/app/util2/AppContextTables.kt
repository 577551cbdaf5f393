/*
 * Held-back part of app/util2/AppContext.kt (same facade, JvmName "AppContext"): these functions were
 * split off only because their imports do not compile yet. Once they do, move them into
 * src/main/java/app/util2/AppContext.kt (merging the imports) and remove this holding file.
 * @file:JvmMultifileClass is no way out: AppContext.kt has @JvmField top-level vars (appContext, ...)
 * that Java reads as fields, and Kotlin forbids @JvmField in multifile classes. Merged, both parts
 * compile with the pending routine block (checked 14:17).
 */
@file:JvmName("AppContext")

package app.util2

import app.telemetry.storage.TelephonyAccess
import app.telemetry.storage.DeviceInfo
import sdk.collection.core.measurements.base.CommonField
import android.content.ContentValues
import android.os.Build
import app.cache.ClientProvider
import app.cache.store.MetricField
import app.config2.AppConfig
import app.telemetry.storage.DeviceState
import sdk.collection.core.measurements.CoreMeasurement.CoreField
import sdk.collection.core.measurements.MeasurementNameField
import d.c.a.n.device.VersionKey
import app.cell.scan.AppDataUsageProbe.AppDataUsageField
import app.cell.scan.BatteryStatus.BatteryField
import app.cell.scan.CallParametersResult.CallParameterField
import app.cell.scan.CellSignalSample.CellSignalField
import sdk.collection.core.measurements.fields.CpuMeasurement.CpuField
import app.cell.scan.DataUsageResult.DataUsageField
import sdk.collection.core.measurements.fields.DeviceMeasurement.DeviceField
import app.cell.scan.EsimStatusData.EsimStatusKey
import app.cell.scan.ServiceStateResult
import app.cell.scan.HumiditySensorSpec.HumidityField
import app.cell.scan.LightSensorResult.LightSensorField
import app.cell.scan.LocationSample.LocationField
import sdk.collection.core.measurements.fields.MemoryMeasurement.MemoryField
import app.cell.scan.NetworkCapabilitiesData.NetworkCapabilityKey
import sdk.collection.core.measurements.fields.NetworkInterfaceMeasurement.NetworkInterfaceField
import app.cell.scan.PowerStatus.PowerStatusField
import app.cell.scan.PressureSensorSpec.PressureField
import app.cell.scan.ProximitySensorSpec.ProximityField
import app.cell.scan.PublicIpData.PublicIpField
import app.cell.scan.ScreenResult.ScreenField
import sdk.collection.core.measurements.fields.StorageMeasurement.StorageField
import app.cell.scan.SubscriptionRecord.SubscriptionField
import app.cell.scan.TelephonyDisplayResult.TelephonyDisplayField
import app.cell.scan.TelephonyRecord.TelephonyField
import app.cell.scan.TemperatureSensorSpec.TemperatureField
import app.cell.scan.TimeResult.TimeField
import app.cell.scan.WifiResult.WifiField
import sdk.collection.core.measurements.fields.WifiScanMeasurement.WifiScanField
import java.util.ArrayList

fun createTableStatements(maxTargetVersion: Int, minStartingVersion: Int, tableName: String): List<String> {
    val statements: List<String>
    // Below this starting version the table is created from scratch with every CoreField column,
    // ignoring versionAdded and maxTargetVersion. Otherwise only the columns added after
    // minStartingVersion are altered in.
    if (minStartingVersion < 3012000) {
        val created = ArrayList<String>()
        created.add(
                "CREATE TABLE " +
                        tableName +
                        StringBuilder(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                                .append(columnDefinitions(*CoreField.values()))
                                .append(" )")
                                .toString()
        )
        statements = created
    } else {
        statements =
                buildAlterStatements(
                        maxTargetVersion,
                        minStartingVersion,
                        tableName,
                        *CoreField.values()
                )
    }
    return statements
}

fun alterVersionTableStatements(maxTargetVersion: Int, minStartingVersion: Int, tableName: String): List<String> {
    return buildAlterStatements(maxTargetVersion, minStartingVersion, tableName, *VersionKey.values())
}

fun allColumnDefinitions(): String {
    // Every group must contribute at least one field, because columnDefinitions throws on an empty
    // set.
    return (columnDefinitions(*arrayOf<MetricField>(MeasurementNameField.NAME))
            + ", "
            + columnDefinitions(*TimeField.values())
            + ","
            + columnDefinitions(*LocationField.values())
            + ","
            + columnDefinitions(*ScreenField.values())
            + ","
            + columnDefinitions(*CellSignalField.values())
            + ","
            + ServiceStateResult.joinFieldNames()
            + ","
            + columnDefinitions(*TelephonyField.values())
            + ","
            + columnDefinitions(*SubscriptionField.values())
            + ","
            + columnDefinitions(
        *WifiField.values()
    )
            + ","
            + columnDefinitions(
        *WifiScanField.values()
    )
            + ","
            + columnDefinitions(*DeviceField.values())
            + ","
            + columnDefinitions(*PressureField.values())
            + ","
            + columnDefinitions(*LightSensorField.values())
            + ","
            + columnDefinitions(*HumidityField.values())
            + ","
            + columnDefinitions(*TemperatureField.values())
            + ","
            + columnDefinitions(*BatteryField.values())
            + ","
            + columnDefinitions(*MemoryField.values())
            + ","
            + columnDefinitions(*StorageField.values())
            + ","
            + columnDefinitions(*CallParameterField.values())
            + ","
            + columnDefinitions(*DataUsageField.values())
            + ","
            + columnDefinitions(*CpuField.values())
            + ","
            + columnDefinitions(*AppDataUsageField.values())
            + ","
            + columnDefinitions(*ProximityField.values())
            + ","
            + columnDefinitions(*PowerStatusField.values())
            + ","
            + columnDefinitions(*EsimStatusKey.values())
            + ","
            + columnDefinitions(*NetworkCapabilityKey.values())
            + ","
            + columnDefinitions(*NetworkInterfaceField.values())
            + ","
            + columnDefinitions(*PublicIpField.values())
            + ","
            + columnDefinitions(*TelephonyDisplayField.values()))
}

fun alterTableStatements(maxTargetVersion: Int, minStartingVersion: Int, tableName: String): List<String> {
    // The cast relies on buildAlterStatements returning an ArrayList; the addAll calls below
    // extend that same list.
    val statements = buildAlterStatements(
            maxTargetVersion,
            minStartingVersion,
            tableName,
            *TimeField.values()
    ) as ArrayList<String>
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *LocationField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *ScreenField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *CellSignalField.values()
            )
    )
    statements.addAll(ServiceStateResult.fieldNamesList(maxTargetVersion, minStartingVersion, tableName))
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *PressureField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *LightSensorField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *TelephonyField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *SubscriptionField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *WifiField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *WifiScanField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *DeviceField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *CallParameterField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *HumidityField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *BatteryField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *TemperatureField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *StorageField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *MemoryField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *DataUsageField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *CpuField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *AppDataUsageField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *ProximityField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *PowerStatusField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *EsimStatusKey.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *NetworkCapabilityKey.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *NetworkInterfaceField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *PublicIpField.values()
            )
    )
    statements.addAll(
            buildAlterStatements(
                    maxTargetVersion,
                    minStartingVersion,
                    tableName,
                    *TelephonyDisplayField.values()
            )
    )
    return statements
}

fun getVersionFieldValue(key: MetricField): Any? {
    val ordinal = (key as VersionKey).ordinal
    // -999 is what ordinals 7 and 8 report when the key is missing or not an int.
    var intValue = -999
    var release: String? = null
    // Values are chosen by VersionKey ordinal, so reordering or inserting VersionKey constants
    // moves every later value into a different column.
    return when (ordinal) {
        0 -> DeviceState.getVersionCode(appContext)
        1 -> "76.4.9"
        2 -> 3065000
        3 -> {
            try {
                release = Build.VERSION.RELEASE
            } catch (e: Exception) {
            }
            release
        }
        4 -> {
            if (ClientProvider.getInstance() == null) throw NullPointerException()
            Build.VERSION.SDK_INT
        }
        5 -> DeviceState.getVersionCode(appContext)
        // A missing cohort_id gives "", as does a missing config_hash below.
        6 -> AppConfig.getInstance().config.content.getStringOr("cohort_id", "")
        7 -> {
            val config = AppConfig.getInstance().config.content.json
            try {
                intValue = config.getInt("metaId")
            } catch (e: Exception) {
            }
            intValue
        }
        8 -> {
            val config = AppConfig.getInstance().config.content.json
            try {
                intValue = config.getInt("config_id")
            } catch (e: Exception) {
            }
            intValue
        }
        9 -> AppConfig.getInstance().config.content.getStringOr("config_hash", "")
        else -> null
    }
}


fun fillContentValues(values: ContentValues): ContentValues {
    for (field in VersionKey.values()) {
        // Every VersionKey is written; a null value becomes "" through putValue.
        putValue(values, field.getName(), getVersionFieldValue(field))
    }
    return values
}

fun dataColumnDefinitions(): String {
    return columnDefinitions(*VersionKey.values())
}

fun getCommonFieldValue(key: MetricField): Any? {
    if (key === CommonField.TIME) {
        return System.currentTimeMillis()
    }
    if (key === CommonField.NETWORK_ROAMING) {
        val trManager = (DeviceInfo.PROVIDER as TelephonyAccess).getDefaultManager(appContext)
        // Roaming is stored as 1 or 0, and a missing TelephonyManager gives 0. Keys other than
        // these two give null.
        return if (trManager != null && trManager.isNetworkRoaming) 1 else 0
    }
    return null
}
