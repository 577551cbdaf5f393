/*
 * Runs one video playback test and reports its outcome. execute picks a configured video item at
 * random by weight, builds an Exo-based player, and for YOUTUBE or FACEBOOK items first downloads
 * a page and has an extractor turn it into a playable resource. It then starts playback with
 * timeouts and network and traffic monitoring, and blocks on a one-count latch. The player
 * listener releases the latch on error or when playback stats arrive, and stop also releases it.
 * The reported flag lets reportResult run once, from stop or from execute. Bandwidth updates are
 * forwarded as progress while playing.
 */
package app.jobs.factory

import android.os.AsyncTask
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.webkit.URLUtil
import app.core.ServiceLocator
import app.core.config.VideoTestConfig
import app.core.device.NetworkCallbackMonitor
import app.core.io.TrafficMonitor
import app.core.io.TrafficMonitorRunnable
import app.core.io.TrafficStatsReader
import app.core.io.UrlCheckTask
import app.core.logging.Logger
import app.video.player.BasePlayer
import app.core.media.video.CustomEvent
import app.video.player.ExoVideoPlayer
import app.core.media.video.LiveExoVideoPlayer
import app.video.player.LoadingTimeoutStarter
import app.video.player.PlaybackStats
import app.core.media.video.PlayerConnectivityListener
import app.video.player.PlayerListener
import app.core.media.video.PlayerNetworkInfoListener
import app.core.media.video.PlayerTrafficListener
import app.core.media.video.ResourceExtractor
import app.core.media.video.ResultBuilder
import app.core.media.video.StartTimeoutRunnable
import app.core.media.video.UrlResolveCallback
import app.core.media.video.VideoResource
import app.core.media.video.VideoResult
import app.core.media.video.facebook.FacebookResourceExtractor
import app.core.media.video.youtube.YoutubeResourceExtractor
import app.core.media.video.youtube.YoutubeStreamParser
import app.config.model.VideoConfig
import app.config.model.VideoConfigItem
import app.domain.task.BaseParams
import app.domain.task.BaseTest
import app.jobs.factory.MediationType
import app.domain.task.TestStatus
import app.storage.TimestampFormatter
import d.c.b.d.device.DeviceContext
import app.jobs.environment.video.TestItem
import app.jobs.factory.results.VideoJobResult
import app.broadcast.ContentType
import com.google.android.exoplayer2.SimpleExoPlayer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.HashMap
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HttpsURLConnection

