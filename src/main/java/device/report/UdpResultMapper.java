/*
 * Maps a UdpResult into UDP_ report keys. The echo factor is rounded to a long and the
 * network-changed flag becomes 1 or 0. Events, host, IP and both time lists are added only when
 * non-null, and the remaining fields are always copied.
 */
package device.report;

import app.talravan.result.UdpResult;
import java.util.HashMap;
import java.util.Map;
import kotlin.math.MathKt;
import serialization.ConfigCache;

public final class UdpResultMapper implements ConfigCache {
	@Override
	public Object convert(Object value) {
		UdpResult r=(UdpResult)value;
		Map<String,Object> data=new HashMap<>();
		// roundToLong rounds to the nearest long with ties going up, for example 2.5 gives 3 and
		// 2.4 gives 2; a NaN echoFactor throws IllegalArgumentException.
		data.put("UDP_ECHO_FACTOR", MathKt.roundToLong(r.echoFactor));

		if (r.events != null) {
			data.put("UDP_EVENTS", r.events);
		}

		if (r.host != null) {
			data.put("UDP_HOST", r.host);
		}

		if (r.ip != null) {
			data.put("UDP_IP", r.ip);
		}

		// Written as 1 for true and 0 for false.
		data.put("UDP_NETWORK_CHANGED", r.networkChanged ? 1 : 0);
		data.put("UDP_PACKETS_SENT", r.packetsSent);
		data.put("UDP_PAYLOAD_SIZE", r.payloadSize);

		if (r.receivedTimes != null) {
			data.put("UDP_RECEIVED_TIMES", r.receivedTimes);
		}

		if (r.sentTimes != null) {
			data.put("UDP_SENT_TIMES", r.sentTimes);
		}
		data.put("UDP_TARGET_SEND_KBPS", r.targetSendKbps);
		data.put("UDP_TEST_NAME", r.testName);
		return data;
	}
}
