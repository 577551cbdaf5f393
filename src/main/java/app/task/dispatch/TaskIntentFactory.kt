package app.task.dispatch

import android.content.Context
import android.content.Intent
import app.job.backoff.JobSchedule
import com.raltatia.sdk.data.task.TaskSdkService

object TaskIntentFactory {
    object Builder {
        /**
         * An intent to the SDK's task service that schedules the named task once. The service
         * always schedules with the default schedule.
         */
        @JvmStatic
        fun create(context: Context, taskId: Long, taskName: String, schedule: JobSchedule, usePrefix: Boolean): Intent =
            TaskSdkService.createIntent(
                context,
                TaskBundles.createScheduleBundle(TaskBundles(), taskId, taskName, "", usePrefix, 0)
            )
    }
}
