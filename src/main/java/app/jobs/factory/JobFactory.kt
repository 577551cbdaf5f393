/*
 * Builds the job objects that the scheduler runs, pulling every collaborator out of the shared
 * AppDatabase holder and passing it to each job's constructor. createJob picks a job from the
 * ordinal of a MediationType, so its branch numbers depend on the enum's declaration order.
 * logEntryFor and createJobByName both route into createJob; the latter first resolves a name
 * through MediationType.Companion.find. The small accessor methods only forward to properties of
 * components, and buildResultsJob is shared by the two result-sending branches.
 */
package app.jobs.factory

import android.content.Context
import app.config.model.SpeedTestConfig as SpeedTestSettings
import app.core.AppDatabase
import app.core.PackageInfoReader as AppInfoProvider
import app.core.VersionInfo as DeviceSdk
import app.core.AppSdk.Companion as GlobalAppDatabase
import app.core.logging.Logger
import net.melnovio.result.SpeedMeasurementResult as LatencyTest
import app.speed.sdk.engine.core.config.TestConfig as SpeedTestConfig
import task.LogEntry as Job
import task.TaskMarker as JobIdFactory
import serialization.ConfigCache as Mapper
import serialization.ConfigCache as ResultItemMapper
import app.storage.SettingsStore as ConfigRepository
import app.storage.TimestampFormatter as DateTimeRepository
import app.scheduler.store.DeviceIdentity as DeviceRepository
import app.core.NetworkStatus as NetworkRepository
import app.storage.TaskEventStore as SpeedTestRepository
import app.talravan.result.TaskProgress as LatencyResultItem
import app.storage.PreferenceStore as DevicePublicIpRepository
import app.net.detect.ServiceStateDetectorFactory as ConnectionSwitcherFactory
import app.cache.store.TaskContext as TelephonyComponents
import app.cache.store.TaskContext as TestFactory

/**
 * Holds no state of its own beyond components; each createJob call runs a constructor, so callers
 * get a newly built job each time rather than a cached one.
 */
class JobFactory(val components: AppDatabase) : JobRegistry {

    /**
     * Shared by ordinals 6 and 7, which differ only in the arguments here: SEND_RESULTS with an
     * empty list, or SEND_DAILY_RESULTS with listOf("daily"). Both values go into ResultsJob
     * unchanged, with listType placed before type in the argument list.
     */
    fun buildResultsJob(type: MediationType, listType: List<String>): ResultsJob {
        val sdkDataRepository = components.sdkDataRepository
        val log = logger()
        val dateTime = dateTimeRepository()
        val idFactory = jobIdFactory()
        val jobResultsUploader = components.jobResultsUploader
        val jobResultsRepository = components.jobResultsRepository
        val sdkState = components.sdkState
        val uploadRepository = components.uploadRepository
        val network = networkRepository()
        // Arguments are positional, so this order must match the ResultsJob parameter list.
        // Collaborators with an accessor method here are read through it; the rest are read
        // directly off components.
        return ResultsJob(
            sdkDataRepository,
            jobResultsRepository,
            jobResultsUploader,
            log,
            dateTime,
            sdkState,
            uploadRepository,
            network,
            listType,
            type,
            idFactory
        )
    }

    /**
     * These one-line accessors forward to components without caching, so every call reads the
     * holder's property at that moment.
     */
    fun configRepository(): ConfigRepository = components.configRepository

    fun connectionSwitcherFactory(): ConnectionSwitcherFactory = components.connectionSwitcherFactory

    fun context(): Context = components.context

    fun logger(): Logger = components.logger

    /**
     * Passed to jobs as level in the field data, device info and installation branches.
     */
    fun apiLevel(): Int = components.apiLevel

    fun dateTimeRepository(): DateTimeRepository = components.dateTimeRepository

    fun devicePublicIpRepository(): DevicePublicIpRepository = components.devicePublicIpRepository

    fun deviceSdk(): DeviceSdk = components.deviceSdk

    /**
     * Satisfies JobRegistry with a nullable return, but createJob never yields null: it either
     * builds a job or throws for an ordinal with no branch.
     */
    override fun logEntryFor(type: MediationType): Job? = createJob(type)