class VideoTest(
        private var config: VideoConfig,
        private val factory: DeviceContext, private val sink: ResultBuilder,
        private val clock: TimestampFormatter, private val store: Logger,
        param: BaseParams
) : BaseTest(param), BasePlayer.Listener {

    /**
     * Set by execute before playback starts; stop, reportResult and the bandwidth progress
     * callback reach the player and timeout through it.
     */
    private var currentItem: TestItem? = null
    /**
     * Filled only by onResult; while it is still null, reportResult sends an error carrying
     * hostName instead of a complete result.
     */
    private var result: VideoResult? = null
    /**
     * Count of one, released by onError, onResult or stop; execute waits on it after starting
     * playback. Further countDown calls after it reaches zero have no effect.
     */
    private val latch = CountDownLatch(1)
    /**
     * Guard shared by stop and execute: whichever flips it from false to true first calls
     * reportResult, and the other skips reporting.
     */
    private val reported = AtomicBoolean(false)
    /**
     * Stays "unknown" unless onError supplies a host; it is what reportResult passes to the sink's
     * onError.
     */
    private var hostName = "unknown"
    /**
     * Constant "VIDEO", used both as the task type and as the key for every sink call.
     */
    private val mediaType: String
        get() {
            return "VIDEO"
        }

    /**
     * Attached to the player in execute; it only stores state and releases the latch, and never
     * reports by itself.
     */
    private val listener: PlayerListener = object : PlayerListener {
        override fun onPlaybackStarted() {}
        override fun onVideoStarted(st: String) {}
        override fun onBufferingStarted() {}
        // Records the failing host and logs it, then wakes execute. Unless onResult ran first,
        // result is still null, so the report becomes an error with this host.
        override fun onError(host: String) {
            hostName = host
            store.report(host)
            latch.countDown()

        }

        override fun onCustomEvent(ce: CustomEvent) {
            "onCustomEvent: $ce"
        }

        override fun onSeekingStarted() {}
        // Copies every playback statistic into a fresh VideoResult, one field at a time.
        override fun onResult(stats: PlaybackStats) {
            val r = VideoResult()
            r.duration = stats.duration
            r.initialisationTime = stats.initialisationTime
            r.firstFrameTime = stats.firstFrameTime
            r.events = stats.events
            r.trafficEvents = stats.trafficEvents
            r.bufferingUpdatesEvents = stats.bufferingUpdatesEvents
            r.isCompleted = stats.isCompleted
            r.bufferingTime = stats.bufferingTime
            r.playingTime = stats.playingTime
            r.seekingTime = stats.seekingTime
            r.bufferingCount = stats.bufferingCount
            r.platform = stats.platform
            r.resource = stats.resource
            r.`interface` = stats.`interface`
            r.ip = stats.ip
            r.host = stats.host
            r.bitrate = stats.bitrate
            r.contentLength = stats.contentLength
            r.mime = stats.mime
            r.height = stats.height
            r.width = stats.width
            r.codec = stats.codec
            r.frameRate = stats.frameRate
            r.droppedFrames = stats.droppedFrames
            val videoInfo = stats.videoInfo
            // When stats carry no videoInfo, the buffer, speed and audio fields keep the defaults
            // of a new VideoResult.
            if (videoInfo != null) {
                r.bufferStart = videoInfo.bufferStart
                r.playbackSpeed = videoInfo.playbackSpeed
                r.bufferEnd = videoInfo.bufferEnd
                r.audioChannels = videoInfo.audioChannels
                r.sampleRate = videoInfo.sampleRate
                r.audioBitrate = videoInfo.audioBitrate

            }
            r.qualityChanges = stats.qualityChanges
            r.dataUsed = stats.dataUsed
            r.isAdaptive = stats.isAdaptive
            r.requestedQuality = stats.requestedQuality
            // Stored before countDown, so execute, once woken by the latch, sees the finished
            // result.
            result = r
            "result: $r"
            latch.countDown()

        }

        override fun onPlaybackCompleted() {
        }

        override fun onPrepared() {}
        // Does nothing when there is no result sink. The timeout sent is the current item's, or 0
        // before execute has created one.
        override fun onBandwidthUpdate(bbdBandwidth: Long) {
            val rs = resultSink ?: return
            rs.onProgress(mediaType, VideoJobResult.Progress(elapsedTime(), startTime, platformName(),
                    "VIDEO", variant,
                    System.currentTimeMillis(), bbdBandwidth, currentItem?.timeout ?: 0L))
        }

        override fun onBufferingEnded() {}
    }

    override fun onPlayerReady(player: SimpleExoPlayer) {
        val cItem = currentItem
        val videoPlayer = cItem?.player as? ExoVideoPlayer
    }

    override fun taskType(): String {
        return mediaType
    }

    /**
     * Runs the whole test on the calling thread and does not return until the latch is released.
     * super.execute runs first, before any player is built.
     */
    override fun execute(startTime: Long, variant: String, startState: String, revalidating: Boolean) {
        super.execute(startTime, variant, startState, revalidating)

        val vTestConfig = config
        val networkContext = factory
        // The fmp4 flag alone picks the live player variant over the plain ExoVideoPlayer; both
        // receive the same network info and clock.
        val fmp4 = vTestConfig.fmp4
        val ni = networkContext.networkInfo.create(networkContext.telephonyManager, networkContext.isRoaming(), networkContext.carrierName())

        val videoPlayer: BasePlayer
        videoPlayer = if (fmp4) {
            LiveExoVideoPlayer(networkContext.context, ni, networkContext.clock, null)
        } else {
            ExoVideoPlayer(networkContext.context, ni, networkContext.clock, null)
        }

        val configItems = vTestConfig.items
        // A value from 1 to 100 inclusive, matched against the cumulative item weights below.
        val probability = Random().nextInt(100) + 1

        var configItem: VideoConfigItem? = null

        // Weighted random pick: each item covers a range as wide as its weight
        var threshold = 0
        val videoKey: String
        // Example with weights 30, 50 and 20 and a draw of 45: the first item covers 1 to 30 and
        // is skipped, threshold becomes 30, and the second covers 31 to 80, so it is picked.
        for (item in configItems) {
            val beforeLower = probability > threshold
            val afterUpper = probability <= threshold + item.weight

            if (beforeLower && afterUpper) {
                configItem = item
                break
            } else {
                threshold += item.weight
            }
        }

        // If the weights add up to less than the draw, for example 90 in total with a draw of 95,
        // no item matches and this throws.
        val item = configItem ?: throw IndexOutOfBoundsException()
        // Item fields plus the config-wide test timeout; this object supplies every timeout
        // scheduled on the player later.
        val videoTestConfig = VideoTestConfig(item.weight, item.name, item.resource, item.quality, vTestConfig.testTimeout)

        // The platform comes from the second dash-separated token of the item name, uppercased.
        // For example, a name like "clip-youtube-hd" gives YOUTUBE, while a name with no dash or
        // an unlisted token gives UNKNOWN.
        val res = item.name.split("-")
        if (res.size >= 2) {
            videoKey = when (res[1].toUpperCase(Locale.getDefault())) {
                "NETFLIX" -> "NETFLIX"
                "YOUTUBE" -> "YOUTUBE"
                "FACEBOOK" -> "FACEBOOK"
                "RALTATIA" -> "RALTATIA"
                else -> "UNKNOWN"
            }
        } else {
            videoKey = "UNKNOWN"
        }

        val ytScheme = "https://www.youtube.com/get_video_info?video_id=%s"
        val fbScheme = "https://www.facebook.com/facebook/videos/%s"

        // Only YOUTUBE and FACEBOOK get both a URL scheme and an extractor; every other key plays
        // its content id directly as the resource.
        val schemes = when (videoKey) {
            "YOUTUBE" -> ytScheme
            "FACEBOOK" -> fbScheme
            else -> null
        }

        val resource: ResourceExtractor?
        val h = networkContext.batteryInfo
        // The item name is what the extractors receive as their user agent.
        val user_agent = videoTestConfig.name
        resource = when (videoKey) {
            "YOUTUBE" -> YoutubeResourceExtractor(h.connectionChecker, h.httpClient, user_agent, YoutubeStreamParser())
            "FACEBOOK" -> FacebookResourceExtractor(h.connectionChecker, h.httpClient, user_agent)
            else -> null
        }

        "videoConfigItem: $configItem"
        "videoTestConfig: $videoTestConfig"
        resource?.javaClass

        videoPlayer.testTimeout = videoTestConfig.timeout
        videoPlayer.testConfig = videoTestConfig
        // Order matters: minimum buffer, maximum buffer, buffer for playback, and buffer for
        // playback after rebuffer, all taken from the top-level config.
        videoPlayer.bufferSettings = intArrayOf(vTestConfig.minBufferMs, vTestConfig.maxBufferMs, vTestConfig.bufferForPlaybackMs, vTestConfig.bufferForPlaybackAfterRebufferMs)
        videoPlayer.platform = videoKey
        videoPlayer.playerName = "EXO-PLAYER-API"

        val testItem = TestItem(
                videoPlayer, videoKey, videoTestConfig.resource,
                schemes, resource, vTestConfig.testTimeout
        )
        // Stored before playback, so a concurrent stop can reach the player. The SimpleExoPlayer
        // callback is only wired when the player is an ExoVideoPlayer.
        currentItem = testItem
        (testItem.player as? ExoVideoPlayer)?.exoPlayerListener = this

        val tVideoPlayer = testItem.player

        val videoResource: VideoResource

        val extractor = testItem.extractor
        val resScheme = testItem.urlScheme
        // Both values are non-null only for YOUTUBE and FACEBOOK items, so only those download a
        // page before extraction.
        if (extractor != null && resScheme != null) {
            val contentId = testItem.contentId
            val response: String?
            if (!TextUtils.isEmpty(contentId) && extractor.connectionChecker.isConnected()) {
                // The scheme's single %s placeholder is replaced by the content id.
                val videoUrl = String.format(resScheme, contentId)
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36 Edge/12.0"
                // Cancel a request still running on this client
                val pendingClient = extractor.httpClient
                // Setting cancelled first makes the other request's read loop stop at its next
                // check. It is reset to false afterwards, so that this request's own loop is not
                // cut short.
                val pendingConnection = pendingClient.connection
                if (pendingConnection != null) {
                    pendingClient.cancelled.set(true)
                    pendingConnection.disconnect()
                    pendingClient.connection = null
                }
                pendingClient.cancelled.set(false)
                val client = extractor.httpClient
                // A URL that fails validation yields a null response without opening a connection.
                response = if (URLUtil.isValidUrl(videoUrl)) {
                    try {
                        val connection = URL(videoUrl).openConnection() as HttpsURLConnection
                        client.connection = connection
                        // One-second connect and read timeouts: a slow server ends in an
                        // IOException and a null response, not a long wait.
                        connection.connectTimeout = 1000
                        connection.readTimeout = 1000
                        connection.requestMethod = "GET"
                        for (key in headers.keys) {
                            connection.addRequestProperty(key, headers[key])
                        }
                        connection.connect()
                        val stream = ByteArrayOutputStream()
                        val buffer = ByteArray(2048)
                        val inputStream = connection.inputStream
                        var read: Int
                        // Reads 2048-byte chunks until end of stream. If cancelled is set midway,
                        // the bytes read so far become the response.
                        do {
                            read = inputStream.read(buffer)
                            if (read > 0) {
                                stream.write(buffer, 0, read)
                            }
                        } while (read != -1 && !client.cancelled.get())
                        // Kotlin's String(ByteArray) decodes the body as UTF-8.
                        String(stream.toByteArray())
                    } catch (e: IOException) {
                        null
                    } catch (e: RuntimeException) {
                        null
                    } finally {
                        client.connection?.disconnect()
                    }
                } else {
                    null
                }
            } else {
                response = ""
            }
            // The extractor is handed one of three inputs: the downloaded body, null after a
            // failure, or an empty string when nothing was fetched.
            videoResource = extractor.extract(response)
        } else {
            videoResource = VideoResource(testItem.contentId)
        }
        // Mediation is told about the resolved resource before the player is started or failed.
        switchMediation(testItem, videoResource)
        // The listener is attached before fail or play, so the outcome of either path reaches
        // onError or onResult.
        tVideoPlayer.listener = listener
        tVideoPlayer.stopped.set(false)
        // Two early failure paths: no resource gives EMPTY_URL and no connection gives
        // NO_CONNECTION. In both cases execute still waits on the latch below.
        if (!videoResource.hasResource()) {
            tVideoPlayer.fail("EMPTY_URL")
        } else if (!tVideoPlayer.connectionChecker.isConnected()) {
            tVideoPlayer.fail("NO_CONNECTION")
        } else {
            // Start the player: progress updates, timeouts, network and traffic monitoring
            val videoUrl = videoResource.resource
            tVideoPlayer.url = videoUrl
            // startUptime and initialisationStart use uptimeMillis, which is unaffected by
            // wall-clock changes.
            tVideoPlayer.startUptime = SystemClock.uptimeMillis()
            tVideoPlayer.listener?.onVideoStarted(videoUrl)
            val progressThread = tVideoPlayer.progressThread
            // A progress thread is only created when none exists or the old one was interrupted,
            // so a running one is reused.
            if (progressThread == null || progressThread.isInterrupted) {
                val thread = Thread(tVideoPlayer.progressRunnable)
                tVideoPlayer.progressThread = thread
                thread.priority = 10
                thread.name = "PROGRESS-UPDATER-THREAD"
                thread.start()
            }
            // The URL check runs on the AsyncTask thread pool, in parallel with preparing the
            // player.
            UrlCheckTask(UrlResolveCallback(tVideoPlayer)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrl)
            tVideoPlayer.logEvent("START_INITIALISATION", null)
            tVideoPlayer.initialisationStart = SystemClock.uptimeMillis()
            tVideoPlayer.prepare()
            val globalTimeout = tVideoPlayer.testConfig.globalTimeout
            // The global timeout is only armed when positive; the initialisation, buffering and
            // seeking timeouts below are always scheduled.
            if (globalTimeout > 0L) {
                tVideoPlayer.globalTimeout = globalTimeout
                Handler(tVideoPlayer.handlerThread.looper).post(StartTimeoutRunnable(tVideoPlayer))
                tVideoPlayer.scheduleTimeout("GLOBAL_TIMEOUT", globalTimeout.toInt())
            }
            tVideoPlayer.initialisationTimeout = tVideoPlayer.testConfig.initialisationTimeout
            tVideoPlayer.scheduleTimeout("INITIALISATION_TIMEOUT", tVideoPlayer.initialisationTimeout.toInt())
            tVideoPlayer.bufferingTimeout = tVideoPlayer.testConfig.bufferingTimeout
            tVideoPlayer.scheduleTimeout("BUFFERING_TIMEOUT", tVideoPlayer.bufferingTimeout.toInt())
            tVideoPlayer.seekingTimeout = tVideoPlayer.testConfig.seekingTimeout
            tVideoPlayer.scheduleTimeout("SEEKING_TIMEOUT", tVideoPlayer.seekingTimeout.toInt())
            Handler(tVideoPlayer.handlerThread.looper).post(LoadingTimeoutStarter(tVideoPlayer))
            // Connectivity changes and network details both feed the player's data collector,
            // through two separate listeners.
            val connectivityListener = PlayerConnectivityListener(tVideoPlayer, tVideoPlayer.dataCollector)
            val networkMonitor = NetworkCallbackMonitor(tVideoPlayer.connectionChecker, connectivityListener)
            tVideoPlayer.networkMonitor = networkMonitor
            networkMonitor.start()
            val networkInfoListener = PlayerNetworkInfoListener(tVideoPlayer, tVideoPlayer.dataCollector)
            val networkDetails = tVideoPlayer.networkDetails
            networkDetails.listener = networkInfoListener
            networkDetails.register(tVideoPlayer.networkDetailsContext)
            val trafficMonitor = TrafficMonitor(TrafficStatsReader(), PlayerTrafficListener(tVideoPlayer))
            tVideoPlayer.trafficMonitor = trafficMonitor
            val trafficThread = trafficMonitor.thread
            // Same reuse rule as the progress thread: a new traffic thread is started only if none
            // exists or the old one was interrupted.
            if (trafficThread == null || trafficThread.isInterrupted) {
                val thread = Thread(TrafficMonitorRunnable(trafficMonitor))
                trafficMonitor.thread = thread
                thread.name = "TRAFFIC-STATS-THREAD"
                thread.start()
            }
            tVideoPlayer.play(videoResource)
        }
        // Blocks until onError, onResult or stop releases the latch.
        latch.await()
        // If stop already reported, execute returns here without touching the state stop left
        // behind.
        if (!reported.compareAndSet(false, true)) return
        this.startTime = startTime
        endState = variant
        // FINISHED is set before reporting; reportResult replaces it with ERROR when no result
        // arrived.
        status = TestStatus.FINISHED
        reportResult()
    }

    /**
     * Notifies the VIDEO mediation only when it is a MediationType, passing the resolved resource
     * and the item timeout.
     */
    private fun switchMediation(testItem: TestItem, videoResource: VideoResource) {
        val mediation = ServiceLocator.instance.mediationSettings().mediations[ContentType.VIDEO]
        if (mediation is MediationType) {
            mediation.onResourceResolved(videoResource.resource, testItem.timeout)
        }

    }

    /**
     * Stops the player, reports at most once, calls super.stop, and only then releases the latch.
     * The execute call waiting on it then finds reported already set and returns.
     */
    override fun stop(networkChangePolicy: Long, reason: String) {
        val item = currentItem
        item?.player?.stop()
        // The player is stopped before reporting, so that its last state is used. The result is
        // reported only once, either here or by execute after the latch releases.
        if (reported.compareAndSet(false, true)) reportResult()
        super.stop(networkChangePolicy, reason)
        latch.countDown()
    }

    /**
     * Clears the player's listener, then reports either a complete result or an error.
     */
    private fun reportResult() {
        currentItem?.player?.listener = null
        val r = result
        // Without a result the sink gets an error with hostName. startTime is kept, endState
        // becomes the platform name and status becomes ERROR.
        if (r == null) {
            val sTime = startTime
            val eState = platformName()
            resultSink?.onError(mediaType, hostName)
            startTime = sTime
            endState = eState
            status = TestStatus.ERROR
            return
        }
        // Holds elapsed time, not a timestamp; the start time, platform name, variant and current
        // wall-clock time follow it in the result.
        val sTime = elapsedTime()
        val tz = startTime
        val eState = platformName()
        val rev = variant
        val now = System.currentTimeMillis()
        // bufferStart and bufferEnd are scaled by 1000 on the way out, so a stored 2.5 is sent as
        // 2500.0.
        val rJson = VideoJobResult.Complete(sTime, tz, eState, "VIDEO", rev, now,
                r.initialisationTime, r.firstFrameTime, r.playingTime, r.bufferingTime, r.bufferingCount, r.seekingTime,
                r.events, r.trafficEvents, r.platform, r.`interface`, r.resource, r.duration,
                r.isCompleted, r.requestedQuality, r.isAdaptive, r.host, r.ip, r.bitrate, r.contentLength, r.mime,
                r.width, r.height, r.codec,
                r.frameRate, r.droppedFrames, r.bufferStart * 1000.0, r.playbackSpeed, r.bufferEnd * 1000.0,
                r.audioChannels, r.sampleRate, r.audioBitrate, r.bufferingUpdatesEvents, r.qualityChanges, r.dataUsed)
        resultSink?.onResult(mediaType, rJson)
    }

}
