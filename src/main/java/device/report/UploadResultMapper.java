/*
 * Maps a SpeedTestResult into SP_UL_-prefixed upload keys. The time, fileSizes, times and events
 * fields are added only when non-null, and all others are put as they are. That includes monitor
 * type and the buffered speed values, which the download mapper has no counterpart for.
 */
package device.report;

import app.talravan.result.SpeedTestResult;
import java.util.HashMap;
import java.util.Map;
import serialization.ConfigCache;

public final class UploadResultMapper implements ConfigCache{
	@Override
	public Object convert(Object value) {
		SpeedTestResult q=(SpeedTestResult)value;
		Map<String,Object> data=new HashMap<>();
		data.put("SP_UL_TTS", q.tts);
		data.put("SP_UL_SPEED", q.speed);
		data.put("SP_UL_SPEED_TRIMMED", q.speedTrimmed);
		data.put("SP_UL_SIZE", q.size);

		if (q.time!= null) {
			data.put("SP_UL_TIME", q.time);
		}

		if (q.fileSizes != null) {
			data.put("SP_UL_FILESIZES", q.fileSizes);
		}

		if (q.times != null) {
			data.put("SP_UL_TIMES", q.times);
		}

		data.put("SP_UL_IP", q.ip);
		data.put("SP_UL_HOST", q.host);
		data.put("SP_UL_THREADS", q.threads);
		data.put("SP_UL_CDN", q.cdn);
		data.put("SP_UL_UNRELIABLE", q.unreliable);

		if (q.events!= null) {
			data.put("SP_UL_EVENTS", q.events);
		}

		// These three keys are always written, even when their values are null.
		data.put("SP_UL_MONITOR_TYPE", q.monitorType);
		data.put("SP_UL_SPEED_BUFF", q.speedBuff);
		data.put("SP_UL_SPEED_TRIMMED_BUFF", q.speedTrimmedBuff);
		return data;
	}
}
