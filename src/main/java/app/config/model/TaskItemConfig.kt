/*
 * Describes one task: its name, data endpoint, ScheduleConfig and string lists of jobs, execution
 * triggers and interruption triggers. No parameter has a default, and only
 * rescheduleOnFailFromThisTaskOnwards may be null.
 */
package app.config.model

data class TaskItemConfig(
    // identifier for this task
    @JvmField val name: String,
    @JvmField val dataEndpoint: String,
    @JvmField val schedule: ScheduleConfig,
    @JvmField val jobs: List<String>,
    @JvmField val executionTriggers: List<String>,

    @JvmField val interruptionTriggers: List<String>,
    @JvmField val isNetworkIntensive: Boolean,

    @JvmField val useCrossTaskDelay: Boolean,
    @JvmField val rescheduleOnFailFromThisTaskOnwards: String?
)
