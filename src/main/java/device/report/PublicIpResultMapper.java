/*
 * Maps a PublicIpResult to PUBLIC_IP and LOCAL_IPS keys, adding each only when non-null, so a
 * result with neither gives an empty map.
 */
package device.report;

import app.talravan.result.PublicIpResult;
import java.util.HashMap;
import java.util.Map;
import serialization.ConfigCache;

public final class PublicIpResultMapper implements ConfigCache{
	@Override
	public Object convert(Object value) {
		PublicIpResult map1 = (PublicIpResult)value;
		Map<String,Object> map=new HashMap<>();
		if (map1.publicIp != null) {
			map.put("PUBLIC_IP", map1.publicIp);
		}

		if (map1.localIps != null) {
			map.put("LOCAL_IPS", map1.localIps);
		}
		return map;
	}
}
