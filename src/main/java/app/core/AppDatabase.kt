package app.core

import android.app.ActivityManager
import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import android.os.PowerManager
import app.core.logging.Logger
import app.config.json.ConfigMappers
import app.core.reporting.ErrorReporter
import app.core.storage.prefs.KeyValueStore
import app.crypto.AesCipher
import app.crypto.Base64Codec
import app.crypto.KeyDeriver
import app.crypto.TokenValidator
import app.job.backoff.ExponentialRetryPolicy
import app.job.backoff.FixedRetryPolicy
import app.job.backoff.RetryPolicySelector
import app.job.trigger.TriggerBinder
import app.job.trigger.TriggerMatcher
import app.storage.DeviceNetworkMonitor
import app.storage.NetworkMonitor
import app.job.trigger.TriggerStore
import app.job.trigger.TriggerSyncManager
import app.network.telephony.CollectionListener
import app.scheduler.store.GdprConsentStore
import app.scheduler.store.ListenerRegistry
import app.scheduler.store.ResetFlag
import app.scheduler.store.ResultLog
import app.secrets.AppContext
import app.secrets.SecretsInitialiser
import app.secrets.crash.CrashCatcher
import app.storage.JobDao
import app.storage.SecretProvider
import app.storage.TimestampFormatter
import app.storage.Toggle
import app.task.dispatch.ApplicationLifecycleListener
import app.task.dispatch.JobTaskScheduler
import app.task.dispatch.RetryPolicy
import app.task.scheduler.ConfigTask
import app.task.scheduler.JobConfigHolder
import app.task.scheduler.JobManager
import app.task.scheduler.AbstractTaskScheduler
import app.task.scheduler.ExecutionEvaluator
import app.task.scheduler.JobStateResolver
import app.task.scheduler.TaskRunner
import app.task.scheduler.TaskSchedulerImpl
import app.data.mapping.LocalDataSource
import app.data.mapping.entity.AppStatusMapper
import app.database.tables.TableRegistryImpl
import app.database.tables.TaskTable
import app.database.tables.JobResultsTable
import app.database.tables.TaskStatsTable
import app.database.tables.KeyValueDataTable
import app.database.tables.BroadcastReceiversTable
import app.receiver.ReceiverRegistrar
import database.Database
import sdk.mapping.ReceiverTypeMapper
import sdk.legacy.migration.LegacyMigration
import app.scheduler.store.DeviceIdentity
import sdk.mapping.PipelineTaskBundleMapper
import app.broadcast.ResultBroadcaster
import sdk.receiver.ReceiverFactory
import app.jobs.factory.JobRegistry
import app.scheduler.store.PayloadCache
import app.storage.ResultCallback
import app.storage.TaskEventStore
import app.storage.TaskRepository
import app.task.request.Monitor
import serialization.TaskFactory
import d.c.b.d.trigger.ConnectionSource
import sdk.dependency.ClassAvailabilityChecker
import sdk.dependency.DependencyRegistry
import task.TaskLoggingRegistry
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Service locator of the task SDK: builds each component once, on first use, from the
 * application it was given.
 */
open class AppDatabase {

    @Volatile
    var application: Application? = null

    val context: Context get() = application!!

    fun application(): Application = application!!

    /** The application is kept from the first call; later calls change nothing. */
    fun init(app: Application) {
        if (application == null) {
            application = app
        }
    }

    @JvmField
    val started = AtomicBoolean(false)

    var crashCatcher: CrashCatcher? = null

    open fun getCrashReporter(): ErrorReporter = throw UnsupportedOperationException()

    private val _executor: Executor by lazy { Executors.newSingleThreadExecutor() }
    fun getExecutor(): Executor = _executor

    private val _taskQueue by lazy { MainThreadQueue() }
    fun getTaskQueue(): MainThreadQueue = _taskQueue

    private val _bundleFactory by lazy { BundleFactory() }
    fun getBundleFactory(): BundleFactory = _bundleFactory
    fun executionBundleFactory(): BundleFactory? = _bundleFactory

    private val lifecycleListener by lazy { ApplicationLifecycleListener(context) }
    fun getApplicationLifecycleListener(): ApplicationLifecycleListener = lifecycleListener

