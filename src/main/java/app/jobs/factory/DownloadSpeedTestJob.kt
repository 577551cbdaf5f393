package app.jobs.factory

import android.content.Context
import app.cache.store.TaskContext
import app.config.model.SpeedTestConfig
import app.core.NetworkStatus
import app.core.logging.Logger
import app.download.http.DownloadStep
import app.permission.PermissionHelper
import app.speed.sdk.engine.core.config.TestConfig
import app.storage.SettingsStore
import app.storage.TimestampFormatter
import app.talravan.result.DownloadResult
import d.c.a.n.speedtest.TestState
import net.melnovio.result.SpeedMeasurementResult
import serialization.ConfigCache
import task.TaskMarker

/**
 * The download job: the speed-test engine's download step (background duration and threads of
 * the config) against the config's download servers; reports speed, size, server and events.
 */
class DownloadSpeedTestJob(
    private val context: Context,
    tests: Any?,
    private val config: SettingsStore,
    private val configMapper: ConfigCache<SpeedTestConfig, TestConfig>,
    resultItemMapper: Any?,
    speedTests: Any?,
    private val telephony: TaskContext,
    private val network: NetworkStatus,
    private val dateTime: TimestampFormatter,
    switcherFactory: Any?,
    private val logger: Logger,
    marker: TaskMarker
) : BaseJob(marker, MediationType.DOWNLOAD_SPEED) {

    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        if (!network.isAvailable()) return fail("No network")
        val engineConfig = configMapper.convert(config.getState().speedTestConfig)
        if (engineConfig.downloadServers.isEmpty()) return fail("No download servers")
        val started = dateTime.now()
        val result = SpeedEngine.run(context, telephony, engineConfig, TestState.DL_PREPARING) { events ->
            DownloadStep(
                context, telephony, PermissionHelper.PermissionRegistry.INSTANCE, engineConfig.downloadStepCount.toLong(),
                engineConfig.threadCount, engineConfig, events, null, null, true
            )
        } ?: return fail("Download test did not finish")
        logger.log("Download finished: ${result.getDownloadSpeed()} kbps")
        finish(
            DownloadResult(
                getId(), dateTime.now(), name, mediationType.name, tag, dateTime.now() - started,
                result.downloadTestDuration, result.downloadTimeResponse, result.getDownloadSpeed(),
                result.getDownloadTrimmedSpeed(), result.downloadFileSize,
                SpeedMeasurementResult.toJsonString(result.downloadFileSizes),
                SpeedMeasurementResult.toJsonString(result.downloadTimes),
                result.downloadCdnName, result.downloadIp, result.downloadHost, result.downloadThreadsCount,
                result.unreliableDownload, result.downloadEvents
            )
        )
    }
}
