/*
 * Coordinates task lifecycle notices across three listeners, a retry policy, the job repository
 * and a reset flag. dispatchCompletion tells the start and run listeners, may reset the flag, and
 * tells the finish listener only when exactly one pending job is active. withReadyState clears the
 * triggered flag, marks the task READY, saves it and then notifies listeners.
 */
package app.task.scheduler;

import app.job.backoff.RetryPolicy;
import app.scheduler.store.ResetFlag;
import app.storage.JobDao;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * 任务管理器
 */
public final class JobManager {

    public final JobListener startListeners;
    public final JobListener runListeners;
    public final JobListener finishListeners;
    public final RetryPolicy retryPolicy;
    public final JobDao jobRepository;
    public final ResetFlag wakeLock;

    public JobManager(JobListener startListeners,
                      JobListener runListeners,
                      JobListener finishListeners,
                      RetryPolicy retryPolicy,
                      JobDao jobRepository,
                      ResetFlag wakeLock) {
        this.startListeners = startListeners;
        this.runListeners = runListeners;
        this.finishListeners = finishListeners;
        this.retryPolicy = retryPolicy;
        this.jobRepository = jobRepository;
        this.wakeLock = wakeLock;
        runListeners.getClass().getSimpleName();
    }

    /**
     * 分发完成任务
     */
    public final void dispatchCompletion(Task task) {
        task.getName();
        startListeners.onJobStarted(task);
        runListeners.onJobStarted(task);
        // The reset flag is cleared only for tasks that ask for it on completion.
        if (task.getResetOnCompletion()) {
            task.getName();
            wakeLock.reset();
        }
        if (task.schedule.isActive()) {
            List<Task> pendingJobs = jobRepository.getPending();
            int count = 0;
            // A List is always a Collection, so this check only skips the loop when the list is
            // empty.
            if (!(pendingJobs instanceof Collection) || !pendingJobs.isEmpty()) {
                for (Task pending : pendingJobs) {
                    // Counts the active pending jobs; the overflow check fires if the count wraps
                    // past the int maximum.
                    if (pending.schedule.isActive() && ++count < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
            }
            task.getName();
            // Example: two pending jobs with one active gives 1 and a notice; zero or two active
            // jobs give no notice.
            if (count == 1) {
                task.getName();
                finishListeners.onJobStarted(task);
            }
        } else {
            task.getName();
        }
    }

    /**
     * 处理准备状态
     *
     * @param task 给予准备的任务
     * @return 返回准备的任务
     */
    public final Task withReadyState(Task task) {

        task.getName();

        // withTriggered returns the task used from here on, so the cleared flag carries into the
        // saved copy.
        task = task.withTriggered(false);
        Task task2;
        TaskState taskState = TaskState.READY;
        (task2 = task).state = taskState;
        task2 = task2.withState(taskState);
        // The READY task is refreshed in the repository before either listener hears of it.
        jobRepository.refresh(task2);
        startListeners.onJobFinished(task2);
        runListeners.onJobFinished(task2);
        // Callers must use the returned task, which may be a different object from the one passed
        // in.
        return task2;
    }
}
