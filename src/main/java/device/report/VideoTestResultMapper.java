/*
 * Maps the Details nested in a VideoTestResult into VT_-prefixed keys, one key per field with no
 * null checks. The networkChanged and qualityChanged flags become 1 or 0, and every other field is
 * copied unchanged into a new HashMap.
 */
package device.report;

import app.talravan.result.VideoTestResult;
import java.util.HashMap;
import java.util.Map;
import serialization.ConfigCache;

public final class VideoTestResultMapper implements ConfigCache{
	@Override
	public Object convert(Object value) {
		// The input must be a VideoTestResult.Details rather than the outer VideoTestResult, or
		// the cast throws ClassCastException.
		VideoTestResult.Details p=(VideoTestResult.Details)value;
		Map<String,Object> map=new HashMap<>();
		map.put("VT_INITIALISATION_TIME",p.initialisationTime);
		map.put("VT_TIME_TO_FIRST_FRAME", p.timeToFirstFrame);
		map.put("VT_BUFFERING_TIME", p.bufferingTime);
		map.put("VT_BUFFERING_COUNTER", p.bufferingCounter);
		map.put("VT_SEEKING_TIME", p.seekingTime);
		map.put("VT_SEEKING_COUNTER", p.seekingCounter);
		// Events are put even when null, unlike the other mappers, which skip null event lists.
		map.put("VT_EVENTS", p.events);
		map.put("VT_TRAFFIC", p.traffic);
		map.put("VT_PLATFORM_TESTED", p.platformTested);
		map.put("VT_INTERFACE_USED", p.interfaceUsed);
		map.put("VT_RESOURCE_USED", p.resourceUsed);
		map.put("VT_RESOURCE_DURATION", p.resourceDuration);
		// Written as 1 for true and 0 for false, the same encoding used for the UDP network flag
		// and for roaming in the sibling mappers.
		map.put("VT_NETWORK_CHANGED", p.networkChanged ? 1 : 0);
		map.put("VT_REQUESTED_QUALITY", p.requestedQuality);
		// Written as 1 for true and 0 for false.
		map.put("VT_QUALITY_CHANGED", p.qualityChanged ? 1 : 0);
		map.put("VT_HOST", p.host);
		map.put("VT_IP", p.ip);
		map.put("VT_TEST_DURATION", p.testDuration);
		map.put("VT_BITRATE", p.bitrate);
		map.put("VT_MIME", p.mime);
		map.put("VT_VIDEO_HEIGHT", p.videoHeight);
		map.put("VT_VIDEO_WIDTH", p.videoWidth);
		map.put("VT_CODEC", p.codec);
		map.put("VT_PROFILE", p.profile);
		map.put("VT_LEVEL", p.level);
		map.put("VT_INITIAL_BUFFER_TIME", p.initialBufferTime);
		map.put("VT_STALLING_RATIO", p.stallingRatio);
		map.put("VT_VIDEO_PLAY_DURATION", p.videoPlayDuration);
		map.put("VT_VIDEO_RESOLUTION", p.videoResolution);
		map.put("VT_VIDEO_CODE", p.videoCode);
		map.put("VT_VIDEO_CODE_PROFILE", p.videoCodeProfile);
		map.put("VT_BUFFERING_UPDATES", p.bufferingUpdates);
		map.put("VT_TIMEOUT_REASON", p.timeoutReason);
		map.put("VT_REQUESTED_VIDEO_LENGTH", p.requestedVideoLength);
		return map;
	}
}
