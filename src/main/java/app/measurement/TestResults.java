/*
 * Collects the results of one speed run, at most one per concrete result class, and flattens them
 * into a single database row.
 */
package app.measurement;

import android.content.ContentValues;

import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

import java.util.HashMap;

public class TestResults implements MeasurementResult {

    public final HashMap<Class, MeasurementResult> results;

    public TestResults(ResultsBuilder builder) {
        results = builder.results;
    }

    @Override public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }


    @Override public ContentValues toContentValues(ContentValues values) {
        // The fixed name goes in first, so any result that writes its own name column replaces it;
        // HashMap order is unspecified, so among results writing the same key the winner is not
        // fixed.
        values.put("name", "test");
        for (MeasurementResult result : results.values()) {
            result.toContentValues(values);
        }
        return values;
    }

    /**
     * Builder for constructing a TestResults object.
     */
    public static class ResultsBuilder {

        public final HashMap<Class, MeasurementResult> results = new HashMap<>();

        public ResultsBuilder addResult(MeasurementResult result) {
            if (result != null) results.put(result.getClass(), result);
            return this;
        }
    }
}
