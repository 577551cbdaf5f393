/*
 * Maps a TaskProgress to a flat JSONObject of twelve JOB_RESULT_ keys and back. convert writes a
 * key only when its field is non-null, so a null field leaves that key absent. convertBack reads
 * each key through AppContext's opt helpers, and those helpers decide what an absent key becomes
 * in the rebuilt TaskProgress. The key names in the two methods must stay identical, or that field
 * is lost on a round trip.
 */
package serialization;

import app.talravan.result.TaskProgress;
import app.util2.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobResultSerializer implements Converter<TaskProgress, JSONObject> {

    @Override
    public TaskProgress convertBack(JSONObject scope) {
        // The arguments are positional, so their order must match the TaskProgress constructor;
        // the trailing numbers give each argument's index.
        return new TaskProgress(
                AppContext.optString(scope, "JOB_RESULT_ENDPOINT_NAME"), // 0
                AppContext.optString(scope, "JOB_RESULT_ENDPOINT_URL"), // 1
                AppContext.optString(scope, "JOB_RESULT_HOSTNAME"), // 2
                AppContext.optFloat(scope, "JOB_RESULT_MEAN"), // 3
                AppContext.optFloat(scope, "JOB_RESULT_MEDIAN"), // 4
                AppContext.optInteger(scope, "JOB_RESULT_MIN"), // 5
                AppContext.optInteger(scope, "JOB_RESULT_MAX"), // 6
                AppContext.optInteger(scope, "JOB_RESULT_NR"), // 7
                AppContext.optString(scope, "JOB_RESULT_FULL"), // 8
                AppContext.optString(scope, "JOB_RESULT_IP"), // 9
                AppContext.optFloat(scope, "JOB_RESULT_SUCCESS"), // 10
                AppContext.optString(scope, "JOB_RESULT_RESULTS") // 11
        );
    }


    @Override
    public JSONObject convert(TaskProgress scope) {
        try {
            JSONObject json = new JSONObject();
            // org.json put also throws for a NaN or infinite number, so such a mean, median or
            // success value ends in the catch below.
            if (scope.endpointName != null) {
                json.put("JOB_RESULT_ENDPOINT_NAME", scope.endpointName);
            }

            if (scope.endpointUrl != null) {
                json.put("JOB_RESULT_ENDPOINT_URL", scope.endpointUrl);
            }

            if (scope.hostname != null) {
                json.put("JOB_RESULT_HOSTNAME", scope.hostname);
            }

            if (scope.mean != null) {
                json.put("JOB_RESULT_MEAN", scope.mean);
            }

            if (scope.median != null) {
                json.put("JOB_RESULT_MEDIAN", scope.median);
            }

            if (scope.min != null) {
                json.put("JOB_RESULT_MIN", scope.min);
            }

            if (scope.max != null) {
                json.put("JOB_RESULT_MAX", scope.max);
            }

            if (scope.nr != null) {
                json.put("JOB_RESULT_NR", scope.nr);
            }

            if (scope.full != null) {
                json.put("JOB_RESULT_FULL", scope.full);
            }

            if (scope.ip != null) {
                json.put("JOB_RESULT_IP", scope.ip);
            }

            if (scope.success != null) {
                json.put("JOB_RESULT_SUCCESS", scope.success);
            }

            if (scope.results != null) {
                json.put("JOB_RESULT_RESULTS", scope.results);
            }

            return json;
        } catch (JSONException e) {
            // T is inferred as RuntimeException here, so no throws clause is needed. The erased
            // cast then throws the JSONException itself, and the return type only lets this line
            // be written as a throw.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked JSON exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
