/*
 * Answers whether a manual task is running by scanning the job list of a repository kept on
 * AppSdk. The repository and the two mappers it needs are created on the first call and reused by
 * every later one.
 */
package app.speedtest.stats

import app.tasks.probe.SpeedProbe
import d.c.a.n.speedtest.TestState
import app.data.mapping.EventMapper
import app.data.mapping.ResultMapper
import app.scheduler.store.TaskDataProvider as JobListProvider
import app.core.AppSdk

class ActiveTaskChecker {

    var currentTaskInfoSource: TestState? = null
    var resultTaskInfoSource: SpeedProbe = SpeedProbe()

    fun hasManualTaskRunning(): Boolean {
        // Throws NullPointerException if AppSdk.appDatabase is still null, so that database must
        // be set before this is called.
        val appDatabase = AppSdk.appDatabase!!
        // The repository and its mappers are created on first use
        if (AppSdk._activeTasksRepository == null) {
            val database = appDatabase.getDatabase()
            if (AppSdk._taskInfoMapper == null) {
                AppSdk._taskInfoMapper = EventMapper()
            }
            val taskInfoMapper = AppSdk._taskInfoMapper!!
            if (AppSdk._jobResultTaskInfoMapper == null) {
                AppSdk._jobResultTaskInfoMapper = ResultMapper()
            }
            val jobResultTaskInfoMapper = AppSdk._jobResultTaskInfoMapper!!
            val taskQueryHelper = appDatabase.getTaskQueryHelper()
            val secondaryTaskQueryHelper = appDatabase.getSecondaryTaskQueryHelper()
            val jobResultQueryHelper = appDatabase.getJobResultQueryHelper()
            AppSdk._activeTasksRepository = JobListProvider(
                    database, taskInfoMapper, jobResultTaskInfoMapper,
                    taskQueryHelper, secondaryTaskQueryHelper, jobResultQueryHelper)
        }
        val activeTasksRepository = AppSdk._activeTasksRepository!!
        // Returns true at the first job whose type is "currently_running_tasks" and whose name is
        // "manual"; an empty list gives false.
        for (taskInfo in activeTasksRepository.getJobs()) {
            if (taskInfo.type.equals("currently_running_tasks")
                    && taskInfo.name.equals("manual")) {
                return true
            }
        }
        return false
    }
}
