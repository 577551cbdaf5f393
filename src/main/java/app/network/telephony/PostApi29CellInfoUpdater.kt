/*
 * Turns the asynchronous requestCellInfoUpdate into a blocking call: it asks for fresh cells on
 * the given executor and waits on a one-count latch for the callback.
 */
package app.network.telephony

import android.annotation.SuppressLint
import android.telephony.CellInfo
import android.telephony.TelephonyManager
import app.config.ScheduleConfig
import app.core.logging.Logger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class PostApi29CellInfoUpdater(
    private val settings: ScheduleConfig,
    private val executor: Executor,
    private val logger: Logger
) : CellInfoProvider {

    @SuppressLint("MissingPermission")
    override fun getCellInfo(manager: TelephonyManager?): List<CellInfo> {
        // A non-periodic schedule returns an empty list without asking the platform.
        if (!settings.isPeriodic())
            return emptyList()
        var result: List<CellInfo> = emptyList()
        try {
            val latch = CountDownLatch(1)
            // A null manager skips the request, so the caller waits the full timeout and gets an
            // empty list.
            manager?.requestCellInfoUpdate(executor, object : TelephonyManager.CellInfoCallback() {
                override fun onCellInfo(cellInfos: List<CellInfo>) {
                    result = cellInfos
                    latch.countDown()
                }
            })
            // Timeout ~2 sec.
            latch.await(2, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            logger.logError("PostApi29CellInfoUpdater: update requestCellsInfo()", e)
        } catch (e: NullPointerException) {
            logger.logError("PostApi29CellInfoUpdater: update requestCellsInfo()", e)
        }
        // If the timeout elapses before the callback, the empty list is returned.
        return result
    }
}
