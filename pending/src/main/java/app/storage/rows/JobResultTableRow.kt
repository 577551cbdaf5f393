package app.storage.rows

data class JobResultTableRow(
        val id: Long,
        val taskId: Long,
        val taskName: String?,
        val type: String?,
        val timeInMillis: Long,
        val data: String?)
