/*
 * Forwards every RoutineCallback event to a wrapped delegate through a TaskExecutor rather than on
 * the calling thread. Each interface method captures its arguments and wraps the delegate call in
 * an anonymous ContextTask, built with AppContext.appContext as read at that moment. It hands that
 * task to the executor and returns at once. The nested Dispatch classes do the same job as named
 * tasks that take an explicit Context and reach the delegate through the dispatcher's public
 * field. There are six of them, with none for onStatus or onEventDispatched. The order and thread
 * of delivery are whatever the executor provides.
 */
package app.routine.scheduler;

import android.content.Context;

import app.util2.AppContext;
import schedule.ConnectionMonitor;
import app.measurement.executor.TaskExecutor;

import java.util.List;

public class CallbackDispatcher implements RoutineCallback {
    /**
     * Runs every wrapped call; if it is null, each callback throws before the delegate is reached.
     */
    public final TaskExecutor executor;
    /**
     * Receives the forwarded calls; the nested Dispatch tasks read this field directly, so both
     * paths share it.
     */
    public final RoutineCallback delegate;

    public CallbackDispatcher(TaskExecutor executor, RoutineCallback delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    /**
     * The list reference is captured, not copied, so the delegate sees any change the caller makes
     * before the task runs.
     */
    @Override public void onRoutineList(final List<String> routineList) {
        executor.execute(new ContextTask(AppContext.appContext) {
            @Override
            public void execute() {
                delegate.onRoutineList(routineList);
            }
        });
    }

    /**
     * The int status reaches the delegate unchanged; no named Dispatch task exists for this
     * callback, so it is delivered only through this method.
     */
    @Override public void onStatus(final int status) {
        executor.execute(new ContextTask(AppContext.appContext) {
            @Override
            public void execute() {
                delegate.onStatus(status);
            }
        });
    }

    @Override public void onFinished() {
        executor.execute(new ContextTask(AppContext.appContext) {
            @Override
            public void execute() {
                delegate.onFinished();
            }
        });
    }

    /**
     * The trigger and the routine name are captured together, so the delegate receives the pair as
     * it was at call time.
     */
    @Override public void onEventDispatched(final ConnectionMonitor.ConnectionTrigger event, final String routineName) {
        executor.execute(new ContextTask(AppContext.appContext) {
            @Override
            public void execute() {
                delegate.onEventDispatched(event, routineName);
            }
        });
    }

    @Override public void onRoutineStarted(final String routineName) {
        executor.execute(new ContextTask(AppContext.appContext) {
            @Override
            public void execute() {
                delegate.onRoutineStarted(routineName);
            }
        });
    }

    @Override public void onStop() {
        executor.execute(new ContextTask(AppContext.appContext) {
            @Override
            public void execute() {
                delegate.onStop();
            }
        });
    }

    @Override public void onResult(final Routine result) {
        executor.execute(new ContextTask(AppContext.appContext) {
            @Override
            public void execute() {
                delegate.onResult(result);
            }
        });
    }

    @Override public void onCancel() {
        executor.execute(new ContextTask(AppContext.appContext) {
            @Override
            public void execute() {
                delegate.onCancel();
            }
        });
    }

    /*
     * The tasks AppContext.handleRoutineAction queues for single actions. Like the callbacks
     * above, each is a ContextTask, so the remote config is refreshed before the delegate runs.
     */

    public static class DispatchFinished extends ContextTask {
        public final CallbackDispatcher dispatcher;

        /**
         * The Context given here goes to ContextTask, whereas the anonymous tasks above always use
         * AppContext.appContext.
         */
        public DispatchFinished(CallbackDispatcher dispatcher, Context context) {
            super(context);
            this.dispatcher = dispatcher;
        }

        @Override
        public void execute() {
            dispatcher.delegate.onFinished();
        }
    }

    /**
     * Named task for onStop; execute reaches the delegate through the dispatcher, so the
     * dispatcher must not be null.
     */
    public static class DispatchStop extends ContextTask {
        public final CallbackDispatcher dispatcher;

        public DispatchStop(CallbackDispatcher dispatcher, Context context) {
            super(context);
            this.dispatcher = dispatcher;
        }

        @Override
        public void execute() {
            dispatcher.delegate.onStop();
        }
    }

    /**
     * Named task that forwards onCancel; it carries no payload besides the dispatcher.
     */
    public static class DispatchCancel extends ContextTask {
        public final CallbackDispatcher dispatcher;

        public DispatchCancel(CallbackDispatcher dispatcher, Context context) {
            super(context);
            this.dispatcher = dispatcher;
        }

        @Override
        public void execute() {
            dispatcher.delegate.onCancel();
        }
    }

    /**
     * Holds the Routine reference until execute, which passes it as is to the delegate's onResult.
     */
    public static class DispatchResult extends ContextTask {
        public final CallbackDispatcher dispatcher;
        public final Routine routine;

        public DispatchResult(CallbackDispatcher dispatcher, Context context, Routine routine) {
            super(context);
            this.dispatcher = dispatcher;
            this.routine = routine;
        }

        @Override
        public void execute() {
            dispatcher.delegate.onResult(routine);
        }
    }

    /**
     * Keeps the name list by reference and hands it to onRoutineList when the executor runs the
     * task.
     */
    public static class DispatchRoutineList extends ContextTask {
        public final CallbackDispatcher dispatcher;
        public final List<String> routineNames;

        public DispatchRoutineList(CallbackDispatcher dispatcher, Context context, List<String> routineNames) {
            super(context);
            this.dispatcher = dispatcher;
            this.routineNames = routineNames;
        }

        @Override
        public void execute() {
            dispatcher.delegate.onRoutineList(routineNames);
        }
    }

    /**
     * Carries one routine name to onRoutineStarted when the task runs.
     */
    public static class DispatchRoutineStarted extends ContextTask {
        public final CallbackDispatcher dispatcher;
        public final String routineName;

        public DispatchRoutineStarted(CallbackDispatcher dispatcher, Context context, String routineName) {
            super(context);
            this.dispatcher = dispatcher;
            this.routineName = routineName;
        }

        @Override
        public void execute() {
            dispatcher.delegate.onRoutineStarted(routineName);
        }
    }
}
