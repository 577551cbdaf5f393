/*
 * Maps a TracerouteResult to JSON and back, on top of BaseSerializer's common fields. convert
 * writes TIME from the duration on every call, and writes the four traceroute keys only when they
 * are non-null. convertBack reads those four keys with org.json optString and parses the two
 * array-valued ones from their text.
 */
package serialization;

import app.talravan.result.TracerouteResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TracerouteSerializer extends BaseSerializer<TracerouteResult> {
    public TracerouteSerializer() {
        super();
    }

    public TracerouteResult convertBack(
            JSONObject scope) {
        try {
            BaseSerializer.BaseFields baseFields = this.readBaseFields(scope);
            // optString returns an empty string for a missing key, which is read back as null.
            // That keeps TRACEROUTE and TR_EVENTS optional on read, matching convert.
            String traceroute = scope.optString("TRACEROUTE");
            String trEvents = scope.optString("TR_EVENTS");
            // The endpoint and IP address are passed on as read, so a missing key reaches the
            // result as an empty string, not null.
            String trEndpoint = scope.optString("TR_ENDPOINT");
            String trIpAddress = scope.optString("TR_IP_ADDRESS");

            // Text that is present but is not a JSON array makes the JSONArray constructor throw,
            // and that JSONException leaves through the catch unchanged.
            TracerouteResult result = new TracerouteResult(
                    baseFields.id,
                    baseFields.timestamp,
                    baseFields.taskName,
                    baseFields.tag,
                    baseFields.description,
                    baseFields.duration,
                    traceroute.isEmpty() ? null : new JSONArray(traceroute),
                    trEvents.isEmpty() ? null : new JSONArray(trEvents),
                    trEndpoint,
                    trIpAddress
            );
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public JSONObject convert(
            TracerouteResult scope) {
        try {
            JSONObject json = super.writeBaseFields(scope);
            // TIME is written on every call, but convertBack does not read it; the duration it
            // returns comes from the base fields.
            json.put("TIME", scope.duration);
            if (scope.traceroute != null) {
                json.put("TRACEROUTE", scope.traceroute);
            }

            if (scope.events != null) {
                json.put("TR_EVENTS", scope.events);
            }

            if (scope.endpoint != null) {
                json.put("TR_ENDPOINT", scope.endpoint);
            }

            if (scope.ipAddress != null) {
                json.put("TR_IP_ADDRESS", scope.ipAddress);
            }

            return json;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked JSON exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
