/*
 * Holds per-task timing and execution flags. Omitted arguments give zero initial delay, zero
 * period and zero spacing, repeatCount -1, consent required, manual execution and backoff off, and
 * schedule type "ROLLING_WINDOW".
 */
package app.config.model

data class ScheduleConfig(
    @JvmField val initialDelayInMillis: Long = 0,
    @JvmField val repeatPeriodInMillis: Long = 0,
    @JvmField val repeatCount: Int = -1,
    @JvmField val backoffEnabled: Boolean = false,
    @JvmField val manualExecution : Boolean = false,
    @JvmField val consentRequired: Boolean = true,
    @JvmField val scheduleType: String? = "ROLLING_WINDOW",
    @JvmField val spacingDelayInMillis: Long = 0
)
