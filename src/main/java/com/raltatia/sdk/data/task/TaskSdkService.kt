package com.raltatia.sdk.data.task

import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.core.AppSdk
import app.task.dispatch.ResultTask
import app.task.dispatch.TaskDispatcher

/**
 * Service of the ":raltatia_sdk" process: each start carries one execution bundle, which its
 * dispatcher runs.
 */
class TaskSdkService : Service() {

    override fun onCreate() {
        super.onCreate()
        AppSdk.instance.init(application as Application)
        TaskDispatcher.setActive(ResultTask(AppSdk.instance))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (extras != null) {
            TaskDispatcher.dispatch(this, extras)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        TaskDispatcher.setActive(null)
        super.onDestroy()
    }

    /** Binding clients (JobResultBinder) register for job results on the SDK's broadcaster. */
    override fun onBind(intent: Intent?): IBinder? = AppSdk.instance.resultBroadcaster

    companion object {
        @JvmStatic
        fun createIntent(context: Context, bundle: Bundle): Intent =
            Intent(context, TaskSdkService::class.java).putExtras(bundle)
    }
}
