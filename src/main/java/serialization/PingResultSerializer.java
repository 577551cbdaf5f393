/*
 * Maps a PublicIpResult to JSON and back by adding PUBLIC_IP and LOCAL_IPS to the common fields
 * handled by readBaseFields and writeBaseFields. convert adds each of the two keys only when its
 * value is non-null. convertBack reads both keys with AppContext.optString and passes them after
 * the six base fields, in the order the PublicIpResult constructor takes them.
 */
package serialization;

import app.talravan.result.PublicIpResult;
import app.util2.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class PingResultSerializer extends BaseSerializer<PublicIpResult> {

    public PingResultSerializer() {
        super();
    }

    public PublicIpResult convertBack(JSONObject scope) {
        BaseSerializer.BaseFields baseFields = this.readBaseFields(scope);
        String publicIp = AppContext.optString(scope, "PUBLIC_IP");
        String localIP = AppContext.optString(scope, "LOCAL_IPS");
        PublicIpResult result = new PublicIpResult(
                baseFields.id,
                baseFields.timestamp,
                baseFields.taskName,
                baseFields.tag,
                baseFields.description,
                baseFields.duration,
                publicIp,
                localIP
        );
        return result;
    }


    public JSONObject convert(PublicIpResult scope) {
        try {
            // The base keys go in first, and the two extra keys are added to that same object.
            JSONObject json = super.writeBaseFields(scope);
            if (scope.publicIp != null) {
                json.put("PUBLIC_IP", scope.publicIp);
            }

            if (scope.localIps != null) {
                json.put("LOCAL_IPS", scope.localIps);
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
