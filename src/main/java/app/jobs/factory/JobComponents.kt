package app.jobs.factory

import android.app.job.JobScheduler
import android.content.Context
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import app.cache.store.TaskContext
import app.core.AppDatabase
import app.core.AppSdk
import app.core.NetworkStatus
import app.core.PackageInfoReader
import app.core.SdkSettings
import app.core.VersionInfo
import app.core.logging.Logger
import app.storage.PublicIpStore
import app.storage.SecretProvider
import app.storage.SettingsStore
import app.storage.TaskRepository
import app.storage.TimestampFormatter
import app.telemetry.storage.DeviceInfo
import app.telemetry.storage.DeviceState
import app.util2.appContext
import task.TaskMarker

/*
 * What JobFactory draws from the service locator for the jobs it builds. Each is read from the
 * locator's own parts (stores, clock, logger, settings) or the system's services at the call.
 */

val AppDatabase.jobIdFactory: TaskMarker get() = TaskMarker()
val AppDatabase.logger: Logger get() = logger()
val AppDatabase.dateTimeRepository: TimestampFormatter get() = clock
val AppDatabase.configRepository: SettingsStore get() = getSettingsStore()
val AppDatabase.sdkState: SdkSettings get() = sdkState()
val AppDatabase.apiLevel: Int get() = Build.VERSION.SDK_INT
val AppDatabase.deviceSdk: VersionInfo get() = getDeviceSdk()
val AppDatabase.sdkVersion: String get() = getSdkInfo().getVersion()
val AppDatabase.appInfoProvider: PackageInfoReader get() = PackageInfoReader(context)
val AppDatabase.networkRepository: NetworkStatus get() = networkStatus()
val AppDatabase.networkStatus: NetworkStatus get() = networkStatus()
/** The engine's telephony access; its permission checks read the SDK process's app context. */
val AppDatabase.telephonyComponents: TaskContext
    get() {
        if (appContext == null) DeviceState.setContext(context)
        return DeviceInfo.PROVIDER
    }
val AppDatabase.sdkEnvironment: Context get() = context
val AppDatabase.permissionsRepository: Context get() = context
val AppDatabase.speedTestConfigMapper: SpeedTestSettingsMapper get() = SpeedTestSettingsMapper()
val AppDatabase.latencyResultItemMapper: CoreSpeedTestJob.LatencyItemMapper get() = CoreSpeedTestJob.LatencyItemMapper()
val AppDatabase.devicePublicIpRepository: PublicIpStore get() = PublicIpStore(getSettingsStore(), keyValueStore)
val AppDatabase.sdkDataRepository: SecretProvider get() = secretProvider()
val AppDatabase.jobResultsRepository: TaskRepository get() = taskRepository()
val AppDatabase.jobResultsUploader: ResultsUploader get() = ResultsUploader(secretProvider(), logger())
val AppDatabase.uploadRepository: SdkEndpoints get() = SdkEndpoints(secretProvider(), keyValueStore)
val AppDatabase.scheduler: JobScheduler get() = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
val AppDatabase.wifiStatus: WifiManager? get() = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
val AppDatabase.batteryStatus: BatteryManager? get() = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
val AppDatabase.screenStatus: PowerManager? get() = powerManager()
val AppDatabase.tracerouteLibrary: TracerouteJob.PingTraceroute get() = TracerouteJob.PingTraceroute()

val AppDatabase.jobStore: app.storage.JobDao get() = getTriggerDao()
val AppDatabase.deviceSettings: SettingsStore get() = getSettingsStore()
val AppDatabase.deviceRepository: app.scheduler.store.DeviceIdentity get() = app.scheduler.store.DeviceIdentity(keyValueStore)
val AppDatabase.speedTestRepository: app.storage.TaskEventStore get() = taskEventStore()
val AppDatabase.systemStatus: PowerManager get() = powerManager()
val AppDatabase.eventRecorder: Logger get() = logger()
val AppDatabase.telephonyManagerProvider: TaskContext get() = telephonyComponents
val AppDatabase.testFactory: TaskContext get() = telephonyComponents
val AppDatabase.connectionSwitcherFactory: app.net.detect.ServiceStateDetectorFactory
    get() = app.net.detect.ServiceStateDetectorFactory(device.report.probe.NetworkGenerationSource())
val AppDatabase.videoMeasurementResultMapper: app.talravan.result.VideoTestResult.DetailsMapper
    get() = app.talravan.result.VideoTestResult.DetailsMapper()
val AppDatabase.speedMeasurementResultMapper: device.report.LatencyResultMapper get() = device.report.LatencyResultMapper()

/*
 * The field data job's further sources, which it carries but does not read yet: the system
 * services (and the context giving them) that the 5G-field, LTE, eSIM and data-usage collectors read.
 */
val AppDatabase.telephonyStatus: android.telephony.TelephonyManager? get() = context.getSystemService(Context.TELEPHONY_SERVICE) as android.telephony.TelephonyManager?
val AppDatabase.telephonyConfig: TaskContext get() = telephonyComponents
val AppDatabase.fiveGFieldDataCollectorFactory: android.telephony.TelephonyManager? get() = telephonyStatus
val AppDatabase.lteReflectionCollectorFactory: android.telephony.TelephonyManager? get() = telephonyStatus
val AppDatabase.esimStatusFactory: Context get() = context
val AppDatabase.dataUsageCollector: Context get() = context
val AppDatabase.statusRepository: SdkSettings get() = sdkSettings()
val AppDatabase.dhcpStatus: WifiManager? get() = wifiStatus
val AppDatabase.networkCapability: Any? get() = context.getSystemService(Context.CONNECTIVITY_SERVICE)

/** The config update job's config task and servers. */
val AppSdk.Companion.configUpdater: ConfigUpdateJob.ConfigUpdater
    get() = ConfigUpdateJob.ConfigUpdater(instance.schedulerContext(), instance.uploadRepository)