    /**
     * Chooses by ordinal, not by constant. For example, ordinal 7 leads to
     * buildResultsJob(SEND_DAILY_RESULTS, listOf("daily")). Inserting or reordering MediationType
     * constants would silently pair constants with the wrong jobs. Ordinals above 15 reach the
     * else branch and throw NoWhenBranchMatchedException.
     */
    fun createJob(track: MediationType): Job {
        // Branches follow the declaration order of MediationType.
        return when (track.ordinal) {
            // The only branch that reads from GlobalAppDatabase (the AppSdk companion) rather than
            // from components; it takes configUpdater from there.
            0 -> ConfigUpdateJob(
                GlobalAppDatabase.configUpdater,
                dateTimeRepository(),
                jobIdFactory()
            )

            // Field data collection needs the widest set of collaborators. The locals exist only
            // to name them before the constructor call.
            1 -> {
                val sdk = deviceSdk()
                val environment = components.sdkEnvironment
                val appInfo = appInfoProvider()
                val config = configRepository()
                val devices = deviceRepository()
                val network = networkRepository()
                val jobStore = components.jobStore
                val telephonyConfig = components.telephonyConfig
                val collectionListeners = components.collectionListeners
                val telephony = telephonyComponents()
                val permissions = components.permissionsRepository
                val deviceSettings = components.deviceSettings
                val sdkVersion = version()
                val level = apiLevel()
                val networkStatus = components.networkStatus
                val fiveGFieldDataCollectorFactory = components.fiveGFieldDataCollectorFactory
                val wifiStatus = components.wifiStatus
                val dhcpStatus = components.dhcpStatus
                val dateTime = dateTimeRepository()
                val networkCapability = components.networkCapability
                val batteryStatus = components.batteryStatus
                val statusRepository = components.statusRepository
                val lteReflectionCollectorFactory = components.lteReflectionCollectorFactory
                val screenStatus = components.screenStatus
                val esimStatusFactory = components.esimStatusFactory
                val publicIpRepository = devicePublicIpRepository()
                val telephonyStatus = components.telephonyStatus
                val idFactory = jobIdFactory()
                val dataUsageCollector = components.dataUsageCollector
                // Takes 29 positional arguments whose order must match the FieldDataJob
                // constructor. idFactory is read before dataUsageCollector but passed last, since
                // the argument order and the order of the local reads are independent.
                FieldDataJob(
                    sdk,
                    environment,
                    appInfo,
                    config,
                    devices,
                    network,
                    jobStore,
                    telephonyConfig,
                    collectionListeners,
                    telephony,
                    permissions,
                    deviceSettings,
                    sdkVersion,
                    level,
                    networkStatus,
                    fiveGFieldDataCollectorFactory,
                    wifiStatus,
                    dhcpStatus,
                    dateTime,
                    networkCapability,
                    batteryStatus,
                    statusRepository,
                    lteReflectionCollectorFactory,
                    screenStatus,
                    esimStatusFactory,
                    publicIpRepository,
                    telephonyStatus,
                    dataUsageCollector,
                    idFactory
                )
            }

            // The locals read sdkVersion before level, but the constructor receives level first.
            // The argument list, not the order of the reads, decides which parameter gets which
            // value.
            2 -> {
                val config = configRepository()
                val appInfo = appInfoProvider()
                val sdk = deviceSdk()
                val dateTime = dateTimeRepository()
                val idFactory = jobIdFactory()
                val sdkVersion = version()
                val level = apiLevel()
                val telephony = telephonyComponents()
                val permissions = components.permissionsRepository
                DeviceInfoJob(config, appInfo, sdk, level, sdkVersion, dateTime, telephony, permissions, idFactory)
            }

            // The only speed-test branch that passes speedMeasurementResultMapper. Unlike the
            // download and upload branches, it passes neither a date-time repository nor a logger.
            3 -> {
                val appContext = context()
                val tests = testFactory()
                val config = configRepository()
                val telephony = telephonyComponents()
                val network = networkRepository()
                val idFactory = jobIdFactory()
                val configMapper = speedTestConfigMapper()
                val resultItemMapper = latencyResultItemMapper()
                val speedTests = speedTestRepository()
                val speedMeasurementResultMapper = components.speedMeasurementResultMapper
                val switcherFactory = connectionSwitcherFactory()
                CoreSpeedTestJob(
                    appContext,
                    tests,
                    config,
                    configMapper,
                    resultItemMapper,
                    speedMeasurementResultMapper,
                    speedTests,
                    telephony,
                    network,
                    switcherFactory,
                    idFactory
                )
            }

            // Uses the same collaborators as the upload branch below plus the same extras, but the
            // argument order differs: the mappers come before telephony and network here.
            4 -> {
                val appContext = context()
                val tests = testFactory()
                val config = configRepository()
                val telephony = telephonyComponents()
                val network = networkRepository()
                val dateTime = dateTimeRepository()
                val idFactory = jobIdFactory()
                val configMapper = speedTestConfigMapper()
                val resultItemMapper = latencyResultItemMapper()
                val speedTests = speedTestRepository()
                val switcherFactory = connectionSwitcherFactory()
                val log = logger()
                DownloadSpeedTestJob(
                    appContext,
                    tests,
                    config,
                    configMapper,
                    resultItemMapper,
                    speedTests,
                    telephony,
                    network,
                    dateTime,
                    switcherFactory,
                    log,
                    idFactory
                )
            }

            // In the upload constructor, network and telephony come before the two mappers.
            // Copying an argument list from the download branch would misplace them.
            5 -> {
                val appContext = context()
                val tests = testFactory()
                val config = configRepository()
                val network = networkRepository()
                val telephony = telephonyComponents()
                val configMapper = speedTestConfigMapper()
                val resultItemMapper = latencyResultItemMapper()
                val dateTime = dateTimeRepository()
                val idFactory = jobIdFactory()
                val speedTests = speedTestRepository()
                val log = logger()
                val switcherFactory = connectionSwitcherFactory()
                UploadSpeedTestJob(
                    appContext,
                    tests,
                    config,
                    network,
                    telephony,
                    configMapper,
                    resultItemMapper,
                    speedTests,
                    dateTime,
                    switcherFactory,
                    log,
                    idFactory
                )
            }

            // An empty list is what separates this from the daily variant at ordinal 7.
            6 -> buildResultsJob(MediationType.SEND_RESULTS, emptyList())

            // The single entry "daily" is passed through buildResultsJob as listType.
            7 -> buildResultsJob(MediationType.SEND_DAILY_RESULTS, listOf("daily"))

            // Ordinals 8 and 10 share this branch and both pass true; the jobs they build differ
            // only in name, which comes from track.name.
            8, 10 -> {
                val name = track.name
                val idFactory = jobIdFactory()
                val devices = deviceRepository()
                val scheduler = components.scheduler
                val config = configRepository()
                SchedulingJob(name, true, devices, scheduler, config, idFactory)
            }

            // Built like the branch above but with false, so ordinal 9 yields a SchedulingJob
            // whose only differences are that flag and its name.
            9 -> {
                val name = track.name
                val idFactory = jobIdFactory()
                val devices = deviceRepository()
                val scheduler = components.scheduler
                val config = configRepository()
                SchedulingJob(name, false, devices, scheduler, config, idFactory)
            }

            // Besides the UDP test, only the traceroute branch passes components.systemStatus.
            11 -> {
                val appContext = context()
                val config = configRepository()
                val tests = testFactory()
                val dateTime = dateTimeRepository()
                val idFactory = jobIdFactory()
                val telephony = telephonyComponents()
                val systemStatus = components.systemStatus
                val log = logger()
                UdpTestJob(appContext, config, tests, dateTime, systemStatus, telephony, log, idFactory)
            }

            // Reads videoConfig from configRepository().state once, at build time, and hands over
            // that value instead of the repository itself.
            12 -> VideoTestJob(
                configRepository().state.videoConfig,
                testFactory(),
                components.videoMeasurementResultMapper,
                dateTimeRepository(),
                logger(),
                jobIdFactory()
            )

            // Receives the public IP repository directly, alongside config and date-time access.
            13 -> PublicIpTask(
                devicePublicIpRepository(),
                configRepository(),
                dateTimeRepository(),
                jobIdFactory()
            )

            // The argument order differs from the reads: sdkVersion goes before appInfo, and level
            // comes after appInfo.
            14 -> {
                val appContext = context()
                val dateTime = dateTimeRepository()
                val config = configRepository()
                val sdk = deviceSdk()
                val level = apiLevel()
                val sdkVersion = version()
                val appInfo = appInfoProvider()
                val idFactory = jobIdFactory()
                DeviceInstallationJob(appContext, dateTime, config, sdk, sdkVersion, appInfo, level, idFactory)
            }

            // Passes several library and platform objects straight from components
            // (tracerouteLibrary, eventRecorder, telephonyManagerProvider) together with the usual
            // config, logger and id factory.
            15 -> TracerouteJob(
                context(),
                dateTimeRepository(),
                configRepository(),
                components.tracerouteLibrary,
                components.eventRecorder,
                components.telephonyManagerProvider,
                components.systemStatus,
                telephonyComponents(),
                logger(),
                jobIdFactory()
            )

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns null when find does not recognise jobName; otherwise it behaves exactly like
     * createJob for the resolved type.
     */
    override fun createJobByName(jobName: String): Job? {
        return MediationType.Companion.find(jobName)?.let {
            createJob(it)
        }
    }

    fun jobIdFactory(): JobIdFactory = components.jobIdFactory

    /**
     * Mapper and ResultItemMapper are both aliases of ConfigCache, so this accessor and
     * speedTestConfigMapper differ only in their type arguments: LatencyTestResult to
     * LatencyResultItem here.
     */
    fun latencyResultItemMapper(): ResultItemMapper<LatencyTest.LatencyTestResult, LatencyResultItem> =
        components.latencyResultItemMapper

    fun deviceRepository(): DeviceRepository = components.deviceRepository

    fun networkRepository(): NetworkRepository = components.networkRepository

    fun appInfoProvider(): AppInfoProvider = components.appInfoProvider

    /**
     * The SDK version string, passed as sdkVersion to the field data, device info and installation
     * jobs.
     */
    fun version(): String = components.sdkVersion

    fun speedTestRepository(): SpeedTestRepository = components.speedTestRepository

    /**
     * Maps SpeedTestSettings to the engine's SpeedTestConfig. It is shared by the core, download
     * and upload speed-test branches.
     */
    fun speedTestConfigMapper(): Mapper<SpeedTestSettings, SpeedTestConfig> = components.speedTestConfigMapper

    /**
     * TelephonyComponents and TestFactory alias the same TaskContext type, but they are read from
     * two different properties of components.
     */
    fun telephonyComponents(): TelephonyComponents = components.telephonyComponents

    fun testFactory(): TestFactory = components.testFactory
}
