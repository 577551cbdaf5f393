package app.config.model

/**
 * Latency thresholds are per network generation, with 2g defaults far looser than 4g; server lists
 * default to empty, and selection method defaults to an empty string.
 */
data class TestConfig(
    val serverSelectionLatencyThreshold: Int = 90,
    val serverSelectionLatencyThreshold2g: Int = 415,
    val serverSelectionLatencyThreshold2gp: Int = 415,
    val serverSelectionLatencyThreshold3g: Int = 95,
    val serverSelectionLatencyThreshold3gp: Int = 80,
    val serverSelectionLatencyThreshold4g: Int = 50,
    val serverSelectionMethod: String? = "",
    val waitForDnsResolutionBeforeStartingLatencyTest: Boolean = false,
    val downloadServers: List<TestServer>? = ArrayList(),
    val uploadServers: List<TestServer>? = ArrayList(),
    val latencyServers: List<TestServer>? = ArrayList(),
)
