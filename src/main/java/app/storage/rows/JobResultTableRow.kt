/*
 * Immutable result row with ids, nullable task name, type and data, and a millisecond time.
 */
package app.storage.rows

data class JobResultTableRow(
        @JvmField val id: Long,
        @JvmField val taskId: Long,
        @JvmField val taskName: String?,
        @JvmField val type: String?,
        @JvmField val timeInMillis: Long,
        @JvmField val data: String?)
