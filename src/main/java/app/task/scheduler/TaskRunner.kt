package app.task.scheduler

import android.os.Handler
import android.os.HandlerThread
import app.storage.TimestampFormatter
import task.JobResultCallback
import task.LogEntry
import task.TaskListener
import java.util.concurrent.Executor

/**
 * Runs queued tasks: after the delay, each job of the task starts in turn; results go to the
 * task's result store and to the task's scheduler, which reschedules the task once it finished.
 */
class TaskRunner(private val executor: Executor, private val clock: TimestampFormatter) : JobListener {
    private val thread by lazy { HandlerThread("TaskRunner").apply { start() } }
    private val handler by lazy { Handler(thread.looper) }
    private val pending = HashMap<Long, Runnable>()

    /** Cancels a queued run of the task. */
    override fun onJobStarted(task: Task) {
        synchronized(pending) {
            pending.remove(task.id)?.let { handler.removeCallbacks(it) }
        }
    }

    override fun onJobFinished(task: Task) {
        synchronized(pending) { pending.remove(task.id) }
    }

    /** Queues the task to run once its schedule's delay has passed. */
    override fun onJobRetry(task: Task, nextRetryCount: Int, withDelay: Boolean) {
        val delay = if (withDelay) task.schedule.delayMillis else 0L
        val run = Runnable {
            synchronized(pending) { pending.remove(task.id) }
            executor.execute { runJobs(task, 0, null) }
        }
        synchronized(pending) { pending.put(task.id, run)?.let { handler.removeCallbacks(it) } }
        handler.postDelayed(run, delay)
    }

    fun enqueue(task: Task, delay: Long, concurrent: Boolean) {
        onJobRetry(task, 0, delay > 0)
    }

    fun enqueue(task: Task, delay: Long) = enqueue(task, delay, false)

    private fun runJobs(task: Task, index: Int, lastResult: JobResultCallback?) {
        val taskId = task.id.toString()
        val scheduler = task.scheduler
        if (index == 0) scheduler?.checkJob(taskId, task)
        if (index >= task.logEntries.size) {
            if (lastResult != null) {
                scheduler?.cancelJob(taskId, task, lastResult)
            } else {
                scheduler?.enqueueJob(taskId, "finished", task, "No job result")
            }
            return
        }
        val job: LogEntry = task.logEntries[index]
        job.listener = object : TaskListener {
            private var result: JobResultCallback? = lastResult
            private var ended = false

            override fun onStart(message: String) {}

            override fun onSuccess(message: String, result: JobResultCallback) {
                this.result = result
                task.taskRepository?.insert(result)
                scheduler?.updateSchedule(taskId, job.getTagName(), result, true)
                onStop(message)
            }

            override fun onFailure(message: String, result: JobResultCallback) {
                scheduler?.updateTrigger(taskId, job.getTagName(), result, true)
                onStop(message)
            }

            /** A job ends with its result, a message (no result) or a stop; the next job runs once. */
            override fun onStop(message: String) {
                if (ended) return
                ended = true
                val next = result
                executor.execute { runJobs(task, index + 1, next) }
            }

            override fun onMessage(message: String, status: String) = onStop(message)
        }
        job.start(System.currentTimeMillis(), task.name, taskId, true)
    }
}
