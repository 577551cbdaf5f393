/*
 * Holds server-selection latency thresholds and three nullable server lists for download, upload
 * and latency. Each list defaults to a new empty ArrayList, so a default instance lists no
 * servers.
 */
package app.config.model

/**
 * Threshold defaults vary by suffix: 90 with no suffix, 415 for 2g and 2gp, 95 for 3g, 80 for 3gp
 * and 50 for 4g.
 */
data class TestConfig(
    @JvmField val serverSelectionLatencyThreshold: Int = 90,
    @JvmField val serverSelectionLatencyThreshold2g: Int = 415,
    @JvmField val serverSelectionLatencyThreshold2gp: Int = 415,
    @JvmField val serverSelectionLatencyThreshold3g: Int = 95,
    @JvmField val serverSelectionLatencyThreshold3gp: Int = 80,
    @JvmField val serverSelectionLatencyThreshold4g: Int = 50,
    @JvmField val serverSelectionMethod: String? = "",
    @JvmField val waitForDnsResolutionBeforeStartingLatencyTest: Boolean = false,
    @JvmField val downloadServers: List<TestServer>? = ArrayList(),
    @JvmField val uploadServers: List<TestServer>? = ArrayList(),
    @JvmField val latencyServers: List<TestServer>? = ArrayList(),
)
