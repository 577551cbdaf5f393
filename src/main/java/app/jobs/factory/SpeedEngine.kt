package app.jobs.factory

import android.content.Context
import app.cache.store.NetworkMonitor
import app.cache.store.TaskContext
import app.config.model.SpeedTestConfig
import app.permission.PermissionHelper
import app.speed.sdk.engine.core.config.Endpoint
import app.speed.sdk.engine.core.config.TestConfig
import app.speed.sdk.engine.core.measure.events.TaskQueue
import d.c.a.n.speedtest.SpeedTestTask
import d.c.a.n.speedtest.StateListener
import d.c.a.n.speedtest.TestState
import net.melnovio.result.SpeedMeasurementResult
import net.melnovio.result.TestStep
import serialization.ConfigCache
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Turns the config's speed-test section into the speed-test engine's config. */
class SpeedTestSettingsMapper : ConfigCache<SpeedTestConfig, TestConfig> {
    override fun convert(scope: SpeedTestConfig): TestConfig = TestConfig().apply {
        downloadStepCount = scope.downloadDurationBg
        lowLatencyCount = scope.downloadDurationFg
        highLatencyCount = scope.downloadDurationFgWifi
        uploadPingCount = scope.uploadDurationBg
        uploadStepCount = scope.uploadDurationFg
        pingCount = scope.uploadDurationFgWifi
        threadCount = scope.downloadThreads
        packetCount = scope.uploadThreads
        pingRounds = scope.numPings
        pingTimeout = scope.pingTimeout
        pingWaitTime = scope.pingWaitTime.toInt()
        pingMaxDuration = scope.pingMaxDuration
        downloadTimeout = scope.downloadTimeout
        uploadTimeout = scope.uploadTimeout
        downloadThresholdBytes = scope.downloadThresholdInKilobytes * 1024
        uploadThresholdBytes = scope.uploadThresholdInKilobytes * 1024
        scope.testConfig?.let { test ->
            serverSelectionMethod = test.serverSelectionMethod ?: serverSelectionMethod
            waitForDnsResolution = test.waitForDnsResolutionBeforeStartingLatencyTest
            pingHosts = test.latencyServers.orEmpty().map { Endpoint(it.name, it.endpoint) }
            downloadServers = test.downloadServers.orEmpty().map { Endpoint(it.name, it.endpoint) }
            uploadServers = test.uploadServers.orEmpty().map { Endpoint(it.name, it.endpoint) }
        }
    }
}

/**
 * Runs one step of the speed-test engine in the background (as SpeedTestTask does for a whole
 * test) and waits until the engine reports it complete.
 */
internal object SpeedEngine {

    fun run(
        context: Context,
        telephony: TaskContext,
        config: TestConfig,
        startState: TestState,
        step: (TaskQueue) -> TestStep
    ): SpeedMeasurementResult? {
        val done = CountDownLatch(1)
        val permissions = PermissionHelper.PermissionRegistry.INSTANCE
        val monitor = NetworkMonitor(context, permissions)
        val engine = SpeedTestTask(context, telephony, permissions, StateListener { _, state ->
            if (state == TestState.JUST_COMPLETED) done.countDown()
        }, monitor, config, null, null, null)
        SpeedTestTask.cancelled = false
        TestState.reset()
        engine.addStep(step(TaskQueue()))
        engine.result = SpeedMeasurementResult(monitor.getConnectionType())
        engine.pendingSteps.removeAt(0).execute(engine.result, context)
        engine.state = startState
        val limit = config.pingMaxDuration.toLong() + config.downloadTimeout + config.uploadTimeout +
            config.downloadStepCount + config.uploadPingCount
        return if (done.await(limit, TimeUnit.MILLISECONDS)) engine.result else null
    }
}
