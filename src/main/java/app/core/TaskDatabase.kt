package app.core

import app.database.tables.BroadcastReceiversTable
import app.job.backoff.JobSchedule
import app.storage.DbReceiverRepository
import app.storage.DbTaskRepository
import app.storage.JobDao
import app.storage.ReceiverDao
import app.storage.TaskRepository
import app.storage.TaskStorage
import app.storage.rows.BroadcastReceiverTableRow
import app.storage.rows.JobResultTableRow
import app.storage.rows.TaskTableRow
import app.task.scheduler.Task
import app.task.scheduler.TaskState
import org.json.JSONArray
import org.json.JSONObject
import sdk.receiver.ReceiverInfo
import serialization.Converter
import serialization.TaskConverter
import serialization.TaskFactory
import task.JobResultCallback

/**
 * Builds the task SDK's stores on its SQLite database: scheduled and running tasks, job results
 * waiting to be sent, and the registered trigger receivers.
 */
object TaskDatabase {

    @JvmStatic
    fun taskStorage(components: AppDatabase): JobDao = TaskStorage(
        components.getDatabase(), TaskRowMapper(components), components.getTaskQueryHelper(),
        components.getSecondaryTaskQueryHelper(), components.keyValueStore
    )

    @JvmStatic
    fun jobResults(components: AppDatabase): TaskRepository =
        DbTaskRepository(components.getDatabase(), JobResultRowMapper(), components.getJobResultQueryHelper())

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun receivers(components: AppDatabase): ReceiverDao = DbReceiverRepository(
        components.getDatabase(), ReceiverRowMapper(), BroadcastReceiversTable() as model.QueryHelper<BroadcastReceiverTableRow>
    )

    @JvmStatic
    fun taskFactory(components: AppDatabase): TaskFactory = TaskFactory(
        components.clock,
        components.connectionSource,
        components.logEntryMapper(),
        components.taskRepository(),
        TaskConverter(),
        components.taskEventStore(),
        components.toggle(),
        components.listenerRegistry(),
        components.monitor(),
        components.resultCallback(),
        null
    )
}

/**
 * A task and its table row: triggers and jobs are kept as JSON arrays of their names and are
 * built again, as TaskFactory builds them, when the row is read.
 */
class TaskRowMapper(private val components: AppDatabase) : Converter<TaskTableRow, Task> {

    override fun convert(row: TaskTableRow): Task {
        val schedule = JobSchedule(
            row.scheduleType ?: JobSchedule().scheduleType, row.timeAdded, row.initialDelay, row.repeatPeriod,
            row.repeatCount, row.startingExecuteTime, row.lastSuccessfulExecuteTime, row.scheduleTime, row.spacingDelay,
            row.currentExecuteCount, row.backoffEnabled, row.rescheduleForTriggers, row.manualExecution,
            row.consentRequired, row.isScheduledInPipeline
        )
        return Task(
            row.id, row.name ?: "", row.dataEndpoint ?: "",
            components.connectionSource.createTriggers(names(row.executeTriggers)),
            components.connectionSource.createTriggers(names(row.interruptionTriggers)),
            schedule, names(row.jobs).mapNotNull { components.logEntryMapper().createJobByName(it) },
            components.taskRepository(), components.taskEventStore(), components.toggle(), components.monitor(),
            components.listenerRegistry(), components.resultCallback(),
            TaskState.values().firstOrNull { it.name == row.state }, false, false,
            row.isNetworkIntensive, row.useCrossTaskDelay, row.rescheduleOnFailFromThisTaskOnwards
        )
    }

    override fun convertBack(task: Task): TaskTableRow {
        val s = task.schedule
        return TaskTableRow(
            task.id, task.name, task.dataEndpoint, JSONArray(task.executeTriggers.map { it.triggerType.name }).toString(),
            JSONArray(task.interruptionTriggers.map { it.triggerType.name }).toString(), s.initialDelay, s.repeatPeriod,
            s.spacingDelay, s.repeatCount, JSONArray(task.logEntries.map { it.getDescription() }).toString(), s.scheduleType,
            s.startTime, s.startingExecuteTime, s.lastSuccessfulExecutionTime, s.scheduleExecutionTime,
            s.currentExecutionCount, task.state.name, s.backoffEnabled, s.waitsForTriggers, s.manualExecution,
            s.requiresConsent, s.isRemote, task.isNetworkIntensive, task.rescheduleOnFail, task.useCrossTaskDelay
        )
    }

    private fun names(json: String?): List<String> =
        if (json.isNullOrEmpty()) emptyList() else JSONArray(json).let { a -> (0 until a.length()).map { a.getString(it) } }
}

/**
 * A job result and its row: the result's JSON (JobResultCallback.value) under its job type. Each
 * row has its own id, also used as its task id, so the results of one type are read and deleted
 * one by one.
 */
class JobResultRowMapper : Converter<JobResultTableRow, JobResultCallback> {
    private var lastId = 0L

    override fun convert(row: JobResultTableRow): JobResultCallback = StoredResult(JSONObject(row.data ?: "{}"))

    @Synchronized
    override fun convertBack(result: JobResultCallback): JobResultTableRow {
        lastId = maxOf(lastId + 1, System.currentTimeMillis())
        return JobResultTableRow(lastId, lastId, result.type, result.type, result.createdAt, result.value())
    }
}

/** A result read back from its row; it writes the fields it was stored with. */
class StoredResult(private val json: JSONObject) : JobResultCallback() {
    override fun populate(jsonObject: JSONObject) {
        json.keys().forEach { jsonObject.put(it, json.get(it)) }
    }

    override fun getExtra(): String = json.optString("extra")

    override fun getCreatedAt(): Long = json.optLong("created_at")

    override fun getType(): String = json.optString("type")
}

/** A receiver type and its row: its ordinal as id and its name. */
class ReceiverRowMapper : Converter<BroadcastReceiverTableRow, ReceiverInfo> {
    override fun convert(row: BroadcastReceiverTableRow): ReceiverInfo? =
        ReceiverInfo.values().firstOrNull { it.name == row.name }

    override fun convertBack(info: ReceiverInfo): BroadcastReceiverTableRow =
        BroadcastReceiverTableRow(info.ordinal.toLong(), info.name)
}
