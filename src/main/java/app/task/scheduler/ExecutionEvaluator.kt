/*
 * Decides what the scheduler should do with one task. `evaluate` runs a fixed chain of gates under
 * a lock: store readiness, required classes, queue membership, `clock.delete`, consent, backoff
 * and retry exhaustion. If the task passes them all, it picks among scheduling, waiting for
 * triggers and running now or later, using `isWithinGracePeriod`, `isBlockedByNetwork` and
 * `isReadyToRun`. The chosen decision is always handed to `executor.resolveState`, whose result is
 * what callers receive.
 */
package app.task.scheduler

import app.secrets.AppContext
import app.config.model.ConnectionState
import app.job.backoff.RetryPolicySelector
import app.job.trigger.TriggerMatcher
import app.storage.JobDao
import app.storage.SettingsStore
import app.storage.TaskQueue
import app.storage.TaskRepository
import app.storage.TimestampFormatter
import app.storage.Toggle
import sdk.dependency.ClassAvailabilityChecker
import app.scheduler.store.ResetFlag
import d.c.b.d.trigger.PowerEventType

class ExecutionEvaluator internal constructor(
    internal val appContext: AppContext,
    private val constraintChecker: TriggerMatcher,
    val clock: JobDao,
    private val taskFilter: TaskQueue,
    private val timer: TimestampFormatter,
    private val environment: JobConfigHolder,
    private val backoff: TaskRepository,
    private val consentManager: Toggle,
    val taskStore: SettingsStore,
    private val taskTracker: RetryPolicySelector,
    private val foreground: ResetFlag,
    private val throttler: ClassAvailabilityChecker,
    private val executor: JobStateResolver
) {
    /**
     * Only exempt tasks can be blocked, and non-exempt tasks always return false. An exempt task
     * with lastSuccessTime of -1 or less is always blocked. Example: a last success 50 hours ago
     * gives 180,000,000 ms, which falls in the 42 to 72 hour band, so the task is blocked unless
     * connectivity is CONNECTED.
     */
    fun isBlockedByNetwork(task: Task): Boolean {
        val exemptTask = task.schedule.exempt

        val blocked = if (exemptTask) {
            val currentTime = System.currentTimeMillis()
            val wifiTransportState =
                environment.serviceRegistry.getConnectivity().currentState()

            val powerConnected =
                environment.serviceRegistry.getTriggers().getTriggerFor(PowerEventType.POWER_CONNECTED)!!.isTriggered()

            val lastSuccessfulRun: Long = task.schedule.lastSuccessTime

            // Only run tasks if they are due to be run; the longer since the last run, the fewer conditions apply
            val dueToRun = if (lastSuccessfulRun > -1) {
                // A last success time in the future gives a negative value, which falls to the
                // else branch and blocks the task.
                val timeSinceLastRun = currentTime - lastSuccessfulRun

                when (timeSinceLastRun) {
                    // 72 hours or more
                    in 259_200_000L..Long.MAX_VALUE -> true
                    // 42 to 72 hours: needs a connection
                    in 151_200_000L until 259_200_000L -> wifiTransportState == ConnectionState.CONNECTED
                    // 12 to 42 hours: needs a connection and power
                    in 43_200_000L until 151_200_000L ->
                        wifiTransportState == ConnectionState.CONNECTED && powerConnected
                    else -> false
                }
            } else {
                false
            }

            !dueToRun
        } else {
            false
        }

        return blocked
    }

    fun isReadyToRun(task: Task): Boolean {
        val schedule = task.schedule
        // The delay that applies depends on the schedule's execution count
        val delay = if (schedule.executionCount == 0) schedule.initialDelay else schedule.maxDelay
        // Exempt tasks are never ready here, so on the trigger paths they end at EXECUTE_LATER
        // even when constraints match.
        return (delay == 0L || task.state == TaskState.WAITING_FOR_TRIGGERS) && !task.schedule.exempt && constraintChecker.matches(task)
    }

    fun isWithinGracePeriod(task: Task): Boolean {
        // Both delays must be under 30 seconds. Example: initialDelay 10,000 and maxDelay 60,000
        // give false.
        return task.schedule.initialDelay < 30_000L && task.schedule.maxDelay < 30_000L
    }

    fun evaluate(task: Task, runningImmediately: Boolean): ExecutionDecision {
        // The lock serializes `evaluate` calls on this instance; `evaluateWithTrigger` called
        // directly runs without it.
        synchronized(lock) {
            // Retry due-ness is computed once, before the gates, and used by the branches that
            // follow.
            val isAfterRetry = taskTracker.select(task.schedule).isDue(task.schedule)

            // The first matching gate wins, so DO_NOT_HAVE_CONSENT is reported only for tasks that
            // passed the store, class, queue and `clock.delete` checks.
            val taskExecutionDecision: ExecutionDecision = when {
                // Check if settings are ready
                !taskStore.isReady() -> ExecutionDecision.DO_NOTHING

                !throttler.hasRequiredClasses(task) -> ExecutionDecision.DO_NOTHING

                taskFilter.containsId(task.taskId) -> ExecutionDecision.DO_NOTHING

                // Check if this is one of our expired tasks
                clock.delete(task) -> ExecutionDecision.DO_NOTHING

                task.schedule.requiresConsent && !consentManager.isEnabled() -> ExecutionDecision.DO_NOT_HAVE_CONSENT

                // If the task is currently on backoff
                backoff.exists(task.taskId, task.name) -> ExecutionDecision.DO_NOTHING

                // Check if we should just stop
                taskTracker.select(task.schedule).isExhausted(task.schedule) -> ExecutionDecision.DO_NOTHING

                else -> {
                    val isForeground = foreground.flag.get()

                    if (task.requiresForeground && isForeground) {
                        ExecutionDecision.DO_NOTHING
                    } else if (runningImmediately) {
                        evaluateWithTrigger(task, isAfterRetry)
                    } else if (!isAfterRetry && !isWithinGracePeriod(task)) {
                        if (!isWithinGracePeriod(task)
                            && task.schedule.lastSuccessTime > -1
                            && task.cancelOnFailure
                        ) {
                            ExecutionDecision.DO_NOTHING
                        } else {
                            ExecutionDecision.SCHEDULE
                        }
                    } else if (!isBlockedByNetwork(task)) {
                        if (!constraintChecker.matches(task)) {
                            ExecutionDecision.WAITING_FOR_TRIGGERS
                        } else {
                            if (constraintChecker.matches(task) && isAfterRetry) {
                                ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY
                            } else {
                                if (isReadyToRun(task)) {
                                    ExecutionDecision.EXECUTE_IMMEDIATELY
                                } else {
                                    ExecutionDecision.EXECUTE_LATER
                                }
                            }
                        }
                    } else {
                        ExecutionDecision.DO_NOTHING
                    }
                }
            }

            // The executor resolves the final decision for the task
            return executor.resolveState(task, taskExecutionDecision)
        }
    }

    /**
     * Uses the same ladder as the tail of `evaluate`: unmatched constraints wait, a due retry
     * ignores the delay, and otherwise readiness chooses now or later.
     */
    fun evaluateWithTrigger(task: Task, afterRetry: Boolean): ExecutionDecision {
        val triggerExecutionDecision = if (!constraintChecker.matches(task)) {
            ExecutionDecision.WAITING_FOR_TRIGGERS
        } else {
            if (constraintChecker.matches(task) && afterRetry) {
                ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY
            } else {
                if (isReadyToRun(task)) {
                    ExecutionDecision.EXECUTE_IMMEDIATELY
                } else {
                    ExecutionDecision.EXECUTE_LATER
                }
            }
        }

        return triggerExecutionDecision
    }

    fun getDelayMillis(task: Task): Long {
        // The result is negative once nextRunTime has passed; for example, 1,000 ms overdue gives
        // -1000.
        return task.schedule.nextRunTime - System.currentTimeMillis()
    }

    /**
     * This property is initialized during construction, so it exists before any `evaluate` call
     * despite being declared last.
     */
    private val lock = Any()
}
