/*
 * Maps a DownloadResult into SP_DL_-prefixed report keys plus SP_CDN. The time, fileSizes, times
 * and events fields are added only when non-null, and every other field is put unconditionally.
 */
package device.report;

import app.talravan.result.DownloadResult;
import java.util.HashMap;
import java.util.Map;
import serialization.ConfigCache;

public final class DownloadResultMapper implements ConfigCache{
	@Override
	public Object convert(Object value) {
		DownloadResult p = (DownloadResult)value;
		Map<String,Object> map=new HashMap<>();
		map.put("SP_DL_TTS", p.tts);
		map.put("SP_DL_SPEED", p.speed);
		map.put("SP_DL_SPEED_TRIMMED", p.speedTrimmed);
		map.put("SP_DL_SIZE", p.size);

		if (p.time != null) {
			map.put("SP_DL_TIME", p.time);
		}

		if (p.fileSizes != null) {
			map.put("SP_DL_FILESIZES", p.fileSizes);
		}

		if (p.times != null) {
			map.put("SP_DL_TIMES", p.times);
		}
		// This key has no SP_DL_ prefix, unlike the SP_UL_CDN key the upload mapper writes.
		map.put("SP_CDN",p.cdn);
		map.put("SP_DL_IP", p.ip);
		map.put("SP_DL_HOST", p.host);
		map.put("SP_DL_THREADS", p.threads);
		map.put("SP_DL_UNRELIABLE", p.unreliable);

		if (p.events != null) {
			map.put("SP_DL_EVENTS", p.events);
		}
		return map;
	}
}
