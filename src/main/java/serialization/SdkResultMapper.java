package serialization;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON text a task-SDK job reports for one speed-test step (latency, download, upload,
 * send results) into an object the speed-test mapper can read.
 */
public final class SdkResultMapper {

    /**
     * Text that is not a JSON object gives an empty object, so the step keeps its earlier values.
     */
    public JSONObject mapResult(String jobId, String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
