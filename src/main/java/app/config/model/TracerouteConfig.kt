package app.config.model

/**
 * Defaults give up to 30 hops with 3 requests each, waiting 100 to 1000 ms per reply.
 */
data class TracerouteConfig(
    @JvmField val endpoints: List<String>? = emptyList(), // Nullable, can be a null list or an empty list
    @JvmField val maxHops: Int = 30,
    @JvmField val sendRequestNumberTimes: Int = 3,
    @JvmField val minWaitResponseMs: Long = 100,
    @JvmField val maxWaitResponseMs: Long = 1000
)
