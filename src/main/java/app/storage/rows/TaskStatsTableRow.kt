/*
 * Immutable per-task statistics row. Execution counts and network kinds are Ints, while daily
 * consumption and every foreground, background, download and upload usage figure is nullable text.
 */
package app.storage.rows

data class TaskStatsTableRow(
        @JvmField val id: Long,
        @JvmField val taskName: String?,
        @JvmField val networkType: Int,
        @JvmField val networkConnectionType: Int,
        @JvmField val consumptionForDay: String?,
        @JvmField val foregroundExecutionCount: Int,
        @JvmField val backgroundExecutionCount: Int,
        @JvmField val foregroundDataUsage: String?,
        @JvmField val backgroundDataUsage: String?,
        @JvmField val foregroundDownloadDataUsage: String?,
        @JvmField val backgroundDownloadDataUsage: String?,
        @JvmField val foregroundUploadDataUsage: String?,
        @JvmField val backgroundUploadDataUsage: String?)
