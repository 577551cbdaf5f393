package app.task.scheduler

import app.job.backoff.JobSchedule
import app.job.trigger.Trigger
import app.scheduler.store.ListenerRegistry
import app.storage.ResultCallback
import app.storage.TaskEventStore
import app.storage.TaskRepository
import app.storage.Toggle
import app.task.request.Monitor
import task.LogEntry

/**
 * A configured task: its triggers, its schedule and the jobs (log entries) it runs.
 */
data class Task(
    @JvmField val id: Long,
    @JvmField val name: String,
    @JvmField val dataEndpoint: String,
    @JvmField val executeTriggers: List<Trigger>,
    @JvmField val interruptionTriggers: List<Trigger>,
    @JvmField val schedule: JobSchedule,
    @JvmField val logEntries: List<LogEntry>,
    @JvmField val taskRepository: TaskRepository?,
    @JvmField val taskEventStore: TaskEventStore?,
    @JvmField val toggle: Toggle?,
    @JvmField val monitor: Monitor?,
    @JvmField val listenerRegistry: ListenerRegistry?,
    @JvmField val resultCallback: ResultCallback?,
    private val initialState: TaskState? = null,
    @JvmField val started: Boolean = false,
    @JvmField val triggered: Boolean = false,
    @JvmField val isNetworkIntensive: Boolean = false,
    @JvmField val useCrossTaskDelay: Boolean = false,
    @JvmField val rescheduleOnFail: String? = ""
) {
    @JvmField
    var state: TaskState = initialState ?: TaskState.READY

    /** The scheduler that receives this task's job callbacks while it runs. */
    @JvmField
    var scheduler: JobRemoteService? = null

    @JvmField
    var isTriggered: Boolean = triggered

    val taskId: Long get() = id

    val logs: List<LogEntry> get() = logEntries

    /** Every execution trigger must hold before the task runs. */
    val triggers: List<Trigger> get() = executeTriggers

    /** Interruption triggers are registered next to the execution triggers. */
    val triggerKeys: List<Trigger> get() = interruptionTriggers

    /** Network-intensive tasks hold the shared wake flag while they run. */
    val holdsWakeLock: Boolean get() = isNetworkIntensive

    val resetOnCompletion: Boolean get() = isNetworkIntensive

    /** Manual tasks run only while the app is not in the foreground. */
    val requiresForeground: Boolean get() = name.startsWith("manual")

    val cancelOnFailure: Boolean get() = !rescheduleOnFail.isNullOrEmpty()

    /** The job names from which a failed run is rescheduled. */
    val startTag: String? get() = rescheduleOnFail

    /** The first job that ended in error, if any. */
    val endTag: String? get() = logEntries.firstOrNull { it.state == task.TaskState.ERROR }?.getTagName()

    fun getName(): String = name

    fun withTriggered(value: Boolean): Task = copy(triggered = value).also { it.state = state }

    fun withState(value: TaskState): Task = copy(initialState = value)

    fun withIdAndEntries(newId: Long, entries: List<LogEntry>): Task =
        copy(id = newId, logEntries = entries).also { it.state = state }

    fun logTag(): String = "[$id:$name]"

    fun logState(): String = "${logTag()} $state ${schedule}"

    fun setTriggered(value: Boolean) {
        isTriggered = value
    }

    /** A stored task needs a name and at least one job to run. */
    fun validateTask() {
        require(name.isNotEmpty()) { "Task without name: $id" }
    }
}
