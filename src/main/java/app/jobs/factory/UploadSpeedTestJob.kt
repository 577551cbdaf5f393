package app.jobs.factory

import android.content.Context
import app.cache.store.TaskContext
import app.config.model.SpeedTestConfig
import app.core.NetworkStatus
import app.core.logging.Logger
import app.net.detect.ServiceStateDetectorFactory
import app.permission.PermissionHelper
import app.speed.sdk.engine.core.config.TestConfig
import app.storage.SettingsStore
import app.storage.TimestampFormatter
import app.talravan.result.SpeedTestResult
import app.telemetry.storage.TelephonyAccess
import app.upload.net.UploadRequest
import app.upload.net.UploadStep
import d.c.a.n.speedtest.TestState
import net.melnovio.result.SpeedMeasurementResult
import serialization.ConfigCache
import task.TaskMarker

/**
 * The upload job: the speed-test engine's upload step (background duration and threads of the
 * config) against the config's upload servers, watching for connection switches on the way;
 * reports speeds from the OS traffic and from the bytes written, server and events.
 */
class UploadSpeedTestJob(
    private val context: Context,
    tests: Any?,
    private val config: SettingsStore,
    private val network: NetworkStatus,
    private val telephony: TaskContext,
    private val configMapper: ConfigCache<SpeedTestConfig, TestConfig>,
    resultItemMapper: Any?,
    speedTests: Any?,
    private val dateTime: TimestampFormatter,
    private val switcherFactory: ServiceStateDetectorFactory,
    private val logger: Logger,
    marker: TaskMarker
) : BaseJob(marker, MediationType.UPLOAD_SPEED) {

    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        if (!network.isAvailable()) return fail("No network")
        val engineConfig = configMapper.convert(config.getState().speedTestConfig)
        if (engineConfig.uploadServers.isEmpty()) return fail("No upload servers")
        val manager = (telephony as TelephonyAccess).getDefaultManager(context)
        val started = dateTime.now()
        val result = SpeedEngine.run(context, telephony, engineConfig, TestState.UL_PREPARING) { events ->
            UploadStep(
                engineConfig.uploadPingCount.toLong(), engineConfig.packetCount, engineConfig,
                UploadRequest(context, telephony, PermissionHelper.PermissionRegistry.INSTANCE), events, null,
                switcherFactory.createDetector(manager, false, manager.simOperator), true
            )
        } ?: return fail("Upload test did not finish")
        val osTraffic = result.uploadMonitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC
        val speed = if (osTraffic && result.uploadTransferElapsedTime != 0L)
            Math.round(result.uploadTransferFileSize * 8 / result.uploadTransferElapsedTime.toFloat()).toLong() else -1L
        val speedBuff = if (result.uploadBufferElapsedTime != 0L)
            Math.round(result.uploadBufferFileSize * 8 / result.uploadBufferElapsedTime.toFloat()).toLong() else -1L
        logger.log("Upload finished: $speed kbps ($speedBuff kbps written)")
        finish(
            SpeedTestResult(
                getId(), dateTime.now(), name, mediationType.name, tag,
                result.uploadTransferTimes.lastOrNull(), dateTime.now() - started,
                speed, if (osTraffic) result.getUploadTransferSpeed() else -1L, result.uploadTransferFileSize,
                result.getPreferredSpeed(),
                SpeedMeasurementResult.toJsonString(if (osTraffic) result.uploadTransferFileSizes else result.uploadBufferFileSizes),
                SpeedMeasurementResult.toJsonString(if (osTraffic) result.uploadTransferTimes else result.uploadBufferTimes),
                result.uploadIp, result.uploadHost, result.uploadThreadsCount, result.uploadCdnName,
                result.unreliableUpload, result.uploadEvents, result.uploadMonitorType.value,
                speedBuff, result.getUploadBufferSpeed(), result.uploadTimeResponse
            )
        )
    }
}
