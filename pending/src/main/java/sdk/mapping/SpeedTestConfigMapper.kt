/*
 * Turns a SpeedTestSettings value, passed in as Any, into a SpeedTestConfig that holds download,
 * upload and latency settings and endpoint lists. convert casts the input, builds one empty
 * SpeedTestConfig, and has mapBasics, mapTestParams and mapNetworkLimits fill it in before it sets
 * the server selection mode. Those three helpers write separate groups of fields, so their order
 * does not change the result. If any step throws, the error is logged and a default
 * SpeedTestConfig is returned instead of the half-filled one.
 */
package sdk.mapping

import app.core.logging.Logger
import com.telemetry.sdk.common.speedtest.SpeedTestConfig
import com.telemetry.sdk.common.speedtest.SpeedTestEndpoint
import com.telemetry.sdk.common.speedtest.SpeedTestMode
import serialization.ConfigCache
import com.telemetry.sdk.core.config.SpeedTestSettings
import app.config.model.TestServer
import app.util2.toRadioTechnology
import app.net.MobileGeneration
import java.util.Locale

class SpeedTestConfigMapper(val logger: Logger) : ConfigCache<Any, Any> {
    override fun convert(config: Any): Any {
        // The cast is outside the try block, so input that is not SpeedTestSettings throws a
        // ClassCastException to the caller and is not logged.
        config as SpeedTestSettings
        try {
            val speedTestConfig = SpeedTestConfig()
            mapBasics(config, speedTestConfig)
            mapTestParams(config, speedTestConfig)
            mapNetworkLimits(config, speedTestConfig)
            // The text is upper-cased with Locale.US so that casing does not depend on the device
            // locale (Turkish "i", for example), and then it is matched by exact enum name; a
            // value with no matching constant makes valueOf throw IllegalArgumentException, which
            // leads to the fallback below.
            speedTestConfig.serverSelectionMethod = SpeedTestMode.valueOf(config.testConfig.serverSelectionMethod.toUpperCase(Locale.US))
            return speedTestConfig
        } catch (e: Exception) {
            logger.logError("SpeedTestConfigMapper: Cannot mapTo speedTestConfig object", e)
            // Whatever the helpers set before the failure is thrown away, so callers get either a
            // fully mapped config or a default one.
            return SpeedTestConfig()
        }
    }

    /**
     * Copies the download settings and changes each configured download server into an endpoint.
     */
    fun mapBasics(config: SpeedTestSettings, speedTestConfig: SpeedTestConfig) {
        speedTestConfig.downloadThreads = config.downloadThreads
        speedTestConfig.downloadServers = mapServers(config.testConfig.downloadServers)
        speedTestConfig.downloadTimeout = config.downloadTimeout
        speedTestConfig.downloadDurationBg = config.downloadDurationBg
        speedTestConfig.downloadDurationFg = config.downloadDurationFg
        speedTestConfig.downloadDurationFgWifi = config.downloadDurationFgWifi
        speedTestConfig.downloadThresholdInKilobytes = config.downloadThresholdInKilobytes
    }

