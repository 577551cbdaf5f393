package app.jobs.factory

import android.content.Context
import app.cache.store.TaskContext
import app.config.model.SpeedTestConfig
import app.core.NetworkStatus
import app.speed.sdk.engine.core.config.TestConfig
import app.storage.SettingsStore
import app.talravan.result.LatencyResult
import app.talravan.result.TaskProgress
import d.c.a.n.speedtest.TestState
import net.melnovio.result.PingStep
import net.melnovio.result.SpeedMeasurementResult
import serialization.ConfigCache
import task.TaskMarker

/**
 * The latency job: the speed-test engine's latency step against the config's latency servers;
 * reports one entry a server (mean, median, min, max, success rate, raw results).
 */
class CoreSpeedTestJob(
    private val context: Context,
    tests: Any?,
    private val config: SettingsStore,
    private val configMapper: ConfigCache<SpeedTestConfig, TestConfig>,
    private val resultItemMapper: ConfigCache<SpeedMeasurementResult.LatencyTestResult, TaskProgress>,
    speedMeasurementResultMapper: Any?,
    speedTests: Any?,
    private val telephony: TaskContext,
    private val network: NetworkStatus,
    switcherFactory: Any?,
    marker: TaskMarker
) : BaseJob(marker, MediationType.LATENCY) {

    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        if (!network.isAvailable()) return fail("No network")
        val engineConfig = configMapper.convert(config.getState().speedTestConfig)
        if (engineConfig.pingHosts.isEmpty()) return fail("No latency servers")
        val started = System.currentTimeMillis()
        val result = SpeedEngine.run(context, telephony, engineConfig, TestState.PING_RUNNING) { events ->
            PingStep(engineConfig.pingRounds, engineConfig.pingHosts.size, engineConfig, events, null, null)
        } ?: return fail("Latency test did not finish")
        finish(
            LatencyResult(
                getId(), System.currentTimeMillis(), name, mediationType.name, tag, System.currentTimeMillis() - started,
                result.latencyTestResults.orEmpty().map { resultItemMapper.convert(it) },
                result.unreliableLatency,
                result.latencyEvents
            )
        )
    }

    /** One latency server's figures (ms) from the engine's raw results; -1 marks a failed probe. */
    class LatencyItemMapper : ConfigCache<SpeedMeasurementResult.LatencyTestResult, TaskProgress> {
        override fun convert(scope: SpeedMeasurementResult.LatencyTestResult): TaskProgress {
            val ok = scope.results.filter { it >= 0 }.sorted()
            return TaskProgress(
                scope.endpoint?.name, scope.endpoint?.url, scope.hostName,
                scope.averageLatency,
                if (ok.isEmpty()) null else ok[ok.size / 2],
                ok.firstOrNull()?.toInt(), ok.lastOrNull()?.toInt(), scope.results.size,
                SpeedMeasurementResult.toJsonString(scope.results), scope.ipAddress,
                SpeedMeasurementResult.successRate(scope.results),
                SpeedMeasurementResult.toJsonString(ok)
            )
        }
    }
}
