/*
 * Turns a task configuration JSON into the stored session and, when asked, the live task list. The
 * JSON is either passed in or read from the bundled raw resource. `schedule` parses it, merges it
 * with the prior session and the bundled task items, and registers triggers for the result. It
 * then stores the result and, when the config hash changed or the call is forced, rebuilds the
 * repository's tasks. `isRunning` reads the `SettingsStore` session that all these steps share,
 * and `setEnabled` uses it to choose between re-running existing tasks and loading the bundled
 * config.
 */
package app.task.scheduler

import android.content.Context
import meteor.test.and.grade.internet.connection.speed.R
import app.config.model.Config as AppConfig
import app.config.model.Result
import app.config.model.TaskItemConfig
import app.core.logging.Logger
import app.job.trigger.TriggerSyncManager
import serialization.ConfigCache
import app.storage.JobDao
import app.storage.SettingsStore
import app.storage.TimestampFormatter
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import org.json.JSONObject

class ConfigTask internal constructor(
    private val context: Context,
    private val parser: ConfigCache<String, Result>,
    private val mapper: ConfigCache<TaskItemConfig, Task>,
    private val store: SettingsStore,
    private val repository: TaskSchedulerImpl,
    private val networkState: JobDao,
    private val settings2: TriggerSyncManager,
    private val timer: TimestampFormatter,
    private val logger: Logger,
) : AbstractTaskScheduler(store, timer) {
    private val tag: String = "back"

    override fun isRunning(): Boolean {
        // The session counts as running only when all three parts are filled: a non-empty
        // lastModifiedAt, a configId other than -1, and at least one task item.
        val jobMounted = store.getSession().lastModifiedAt.isNotEmpty()
            && store.getSession().configId != -1
            && store.getSession().measurementConfig.taskItemConfigs.isNotEmpty()

        return jobMounted
    }

    override fun schedule(json: String, force: Boolean, notify: Boolean) {
        val jobItem = parser.convert(json)

        if (jobItem is Result.Success) {
            // Pretty-printing the raw JSON throws if it isn't a JSON object
            JSONObject(json).toString(4)

            // If not already running (first entry)
            if (!isRunning()) {
                // The store is flushed before the prior session is read below, so the merge sees
                // the post-flush state.
                store.flush()
            }

            val priorSession = store.getSession()

            val parsed = mergeTaskConfigs(
                priorConfig = priorSession,
                incomingConfig = jobItem.config
            )

            // Incoming task items come first, and bundled items are appended only where their
            // names are missing.
            val merged = mergeTaskLists(parsed)

            val effectiveConfig = Result.Success(merged)

            // Triggers are added for the merged task config before it is stored, so they reflect
            // the effective config rather than the raw incoming one.
            settings2.addTriggersForChanges(effectiveConfig.config.measurementConfig.taskConfig)

            store.setListener(effectiveConfig)

            // Rebuild runs when the incoming hash is empty, differs from the stored one, or force
            // is set. For example, stored "h1" and incoming "h1" without force skips the timestamp
            // and the rebuild, although the merged config was still stored above.
            if (jobItem.config.configHash.isEmpty() ||
                jobItem.config.configHash != priorSession.configHash ||
                force
            ) {
                // only set timestamp if the new config has a hash
                if (effectiveConfig.config.configHash.isNotEmpty()) store.putLong(
                    tag,
                    System.currentTimeMillis()
                )

                val taskList = effectiveConfig.config.measurementConfig.taskItemConfigs

                // With notify false, the config and timestamp are updated but the repository keeps
                // its current tasks.
                if (notify) {
                    mapTaskItemsToTasks(taskList)
                }
            }
        } else if (jobItem is Result.Failure) {
            // On failure nothing is flushed, merged or stored; only the raw JSON and the exception
            // are logged.
            logger.logError("Unable to initialise config: $json", jobItem.exception)
        }
    }

    /**
     * When the session is running and no triggers are registered, the repository's sorted tasks
     * run. When triggers exist, nothing is currently counted and task items exist, the bundled
     * config is re-applied. When not running, the store is flushed and, if that does not complete
     * the session, reset and reloaded from the bundled config.
     */
    override fun setEnabled(firstRun: Boolean) {
        val config = isRunning()

        if (config) {
            val isReady = settings2.getTriggerRegistryDataSource().hasTriggers()
            if (!isReady) {
                repository.runSortedTasks()
            } else {
                val running = networkState.count()

                if (store.getSession().measurementConfig.taskItemConfigs.isNotEmpty()
                    && running == 0
                ) {
                    // Forcing bypasses the hash comparison in `schedule`, so the tasks are rebuilt
                    // even when the bundled hash equals the stored one.
                    schedule(readConfigResource(), true, true)
                }
            }

            return
        }

        store.flush()

        // Still not running after the flush, so reset and load the bundled config
        if (!isRunning()) {
            store.reset()
            // The repository task list is rebuilt here only when firstRun is true, because it is
            // passed as notify.
            schedule(readConfigResource(), false, firstRun)
        }
    }

    /**
     * Both the stream and the reader are closed by `use`, even if reading throws. `mergeTaskLists`
     * also calls this on every successful `schedule`.
     */
    fun readConfigResource(): String {
        val inputStream: InputStream = context.resources.openRawResource(R.raw.task_config)
        return inputStream.use { stream ->
            val reader = BufferedReader(InputStreamReader(stream))
            reader.use { it.readText() }
        }
    }

    //region Task init helpers
    private fun mergeTaskConfigs(
        priorConfig: AppConfig,
        incomingConfig: AppConfig
    ): AppConfig {
        // An incoming config with no task items keeps the whole prior measurementConfig, while
        // every other field comes from the incoming config.
        return if (incomingConfig.measurementConfig.taskItemConfigs.isEmpty()) {
            val updatedConfig = incomingConfig.copy(measurementConfig = priorConfig.measurementConfig)
            updatedConfig
        } else {
            incomingConfig
        }
    }

    private fun mergeTaskLists(
        mergedConfig: AppConfig
    ): AppConfig {
        val previousLiveConfigJson = readConfigResource()
        // A bundled resource that fails to parse contributes no default task items instead of
        // aborting the merge.
        val existingLiveConfigResult = parser.convert(previousLiveConfigJson)

        val existingTaskItems: List<TaskItemConfig> = when (existingLiveConfigResult) {
            is Result.Success -> existingLiveConfigResult.config.measurementConfig.taskItemConfigs
            is Result.Failure -> emptyList()
            else -> emptyList()
        }

        val mergedTaskItems = mutableListOf<TaskItemConfig>()

        mergedTaskItems.addAll(mergedConfig.measurementConfig.taskItemConfigs)

        // Example: merged items [A, B] and bundled [B, C] give [A, B, C], with the incoming B
        // kept. Duplicate names already present in the merged list are not removed.
        existingTaskItems.forEach { taskItem ->
            if (mergedTaskItems.none { it.name == taskItem.name }) {
                mergedTaskItems.add(taskItem)
            }
        }

        val updatedMeasurementConfig = mergedConfig.measurementConfig.copy(
            taskItemConfigs =mergedTaskItems
        )
        return mergedConfig.copy(measurementConfig = updatedMeasurementConfig)
    }

    private fun mapTaskItemsToTasks(
        taskItemConfigs: List<TaskItemConfig>
    ) {
        // Order is preserved, and `repository.reset` receives the whole converted list at once.
        val taskList = taskItemConfigs.map { taskConfig -> mapper.convert(taskConfig) }
        initializeTasks(taskList)
    }

    private fun initializeTasks(tasks: List<Task>) {
        repository.reset(tasks)
    }
    //endregion
}
