package app.config.model

/**
 * Defaults give up to 30 hops with 3 requests each, waiting 100 to 1000 ms per reply.
 */
data class TracerouteConfig(
    val endpoints: List<String>? = emptyList(), // Nullable, can be a null list or an empty list
    val maxHops: Int = 30,
    val sendRequestNumberTimes: Int = 3,
    val minWaitResponseMs: Long = 100,
    val maxWaitResponseMs: Long = 1000
)
