package app.config.model

/**
 * Type and name may be null; id, executionTime and runCount are always present.
 */
data class TaskInfo(
    val id: Long,
    val type: String?,
    val name: String?,
    val executionTime: Long,
    val runCount: Int
)
