/*
 * Holds the CrossTaskDelayConfig entries, which default to an empty list rather than null.
 */
package app.config.model

data class TaskConfig(
    @JvmField val crossTaskDelays: List<CrossTaskDelayConfig> = emptyList()
)
