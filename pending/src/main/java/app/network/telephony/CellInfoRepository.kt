/*
 * Gathers the cell list for a TelephonyInfo. When the schedule is periodic it reads the cached
 * list of all cell info. On Android 10 and later, when the target is Q or later and the battery is
 * not low, it then asks a provider for a fresh update that replaces that list.
 */
package app.network.telephony

import android.annotation.SuppressLint
import android.telephony.CellInfo
import app.config.ScheduleConfig
import app.core.PackageInfoReader
import app.core.VersionInfo
import app.core.logging.Logger

class CellInfoRepository(
    private val features: VersionInfo,
    private val versions: PackageInfoReader,
    private val settings: ScheduleConfig,
    private val dependencies: ComponentBundle,
    private val logger: Logger
) {

    @SuppressLint("NewApi", "MissingPermission")
    fun fetchCellInfo(info: TelephonyInfo): List<CellInfo> {
        // Cached API call (API >= 17)
        var allCells = if (features.atLeastJellyBeanMr1 && settings.isPeriodic()) {
            try {
                info.telephonyManager?.allCellInfo ?: emptyList()
            } catch (e: SecurityException) {
                logger.logError("CellsInfoRepository: cached requestCellsInfo()", e)
                emptyList<CellInfo>()
            }
        } else emptyList()

        // Update API call (API >= 29) and SDK target check
        if (features.atLeastQ && versions.isTargetAndroidQOrLater && settings.isBatteryNotLow() == true)
            // The update replaces the list rather than merging with it, so an empty update
            // discards any cached cells; a null from isBatteryNotLow counts as false.
            allCells = dependencies.makeCellInfoProvider().getCellInfo(info.telephonyManager)
        return allCells
    }
}
