package sdk.event

/**
 * One task run's data usage on one network, handed to the task's result callback
 * (DailyConsumptionStore sums it into the day's task_stats row); consumptionForDay is the run's time.
 */
data class ResultEvent(
    @JvmField val taskName: String?,
    @JvmField val networkType: Int,
    @JvmField val networkConnectionType: Int,
    @JvmField val consumptionForDay: Long,
    @JvmField val foregroundExecutionCount: Int,
    @JvmField val backgroundExecutionCount: Int,
    @JvmField val foregroundDataUsage: Long,
    @JvmField val backgroundDataUsage: Long,
    @JvmField val foregroundDownloadDataUsage: Long,
    @JvmField val backgroundDownloadDataUsage: Long,
    @JvmField val foregroundUploadDataUsage: Long,
    @JvmField val backgroundUploadDataUsage: Long
)
