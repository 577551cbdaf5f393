package app.job.backoff

/**
 * The schedule of a task; the fields follow the task table columns
 * (TaskTableRow) in constructor order.
 */
data class JobSchedule(
    @JvmField val scheduleType: ScheduleType = ScheduleType.ROLLING_WINDOW,
    @JvmField val startTime: Long = 0L,
    @JvmField val initialDelay: Long = 0L,
    @JvmField val repeatPeriod: Long = 0L,
    @JvmField val repeatCount: Int = -1,
    @JvmField val startingExecuteTime: Long = 0L,
    @JvmField val lastSuccessfulExecutionTime: Long = -1L,
    @JvmField val scheduleExecutionTime: Long = 0L,
    @JvmField val spacingDelay: Long = 0L,
    @JvmField val currentExecutionCount: Int = 0,
    @JvmField val backoffEnabled: Boolean = false,
    @JvmField val waitsForTriggers: Boolean = false,
    @JvmField val manualExecution: Boolean = false,
    @JvmField val requiresConsent: Boolean = true,
    @JvmField val isRemote: Boolean = false
) {
    val timeAdded: Long get() = startTime
    @JvmField val nextRunTime: Long = scheduleExecutionTime
    @JvmField val lastRunTime: Long = lastSuccessfulExecutionTime
    @JvmField val retryCount: Int = currentExecutionCount
    /** Repeats are laid on a grid of the repeat period. */
    @JvmField val retryInterval: Long = repeatPeriod
    /** At least the spacing delay lies between two runs. */
    @JvmField val minInterval: Long = spacingDelay
    /** -1 repeats without end. */
    @JvmField val maxRetries: Int = repeatCount
    @JvmField val deadline: Long = scheduleExecutionTime
    val executionCount: Int get() = currentExecutionCount
    val maxDelay: Long get() = repeatPeriod
    /** The last run start counts as the last successful run (-1 before any run). */
    val lastSuccessTime: Long get() = lastSuccessfulExecutionTime
    /** Backoff tasks are exempt from the usual delays and run on the time since their last run. */
    val exempt: Boolean get() = backoffEnabled
    /** Triggers are registered for schedules that may run without consent. */
    val requiresPower: Boolean get() = !requiresConsent
    /** Time left until the next run, never negative. */
    val delayMillis: Long get() = maxOf(0L, scheduleExecutionTime - System.currentTimeMillis())

    /** A repeating schedule counts as active. */
    fun isActive(): Boolean = repeatPeriod > 0

    /** Manual schedules run one at a time. */
    fun isExclusive(): Boolean = manualExecution

    companion object {
        /** A manual task's schedule: one run (rescheduled once as done, then exhausted). */
        @JvmField
        val DEFAULT = JobSchedule(repeatCount = 1, isRemote = true)
    }
}
