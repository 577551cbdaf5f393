package app.config.model

/**
 * Defaults to no delay and an empty trigger list.
 */
data class CrossTaskDelayConfig(
    val delayInMillis: Long = 0L,
    val triggers: List<String>? = listOf(),
)