    /**
     * Copies the ping settings and latency servers, then works out one latency threshold per
     * network type.
     */
    fun mapNetworkLimits(config: SpeedTestSettings, speedTestConfig: SpeedTestConfig) {
        speedTestConfig.latencyServers = mapServers(config.testConfig.latencyServers)
        speedTestConfig.pingWaitTime = config.pingWaitTime
        speedTestConfig.numPings = config.numPings
        speedTestConfig.pingMaxDuration = config.pingMaxDuration
        speedTestConfig.pingTimeout = config.pingTimeout
        // Each when below passes a fixed network id to toRadioTechnology and uses the returned
        // generation to choose a threshold field, with UNKNOWN falling back to the generic
        // serverSelectionLatencyThreshold. None of them has an else branch, so the compiler
        // requires the six cases to cover every MobileGeneration value, and a new value needs a
        // branch in every block.
        val threshold = config.testConfig

        // Latency threshold for each network type id, picked by its mapped generation
        speedTestConfig.latencyThresholdUnknown = when (toRadioTechnology(0)) {
            MobileGeneration.TWO_G -> threshold.serverSelectionLatencyThreshold2g
            MobileGeneration.THREE_G -> threshold.serverSelectionLatencyThreshold3g
            MobileGeneration.THREE_G_P -> threshold.serverSelectionLatencyThreshold3gp
            MobileGeneration.TWO_G_P -> threshold.serverSelectionLatencyThreshold2gp
            MobileGeneration.FOUR_G -> threshold.serverSelectionLatencyThreshold4g
            MobileGeneration.UNKNOWN -> threshold.serverSelectionLatencyThreshold
        }
        speedTestConfig.latencyThresholdGprs = when (toRadioTechnology(1)) {
            MobileGeneration.TWO_G -> threshold.serverSelectionLatencyThreshold2g
            MobileGeneration.THREE_G -> threshold.serverSelectionLatencyThreshold3g
            MobileGeneration.THREE_G_P -> threshold.serverSelectionLatencyThreshold3gp
            MobileGeneration.TWO_G_P -> threshold.serverSelectionLatencyThreshold2gp
            MobileGeneration.FOUR_G -> threshold.serverSelectionLatencyThreshold4g
            MobileGeneration.UNKNOWN -> threshold.serverSelectionLatencyThreshold
        }
        speedTestConfig.latencyThresholdEdge = when (toRadioTechnology(2)) {
            MobileGeneration.TWO_G -> threshold.serverSelectionLatencyThreshold2g
            MobileGeneration.THREE_G -> threshold.serverSelectionLatencyThreshold3g
            MobileGeneration.THREE_G_P -> threshold.serverSelectionLatencyThreshold3gp
            MobileGeneration.TWO_G_P -> threshold.serverSelectionLatencyThreshold2gp
            MobileGeneration.FOUR_G -> threshold.serverSelectionLatencyThreshold4g
            MobileGeneration.UNKNOWN -> threshold.serverSelectionLatencyThreshold
        }
        speedTestConfig.latencyThresholdUmts = when (toRadioTechnology(3)) {
            MobileGeneration.TWO_G -> threshold.serverSelectionLatencyThreshold2g
            MobileGeneration.THREE_G -> threshold.serverSelectionLatencyThreshold3g
            MobileGeneration.THREE_G_P -> threshold.serverSelectionLatencyThreshold3gp
            MobileGeneration.TWO_G_P -> threshold.serverSelectionLatencyThreshold2gp
            MobileGeneration.FOUR_G -> threshold.serverSelectionLatencyThreshold4g
            MobileGeneration.UNKNOWN -> threshold.serverSelectionLatencyThreshold
        }
        speedTestConfig.latencyThresholdHsdpa = when (toRadioTechnology(8)) {
            MobileGeneration.TWO_G -> threshold.serverSelectionLatencyThreshold2g
            MobileGeneration.THREE_G -> threshold.serverSelectionLatencyThreshold3g
            MobileGeneration.THREE_G_P -> threshold.serverSelectionLatencyThreshold3gp
            MobileGeneration.TWO_G_P -> threshold.serverSelectionLatencyThreshold2gp
            MobileGeneration.FOUR_G -> threshold.serverSelectionLatencyThreshold4g
            MobileGeneration.UNKNOWN -> threshold.serverSelectionLatencyThreshold
        }
        // The result depends only on the constant passed to toRadioTechnology and on the settings,
        // not on the device's current network.
        speedTestConfig.latencyThresholdLte = when (toRadioTechnology(13)) {
            MobileGeneration.TWO_G -> threshold.serverSelectionLatencyThreshold2g
            MobileGeneration.THREE_G -> threshold.serverSelectionLatencyThreshold3g
            MobileGeneration.THREE_G_P -> threshold.serverSelectionLatencyThreshold3gp
            MobileGeneration.TWO_G_P -> threshold.serverSelectionLatencyThreshold2gp
            MobileGeneration.FOUR_G -> threshold.serverSelectionLatencyThreshold4g
            MobileGeneration.UNKNOWN -> threshold.serverSelectionLatencyThreshold
        }
    }

    /**
     * Upload counterpart of mapBasics: copies thread count, durations, timeout and threshold, and
     * maps the upload servers.
     */
    fun mapTestParams(config: SpeedTestSettings, speedTestConfig: SpeedTestConfig) {
        speedTestConfig.uploadThreads = config.uploadThreads
        speedTestConfig.uploadServers = mapServers(config.testConfig.uploadServers)
        speedTestConfig.uploadDurationBg = config.uploadDurationBg
        speedTestConfig.uploadDurationFg = config.uploadDurationFg
        speedTestConfig.uploadDurationFgWifi = config.uploadDurationFgWifi
        speedTestConfig.uploadTimeout = config.uploadTimeout
        speedTestConfig.uploadThresholdInKilobytes = config.uploadThresholdInKilobytes
    }

    /**
     * Keeps the input order and copies each server's name and endpoint as they are; an empty list
     * gives an empty mutable list.
     */
    fun mapServers(servers: List<TestServer>): MutableList<SpeedTestEndpoint> {
        val mapped = ArrayList<SpeedTestEndpoint>(servers.size)

        for (server in servers) {
            mapped.add(SpeedTestEndpoint(server.name, server.endpoint))
        }

        return mapped
    }
}
