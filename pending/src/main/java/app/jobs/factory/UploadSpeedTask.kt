/*
 * Runs one upload speed measurement and reports it to the task listener as a SpeedTestResult.
 * start builds an UploadResult from the signal level, SIM MCC and cached server events. It then
 * configures an UploadTask with a byte limit, picks a server and upload source, and starts worker
 * threads. Finally it blocks on finishLatch until the UploadTask calls onFinished or onAborted on
 * this object. After that it marks the task FINISHED and sends the final result through onSuccess;
 * buildResult converts results both for intermediate callbacks and for that final report.
 */
package app.jobs.factory

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import app.config.model.SpeedTestSettings
import app.core.logging.Logger
import app.core.speedtest.SpeedTestConfig
import app.core.speedtest.SpeedTestEndpoint
import d.c.b.d.device.DeviceContext
import app.talravan.result.SpeedTestResult
import app.talravan.result.TaskProgress
import app.network.NetworkGenerationTracker
import app.network.SessionFactory
import app.network.telephony.TelephonyConfig
import app.storage.NetworkMonitor
import app.storage.SettingsStore
import app.storage.TaskEventStore
import app.storage.TimestampFormatter
import app.upload.net.AkamaiSecureSource
import app.upload.net.AkamaiSource
import app.upload.net.IpDetectionListener
import app.upload.net.PlainSource
import app.upload.net.SecureSource
import app.upload.net.UploadRunnable
import app.upload.net.UploadStopwatch
import app.upload.net.UploadTask
import app.upload.net.UploadTimeSource
import device.report2.speedtest.UploadEvents
import device.report2.speedtest.UploadResult
import device.report2.speedtest.UploadServerSelector
import java.util.concurrent.BrokenBarrierException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier
import net.calnovan.NetUtils
import serialization.ConfigCache
import serialization.Deserializer
import task.LogEntry
import task.TaskMarker
import task.TaskState

/**
 * The instance is handed to UploadTask twice, as the last constructor argument and through
 * setListener, so the upload's progress, partial, finished and aborted events are delivered to the
 * overrides below.
 */
