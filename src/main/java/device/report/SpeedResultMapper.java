/*
 * Casts its input to SpeedResult and returns a map with a single SPEED entry fixed at 0L, whatever
 * the result holds.
 */
package device.report;

import app.talravan.result.SpeedResult;
import java.util.HashMap;
import java.util.Map;
import serialization.ConfigCache;

public final class SpeedResultMapper implements ConfigCache{
	@Override
	public Object convert(Object value) {
		SpeedResult result = (SpeedResult)value;
		Map<String,Object> map = new HashMap<>();
		map.put("SPEED", 0L);
		return map;
	}
}
