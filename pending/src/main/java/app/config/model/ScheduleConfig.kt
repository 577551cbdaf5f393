package app.config.model

/**
 * Defaults give an immediate start, no repeat period, repeatCount -1, and consent required.
 */
data class ScheduleConfig(
    val initialDelayInMillis: Long = 0,
    val repeatPeriodInMillis: Long = 0,
    val repeatCount: Int = -1,
    val backoffEnabled: Boolean = false,
    val manualExecution : Boolean = false,
    val consentRequired: Boolean = true,
    val scheduleType: String? = "ROLLING_WINDOW",
    val spacingDelayInMillis: Long = 0
)
