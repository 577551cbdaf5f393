package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.config.model.BackgroundConfig
import app.config.model.Config
import app.config.model.MeasurementConfig
import app.config.model.Result
import app.config.model.TaskItemConfig
import app.core.storage.prefs.KeyValueStore
import app.storage.SettingsStore
import app.storage.TaskQueue
import app.storage.Toggle
import app.task.scheduler.Task
import app.config.json.ConfigEnvelopeMapper
import sdk.setup.SdkLifecycle

/**
 * The SDK's own enabled flag (stored), seen by callers as sdkSettings, sdkState and sdkStatus.
 */
class SdkSettings(private val store: KeyValueStore) {
    @Volatile
    private var initialised = false

    fun isSdkEnabled(): Boolean = store.getBoolean("sdk_enabled", false)

    fun setSdkEnabled(enabled: Boolean) = store.store("sdk_enabled", enabled)

    fun isEnabled(): Boolean = isSdkEnabled()

    /** The enabled flag as a switch. */
    fun toggle(): Toggle = object : Toggle {
        override fun setEnabled(value: Boolean) = setSdkEnabled(value)

        override fun isEnabled(): Boolean = isSdkEnabled()
    }

    fun setEnabled(enabled: Boolean) = setSdkEnabled(enabled)

    /** Marks that an initialise request reached the SDK process. */
    fun onInitialise() {
        initialised = true
    }

    fun isInitialised(): Boolean = initialised

    /** Re-reads the stored flag into the lifecycle gate. */
    fun refresh() {
        SdkLifecycle.enabled.set(isSdkEnabled())
    }

    fun notifyChanged() = refresh()

    fun onConsentChanged() = refresh()
}

/** A stored boolean switch. */
class PrefsToggle(private val store: KeyValueStore, private val key: String, private val default: Boolean) : Toggle {
    override fun setEnabled(value: Boolean) = store.store(key, value)

    override fun isEnabled(): Boolean = store.getBoolean(key, default)
}

/** Data collection of the SDK: on while the collection switch is on. */
class DataCollector(private val collection: Toggle) {
    @Volatile
    var running = false
        private set

    val isEnabled: Boolean get() = collection.isEnabled()

    fun start() {
        running = isEnabled
    }

    fun stop() {
        running = false
    }

    fun reset() {
        running = false
    }
}

/** The SDK version reported with results and crashes. */
class SdkInfo(private val version: String) {
    fun getVersion(): String = version
}

/** Creates the bundles sent to the SDK service. */
class BundleFactory {
    fun create(): Bundle = Bundle()
}

/** Runs submitted work on the main thread, where lifecycle observers must be added. */
class MainThreadQueue {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun submit(runnable: Runnable) {
        handler.post(runnable)
    }
}

/** Starts collection once the SDK process has started up. */
class CollectionStarter(private val context: Context) {
    fun start() {
        SdkLifecycle.initialised.set(true)
        if (SdkLifecycle.canStart()) {
            SdkLifecycle.start(context)
        }
    }
}

/** Network availability. */
class NetworkStatus(private val context: Context) {
    @Suppress("DEPRECATION")
    fun isAvailable(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}

/** Ids of the tasks that finished lately; a finished id is not run again. */
class RecentTaskQueue : TaskQueue {
    private val ids = LinkedHashSet<Long>()

    override fun addEntry(task: Task) {
        synchronized(ids) {
            ids.add(task.id)
            while (ids.size > 50) ids.remove(ids.first())
        }
    }

    override fun containsId(id: Long): Boolean = synchronized(ids) { ids.contains(id) }

    override fun clear() = synchronized(ids) { ids.clear() }
}

/**
 * The stored task config (the envelope JSON under "task_config_json") plus long values by key.
 * Ready once start-up released it.
 */
class PrefsSettingsStore(
    private val store: KeyValueStore,
    private val mapper: ConfigEnvelopeMapper
) : SettingsStore {
    @Volatile
    private var session: Config? = null
    @Volatile
    private var released = false

    /** Loads the stored config into memory. */
    fun load() {
        getSession()
    }

    override fun hasKey(s: String): Boolean = store.contains(s)

    override fun getValue(s: String): TaskItemConfig? =
        getState().taskItemConfigs?.firstOrNull { it.name == s }

    override fun getState(): MeasurementConfig = getSession().measurementConfig!!

    override fun getConfig(): BackgroundConfig = getState().backgroundConfig!!

    override fun getSession(): Config {
        session?.let { return it }
        val json = store.getString("task_config_json", null)
        val result = if (json == null) null else mapper.fromJson(json)
        val loaded = (result as? Result.Success)?.config ?: Config.defaultConfig()
        session = loaded
        return loaded
    }

    override fun setListener(listener: Result.Success) {
        store.store("task_config_json", mapper.toJson(listener))
        session = listener.config
    }

    override fun setEnabled(value: Boolean) = store.store("settings_enabled", value)

    override fun isEnabled(): Boolean = store.getBoolean("settings_enabled", false)

    override fun isReady(): Boolean = released

    override fun release() {
        released = true
    }

    /** Drops the stored config. */
    override fun reset() {
        store.remove("task_config_json")
        session = null
    }

    /** Drops the in-memory copy, so the next read comes from storage. */
    override fun flush() {
        session = null
    }

    override fun commit() {
        session?.let { config -> setListener(Result.Success(config)) }
    }

    override fun putLong(key: String, value: Long) = store.putLong(key, value)

    override fun getLong(key: String): Long = store.getLong(key, 0L)
}

/** The settings the SDK commands read from the stored config. */
class SdkAppConfig(private val components: AppDatabase) {
    fun hasCrashReporting(): Boolean = components.crashComponent().isEnabled()

    val isCollectionEnabled: Boolean get() = components.collectionSettings().isEnabled()

    fun taskConfig(): TaskList = TaskList(components.settingsStore)

    class TaskList(private val store: SettingsStore) {
        fun tasks(): List<TaskItemConfig> = store.getState().taskItemConfigs ?: emptyList()
    }
}

/** Stops the trigger receivers. */
class PowerMonitor(private val registrar: app.receiver.ReceiverRegistrar) {
    fun stop() {
        registrar.unregisterAll()
    }
}

/** Connection state of the device for the task scheduler. */
class ConnectivityState(private val components: AppDatabase) {
    fun currentState(): app.config.model.ConnectionState =
        if (components.networkStatus().isAvailable()) app.config.model.ConnectionState.CONNECTED
        else app.config.model.ConnectionState.DISCONNECTED
}
