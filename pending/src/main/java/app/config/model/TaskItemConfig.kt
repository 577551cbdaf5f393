package app.config.model

/**
 * Only isNetworkIntensive and useCrossTaskDelay are non-null; every other field, including the
 * schedule, may be absent.
 */
data class TaskItemConfig(
    // identifier for this task
    val name: String?,
    val dataEndpoint: String?,
    val schedule: ScheduleConfig?,
    val jobs: List<String>?,
    val executionTriggers: List<String>?,

    val interruptionTriggers: List<String>?,
    val isNetworkIntensive: Boolean,

    val useCrossTaskDelay: Boolean,
    val rescheduleOnFailFromThisTaskOnwards: String?
)