class UploadSpeedTask(
    private val context: Context,
    private val deviceContext: DeviceContext,
    private val settingsStore: SettingsStore,
    private val configCache: ConfigCache<in SpeedTestSettings, out SpeedTestConfig>,
    private val resultDeserializer: Deserializer<out UploadResult.Server, in TaskProgress>,
    private val taskEventStore: TaskEventStore,
    private val telephonyConfig: TelephonyConfig,
    private val networkMonitor: NetworkMonitor,
    private val timestampFormatter: TimestampFormatter,
    private val sessionFactory: SessionFactory,
    private val logger: Logger,
    marker: TaskMarker
) : LogEntry(marker),
    UploadEvents.Listener,
    UploadTask.UploadErrorListener {

    /**
     * The enum constant's name is used as the type key in every listener call this class makes.
     */
    override val mediationType: String = MediationType.UPLOAD_SPEED.name

    /**
     * Has a count of one, so the first onFinished or onAborted releases start; later calls leave
     * it at zero. Nothing else in this class counts it down.
     */
    private val finishLatch = CountDownLatch(1)
    /**
     * Kept after start creates it so its listener can be cleared once the measurement is over.
     */
    private var uploader: UploadTask? = null
    /**
     * Created fresh in each start; buildResult falls back to a generation of -1 while it is still
     * null.
     */
    private var connectionInfo: NetworkGenerationTracker? = null
    /**
     * Holds the UploadResult built in start, which buildResult converts for the final onSuccess
     * report.
     */
    private var uploadResult: UploadResult? = null

    /**
     * Only logs the error; it does not release finishLatch, so start keeps waiting for onFinished
     * or onAborted.
     */
    override fun onError(e: Exception) {
        logger.log("Upload speed unknown error: $e")
    }

    /**
     * A null result is ignored; otherwise the intermediate result is converted and passed to the
     * listener's onFailure.
     */
    override fun onProgress(result: UploadResult?) {
        result?.let {
            val testResult = buildResult(it)
            listener?.onFailure(mediationType, testResult)
        }
    }

    override fun onFinished(result: UploadResult) {
        finishLatch.countDown()
    }

    /**
     * Same handling as onProgress: a null result is skipped, any other is converted and passed to
     * onFailure.
     */
    override fun onPartial(result: UploadResult?) {
        result?.let {
            val testResult = buildResult(it)
            listener?.onFailure(mediationType, testResult)
        }
    }

    override fun onAborted(result: UploadResult) {
        finishLatch.countDown()
    }

    override fun start(timestamp: Long, name: String, tag: String, isBackground: Boolean) {
        super.start(timestamp, name, tag, isBackground)

        val uploadConfig = settingsStore.getState().speedTestSettings
        val speedTestConfig = configCache.convert(uploadConfig)

        connectionInfo = sessionFactory.create()

        val activePhoneSignalLevel = networkMonitor.getSignalLevel()
        val simCardInfo = telephonyConfig.createFromActiveSubscription()
        val simOperatorMcc = simCardInfo.getSimOperatorMcc()
        // Stored events for this task's timestamp are deserialized into the server list seeded
        // into the UploadResult; no events gives an empty list.
        val cachedServersJson = taskEventStore.getEvents(this.timestamp)

        val cachedServersList = cachedServersJson?.map {
            resultDeserializer.convertBack(it)
        } ?: emptyList()

        val result = UploadResult(
            activePhoneSignalLevel,
            simOperatorMcc,
            cachedServersList
        )
        uploadResult = result

        // Chooses the byte budget: background with connection type 1 uses
        // backgroundWifiUploadLimit, any other background case uses backgroundUploadLimit, and
        // foreground always uses foregroundUploadLimit.
        var numBytes = if (isBackground) {
            if (deviceContext.phoneState.getConnectionType() == 1) {
                speedTestConfig.backgroundWifiUploadLimit
            } else {
                speedTestConfig.backgroundUploadLimit
            }
        } else {
            speedTestConfig.foregroundUploadLimit
        }

        val delayMs = speedTestConfig.delayMs

        val uploadTask = UploadTask(
            numBytes,
            delayMs,
            speedTestConfig,
            deviceContext.wifiInfo,
            deviceContext.logger,
            deviceContext.eventSink,
            deviceContext.networkInfo.build(
                deviceContext.telephonyManager,
                deviceContext.isRoaming(),
                deviceContext.getCarrierName()
            ),
            !isBackground,
            this
        )

        uploader = uploadTask
        uploadTask.setListener(this)

        uploader?.let {
            val listeners = it.tracker

            // The limiter observers are attached before the limiters are started further down.
            it.dataLimiter?.let { limiter ->
                limiter.listener = UploadTimeSource(it, listeners)
            }

            it.timeLimiter?.let { timer ->
                timer.observer = UploadStopwatch(it, listeners)
            }

            it.startTime = SystemClock.elapsedRealtime()
            it.tracker.reset()
            it.tracker.trackEvent("START", null, it.elapsedSinceStart())

            // Each limiter present is stopped and then started again, so it begins counting from
            // this run; an absent limiter is skipped.
            var dataLimit = it.dataLimiter
            if (dataLimit != null) {
                dataLimit.stop()
                dataLimit.start()
            }

            var timeLimit = it.timeLimiter
            if (timeLimit != null) {
                timeLimit.stop()
                timeLimit.start(context)
            }

            it.startPhase(UploadEvents.Phase.UPLOAD, result)

            // One party per upload thread, one for this thread and one for the traffic thread if used
            val expectedHandshakes = it.threadCount + 1
            // For example, 4 upload threads in OS traffic mode give 4 + 1 + 1 = 6 parties; without
            // OS traffic mode they give 5.
            val targetParties = if (it.isOsTrafficMode()) 1 else 0
            var totalParties = expectedHandshakes
            totalParties += targetParties

            val uploadBarrier = CyclicBarrier(totalParties)
            // The barrier is set on the task before any worker thread is created.
            it.barrier = uploadBarrier

            val logicHandler = it.selectorProvider

            val selector = UploadServerSelector(
                logicHandler.context,
                logicHandler.deviceInfo,
                logicHandler.preferences,
                it.config,
                it.result.servers,
                logicHandler.sdkSettings
            )
            logicHandler.selector = selector

            // The server is chosen from the task's cached server list. The sentinel name
            // "invalid-server-name" triggers the fallback choice, whose result is used without a
            // further check.
            selector.serverName = selector.selectServerName(selector.servers)
            val hostName = selector.serverName
            if (hostName == "invalid-server-name") {
                selector.serverName = selector.fallbackServerName(selector.servers)
            }

            val serverUrl = selector.getServerUrl(selector.serverName, UploadEvents.Phase.UPLOAD)
            val hostname = selector.serverName

            var endpoint = SpeedTestEndpoint(hostname, serverUrl)
            val serverName = endpoint.serverName
            val isHttps = NetUtils.isHttps(endpoint.url)
            // The upload source is chosen by server name. An empty or null name gives no source. A
            // name starting with "akamai" gets an Akamai source built with a fetched timestamp,
            // and any other name gets a plain source; in both cases the secure variant is used
            // when the URL is HTTPS.
            val source = if (TextUtils.isEmpty(serverName)) {
                null
            } else {
                if (serverName.startsWith("akamai")) {
                    val body = NetUtils.fetchBody("https://time.akamai.com")
                    // Falls back to the local clock in seconds when no usable time is returned
                    val timestampLong = try {
                        body?.toLong() ?: (System.currentTimeMillis() / 1000L)
                    } catch (e: NumberFormatException) {
                        System.currentTimeMillis() / 1000L
                    }

                    if (isHttps) {
                        AkamaiSecureSource(endpoint, timestampLong)
                    } else {
                        AkamaiSource(endpoint, timestampLong)
                    }
                } else {
                    if (isHttps) {
                        SecureSource(endpoint)
                    } else {
                        PlainSource(endpoint)
                    }
                }
            }

            // This branch marks the run as buffer mode or OS traffic mode, then starts threadCount
            // upload threads plus one traffic thread in OS traffic mode. Each thread is registered
            // with the task before it is started.
            if (source != null) {
                result.uploadCdnName = source.getCdnName()
                source.getExternalIp()

                if (!it.isOsTrafficMode()) {
                    it.result.mode = UploadResult.Mode.SENT_TO_BUFFER_OR_REC_FROM_BUFFER
                } else {
                    it.result.mode = UploadResult.Mode.OS_TRAFFIC
                }

                val threadCount = it.threadCount
                for (i in 0 until threadCount) {
                    val runnable = UploadRunnable(it, source, it.result)
                    val threadName = "UPLOAD-THREAD-$i"

                    Thread(runnable).apply {
                        this.name = threadName
                        it.registerThread(this)
                        start()
                    }
                }

                if (it.isOsTrafficMode()) {
                    val dataTrafficRunnable = it.dataTrafficRunnable
                    Thread(dataTrafficRunnable).apply {
                        this.name = "UPLOAD-DATATRAFFIC-THREAD"
                        it.registerThread(this)
                        start()
                    }
                }

                // This thread is one barrier party, so it waits here until all other parties
                // arrive. An interruption or a broken barrier is swallowed, and IP detection still
                // runs.
                try {
                    uploadBarrier.await()
                } catch (e: InterruptedException) {
                } catch (e: BrokenBarrierException) {
                }

                val externalIp = source.getExternalIp()
                val listenerIp = IpDetectionListener(it)
                it.detectIp(externalIp, listenerIp)
            } else {
                // Without a source the barrier is never awaited here. The failure is recorded as
                // an error, the task is marked failed, its threads are stopped, an abort is
                // reported to the task's listener, and the task finishes.
                val failException = NullPointerException("Upload service provider is null")
                it.tracker.trackError(failException, it.elapsedSinceStart())

                it.failed = true
                it.stopThreads()

                it.listener?.onAborted(it.result)

                it.finish()
            }
        }

        // Blocks the calling thread until onFinished or onAborted has been called on this object.
        finishLatch.await()
        this.timestamp = timestamp
        this.name = name
        state = TaskState.FINISHED

        // The listener is detached before the final report, so later events from the uploader no
        // longer reach this object.
        uploader?.listener = null

        uploadResult?.let {
            val speedTestResult = buildResult(it)
            listener?.onSuccess(mediationType, speedTestResult)
        } ?: run {
            listener?.onMessage(mediationType, "Speed measurement result is null")
        }
    }

    private fun buildResult(result: UploadResult): SpeedTestResult {
        // Stays -1 when no connection tracker exists.
        var networkGeneration = -1
        connectionInfo?.let {
            networkGeneration = it.updateGeneration()
        }

        val localId = id
        val taskTimestamp = this.timestamp
        val taskName = taskName
        val tag = tag
        val currentTime = System.currentTimeMillis()
        val mediationType = mediationType

        // Only OS traffic mode with a non-zero duration gets a speed; for example, 1,000,000 bytes
        // over a duration of 2000 gives 8,000,000 / 2000 = 4000. Every other case reports -1.
        val uploadSpeed = if (result.mode == UploadResult.Mode.OS_TRAFFIC && result.osTrafficDuration != 0L) {
            Math.round((result.osTrafficBytes * 8L).toFloat() / result.osTrafficDuration).toLong()
        } else {
            -1L
        }

        val bytesSent = if (result.mode == UploadResult.Mode.OS_TRAFFIC) {
            result.getOsTrafficThroughput()
        } else {
            result.getBufferThroughput()
        }

        // Mirrors the mode choice above: OS traffic mode uses the OS traffic byte count, and
        // buffer mode uses the buffer byte count.
        val bytesSentFailures = if (result.mode == UploadResult.Mode.OS_TRAFFIC) {
            result.osTrafficBytes
        } else {
            result.bufferBytes
        }

        // Takes the last OS traffic speed whatever the mode; it is null when that list is null or
        // empty.
        val lastUploadSpeed = result.osTrafficSpeeds?.takeIf { it.isNotEmpty() }?.last()
        val connectionMode = result.connectionType
        val hostname = result.uploadHost
        val port = result.uploadPort
        // Both formatted lists follow the mode: OS traffic samples and speeds in OS traffic mode,
        // buffer samples and speeds otherwise.
        val socketConnectionTime = UploadResult.formatList(
            if (result.mode == UploadResult.Mode.OS_TRAFFIC) result.osTrafficSamples else result.bufferSamples
        )
        val connectionReadStatusCode = UploadResult.formatList(
            if (result.mode == UploadResult.Mode.OS_TRAFFIC) result.osTrafficSpeeds else result.bufferSpeeds
        )

        // Computed in every mode from the buffer counters, and -1 when the buffer duration is
        // zero. For example, 500,000 bytes over a duration of 1000 gives 4,000,000 / 1000 = 4000.
        val bufferUploadSpeed = if (result.bufferDuration == 0L) {
            -1L
        } else {
            Math.round((result.bufferBytes * 8L).toFloat() / result.bufferDuration).toLong()
        }

        return SpeedTestResult(
            localId,
            taskTimestamp,
            taskName,
            mediationType,
            tag,
            currentTime,
            result.uploadDuration,

            uploadSpeed,
            bytesSent,
            bytesSentFailures,
            lastUploadSpeed,
            socketConnectionTime,
            connectionReadStatusCode,

            result.uploadIp,
            hostname,
            port,
            result.uploadCdnName,
            networkGeneration,

            connectionMode,
            result.mode.value,
            bufferUploadSpeed,
            result.getBufferThroughput(),
            result.uploadLatency
        )
    }
}
