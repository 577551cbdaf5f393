/*
 * Maps a TestConfig into report keys. Version, config and time fields are copied unconditionally,
 * roaming becomes 1 or 0, and the four permission fields are added only when non-null.
 */
package device.report;

import app.talravan.result.TestConfig;
import java.util.HashMap;
import java.util.Map;
import serialization.ConfigCache;

public final class TestConfigMapper implements ConfigCache{
	@Override
	public Object convert(Object value) {
		TestConfig p = (TestConfig)value;
		Map<String, Object> data = new HashMap<>();
		data.put("COHORT_ID", p.cohortId);
		data.put("APP_VRS_CODE", p.appVersionCode);
		data.put("DC_VRS_CODE", p.dcVersionCode);
		data.put("DB_VRS_CODE", p.dbVersionCode);
		data.put("ANDROID_VRS", p.androidVersion);
		data.put("ANDROID_SDK", p.androidSdk);
		data.put("CLIENT_VRS_CODE", p.clientVersionCode);

		data.put("REPORT_CONFIG_REVISION", p.reportConfigRevision);
		data.put("REPORT_CONFIG_ID", p.reportConfigId);
		data.put("CONFIG_HASH", p.configHash);
		data.put("TIME", p.time);

		// The flag is written as integer 1 for true and 0 for false, not as a boolean.
		data.put("NETWORK_ROAMING", p.networkRoaming ? 1 : 0);

		// A null permission leaves its PM_ key out entirely rather than mapping it to null.
		if (p.readPhoneStatePermission != null) {
			data.put("PM_READ_PHONE_STATE", p.readPhoneStatePermission);
		}

		if (p.fineLocationPermission != null) {
			data.put("PM_ACCESS_FINE_LOCATION", p.fineLocationPermission);
		}

		if (p.coarseLocationPermission != null) {
			data.put("PM_ACCESS_COARSE_LOCATION", p.coarseLocationPermission);
		}

		if (p.backgroundLocationPermission != null) {
			data.put("PM_ACCESS_BACKGROUND_LOCATION", p.backgroundLocationPermission);
		}
		return data;
	}
}
