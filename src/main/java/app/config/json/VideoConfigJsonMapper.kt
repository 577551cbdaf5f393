/*
 * Maps a VideoConfig to and from a JSON object. The object holds buffer timings in milliseconds, a
 * test length, a threading flag and a tests array, whose entries go through the injected
 * routine-list converter. The class is open, so subclasses can override either direction. On a
 * JSONException, serialize logs and returns an empty object, while deserialize logs the offending
 * input and returns a default VideoConfig.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.VideoConfig
import app.config.model.VideoConfigItem
import app.core.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class VideoConfigJsonMapper(
    private val routineListMapper: Converter<JSONArray, List<VideoConfigItem>>,
    private val logger: Logger
) : Converter<JSONObject, VideoConfig> {

    override fun serialize(videoConfig: VideoConfig): JSONObject {
        return try {
            val ob = JSONObject()
            ob.put("buffer_for_playback_after_rebuffer_ms", videoConfig.bufferForPlaybackAfterRebufferMs)
            ob.put("buffer_for_playback_ms", videoConfig.bufferForPlaybackMs)
            ob.put("max_buffer_ms", videoConfig.maxBufferMs)
            ob.put("min_buffer_ms", videoConfig.minBufferMs)
            ob.put("test_length", videoConfig.testLength)
            ob.put("use_exoplayer_threading", videoConfig.useExoPlayerThreading)
            // A null tests list is written as an empty array, which keeps the tests key that
            // deserialize requires.
            ob.put("tests", routineListMapper.serialize(videoConfig.tests.orEmpty()))
            return ob
        } catch (e: JSONException) {
            logger.logError(e)
            JSONObject()
        }
    }

    override fun deserialize(jsonObject: JSONObject): VideoConfig {
        return try {
            // Scalar fields fall back to defaults when absent; for example, a missing
            // min_buffer_ms gives 15000. A missing tests array, however, throws and replaces the
            // whole result with VideoConfig().
            VideoConfig(
                bufferForPlaybackAfterRebufferMs = jsonObject.optInt("buffer_for_playback_after_rebuffer_ms", 4000),
                bufferForPlaybackMs = jsonObject.optInt("buffer_for_playback_ms", 4000),
                maxBufferMs = jsonObject.optInt("max_buffer_ms", 30000),
                minBufferMs = jsonObject.optInt("min_buffer_ms", 15000),
                testLength = jsonObject.optLong("test_length", 30000L),
                useExoPlayerThreading = jsonObject.optBoolean("use_exoplayer_threading", false),
                tests = routineListMapper.deserialize(jsonObject.getJSONArray("tests"))
            )
        } catch (e: JSONException) {
            logger.logError("Can't mapTo() to VideoConfig for input: $jsonObject", e)
            VideoConfig()
        }
    }
}
