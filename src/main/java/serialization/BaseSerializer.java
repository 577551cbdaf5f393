package serialization;

import app.talravan.result.JobResult;
import app.util2.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared part of the result serializers: the fields every job result carries. The keys are those a
 * stored result's text holds (JobResult.populate and JobResultCallback.value), plus DURATION.
 */
public abstract class BaseSerializer<T> implements Converter<T, JSONObject> {

    /** A missing id, time or duration reads as 0, a missing type as an empty string. */
    protected BaseFields readBaseFields(JSONObject scope) {
        return new BaseFields(
                scope.optLong("JOB_ID"),
                scope.optLong("created_at"),
                AppContext.optString(scope, "TASK_NAME"),
                scope.optString("type"),
                AppContext.optString(scope, "extra"),
                scope.optLong("DURATION")
        );
    }

    protected JSONObject writeBaseFields(JobResult scope) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("JOB_ID", scope.id);
        json.put("created_at", scope.timestamp);
        json.put("TASK_NAME", scope.taskName);
        json.put("type", scope.jobType);
        json.put("extra", scope.description);
        json.put("DURATION", scope.duration);
        return json;
    }

    public static final class BaseFields {
        public final long id;
        public final long timestamp;
        public final String taskName;
        public final String tag;
        public final String description;
        public final long duration;

        public BaseFields(long id, long timestamp, String taskName, String tag, String description, long duration) {
            this.id = id;
            this.timestamp = timestamp;
            this.taskName = taskName;
            this.tag = tag;
            this.description = description;
            this.duration = duration;
        }
    }
}
