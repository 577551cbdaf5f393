/*
 * Pairs a millisecond delay with trigger names, defaulting to zero and an empty list.
 */
package app.config.model

data class CrossTaskDelayConfig(
    @JvmField val delayInMillis: Long = 0L,
    @JvmField val triggers: List<String> = listOf(),
)