    private val appContext by lazy {
        AppContext(context, context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    }
    internal fun getAppContext(): AppContext = appContext

    private val _sdkInfo by lazy { SdkInfo("77.2.1") }
    fun getSdkInfo(): SdkInfo = _sdkInfo

    val versionInfo by lazy { VersionInfo() }

    val keyValueStore by lazy {
        KeyValueStore(context.getSharedPreferences("raltatia_sdk_settings", Context.MODE_PRIVATE))
    }

    private val sdkSettings by lazy { SdkSettings(keyValueStore) }
    fun sdkSettings(): SdkSettings = sdkSettings
    fun sdkState(): SdkSettings = sdkSettings
    fun sdkStatus(): SdkSettings = sdkSettings

    private val collectionSettings by lazy { PrefsToggle(keyValueStore, "collection_enabled", false) }
    fun collectionSettings(): Toggle = collectionSettings

    private val consent by lazy { GdprConsentStore(keyValueStore) }
    fun toggle(): Toggle = consent

    private val _dataCollector by lazy { DataCollector(collectionSettings) }
    fun getDataCollector(): DataCollector = _dataCollector
    fun dataCollector(): DataCollector = _dataCollector

    private val _startupTask by lazy { CollectionStarter(context) }
    fun getStartupTask(): CollectionStarter = _startupTask

    private val networkStatus by lazy { NetworkStatus(context) }
    fun networkStatus(): NetworkStatus = networkStatus

    private val _logger: Logger by lazy { AndroidLogger() }
    fun getLogger(): Logger = _logger
    fun logger(): Logger = _logger

    @get:JvmName("settingsStoreField")

    val settingsStore: PrefsSettingsStore by lazy {
        PrefsSettingsStore(keyValueStore, configMapper)
    }
    val configCache: PrefsSettingsStore get() = settingsStore
    fun getSettingsStore(): PrefsSettingsStore = settingsStore
    fun getSettingsEditor(): PrefsSettingsStore = settingsStore

    val configMapper by lazy { ConfigMappers.envelope(_logger) }

    internal val secretsInitialiser: SecretsInitialiser by lazy {
        val codec = Base64Codec()
        val cipher = AesCipher(codec, KeyDeriver(codec))
        SecretsInitialiser(cipher, TokenValidator(codec, cipher)).also {
            // The crash reporter itself is built from these secrets, so it is looked up per call.
            it.crashReporter = object : ErrorReporter {
                override fun init(key: String) = getCrashReporter().init(key)
                override fun error(message: String, exception: Exception) = getCrashReporter().error(message, exception)
                override fun exception(throwable: Throwable) = getCrashReporter().exception(throwable)
                override fun info(message: String) = getCrashReporter().info(message)
            }
        }
    }

    val secretsStore: SecretProvider by lazy { SecretProvider(keyValueStore, secretsInitialiser) }
    fun secretProvider(): SecretProvider = secretsStore

    val networkMonitor: NetworkMonitor by lazy { DeviceNetworkMonitor(context) }

    private val listenerRegistry by lazy { ListenerRegistry() }
    fun listenerRegistry(): ListenerRegistry = listenerRegistry

    val collectionListeners: MutableList<CollectionListener> = ArrayList()
    fun collectionListeners(): List<CollectionListener> = collectionListeners

    // Task engine

    @get:JvmName("clockField")

    val clock by lazy { TimestampFormatter() }
    fun getClock(): TimestampFormatter = clock

    val wakeFlag by lazy { ResetFlag() }

    val triggerMatcher by lazy { TriggerMatcher() }

    @get:JvmName("connectionSourceField")

    val connectionSource by lazy { ConnectionSource(this) }
    fun getConnectionSource(): ConnectionSource = connectionSource
    fun getTriggers(): ConnectionSource = connectionSource

    /** What the location and network-generation triggers read: the last location fix and the telephony state. */
    val locationController: app.storage.JobController by lazy {
        app.storage.DeviceLocationController(context, clock).also { it.start() }
    }
    val locationFilter by lazy { scheduler.TimeoutChecker(clock, settingsStore, app.placeholder2.EmptyPlaceholder()) }
    val telephonyRepository by lazy {
        if (app.util2.appContext == null) app.telemetry.storage.DeviceState.setContext(context)
        app.telephony.TelephonyRepository(app.telephony.NetworkTypeResolver(
            context.getSystemService(Context.TELEPHONY_SERVICE) as android.telephony.TelephonyManager,
            app.cache.store.NetworkMonitor(context, app.permission.PermissionHelper.PermissionRegistry.INSTANCE),
            device.report.probe.NetworkGenerationSource()))
    }

    var triggerRegistryDataSource: TriggerStore? = null
    var triggerMapper: AppStatusMapper? = null
    var triggerDatabaseTable: TableRegistryImpl? = null

    private val _database: Database by lazy {
        LocalDataSource(context).also { db -> listOf(TaskStatsTable(), KeyValueDataTable(), BroadcastReceiversTable()).forEach(db::createTable) }
    }
    fun getDatabase(): Database = _database

    /** Tasks running now, scheduled tasks, and job results waiting to be sent. */
    private val runningTaskTable by lazy { TaskTable("running_tasks") }
    private val scheduledTaskTable by lazy { TaskTable("scheduled_tasks") }
    private val jobResultsTable by lazy { JobResultsTable() }
    fun getTaskQueryHelper(): TaskTable = runningTaskTable
    fun getSecondaryTaskQueryHelper(): TaskTable = scheduledTaskTable
    fun getJobResultQueryHelper(): JobResultsTable = jobResultsTable

    private val receiverRegistrar by lazy {
        ReceiverRegistrar(
            context, ReceiverFactory(), TaskDatabase.receivers(this), app.scheduler.store.ReceiverRegistry(),
            ReceiverTypeMapper(), ArrayList()
        )
    }
    fun getTriggerTableRegistry(): ReceiverRegistrar = receiverRegistrar
    fun powerMonitor(): PowerMonitor = PowerMonitor(receiverRegistrar)
    fun getDeviceSdk(): VersionInfo = versionInfo
    var triggerMonitor: TriggerBinder? = null

    val triggerSyncManager by lazy { TriggerSyncManager(this) }

    val retryPolicySelector by lazy {
        RetryPolicySelector(FixedRetryPolicy(clock), ExponentialRetryPolicy(clock))
    }

    val taskRunner by lazy { TaskRunner(getExecutor(), clock) }

    private val retryScheduler by lazy {
        JobTaskScheduler(
            context,
            versionInfo,
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler,
            PipelineTaskBundleMapper(),
            _logger
        )
    }

    val jobManager by lazy {
        JobManager(taskRunner, taskRunner, retryScheduler, retryPolicySelector.firstPolicy, jobDao, wakeFlag)
    }

    open val jobDao: JobDao by lazy { TaskDatabase.taskStorage(this) }
    fun getTriggerDao(): JobDao = jobDao

    val jobScheduler3 by lazy {
        ExecutionEvaluator(
            getAppContext(), triggerMatcher, jobDao, recentTasks, clock, JobConfigHolder(this),
            taskRepository(), toggle(), settingsStore, retryPolicySelector, wakeFlag,
            ClassAvailabilityChecker(DependencyRegistry()),
            JobStateResolver(settingsStore, triggerMatcher, connectionSource, jobDao, clock)
        )
    }

    val recentTasks by lazy { RecentTaskQueue() }

    private val taskScheduler by lazy {
        TaskSchedulerImpl(
            context, getAppContext(), jobManager, jobDao, recentTasks, ResultLog(clock),
            jobScheduler3, triggerMatcher, triggerSyncManager,
            triggerMonitor ?: TriggerBinder().also { triggerMonitor = it },
            TaskLoggingRegistry(resultBroadcaster), RetryPolicy(this), clock, toggle(), retryPolicySelector,
            wakeFlag, _logger
        )
    }
    fun taskScheduler(): TaskSchedulerImpl = taskScheduler

    val resultBroadcaster by lazy { ResultBroadcaster(clock) }

    private val _connectivity by lazy { ConnectivityState(this) }
    fun getConnectivity(): ConnectivityState = _connectivity

    private val taskManager by lazy { TaskManager(this) }
    fun taskManager(): TaskManager = taskManager

    private val configTask by lazy {
        ConfigTask(
            context, configMapper, TaskDatabase.taskFactory(this), settingsStore,
            taskScheduler, jobDao, triggerSyncManager, clock, _logger
        )
    }
    fun schedulerContext(): AbstractTaskScheduler = configTask

    private val jobResults by lazy { TaskDatabase.jobResults(this) }
    fun taskRepository(): TaskRepository = jobResults

    private val taskEvents by lazy { PayloadCache() }
    fun taskEventStore(): TaskEventStore = taskEvents

    fun monitor(): Monitor? = null

    fun resultCallback(): ResultCallback? = null

    private val jobRegistry: JobRegistry by lazy { app.jobs.factory.JobFactory(this) }
    fun logEntryMapper(): JobRegistry = jobRegistry
    fun modelMapper(): JobRegistry = jobRegistry

    fun triggerMapper(): ConnectionSource = connectionSource

    private val taskFactory by lazy { TaskDatabase.taskFactory(this) }
    fun taskMapper(): TaskFactory = taskFactory

    private var commandTaskFactory: RetryPolicy? = null
    fun getTaskFactory(): RetryPolicy? = commandTaskFactory
    fun setTaskFactory(factory: RetryPolicy) {
        commandTaskFactory = factory
    }

    private val appConfig by lazy { SdkAppConfig(this) }
    fun appConfig(): SdkAppConfig = appConfig

    private val crashComponent by lazy { PrefsToggle(keyValueStore, "crashreporter_enabled", true) }
    fun crashComponent(): Toggle = crashComponent

    /** Starts the data collectors of the SDK process. */
    fun setupCollection() {
        getDataCollector().start()
    }

    val runner: DataCollector get() = getDataCollector()

    /** Moves the state of the legacy SDK into this SDK's stores, once. */
    internal val legacyMigration by lazy {
        LegacyMigration(
            context, DeviceIdentity(keyValueStore), sdkSettings().toggle(), keyValueStore,
            secretsStore, secretsInitialiser, settingsStore
        )
    }

    private val powerManager by lazy { context.getSystemService(Context.POWER_SERVICE) as PowerManager }
    fun powerManager(): PowerManager = powerManager
}
