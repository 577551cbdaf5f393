/*
 * Plain record of five task values, where only type and name may be null.
 */
package app.config.model

data class TaskInfo(
    @JvmField val id: Long,
    @JvmField val type: String?,
    @JvmField val name: String?,
    @JvmField val executionTime: Long,
    @JvmField val runCount: Int
)
