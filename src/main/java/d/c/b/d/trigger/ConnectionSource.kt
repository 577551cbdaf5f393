package d.c.b.d.trigger

import android.content.Context
import android.telephony.TelephonyManager
import app.connectivity.EventScheduler
import app.core.AppDatabase
import app.job.trigger.Trigger
import app.scheduler.store.CellularConnectionTracker
import app.scheduler.store.ChargingChecker
import app.scheduler.store.ConnectionMonitorCallback
import app.scheduler.store.ContextBoundTask
import app.scheduler.store.DefaultStateTask
import app.scheduler.store.EmptyStateTask
import app.scheduler.store.OneShotTrigger
import app.scheduler.store.ScreenStateChecker
import app.scheduler.store.StateTrigger
import app.scheduler.store.WifiConnectionTracker
import app.storage.DeviceLocationMonitor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

/**
 * Builds the trigger for each trigger name of the task config. Each trigger type has one shared
 * instance, so a source that fires reaches every task that waits on it.
 */
class ConnectionSource(private val components: AppDatabase) {

    private val screenState by lazy { ScreenStateChecker(components.versionInfo, components.powerManager()) }
    private val charging by lazy { ChargingChecker(components.context) }
    private val battery by lazy { ContextBoundTask(components.context) }
    private val boot by lazy { EmptyStateTask() }
    private val shutdown by lazy { DefaultStateTask() }
    private val callState by lazy { EmptyStateTask() }
    private val telephony by lazy { components.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager }
    private val appState by lazy { NetworkCallbackTrigger(components.listenerRegistry()) }
    // network changes settle for a second before their triggers are checked
    private val networkEvents by lazy { EventScheduler(1000, Executors.newCachedThreadPool() as ThreadPoolExecutor) }
    private val cellular by lazy { CellularConnectionTracker(components.networkMonitor, networkEvents) }
    private val wifi by lazy { WifiConnectionTracker(components.networkMonitor, networkEvents) }
    private val wifiState by lazy { ConnectionMonitorCallback(components.networkMonitor, networkEvents) }

    private val locationMode by lazy { StateTrigger(DeviceLocationMonitor(components.context)) }
    private val locationFix by lazy { OneShotTrigger(components.locationController) }
    private val networkType by lazy { NetworkTypeListener(components.telephonyRepository, components.networkMonitor) }

    private val triggers = HashMap<PowerEventType, Trigger?>()

    /** Unknown names and types without a source are left out. */
    fun createTriggers(names: List<String>?): List<Trigger> =
        names.orEmpty().mapNotNull { name -> PowerEventType.fromName(name)?.let(::toTrigger) }

    fun getTriggersFor(names: List<String>?): List<Trigger> = createTriggers(names)

    fun getTriggerFor(type: PowerEventType): Trigger? = toTrigger(type)

    fun map(type: PowerEventType): Trigger? = toTrigger(type)

    fun toTrigger(type: PowerEventType): Trigger? = synchronized(triggers) {
        triggers.getOrPut(type) { build(type) }
    }

    /** Fires the sources of the given trigger types that tasks registered. */
    fun dispatch(vararg types: PowerEventType) {
        val sources = synchronized(triggers) { types.mapNotNull { triggers[it]?.triggerKey }.distinct() }
        sources.forEach { it.dispatchTrigger() }
    }

