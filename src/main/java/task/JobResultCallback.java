package task;

import org.json.JSONObject;

/**
 * The result a job reports when it finishes: its type (job name), creation time, extra text and
 * the fields it writes into a JSON object.
 */
public abstract class JobResultCallback {

    /** Writes the result's own fields into the object. */
    public abstract void populate(JSONObject jsonObject);

    public abstract String getExtra();

    public abstract long getCreatedAt();

    public abstract String getType();

    public long getDelayMs() {
        return 0L;
    }

    public String getPayload() {
        return "";
    }

    public long getLimit() {
        return 0L;
    }

    public long getSortKey() {
        return getCreatedAt();
    }

    /** The job type the result belongs to. */
    public String key() {
        return getType();
    }

    /** The result as JSON text: created time, extra and the result's fields. */
    public String value() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", getType());
            json.put("created_at", getCreatedAt());
            json.put("extra", getExtra());
        } catch (org.json.JSONException e) {
            // the three keys are plain values
        }
        populate(json);
        return json.toString();
    }
}
