package app.storage.rows

data class TaskStatsTableRow(
        val id: Long,
        val taskName: String?,
        val networkType: Int,
        val networkConnectionType: Int,
        val consumptionForDay: String?,
        val foregroundExecutionCount: Int,
        val backgroundExecutionCount: Int,
        val foregroundDataUsage: String?,
        val backgroundDataUsage: String?,
        val foregroundDownloadDataUsage: String?,
        val backgroundDownloadDataUsage: String?,
        val foregroundUploadDataUsage: String?,
        val backgroundUploadDataUsage: String?)
