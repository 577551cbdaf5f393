/*
 * Maps a TracerouteResult. TIME is always put, while the traceroute, events, endpoint and IP
 * address values get their keys only when non-null.
 */
package device.report;

import app.talravan.result.TracerouteResult;
import java.util.HashMap;
import java.util.Map;
import serialization.ConfigCache;

public final class TracerouteResultMapper implements ConfigCache{
	@Override
	public Object convert(Object value) {
		TracerouteResult result = (TracerouteResult)value;
		Map<String,Object> data=new HashMap<>();
		data.put("TIME", result.time);

		if (result.traceroute != null) {
			data.put("TRACEROUTE", result.traceroute);
		}

		if (result.events != null) {
			data.put("TR_EVENTS", result.events);
		}

		if (result.endpoint != null) {
			data.put("TR_ENDPOINT", result.endpoint);
		}

		if (result.ipAddress != null) {
			data.put("TR_IP_ADDRESS", result.ipAddress);
		}

		return data;
	}
}
