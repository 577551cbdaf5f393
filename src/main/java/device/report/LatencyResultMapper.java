/*
 * Flattens a LatencyResult into one map. The top-level unreliable and events values are added when
 * non-null. Each entry then adds its own keys, numbered by its position through latencyKey().
 * Entry fields are written only when non-null, so a missing field leaves no key rather than a null
 * value.
 */
package device.report;

import app.talravan.result.LatencyResult;
import app.talravan.result.TaskProgress;
import java.util.HashMap;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import serialization.ConfigCache;

public final class LatencyResultMapper implements ConfigCache{
	@Override
	public Object convert(Object value) {
		LatencyResult r = (LatencyResult)value;
		Map<String,Object> data=new HashMap<>();
		if (r.unreliable != null) {
			data.put("SP_LAT_UNRELIABLE", r.unreliable);
		}

		if (r.events != null) {
			data.put("SP_LAT_EVENTS", r.events);
		}

		// An empty entries list yields only the top-level keys.
		Iterable entries = r.entries;
		int idx=0;
		for (Object item : entries) {
			int i = idx + 1;
			// idx turns negative only after int overflow past Integer.MAX_VALUE entries, and
			// throwIndexOverflow() then throws.
			if (idx < 0) {
				CollectionsKt.throwIndexOverflow();
			}

			// Each element must be a TaskProgress, or the cast throws ClassCastException.
			TaskProgress p = (TaskProgress)item;
			String key1 = latencyKey(idx, "_NAME");
			if (p.endpointName != null) {
				data.put(key1, p.endpointName);
			}

			String key2 = latencyKey(idx, "_URL");
			if (p.endpointUrl != null) {
				data.put(key2, p.endpointUrl);
			}

			String key3 = latencyKey(idx, "_MEAN");
			if (p.mean != null) {
				data.put(key3, p.mean);
			}

			String key4 = latencyKey(idx, "_MEDIAN");
			if (p.median != null) {
				data.put(key4, p.median);
			}

			String key5 = latencyKey(idx, "_SUCC");
			if (p.success != null) {
				data.put(key5, p.success);
			}

			String key6 = latencyKey(idx, "_MAX");
			if (p.max != null) {
				data.put(key6, p.max);
			}

			String key7 = latencyKey(idx, "_MIN");
			if (p.min!= null) {
				data.put(key7, p.min);
			}

			String key8 = latencyKey(idx, "_FULL");
			if (p.full != null) {
				data.put(key8, p.full);
			}

			String key9 = latencyKey(idx, "_NR");
			if (p.nr != null) {
				data.put(key9, p.nr);
			}

			String key10 = latencyKey(idx, "_IP");
			if (p.ip != null) {
				data.put(key10, p.ip);
			}

			String key11 = latencyKey(idx, "_HOST");
			if (p.hostname != null) {
				data.put(key11, p.hostname);
			}

			// idx advances at the end of the body, so the first entry uses index 0.
			idx = i;
		}
		return data;
	}
	/**
	 * For example, index 2 with suffix _MEAN gives SP_HTTP_LAT_2_MEAN.
	 */
	public final String latencyKey(int index, String suffix){
		return "SP_HTTP_LAT_" + index + suffix;
	}
}
