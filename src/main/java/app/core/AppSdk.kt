/*
 * Holds the process-wide AppSdk instance and companion-level shared collaborators. The crash
 * reporter is built lazily on first request and then reused from the companion field.
 */
package app.core

import app.jobresult.bind.JobResultBinder as BroadcastClient
import app.core.reporting.ErrorReporter as Logger
import app.logging.sentry.SentryLogger
import serialization.ConfigCache
import app.config.model.TaskInfo
import app.storage.rows.JobResultTableRow
import app.storage.rows.TaskTableRow
import app.storage.JobListProvider

class AppSdk : AppDatabase() {

    companion object {
        @JvmField
        val instance = AppSdk()

        /** The locator MainSdkController configures; the same shared instance. */
        @JvmField
        val serviceLocator = instance
        var client : BroadcastClient? = null
        var scheduler : JobListProvider? = null
        var crashReporter : Logger? = null
        var onDataReady : ConfigCache<TaskTableRow, TaskInfo>? = null
        var onSessionReady : ConfigCache<JobResultTableRow, TaskInfo>? = null

        /** The SDK locator once an application was set on it, else null. */
        val appDatabase: AppDatabase? get() = instance.takeIf { it.application != null }
        var _activeTasksRepository: app.scheduler.store.TaskDataProvider? = null
        var _taskInfoMapper: app.data.mapping.EventMapper? = null
        var _jobResultTaskInfoMapper: app.data.mapping.ResultMapper? = null
    }

    /**
     * Synchronized so that concurrent first calls on this instance build only one SentryLogger.
     * The logger is stored in the companion field, where every later call reuses it.
     */
    @Synchronized
    override fun getCrashReporter(): Logger {
        if (crashReporter == null) {
            crashReporter = SentryLogger(context, secretsInitialiser)
        }
        return crashReporter ?: throw UninitializedPropertyAccessException("_crashReporter")
    }
}
