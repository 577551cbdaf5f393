package app.core

import app.job.trigger.Trigger
import app.job.trigger.TriggerStore
import app.jobs.factory.JobRegistry
import app.jobs.factory.MediationType
import app.storage.JobDao
import app.storage.TaskRepository
import app.task.scheduler.Task
import app.task.scheduler.TaskState
import serialization.TaskConverter
import serialization.TaskFactory
import task.JobResultCallback
import task.LogEntry

/**
 * Builds the task SDK's stores. Until the SDK's SQLite tables are joined, the stores keep their
 * rows in memory for the life of the SDK process.
 */
object TaskDatabase {

    @JvmStatic
    fun taskStorage(components: AppDatabase): JobDao = MemoryTaskStore(components)

    @JvmStatic
    fun jobResults(): TaskRepository = MemoryJobResultStore()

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

/** Scheduled tasks (by name) and running tasks, as JobDao reads them. */
class MemoryTaskStore(private val components: AppDatabase) : JobDao {
    private val scheduled = LinkedHashMap<String, Task>()
    private val running = LinkedHashMap<String, Task>()
    private var lastIntensiveRun = 0L

    @Synchronized override fun getAll(): List<Task> = scheduled.values.toList()

    @Synchronized override fun getNextRunTime(task: Task): Long {
        task.validateTask()
        scheduled[task.name] = task
        return task.id
    }

    @Synchronized override fun upsert(task: Task): Long {
        task.validateTask()
        running[task.name] = task.copy().also { it.state = TaskState.STARTED }
        return task.id
    }

    @Synchronized override fun insert(task: Task): Long = getNextRunTime(task)

    @Synchronized override fun update(task: Task): Task = updateStarted(task, true)

    @Synchronized override fun getLastRunTime(): Long = lastIntensiveRun

    /** Running tasks are the pending ones; "delete" answers whether the task runs now. */
    @Synchronized override fun delete(task: Task): Boolean = running.containsKey(task.name)

    @Synchronized override fun findByName(s: String): Task? = scheduled[s]

    @Synchronized override fun deleteById(id: Long) {
        lastIntensiveRun = id
    }

    @Synchronized override fun getPending(): List<Task> = running.values.toList()

    @Synchronized override fun getCountFor(trigger: Trigger): Int =
        (running.values + scheduled.values).sumOf {
            (if (it.executeTriggers.contains(trigger)) 1 else 0) +
                (if (it.interruptionTriggers.contains(trigger)) 1 else 0)
        }

    /** Takes the finished task out of the running ones. */
    @Synchronized override fun refresh(task: Task): Task {
        running.remove(task.name)
        return updateStarted(task, false)
    }

    @Synchronized override fun getPriority(task: Task): Int = if (running.containsKey(task.name)) 1 else 0

    @Synchronized override fun contains(task: Task): Boolean = scheduled.containsKey(task.name)

    @Synchronized override fun getRetryCount(task: Task): Int = if (scheduled.containsKey(task.name)) 1 else 0

    @Synchronized override fun count(): Int = scheduled.size

    @Synchronized override fun getStatus(task: Task): Int =
        scheduled[task.name]?.schedule?.currentExecutionCount ?: -1

    private fun updateStarted(task: Task, started: Boolean): Task {
        if (!scheduled.containsKey(task.name)) return task
        val updated = task.copy(started = started)
        scheduled[task.name] = updated
        return updated
    }
}

/** Job results by task id and name. */
class MemoryJobResultStore : TaskRepository {
    private data class Entry(val id: Long, val name: String, val result: JobResultCallback)

    private val entries = ArrayList<Entry>()
    private var nextId = 1L

    @Synchronized override fun insert(task: JobResultCallback): Long {
        val id = nextId++
        entries.add(Entry(id, task.type, task))
        return id
    }

    @Synchronized override fun findIdsByName(taskName: String): List<Long> =
        entries.filter { it.name == taskName }.map { it.id }

    @Synchronized override fun exists(taskId: Long, name: String): Boolean =
        entries.any { it.id == taskId && it.name == name }

    @Synchronized override fun getAllNames(): List<String> = entries.map { it.name }.distinct()

    @Synchronized override fun getByIds(ids: List<Long>): List<JobResultCallback> =
        entries.filter { ids.contains(it.id) }.map { it.result }

    @Synchronized override fun deleteTask(id: Long, name: String) {
        entries.removeAll { it.id == id && it.name == name }
    }
}
