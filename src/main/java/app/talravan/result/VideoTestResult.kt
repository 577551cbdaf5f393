package app.talravan.result

import app.video.metrics.VideoMeasurementResult
import device.report.VideoTestResultMapper
import serialization.ConfigCache

/** The video job's playback figures (the player's VT_ measures). */
class VideoTestResult(
    id: Long, timestamp: Long, taskName: String?, jobType: String, description: String?, duration: Long,
    @JvmField val details: Details
) : JobResult(id, timestamp, taskName, jobType, description, duration) {

    /** What the player measured, under the names the VT_ keys are sent with. */
    class Details(
        @JvmField val initialisationTime: Long,
        @JvmField val timeToFirstFrame: Long,
        @JvmField val bufferingTime: Long,
        @JvmField val bufferingCounter: Long,
        @JvmField val seekingTime: Long,
        @JvmField val seekingCounter: Long,
        @JvmField val events: String?,
        @JvmField val traffic: String?,
        @JvmField val platformTested: String?,
        @JvmField val interfaceUsed: String?,
        @JvmField val resourceUsed: String?,
        @JvmField val resourceDuration: Long,
        @JvmField val networkChanged: Boolean,
        @JvmField val requestedQuality: String?,
        @JvmField val qualityChanged: Boolean,
        @JvmField val host: String?,
        @JvmField val ip: String?,
        @JvmField val testDuration: Long,
        @JvmField val bitrate: Long,
        @JvmField val mime: String?,
        @JvmField val videoHeight: Int,
        @JvmField val videoWidth: Int,
        @JvmField val codec: String?,
        @JvmField val profile: Int,
        @JvmField val level: Int,
        @JvmField val initialBufferTime: Double,
        @JvmField val stallingRatio: Double,
        @JvmField val videoPlayDuration: Double,
        @JvmField val videoResolution: Int,
        @JvmField val videoCode: Int,
        @JvmField val videoCodeProfile: Int,
        @JvmField val bufferingUpdates: String?,
        @JvmField val timeoutReason: Int,
        @JvmField val requestedVideoLength: Long
    )

    /** Takes the player's result over as it is. */
    class DetailsMapper : ConfigCache<VideoMeasurementResult, Details> {
        override fun convert(r: VideoMeasurementResult) = Details(
            r.initialisationTime, r.timeToFirstFrame, r.bufferingTime, r.bufferingCounter, r.seekingTime,
            r.seekingCounter, r.events, r.trafficEvents, r.platform, r.interfaceUsed, r.resource, r.duration,
            r.isNetworkChanged, r.requestedQuality, r.isQualityChanged, r.host, r.ip, r.testDuration, r.bitrate,
            r.mime, r.videoHeight, r.videoWidth, r.codec, r.profile, r.level, r.initialBufferTimeSeconds,
            r.stallingRatio, r.videoPlayDurationSeconds, r.videoResolution, r.videoCode, r.videoCodeProfile,
            r.bufferingUpdatesEvents, r.timeoutReason, r.requestedVideoLengthMillis
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun mapper() = ConfigCache<Any, Any> { VideoTestResultMapper().convert(details) }
}
