/*
 * Builds the Bundle that asks the SDK to schedule one task, under the keys that TaskDispatcher's
 * SCHEDULE_TASK branch reads back.
 */
package app.task.dispatch;

import android.os.Bundle;

import app.util2.AppContext;

public final class TaskBundles {
    public static Bundle createScheduleBundle(TaskBundles taskBundles, long taskId, String taskType, String taskName, boolean usePrefix, int defaultOverload) {

        // defaultOverload is a bit mask: 4 replaces taskName with an empty string and 8 forces
        // usePrefix to false, so 12 applies both.
        if ((defaultOverload & 4) != 0) {
            taskName = "";
        }
        if ((defaultOverload & 8) != 0) {
            usePrefix = false;
        }
        taskBundles.getClass();
        Bundle bundle = new Bundle();
        AppContext.putEnum(bundle, "EXECUTION_TYPE", ExecutionType.SCHEDULE_TASK);
        bundle.putLong("SCHEDULE_TASK_ID", taskId);
        bundle.putString("SCHEDULE_TASK_TYPE", taskType);
        bundle.putString("SCHEDULE_JOB_NAME", taskName);
        bundle.putBoolean("SCHEDULE_USE_TASK_PREFIX", usePrefix);
        return bundle;
    }

}
