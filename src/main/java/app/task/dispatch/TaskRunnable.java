/*
 * Runs one Command on the executor thread, then reports back through the dispatcher's handleResult
 * with the original params.
 */
package app.task.dispatch;

import android.os.Looper;

public final class TaskRunnable implements Runnable {
    public final TaskDispatcher dispatcher;
    public final Command task;
    public final TaskDispatcher.TaskParams params;

    @Override
    public final void run() {
        this.task.getClass().getSimpleName();
        // Gives the worker thread a Looper for commands that need one. Looper.prepare throws if
        // one already exists, hence the check.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        this.task.run();
        dispatcher.handleResult(params);
    }

    public TaskRunnable(TaskDispatcher scheduler, Command task2, TaskDispatcher.TaskParams params2) {
        this.dispatcher = scheduler;
        this.task = task2;
        this.params = params2;
    }
}
