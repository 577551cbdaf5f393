/*
 * Persists scheduler tasks in a Database across two QueryHelper tables, a task table and a pending
 * table, using the mapper to convert rows to Task objects and back, and keeps a last run time in
 * the key-value store. Database access is guarded by the database monitor; JVM monitors are
 * reentrant, so locked methods that call each other do not deadlock. Construction creates the
 * pending table and returns started tasks to waiting before any other method can run.
 */
package app.storage

import app.core.storage.prefs.KeyValueStore
import database.Database
import app.util2.query
import app.storage.rows.TaskTableRow
import model.QueryHelper
import serialization.Converter
import app.task.scheduler.Task
import app.task.scheduler.TaskState
import app.job.trigger.Trigger

class TaskStorage(
    private val database: Database,
    private val mapper: Converter<TaskTableRow, Task>,
    private val pendingTable: QueryHelper<TaskTableRow>,
    private val taskTable: QueryHelper<TaskTableRow>,
    private val keyValueStore: KeyValueStore
) : JobDao {

    init {
        synchronized(database) {
            database.createTable(pendingTable)

            // resetRunningTasks takes no lock itself, so it relies on this block holding the
            // monitor.
            resetRunningTasks()
        }
    }

    override fun getAll(): List<Task> {
        synchronized(database) {
            return database.query(taskTable).map { mapper.convert(it) }
        }
    }

    override fun insert(task: Task): Long {
        synchronized(database) {
            // Deletes task-table rows with the same name first, so the insert replaces a task by
            // name instead of duplicating it.
            getRetryCount(task)
            val mapped = mapper.convertBack(task)

            val values = taskTable.toContentValues(mapped)

            return database.insert(taskTable, values)
        }
    }

    /**
     * update sets started to true and refresh sets it to false, both through updateStartedFlag.
     */
    override fun update(task: Task): Task = updateStartedFlag(task = task, started = true)

    override fun contains(task: Task): Boolean = existsIn(
        task = task,
        table = taskTable
    )

    /**
     * Only checks the pending table for a row with the same name.
     */
    override fun delete(task: Task): Boolean = existsIn(
        task = task,
        table = pendingTable
    )

    override fun upsert(task: Task): Long {
        synchronized(database) {
            task.validateTask()
            // Pending rows are always written in the STARTED state, whatever state the task
            // carries.
            val mapped = mapper.convertBack(
                task.withState(
                    TaskState.STARTED
                )
            )

            val values = pendingTable.toContentValues(mapped)

            return database.insert(pendingTable, values)
        }
    }

    override fun findByName(name: String): Task? = synchronized(database) {
        // Loads every task-table row and filters by name in memory.
        database.query(taskTable).firstOrNull { it.name == name }?.let { row ->
            mapper.convert(row)
        }
    }

    override fun getStatus(task: Task): Int {
        synchronized(database) {
            // Gives the stored currentExecuteCount, or -1 when no row has this id.
            return database.findById(taskTable, task.id)?.currentExecuteCount
                ?: -1
        }
    }

    override fun getPriority(task: Task): Int {
        synchronized(database) {
            // Deletes pending rows with a matching name and returns deleteWhere's result.
            return database.deleteWhere(pendingTable, "name", listOf(task.name)
            )
        }
    }

    override fun getPending(): List<Task> {
        synchronized(database) {
            return database.query(pendingTable).map {
                mapper.convert(it)
            }
        }
    }

    override fun getNextRunTime(task: Task): Long {
        synchronized(database) {
            // Uses the same replace-by-name sequence as insert, with validateTask also run before
            // mapping.
            getRetryCount(task)

            task.validateTask()
            val mapped = mapper.convertBack(task)

            val values = taskTable.toContentValues(mapped)

            return database.insert(taskTable, values)
        }
    }

    /**
     * Returns 0 until deleteById has stored a time under this key.
     */
    override fun getLastRunTime(): Long = keyValueStore.getLong(
        key = "last_intensive_task_run_time",
        default = 0L
    )

    override fun deleteById(time: Long) {
        keyValueStore.putLong(key = "last_intensive_task_run_time", value = time)
    }

    override fun refresh(task: Task): Task = updateStartedFlag(task = task, started = false)

    /**
     * Removes task-table rows with a matching name; insert and getNextRunTime rely on this
     * deletion.
     */
    override fun getRetryCount(task: Task): Int {
        synchronized(database) {
            return database.deleteWhere(taskTable, "name", listOf(task.name)
            )
        }
    }

    override fun getCountFor(trigger: Trigger): Int {
        val count = synchronized(database) {
            // A task present in both tables is counted once for each table.
            countMatching(getPending(), trigger) + countMatching(getAll(), trigger)
        }
        return count
    }

    override fun count(): Int {
        synchronized(database) {
            return database.count(taskTable)
        }
    }

    fun findExisting(task: Task): Task? {
        synchronized(database) {
            // Filters on the name column inside the query rather than in memory.
            return database.query(taskTable, listOf("name"), listOf(task.name)
            ).firstOrNull()?.let { mapper.convert(it) }
        }
    }

    fun countMatching(tasks: List<Task>, trigger: Trigger): Int {
        synchronized(database) {
            // Each task adds 1 when the trigger is in executeTriggers and 1 more when it is in
            // interruptionTriggers, so a task with it in both lists adds 2.
            return tasks.sumOf {
                (if (it.executeTriggers.contains(trigger)) 1 else 0) +
                    (if (it.interruptionTriggers.contains(trigger)) 1 else 0)
            }
        }
    }

    fun existsIn(task: Task, table: QueryHelper<TaskTableRow>): Boolean {
        synchronized(database) {
            val result = database.query(table)
                .any { it.name == task.name }

            task.validateTask()

            return result
        }
    }

    fun resetRunningTasks() {
        // Tasks still marked as started are put back to wait for their triggers
        val failedBefore = database.query(taskTable, listOf("state"), listOf(TaskState.STARTED.toString())
        )

        // Only the state changes, and rows are rewritten by id, so every other column keeps its
        // stored value.
        failedBefore.map { row ->
            row.copy(state = TaskState.WAITING_FOR_TRIGGERS.toString())
        }.forEach {
            val values = taskTable.toContentValues(it)

            database.updateById(taskTable, values, it.id)
        }
    }

    fun updateStartedFlag(task: Task, started: Boolean): Task {
        synchronized(database) {
            // Existence is checked by name, but the update is written by the passed task's id, so
            // that id must match the stored row.
            val existing = findExisting(task)

            if (existing != null) {
                val updated = task.copy(started = started)
                val mapped = mapper.convertBack(updated)

                val values = taskTable.toContentValues(mapped)

                database.updateById(taskTable, values, mapped.id)
                return updated
            } else {
                // Unknown tasks come back unchanged, with started untouched.
                return task
            }
        }
    }
}
