package app.jobs.factory

import app.cache.store.TaskContext
import app.config.model.VideoConfig
import app.core.logging.Logger
import app.measurement.BaseVideoTest
import app.measurement.ConfiguredMeasurement
import app.measurement.MeasurementType
import app.measurement.VideoTest
import app.playback.buffer.BufferConfigTask
import app.sdk.measure.core.base.config.MeasurementProvider
import app.storage.TimestampFormatter
import app.talravan.result.VideoTestResult
import app.video.metrics.FetchResult
import app.video.metrics.VideoMeasurementResult
import d.c.a.n.speedtest.CompletionListener
import org.json.JSONObject
import serialization.ConfigCache
import java.util.Random
import java.util.concurrent.CountDownLatch
import task.TaskMarker

/**
 * The video job: one test of the config's video section, picked by weight, played by the video
 * test of its platform (ExoPlayer with the config's buffer sizes, for the config's test length);
 * reports the player's measures.
 */
class VideoTestJob(
    private val config: VideoConfig,
    tests: TaskContext,
    private val mapper: ConfigCache<VideoMeasurementResult, VideoTestResult.Details>,
    private val dateTime: TimestampFormatter,
    private val logger: Logger,
    marker: TaskMarker
) : BaseJob(marker, MediationType.VIDEO) {

    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        // The roll is uniform in 1..100; each item takes the next slice of that range, as wide as its weight.
        val roll = Random().nextInt(100) + 1
        var threshold = 0
        val item = config.tests.orEmpty().firstOrNull { threshold += it.probability; roll <= threshold }
            ?: return fail("No video test for roll $roll")
        // The platform is the second dash-separated part of the test's name: "hd-youtube-720" gives YOUTUBE.
        val type = when (item.routine.orEmpty().split("-").getOrNull(1)?.uppercase()) {
            "YOUTUBE" -> MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST
            "FACEBOOK" -> MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST
            "NETFLIX" -> MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST
            else -> MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST
        }
        val test = type.measurementType.newInstance() as BaseVideoTest
        val provider = MeasurementProvider(
            JSONObject().put("name", item.routine).put("host", item.resource).put("label", item.quality)
                .put("weight", item.probability).put("duration", config.testLength)
        )
        val request = ConfiguredMeasurement(type, false, provider)
        request.intervals = intArrayOf(config.minBufferMs, config.maxBufferMs, config.bufferForPlaybackMs, config.bufferForPlaybackAfterRebufferMs)
        val done = CountDownLatch(1)
        val player = test.videoPlayer
        test.taskGroup = BufferConfigTask(player)
        test.taskGroup.add(CompletionListener { done.countDown() })
        test.taskGroup.perform(request)
        player.testDuration = test.getDuration(request)
        player.playerType = test.playerType
        player.playerApi = "EXO-PLAYER-API"
        val started = dateTime.now()
        VideoTest.running.set(true)
        try {
            test.startTest(FetchResult(provider.host), provider.label)
            done.await()
        } finally {
            VideoTest.running.set(false)
        }
        val r = player.lastResult ?: return fail("Video test gave no result")
        logger.log("Video ${r.resource} played, ${r.initialisationTime} ms to start")
        finish(VideoTestResult(getId(), dateTime.now(), name, mediationType.name, tag, dateTime.now() - started, mapper.convert(r)))
    }
}
