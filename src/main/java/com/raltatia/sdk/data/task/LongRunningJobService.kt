package com.raltatia.sdk.data.task

import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import app.core.AppSdk
import sdk.mapping.PipelineTaskBundleMapper

/**
 * The retry job of the task SDK (job id 1122115566): runs the stored task the job carries, then
 * the other stored tasks that are due (a later retry replaces the job of an earlier one).
 */
class LongRunningJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val sdk = AppSdk.instance
        sdk.init(application as Application)
        val extras = if (Build.VERSION.SDK_INT >= 26) params.transientExtras else null
        sdk.getExecutor().execute {
            val name = extras?.let { PipelineTaskBundleMapper().convertBack(it).name }
            val task = name?.let { sdk.jobDao.findByName(it) }
            if (task != null) {
                sdk.taskScheduler().processTask(task, null, true)
            }
            // the one retry job stands for every task whose run was put off
            sdk.taskScheduler().runPendingTasks()
            jobFinished(params, false)
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = true
}
