package app.job.backoff

/**
 * How a repeating schedule is laid out; the ordinal selects the retry policy
 * (RetryPolicySelector: 0 first policy, 1 second policy).
 */
enum class ScheduleType {
    ROLLING_WINDOW,
    FIXED_WINDOW;

    companion object {
        /** Unknown or missing values give the default, ROLLING_WINDOW. */
        @JvmStatic
        fun fromValue(value: String?): ScheduleType =
            values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: ROLLING_WINDOW
    }
}
