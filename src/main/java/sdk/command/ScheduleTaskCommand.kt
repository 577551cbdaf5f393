/*
 * Schedules one task by type through the shared task scheduler. It first makes sure the locator
 * holds a task factory, then looks for a configured task whose name equals taskType and converts
 * it. If none matches, it builds a manual task from jobName, using the factory's screen-on and
 * screen-off results as its triggers. The chosen task then takes the given schedule and, when the
 * prefix flag is set, is renamed and stripped of its triggers before it is handed to processTask.
 */
package sdk.command

import app.core.AppDatabase
import app.core.AppSdk
import d.c.b.d.trigger.PowerEventType
import app.job.backoff.JobSchedule
import app.jobs.factory.MediationType
import app.task.scheduler.Task
import app.task.dispatch.Command
import app.task.dispatch.RetryPolicy
import java.util.Locale

data class ScheduleTaskCommand(
    private val serviceLocator: AppDatabase,
    private val id: Long,
    private val taskType: String,
    private val jobName: String?,
    private val schedule: JobSchedule,
    private val useCustomTaskNamePrefix: Boolean
) : Command {
    override fun run() {
        // The factory is created lazily on first use, so the non-null assertion below always
        // holds.
        if (serviceLocator.getTaskFactory() == null) {
            serviceLocator.setTaskFactory(RetryPolicy(serviceLocator))
        }
        val taskFactory = serviceLocator.getTaskFactory()!!
        if (!serviceLocator.appConfig().hasCrashReporting()) {
            AppSdk.instance.crashComponent().setEnabled(false)
        }
        var task: Task? = serviceLocator.appConfig().taskConfig().tasks().firstOrNull { it.name == taskType }?.let {
            serviceLocator.taskMapper().convert(it)
        }

        // No configured task of this type: create a custom task for the given job
        if (task == null) {
            // A null or empty jobName leaves task null, so only a log line is written and nothing
            // is scheduled.
            if (jobName.isNullOrEmpty()) {
                serviceLocator.logger().log("Trying to get a custom taskType with no job specified. taskType:$taskType jobName:$jobName")
            } else {
                // The name is lowercased with the default locale; for example, jobName "Video"
                // gives "manual-sdk-job-video".
                task = Task(
                    id,
                    "manual-sdk-job-$jobName".lowercase(Locale.getDefault()),
                    "",
                    taskFactory.findResults(PowerEventType.SCREEN_ON),
                    taskFactory.findResults(PowerEventType.SCREEN_OFF),
                    schedule,
                    MediationType.fromName(jobName)?.let {
                        // If fromName or logEntryFor returns null, the task gets an empty log
                        // entry list.
                        serviceLocator.modelMapper().logEntryFor(it)
                    }?.let { arrayListOf(it) } ?: emptyList(),
                    serviceLocator.taskRepository(),
                    serviceLocator.taskEventStore(),
                    serviceLocator.toggle(),
                    serviceLocator.monitor(),
                    serviceLocator.listenerRegistry(),
                    serviceLocator.resultCallback(), null, false, false, false, false, "")
            }
        }

        task?.let {
            var processTask = it.copy(schedule = schedule)
            // For a manual task, both prefixes apply, giving a name such as
            // "manual-sdk-manual-sdk-job-video".
            if (useCustomTaskNamePrefix) {
                // Prefix the name and clear the execution and interruption triggers
                processTask = processTask.copy(
                    name = "manual-sdk-${processTask.name}",
                    executeTriggers = emptyList(),
                    interruptionTriggers = emptyList(),
                    rescheduleOnFail = ""
                )
            }
            serviceLocator.taskScheduler().processTask(processTask)
        }
    }
}
