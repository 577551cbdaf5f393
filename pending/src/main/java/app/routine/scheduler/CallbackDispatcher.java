package app.routine.scheduler;

import app.shared.android.common.utils.AppContext;
import app.sdk.core.routines.ConnectionMonitor;
import app.sdk.core.tasks.TaskExecutor;

import java.util.List;

/**
 * Forwards every callback to the delegate by posting it to the executor, so the delegate runs on
 * the executor's thread rather than the caller's. Arguments are captured as passed, not copied, so
 * later changes to the list are visible.
 */
public class CallbackDispatcher implements RoutineCallback {
    public final TaskExecutor executor;
    public final RoutineCallback delegate;

    public CallbackDispatcher(TaskExecutor executor, RoutineCallback delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override public void onRoutineList(final List<String> routineList) {
        executor.post(new ContextTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.onRoutineList(routineList);
            }
        });
    }

    @Override public void onStatus(final int status) {
        executor.post(new ContextTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.onStatus(status);
            }
        });
    }

    @Override public void onFinished() {
        executor.post(new ContextTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.onFinished();
            }
        });
    }

    @Override public void onEventDispatched(final ConnectionMonitor.ConnectionTrigger event, final String routineName) {
        executor.post(new ContextTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.onEventDispatched(event, routineName);
            }
        });
    }

    @Override public void onRoutineStarted(final String routineName) {
        executor.post(new ContextTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.onRoutineStarted(routineName);
            }
        });
    }

    @Override public void onStop() {
        executor.post(new ContextTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.onStop();
            }
        });
    }

    @Override public void onResult(final Routine result) {
        executor.post(new ContextTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.onResult(result);
            }
        });
    }

    @Override public void onCancel() {
        executor.post(new ContextTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.onCancel();
            }
        });
    }
}
