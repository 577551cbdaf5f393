/*
 * Turns an ExecutionType plus a Bundle of extras into a Command, runs it on the environment's
 * executor and reports completion through handleResult, which subclasses implement. The static
 * side keeps one active dispatcher per process. When it is set, dispatch(Context, Bundle) runs the
 * bundle directly through it; otherwise it starts TaskSdkService with the bundle. Senders build
 * bundles with an EXECUTION_TYPE key plus command-specific keys, as setCollectionEnabled and
 * TaskBundles do.
 */
package app.task.dispatch;

import android.content.Context;
import android.os.Bundle;

import com.raltatia.sdk.data.task.TaskSdkService;

import app.core.AppDatabase;
import app.job.backoff.JobSchedule;
import app.util2.AppContext;
import sdk.command.CleanupTask;
import sdk.command.FlushTask;
import sdk.command.InitTask;
import sdk.command.InitialiseSdkCommand;
import sdk.command.ScheduleTaskCommand;
import sdk.command.SetAppVisibilityCommand;
import sdk.command.SetCollectionConsentCommand;
import sdk.command.ShutdownTask;
import sdk.command.StartTestTask;
import sdk.command.StopServiceTask;
import sdk.command.StopTestTask;

public abstract class TaskDispatcher<T extends TaskDispatcher.TaskParams> {
    public final AppDatabase environment;

    public TaskDispatcher(AppDatabase scheduler) {
        environment = scheduler;
    }

    public final void dispatch(ExecutionType executionType, T taskParams) {
        // A null type runs no command and never calls handleResult; the bundle is only passed to
        // AppContext.bundleToString.
        if (executionType == null) {
            AppContext.bundleToString(taskParams.extras);
            return;
        }
        String str = "";
        switch (executionType) {
            case INITIALISE_SDK:
                // A missing or null API_KEY becomes an empty string, which is rejected below.
                String string = taskParams.extras.getString("API_KEY", str);
                if (string == null) {
                    string = str;
                }
                if (string.length() == 0) {
                    environment.getLogger().log("Api key is empty");
                    // The empty-key path calls handleResult at once on this thread. The branches
                    // that build a command call it later through TaskRunnable on the executor.
                    handleResult(taskParams);
                    return;
                }
                Command task = new InitialiseSdkCommand(this.environment, string);
                // Like each command branch below, the command runs on the executor thread, and
                // this method returns before it finishes.
                environment.getExecutor().execute(new TaskRunnable(this, task, taskParams));
                return;
            case SCHEDULE_TASK:
                // getLong yields 0 when SCHEDULE_TASK_ID is absent. The type and name fall back to
                // empty strings, and the prefix flag falls back to false.
                long j = taskParams.extras.getLong("SCHEDULE_TASK_ID");
                String string2 = taskParams.extras.getString("SCHEDULE_TASK_TYPE", str);
                if (string2 != null) {
                    str = string2;
                }
                String string3 = taskParams.extras.getString("SCHEDULE_JOB_NAME", "");
                if (string3 == null) {
                    string3 = "";
                }
                boolean z = taskParams.extras.getBoolean("SCHEDULE_USE_TASK_PREFIX", false);
                // JobSchedule.DEFAULT is always used here; the bundle carries no schedule.
                Command task2 = new ScheduleTaskCommand(this.environment, j, str, string3, JobSchedule.DEFAULT, z);
                environment.getExecutor().execute(new TaskRunnable(this, task2, taskParams));
                return;
            case START_MONITORING:
                Command task3 = new FlushTask(this.environment);
                environment.getExecutor().execute(new TaskRunnable(this, task3, taskParams));
                return;
            case STOP_MONITORING:
                Command task4 = new CleanupTask(this.environment);
                environment.getExecutor().execute(new TaskRunnable(this, task4, taskParams));
                return;
            case INITIALISE_TASKS:
                Command task5 = new ShutdownTask(this.environment);
                environment.getExecutor().execute(new TaskRunnable(this, task5, taskParams));
                return;
            case RESCHEDULE_TASKS:
                Command task6 = new StopServiceTask(this.environment);
                environment.getExecutor().execute(new TaskRunnable(this, task6, taskParams));
                return;
            case SET_CONSENT:
                // A bundle without CONSENT_GIVEN passes false to the command.
                boolean z2 = taskParams.extras.getBoolean("CONSENT_GIVEN", false);
                Command task7 = new SetCollectionConsentCommand(this.environment, z2);
                environment.getExecutor().execute(new TaskRunnable(this, task7, taskParams));
                return;
            case ENABLE_SDK:
                Command task8 = new StartTestTask(this.environment);
                environment.getExecutor().execute(new TaskRunnable(this, task8, taskParams));
                return;
            case DISABLE_SDK:
                Command task9 = new StopTestTask(this.environment);
                environment.getExecutor().execute(new TaskRunnable(this, task9, taskParams));
                return;
            case SET_APP_VISIBLE:
                boolean z3 = taskParams.extras.getBoolean("APP_VISIBLE", false);
                Command task10 = new SetAppVisibilityCommand(this.environment, z3);
                environment.getExecutor().execute(new TaskRunnable(this, task10, taskParams));
                return;
            case POKE_SDK_AFTER_UPGRADE:
                Command task11 = new InitTask(this.environment);
                environment.getExecutor().execute(new TaskRunnable(this, task11, taskParams));
                return;
            // Only SDK_TASK_CONFIG reaches here; it runs nothing and calls no handleResult.
            default:
                return;
        }
    }

    /** The dispatcher of the SDK service in this process, if it runs here. */
    private static volatile TaskDispatcher<TaskParams> active;

    /**
     * Passing null makes later static dispatches start the service instead of running in-process.
     */
    public static void setActive(TaskDispatcher<TaskParams> dispatcher) {
        active = dispatcher;
    }

    public static boolean isActive() {
        return active != null;
    }

    /**
     * Runs the bundle's execution in this process when the SDK service runs here, otherwise
     * starts the service with it.
     */
    public static void dispatch(Context context, Bundle bundle) {
        // The volatile field is read once into a local, so a concurrent setActive(null) cannot
        // clear it between the check and the call.
        TaskDispatcher<TaskParams> dispatcher = active;
        if (dispatcher != null) {
            String type = bundle.getString("EXECUTION_TYPE");
            // valueOf throws IllegalArgumentException for a name that is not an ExecutionType
            // constant. A missing key becomes null and takes the null branch of the instance
            // dispatch.
            dispatcher.dispatch(type == null ? null : ExecutionType.valueOf(type),
                    new app.task.dispatch.ResultTask.ResultSnapshot(bundle));
        } else {
            context.startService(TaskSdkService.createIntent(context, bundle));
        }
    }

    /** Sends the collection consent (SET_CONSENT) to the SDK. */
    public static void setCollectionEnabled(Context context, boolean enabled) {
        Bundle bundle = new Bundle();
        AppContext.putEnum(bundle, "EXECUTION_TYPE", ExecutionType.SET_CONSENT);
        // CONSENT_GIVEN is the key the SET_CONSENT branch reads.
        bundle.putBoolean("CONSENT_GIVEN", enabled);
        dispatch(context, bundle);
    }

    /**
     * Called for each dispatch whose command returned normally, and for the rejected empty API
     * key. Calls from TaskRunnable run on the executor thread.
     */
    public abstract void handleResult(T t);

    public static abstract class TaskParams {
        /**
         * The only input the branches read; every command argument comes from these extras.
         */
        public final Bundle extras;

        public TaskParams(Bundle bundle) {
            extras = bundle;
        }
    }
}
