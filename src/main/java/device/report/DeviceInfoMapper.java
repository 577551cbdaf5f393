/*
 * Converts a DeviceInfo into a new HashMap under upper-case report keys, copying twelve fields as
 * they are with no null checks or filtering.
 */
package device.report;

import app.talravan.result.DeviceInfo;
import java.util.HashMap;
import java.util.Map;
import serialization.ConfigCache;

public final class DeviceInfoMapper implements ConfigCache{
	@Override
	public Object convert(Object value) {
		Map<String,Object> data=new HashMap<>();
		// An input that is not a DeviceInfo throws ClassCastException; a null input passes the
		// cast and then fails on the first field read.
		DeviceInfo info = (DeviceInfo)value;
		data.put("TIME", info.time);
		data.put("APP_VRS_CODE", info.appVersionCode);
		data.put("DC_VRS_CODE", info.dcVersionCode);
		data.put("DB_VRS_CODE", info.dbVersionCode);
		data.put("ANDROID_VRS", info.androidVersion);
		data.put("ANDROID_SDK", info.androidSdk);
		data.put("CLIENT_VRS_CODE", info.clientVersionCode);
		data.put("COHORT_ID", info.cohortId);
		data.put("REPORT_CONFIG_REVISION", info.reportConfigRevision);
		data.put("REPORT_CONFIG_ID", info.reportConfigId);
		data.put("CONFIG_HASH", info.configHash);
		data.put("REFLECTION", info.reflection);
		return data;
	}
}