    private fun build(type: PowerEventType): Trigger? = when (type) {
        PowerEventType.SCREEN_ON -> ScreenStateTrigger(ScreenTriggerType.SCREEN_ON, screenState)
        PowerEventType.SCREEN_OFF -> ScreenStateTrigger(ScreenTriggerType.SCREEN_OFF, screenState)
        PowerEventType.POWER_CONNECTED -> PowerConnectionTrigger(PowerConnectionType.CONNECTED, charging)
        PowerEventType.POWER_DISCONNECTED -> PowerConnectionTrigger(PowerConnectionType.DISCONNECTED, charging)
        PowerEventType.BATTERY_OK -> BatteryLevelTrigger(BatteryLevelType.OK, battery)
        PowerEventType.BATTERY_LOW -> BatteryLevelTrigger(BatteryLevelType.LOW, battery)
        PowerEventType.DEVICE_BOOT -> DeviceBootTrigger(boot)
        PowerEventType.DEVICE_SHUTDOWN -> DeviceShutdownTrigger(shutdown)
        PowerEventType.ON_CALL -> CallStateTrigger(CallStateType.ON_CALL, callState, telephony)
        PowerEventType.NOT_ON_CALL -> CallStateTrigger(CallStateType.NOT_ON_CALL, callState, telephony)
        PowerEventType.WIFI_ON -> WifiStateTrigger(WifiStateType.ON, wifiState)
        PowerEventType.WIFI_OFF -> WifiStateTrigger(WifiStateType.OFF, wifiState)
        PowerEventType.WIFI_CONNECTED -> WifiConnectionTrigger(WifiConnectionType.CONNECTED, wifi)
        PowerEventType.WIFI_DISCONNECTED -> WifiConnectionTrigger(WifiConnectionType.DISCONNECTED, wifi)
        PowerEventType.CELLULAR_CONNECTED -> CellularConnectionTrigger(CellularConnectionType.CONNECTED, cellular)
        PowerEventType.CELLULAR_DISCONNECTED -> CellularConnectionTrigger(CellularConnectionType.DISCONNECTED, cellular)
        PowerEventType.LOCATION_ENABLED_MANDATORY -> LocationModeTrigger(LocationModeType.LOCATION_ENABLED_MANDATORY, locationMode)
        PowerEventType.LOCATION_ENABLED_OPTIONAL -> LocationModeTrigger(LocationModeType.LOCATION_ENABLED_OPTIONAL, locationMode)
        PowerEventType.LOCATION_DISABLED_MANDATORY -> LocationModeTrigger(LocationModeType.LOCATION_DISABLED_MANDATORY, locationMode)
        PowerEventType.LOCATION_DISABLED_OPTIONAL -> LocationModeTrigger(LocationModeType.LOCATION_DISABLED_OPTIONAL, locationMode)
        PowerEventType.APP_FOREGROUND -> AppForegroundTrigger(appState)
        PowerEventType.APP_BACKGROUND -> AppBackgroundTrigger(appState)
        PowerEventType.APP_LIFECYCLE -> AppLifecycleTrigger(appState)
        PowerEventType.LOCATION_HAS_IMPROVED -> LocationEventTrigger(LocationEventType.LOCATION_HAS_IMPROVED, locationFix, components.locationFilter)
        PowerEventType.LOCATION_EXPIRED -> LocationEventTrigger(LocationEventType.LOCATION_EXPIRED, locationFix, components.locationFilter)
        PowerEventType.TWO_G_CONNECTED -> NetworkGenerationTrigger(NetworkGenerationType.TWO_G_CONNECTED, networkType)
        PowerEventType.NOT_TWO_G_CONNECTED -> NetworkGenerationTrigger(NetworkGenerationType.NOT_TWO_G_CONNECTED, networkType)
        PowerEventType.THREE_G_CONNECTED -> NetworkGenerationTrigger(NetworkGenerationType.THREE_G_CONNECTED, networkType)
        PowerEventType.NOT_THREE_G_CONNECTED -> NetworkGenerationTrigger(NetworkGenerationType.NOT_THREE_G_CONNECTED, networkType)
        PowerEventType.FOUR_G_CONNECTED -> NetworkGenerationTrigger(NetworkGenerationType.FOUR_G_CONNECTED, networkType)
        PowerEventType.NOT_FOUR_G_CONNECTED -> NetworkGenerationTrigger(NetworkGenerationType.NOT_FOUR_G_CONNECTED, networkType)
        PowerEventType.FIVE_G_CONNECTED -> NetworkGenerationTrigger(NetworkGenerationType.FIVE_G_CONNECTED, networkType)
        PowerEventType.NOT_FIVE_G_CONNECTED -> NetworkGenerationTrigger(NetworkGenerationType.NOT_FIVE_G_CONNECTED, networkType)
        PowerEventType.FIVE_G_AVAILABLE -> NetworkGenerationTrigger(NetworkGenerationType.FIVE_G_AVAILABLE, networkType)
    }
}
