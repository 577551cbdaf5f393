/*
 * Runs stored tasks through a decision pipeline and reschedules them as they finish. processTask
 * skips or stores each task, registers its triggers, and dispatches it according to the
 * ExecutionDecision from taskRunner.evaluate. The JobRemoteService callbacks lead into
 * onTaskFinished, which may reschedule the task, run it again through processTask, process the
 * wake-lock-holding tasks and fire the one-shot TimeListener stored for the task's name. Trigger
 * events outside the main process check pending triggers and then rerun every local task. Most
 * entry points synchronize on `lock`; JVM monitors are reentrant, so nested processTask calls made
 * while holding it do not block.
 */
package app.task.scheduler

import android.content.Context
import app.core.logging.Logger
import app.job.backoff.RetryPolicySelector
import app.job.trigger.TriggerBinder
import app.job.trigger.TriggerMatcher
import app.job.trigger.TriggerSyncManager
import task.JobResultCallback
import task.TaskLoggingRegistry
import app.task.dispatch.RetryPolicy
import app.scheduler.store.ResetFlag
import d.c.b.d.trigger.BaseTrigger
import app.secrets.AppContext
import app.storage.JobDao
import app.storage.PendingIdStore
import app.storage.TaskQueue
import app.storage.TimestampFormatter
import app.storage.Toggle

