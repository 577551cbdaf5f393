package app.talravan.result

/**
 * One endpoint's figures of a latency job: endpoint, host, timing statistics (ms) and the raw
 * results.
 */
data class TaskProgress(
    @JvmField val endpointName: String?,
    @JvmField val endpointUrl: String?,
    @JvmField val hostname: String?,
    @JvmField val mean: Float?,
    @JvmField val median: Float?,
    @JvmField val min: Int?,
    @JvmField val max: Int?,
    @JvmField val nr: Int?,
    @JvmField val full: String?,
    @JvmField val ip: String?,
    @JvmField val success: Float?,
    @JvmField val results: String?
)
