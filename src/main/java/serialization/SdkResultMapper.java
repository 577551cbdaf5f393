package serialization;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON text a task-SDK job reports for one speed-test step (latency, download, upload,
 * send results) into an object the speed-test mapper can read.
 */
public final class SdkResultMapper {

    private static final String[] KEYS = {
            "SP_DL_SPEED", "downloadSpeed", "SP_DL_SPEED_TRIMMED", "trimmedDownloadSpeed", "SP_DL_SIZE", "downloadFileSize",
            "SP_DL_HOST", "downloadHost", "SP_DL_THREADS", "downloadThreadCount", "SP_DL_TIME", "downloadTestDuration",
            "SP_UL_SPEED", "uploadSpeed", "SP_UL_SPEED_TRIMMED", "trimmedUploadSpeed", "SP_UL_SIZE", "uploadFileSize",
            "SP_UL_HOST", "uploadHost", "SP_UL_THREADS", "uploadThreadCount", "SP_UL_TIME", "uploadTestDuration"};

    /**
     * Text that is not a JSON object gives an empty object, so the step keeps its earlier values.
     */
    public JSONObject mapResult(String jobId, String json) {
        try {
            JSONObject data = new JSONObject(json);
            // the job's keys (speeds in kbps, as the result shows them) under the result's field names
            for (int i = 0; i < KEYS.length; i += 2) {
                if (data.has(KEYS[i])) data.put(KEYS[i + 1], data.get(KEYS[i]));
            }
            // without the system's traffic counts (monitor type 0) the upload speed is what was written
            if (data.optInt("SP_UL_MONITOR_TYPE", 1) == 0) {
                data.put("uploadSpeed", data.opt("SP_UL_SPEED_BUFF"));
                data.put("trimmedUploadSpeed", data.opt("SP_UL_SPEED_TRIMMED_BUFF"));
            }
            // the lowest positive median of the latency endpoints
            double latency = Double.MAX_VALUE;
            for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                double median = key.startsWith("SP_HTTP_LAT_") && key.endsWith("_MEDIAN") ? data.optDouble(key, -1) : -1;
                if (median > 0 && median < latency) latency = median;
            }
            if (latency < Double.MAX_VALUE) data.put("minMedianLatency", Math.round(latency));
            return data;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