class TaskSchedulerImpl internal constructor(
    private val context: Context,
    private val connectivityState: AppContext,
    private val dispatcher: JobManager,
    private val taskStore: JobDao,
    private val runningTasks: TaskQueue,
    private val readyTaskQueue: PendingIdStore,
    private val taskRunner: ExecutionEvaluator,
    private val constraintTracker: TriggerMatcher,
    private val alarmScheduler: TriggerSyncManager,
    triggerBinder: TriggerBinder,
    private val taskLogging: TaskLoggingRegistry,
    private val retryPolicy: RetryPolicy,
    private val clockSource: TimestampFormatter,
    private val powerState: Toggle,
    private val scheduleMechanismProvider: RetryPolicySelector,
    private val wakeLock: ResetFlag,
    private val errorLogger: Logger
) : JobRemoteService, TriggerBinder.TriggerListener {
    /**
     * Keyed by task name, so registering a listener for a name that already has one replaces it.
     * The entry is removed the first time onTaskFinished runs for that name. Access is guarded by
     * this map's own monitor.
     */
    private val callbacks = HashMap<String, TimeListener>()
    /**
     * Shared monitor for processTask, onTaskFinished, runPendingTasks, runSortedTasks, onTriggered
     * and reset(list). Because it is reentrant, onTaskFinished can call processTask and
     * runDependentTasks while already holding it.
     */
    private val lock = Any()
    init {
        triggerBinder.listener = this

        // Re-register triggers if not in the main process
        val appContext = taskRunner.appContext
        // Outside the main process, triggers already in the registry are registered again. addToDb
        // = false is passed because the list was just read from that registry.
        if (appContext.getCurrentProcessName() != appContext.getMainProcessName()) {
            // Locks the registry data source so the read and the registration form one step;
            // reset() takes the same monitor when it removes triggers.
            synchronized(alarmScheduler.getTriggerRegistryDataSource()) {
                val triggers = alarmScheduler.getTriggerRegistryDataSource().getTriggers()
                alarmScheduler.registerTriggers(triggers, addToDb = false)
            }
        }

        // runSortedTasks passes the same session task config to addTriggersForChanges.
        val rowsRemoved = taskRunner.taskStore.getSession().measurementConfig.taskConfig

        alarmScheduler.addTriggersForChanges(rowsRemoved)
    }
    /**
     * force is passed only to taskRunner.evaluate. A listener, if given, is stored before any
     * early return, so it stays registered even when the task is skipped here.
     */
    fun processTask(task: Task, timeListener: TimeListener? = null, force: Boolean = false) {
        synchronized(lock) {
            if (timeListener != null) {
                synchronized(callbacks) { callbacks[task.name] = timeListener }
            }
            val isConnected = connectivityState.isConnected()
            task.logTag()
            task.logTag()
            // Remote tasks continue without connectivity. A local task is logged and dropped
            // without being stored or evaluated.
            if (!isConnected && !task.schedule.isRemote) {
                errorLogger.log("${task.logTag()} skipped: no connection")
                return
            }

            task.logTag()
            val stateMessage = "${task.logTag()} Task state: ${task.state}"

            // onTaskFinished adds each finished task to runningTasks, so processing that same id
            // again stops here. rescheduleTask gives its copy an id from clockSource, which passes
            // this check when that id differs.
            if (runningTasks.containsId(task.id)) {
                task.logTag()
                return
            }

            if (taskRunner.clock.delete(task)) {
                task.logTag()
                return
            }
            // Only local tasks are stored here and have their triggers registered; remote tasks go
            // straight to evaluation.
            if (!task.schedule.isRemote) {
                if (!taskStore.contains(task)) {
                    task.logTag()
                    taskStore.insert(task)
                } else {
                    task.logTag()
                }
                // Both triggerKeys and triggers are registered when the schedule requires power or
                // the power toggle is enabled; otherwise neither is registered.
                val shouldRegisterTriggers = task.schedule.requiresPower || powerState.isEnabled()
                task.logTag()
                if (shouldRegisterTriggers) {
                    task.logTag()
                    alarmScheduler.registerTriggers(task.triggerKeys, addToDb = true)
                    alarmScheduler.registerTriggers(task.triggers, addToDb = true)
                } else {
                    task.logTag()
                }
            }

            task.logTag()
            val executionState = taskRunner.evaluate(task, force)
            val executionMessage = "${task.logTag()} Execution state: $executionState"

            when (executionState) {
                // The two immediate decisions differ only in the allowConcurrent flag that
                // executeTask passes to runListeners.
                ExecutionDecision.EXECUTE_IMMEDIATELY -> executeTask(task, allowConcurrent = false)
                ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> executeTask(task, allowConcurrent = true)
                // Both decisions go through runTaskNow, which picks the start, run or finish
                // listeners.
                ExecutionDecision.EXECUTE_LATER,
                ExecutionDecision.SCHEDULE -> runTaskNow(task)
                ExecutionDecision.WAITING_FOR_TRIGGERS -> {
                    // The state is set on a copy, so the task passed in keeps its current state.
                    val updatedTask = task.copy()
                    updatedTask.state = TaskState.WAITING_FOR_TRIGGERS
                    taskStore.getNextRunTime(updatedTask)
                    }
                // Neither decision dispatches or stores anything.
                ExecutionDecision.DO_NOTHING,
                ExecutionDecision.DO_NOT_HAVE_CONSENT -> {
                    val idleMessage = "${task.logTag()} Do nothing. State: $executionState"
                }
            }
        }
    }

    /**
     * The task is finished as a non-result first, so any rescheduling happens before the
     * broadcaster, if present, gets the mechanism and message.
     */
    override fun enqueueJob(taskId: String, mechanism: String, task: Task, message: String) {
        onTaskFinished(task, false)
        val broadcaster = taskLogging.broadcasterRef.get()
        broadcaster?.onStateChanged(taskId, mechanism, message)
    }

    /**
     * Only remote tasks are broadcast as finished. The task is then finished as a result, which
     * makes it eligible for rescheduling and runs the dependent tasks.
     */
    override fun cancelJob(taskId: String, task: Task, callback: JobResultCallback) {
        task.logTag()
        if (task.schedule.isRemote) {
            val broadcaster = taskLogging.broadcasterRef.get()
            broadcaster?.onFinished(taskId, callback.type, callback)
        }
        onTaskFinished(task, true)
    }

    /**
     * Remote tasks are only broadcast as started. Local ones are passed to the store, and no
     * finish handling runs.
     */
    override fun checkJob(taskId: String, task: Task) {
        task.logTag()
        if (task.schedule.isRemote) {
            val broadcaster = taskLogging.broadcasterRef.get()
            broadcaster?.onStarted(taskId)
        } else {
            taskStore.getNextRunTime(task)
        }
    }

    /**
     * Finishing happens before the "manual-stop" broadcast, and only remote tasks are broadcast.
     */
    override fun removeJob(taskId: String, task: Task) {
        task.logTag()
        onTaskFinished(task, false)

        if (task.schedule.isRemote) {
            val broadcaster = taskLogging.broadcasterRef.get()
            broadcaster?.onStateChanged(taskId, "manual-stop", "Task Interrupted")
        }
    }

    // TriggerListener
    override fun onTriggered(trigger: BaseTrigger) {
        // Skip if not in a background process
        val appContext = taskRunner.appContext
        // This mirrors init: trigger events are handled only outside the main process.
        if (appContext.getCurrentProcessName() == appContext.getMainProcessName()) {
            return
        }

        // checkTriggers runs first, so tasks whose triggers fired are marked and dispatched before
        // every local task is processed again.
        synchronized(lock) {
            trigger.javaClass.simpleName
            checkTriggers()
            runPendingTasks()
        }
    }

    /**
     * When shouldLog is false, nothing is sent to the broadcaster.
     */
    override fun updateSchedule(taskId: String, taskName: String, result: JobResultCallback, shouldLog: Boolean) {
        val logMessage = "[$taskId:$taskName] onResult: $result"
        if (shouldLog) {
            val formattedLogMessage = "Result: taskId: $taskId id: $taskName result: $result"
            val broadcaster = taskLogging.broadcasterRef.get()
            broadcaster?.onResult(taskId, result)
        }
    }

    /**
     * As in updateSchedule, the broadcaster is notified only when shouldLog is true, here through
     * onFinished.
     */
    override fun updateTrigger(taskId: String, taskName: String, result: JobResultCallback, shouldLog: Boolean) {
        val logMessage = "[$taskId:$taskName] onJobComplete: $result"
        if (shouldLog) {
            val formattedLogMessage = "Job Complete: taskId: $taskId id: $taskName result: $result"
            val broadcaster = taskLogging.broadcasterRef.get()
            broadcaster?.onFinished(taskId, taskName, result)
        }
    }

    /**
     * Each element is checked against the whole list, so a repeated name is handled once per
     * occurrence. For example, [A, A, B] logs "Task A has 2 items, instead of 1" twice and calls
     * getRetryCount and insert for each A, while B is skipped.
     */
    fun removeDuplicateTasks(taskList: List<Task>) {
        for (task in taskList) {
            val duplicates = taskList.filter { it.name == task.name }
            val count = duplicates.size
            val taskName = task.name

            if (count <= 1) continue

            val message = buildString {
                append("Task ")
                append(task.name)
                append(" has ")
                append(count)
                append(" items, instead of 1")
            }

            errorLogger.log(message)
            taskStore.getRetryCount(task)
            taskStore.insert(task)
        }
    }



    /**
     * The wake lock flag is reset only when the store has no pending tasks.
     */
    fun runPendingTasks() {
        synchronized(lock) {
            if (taskStore.getPending().isEmpty()) {
                wakeLock.reset()
            }

            // This snapshot is taken before the duplicate check, and the loop below iterates this
            // same list.
            val allTasks = taskStore.getAll()
            val totalTasks = allTasks.size

            removeDuplicateTasks(allTasks)

            for (task in allTasks) {
                // Remote tasks are never processed from here.
                if (!task.schedule.isRemote) {
                    processTask(task)
                } else {
                    task.logTag()
                }
            }
        }
    }

    /**
     * The copy carries the dispatch time as lastSuccessfulExecutionTime and a scheduler reference
     * to this instance. It is handed to jobRepository and then to runListeners with a 0 argument.
     */
    private fun executeTask(task: Task, allowConcurrent: Boolean) {
        val executableTask = copyTask(task)
        task.logTag()
        executableTask.scheduler = this
        // The store receives the task as passed in, not the stamped copy.
        taskStore.upsert(task)

        val scheduler = dispatcher
        executableTask.logTag()
        if (executableTask.holdsWakeLock) {
            executableTask.logTag()
            // This sets the dispatcher's wake lock flag; onTaskFinished resets this class's
            // wakeLock for wake-lock-holding tasks.
            scheduler.wakeLock.flag.set(true)
        }

        scheduler.jobRepository.getNextRunTime(executableTask)
        scheduler.runListeners.onJobRetry(executableTask, 0, allowConcurrent)
    }


    /**
     * There are three outcomes. An exclusive task with no exclusive task pending goes to
     * startListeners. Otherwise, if the retry policy reports the schedule exhausted, the task is
     * stored and goes to runListeners. In every other case it goes to finishListeners.
     */
    private fun runTaskNow(task: Task) {
        val immediateTask = copyTask(task)
        task.logTag()
        immediateTask.scheduler = this
        val scheduler = dispatcher
        immediateTask.logTag()
        scheduler.jobRepository.getNextRunTime(immediateTask)

        if (immediateTask.schedule.isExclusive()) {
            val pendingTasks = scheduler.jobRepository.getPending()

            // For example, if one of three pending tasks is exclusive, the count is 1 and the
            // start path is skipped.
            val activeTaskCount = pendingTasks.count { it.schedule.isExclusive() }

            immediateTask.logTag()

            if (activeTaskCount == 0) {
                immediateTask.logTag()
                scheduler.startListeners.onJobRetry(immediateTask, 0, true)
                return
            }
        }

        // Only this branch sets the wake lock flag and upserts the copy before dispatch.
        if (scheduler.retryPolicy.isExhausted(immediateTask.schedule)) {
            if (immediateTask.holdsWakeLock) {
                immediateTask.logTag()
                scheduler.wakeLock.flag.set(true)
            }
            scheduler.jobRepository.upsert(immediateTask)
            scheduler.runListeners.onJobRetry(immediateTask, 0, true)
        } else {
            scheduler.finishListeners.onJobRetry(immediateTask, 0, true)
        }
    }

    /**
     * For each pending task, any() stops at the first trigger whose isTriggered() returns true, so
     * later triggers are not checked.
     */
    fun checkTriggers() {
        val tasks = taskStore.getPending()
        val taskCount = tasks.size

        tasks.forEach { task ->
            val hasTrigger = task.triggers.any { trigger ->
                task.logTag()
                trigger.javaClass.simpleName
                trigger.isTriggered()
            }
            task.logTag()

            if (hasTrigger) {
                task.logTag()
                // The scheduler reference is set only while dispatchCompletion runs and is cleared
                // right after it.
                task.scheduler = this
                task.setTriggered(true)
                task.logTag()
                dispatcher.dispatchCompletion(task)
                task.scheduler = null
            }
        }
    }

    /**
     * Matching is by name, so a stored task is kept when any listed task shares its name, even if
     * the ids differ.
     */
    fun cancelTasksNotIn(taskList: List<Task>) {
        val allTasks = taskStore.getAll()

        allTasks.forEach { task ->
            val isInList = taskList.any { it.name == task.name }
            if (!isInList) {
                task.name

                cancelTask(task)
            }
        }
    }

    /**
     * Completion is dispatched before both trigger sets are removed with safe = false; reset()
     * removes registry triggers with safe = true instead.
     */
    fun cancelTask(task: Task) {
        dispatcher.dispatchCompletion(task)

        val retryCount = taskStore.getRetryCount(task)

        alarmScheduler.removeTriggers(task.triggerKeys, safe = false)
        alarmScheduler.removeTriggers(task.triggers, safe = false)
    }


    /** Processes all stored tasks in order of their next run time. */
    fun runSortedTasks() {
        // TaskOrderComparator orders tasks by schedule.nextRunTime, earliest first, and each task
        // is processed with force = true.
        synchronized(lock) {
            val sortedTasks = taskStore.getAll()
                .sortedWith(TaskOrderComparator())

            val taskCount = sortedTasks.size

            alarmScheduler.addTriggersForChanges(taskRunner.taskStore.getSession().measurementConfig.taskConfig)
            sortedTasks.forEach { task ->
                processTask(task, force = true)
            }
        }
    }

    /** Processes every other task that holds a wake lock. */
    fun runDependentTasks(task: Task) {
        // Exclusion is by name, so every stored entry sharing the finished task's name is skipped.
        val dependentTasks = taskStore.getAll()
            .filter { it.name != task.name && it.holdsWakeLock }


        // Process each dependent task
        dependentTasks.forEach { dependentTask ->
            processTask(dependentTask)
        }
    }

    /**
     * Returns true when ignore is set, when either tag is missing, or when either tag is absent
     * from the log entries. Otherwise the first startTag must come at or after the first endTag:
     * [end, start] gives 1 >= 0, which is true, and [start, end] gives 0 >= 1, which is false.
     */
    fun isEligible(ignore: Boolean, task: Task): Boolean {
        if (ignore) return true

        val startTag = task.startTag
        val endTag = task.endTag

        task.logTag()
        if (endTag.isNullOrEmpty() || startTag == null) return true

        val entries = task.logEntries.map { it.getTagName() }
        val startIndex = entries.indexOf(startTag)
        val endIndex = entries.indexOf(endTag)

        return if (startIndex == -1 || endIndex == -1) true else startIndex >= endIndex
    }

    /** Replaces the stored tasks with the given ones and processes them. */
    fun reset(tasks: List<Task>) {
        // Tasks whose names are absent from the list are cancelled first. Stored tasks with equal
        // schedules are left as they are; only new or changed schedules get a first-run schedule
        // from the selected mechanism.
        synchronized(lock) {
            cancelTasksNotIn(tasks)
            tasks.forEach { task ->
                val stored = taskStore.findByName(task.name)
                if (stored == null || stored.schedule != task.schedule) {
                    // its first run is due once its initial delay has passed
                    val first = scheduleMechanismProvider.select(task.schedule).scheduleFirst(task.schedule)
                    taskStore.getNextRunTime(task.copy(schedule = first))
                }
            }
        }
        // This runs after the lock is released; runSortedTasks takes it again itself.
        runSortedTasks()
    }

    /**
     * Unlike reset(list), this takes no lock. It marks pending tasks UNSCHEDULED, dispatches
     * completion for every stored task, empties both queues and removes every registry trigger.
     */
    fun reset() {
        // Clear out awaiting tasks
        val awaitingTasks = taskStore.getPending()

        awaitingTasks.forEach { task ->
            // Mark each task as unscheduled
            task.state = TaskState.UNSCHEDULED

            dispatcher.dispatchCompletion(task)

            val updatedTask = dispatcher.withReadyState(task)
            taskStore.getPriority(updatedTask)
        }

        val activeTasks = taskStore.getAll()

        activeTasks.forEach { task ->
            dispatcher.dispatchCompletion(task)
            dispatcher.withReadyState(task)
        }

        
        // Cancel all running tasks
        runningTasks.clear()
        readyTaskQueue.clear()

        // This is the same monitor init uses while reading and registering the registry triggers.
        synchronized(alarmScheduler.getTriggerRegistryDataSource()) {
            val triggers = alarmScheduler.getTriggerRegistryDataSource().getTriggers()
            alarmScheduler.removeTriggers(triggers, safe = true)
        }
    }

    /**
     * Informs scheduler that a given task is finished, and applies logic to potentially restart the task
     */
    private fun onTaskFinished(task: Task, isResult: Boolean) {
        synchronized(lock) {
            // Recording the task here makes processTask ignore its id afterwards.
            runningTasks.addEntry(task)

            val updatedTask = dispatcher.withReadyState(task)
            updatedTask.logTag()
            val status = taskStore.getPriority(task)

            if (task.holdsWakeLock) {
                wakeLock.reset()

                // The id deletion happens only for a local, wake-lock-holding task that finished
                // as a result.
                val isOnResult = isResult && !task.schedule.isRemote
                if (isOnResult) {
                    task.logTag()
                    taskStore.deleteById(clockSource.getSystemTimeProvider())
                }
            }

            // A task is rescheduled when its status is not -1, it is local and not UNSCHEDULED,
            // and either maxRetries is -1, it waits for triggers, or maxRetries is nonzero and
            // above the status. With maxRetries 3, a status of 2 reschedules and a status of 3
            // does not.
            val result = taskStore.getStatus(updatedTask)
            updatedTask.logTag()

            // If the task is scheduled, create an re-scheduled version
            val mustRescheduleTask = result != -1 &&
                    updatedTask.state != TaskState.UNSCHEDULED &&
                    !updatedTask.schedule.isRemote &&
                    (
                            updatedTask.schedule.maxRetries == -1
                                    || updatedTask.schedule.waitsForTriggers
                                    || (updatedTask.schedule.maxRetries != 0
                                    && updatedTask.schedule.maxRetries > taskStore.getStatus(updatedTask))
                            )

            val isEligible: Boolean
            var fetchedTask = updatedTask
            if (mustRescheduleTask) {
                // isResult is passed as ignore, so a finish reported as a result is always
                // eligible.
                isEligible = isEligible(isResult, task)

                if (isEligible) {
                    fetchedTask = rescheduleTask(updatedTask, result)
                }

                updatedTask.scheduler = null

                // Runs whether or not rescheduleTask was called, so an ineligible task is filtered
                // and stored with its old schedule.
                val retriedTask = retryPolicy.filterEntries(fetchedTask)

                val nextTime = taskStore.getNextRunTime(retriedTask)

                // The early return skips the dependent tasks and the TimeListener below, so a
                // listener for this name stays in the map.
                if (retriedTask.schedule.waitsForTriggers) {
                    val newState = retriedTask.copy()
                    newState.state = TaskState.WAITING_FOR_TRIGGERS

                    val nextTime = taskStore.getNextRunTime(newState)
                    return
                }
                // Only execute if the retry policy isn't set to wait for triggers instead
                if (isEligible) {
                    retriedTask.logTag()
                    // Running this again inside the held lock works because the monitor is
                    // reentrant.
                    processTask(retriedTask)
                }
            } else {
                // A task that is not rescheduled loses its triggers only when its name starts with
                // "custom".
                if (updatedTask.name.startsWith("custom")) {
                    cancelTask(updatedTask)
                }
            }

            // After task finishes, run any dependent tasks
            if (isResult) {
                // The dependents are chosen by the name of fetchedTask, which is the rescheduled
                // copy when one was made.
                runDependentTasks(fetchedTask)
            }

            // Trigger callbacks
            val callback =
                synchronized(callbacks) {
                    // The listener runs while both `lock` and the callbacks monitor are held, then
                    // its entry is removed, so it fires at most once per registration.
                    val callback = callbacks[updatedTask.name]
                    callback?.onTimeElapsed(updatedTask.id)
                    callbacks.remove(updatedTask.name)
                }
        }
    }

    /**
     * Passes status + 1 to scheduleNext along with the current clock value; for example, a status
     * of 2 is passed as 3. The result is stored with a fresh id.
     */
    private fun rescheduleTask(task: Task, status: Int): Task {
        task.logTag()
        // Increment the task status
        val verifiedStatus = status + 1

        // Get the appropriate scheduler
        val scheduleMechanism = scheduleMechanismProvider.select(task.schedule)

        val nextRunTime = task.schedule.nextRunTime

        task.logTag()
        val mechanismMessage = "${task.logTag()} scheduleMechanism: $scheduleMechanism"
        task.logTag()

        // Create the rescheduled task
        val newSchedule = scheduleMechanism.scheduleNext(task.schedule, verifiedStatus, clockSource.getSystemTimeProvider())

        var rescheduledTask = task.copy(id = clockSource.getSystemTimeProvider(), schedule = newSchedule)

        // Log rescheduled values
        val rescheduledNext = rescheduledTask.schedule.nextRunTime

        rescheduledTask.logTag()

        taskStore.getNextRunTime(rescheduledTask)
        return rescheduledTask
    }

    /**
     * The stamped time is taken at dispatch, not when the task finishes.
     */
    private fun copyTask(task: Task): Task {
        // Create a copy of the task with updated schedule details
        val updatedSchedule = task.schedule.copy(lastSuccessfulExecutionTime = clockSource.getSystemTimeProvider())
        val copiedTask = task.copy(schedule = updatedSchedule)

        // Store the copy unless the task is remote
        if (!updatedSchedule.isRemote) {
            taskStore.getNextRunTime(copiedTask)
        }

        return copiedTask
    }
}
