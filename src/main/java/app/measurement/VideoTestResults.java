/*
 * Holds the results of one video run, at most one per result class, and writes them into one
 * database row.
 */
package app.measurement;

import android.content.ContentValues;

import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

import java.util.HashMap;

/**
 * Wrapper class for holding results for a suite of tests (speed, udp, video).
 */
public class VideoTestResults implements MeasurementResult {

    public String name = "";
    public final HashMap<Class, MeasurementResult> results;

    public VideoTestResults(VideoResultsBuilder builder) {
        // The initializer's empty string is replaced by null here, so the name column is written
        // as null unless a caller assigns name after construction.
        name = null;
        results = builder.results;
    }

    @Override public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }

    @Override public ContentValues toContentValues(ContentValues values) {

        String message = "putContentValues() called with: contentValues = [" + values + "]";
        values.put("name", name);

        // Each result adds its own columns after the name, so a result that writes a name key
        // replaces it.
        for (MeasurementResult result : results.values()) {
            result.toContentValues(values);
        }
        return values;
    }


    /**
     * Builder for constructing a VideoTestResults object.
     */
    public static class VideoResultsBuilder {

        public final HashMap<Class, MeasurementResult> results = new HashMap<>();

        public VideoResultsBuilder addResult(MeasurementResult result) {
            if (result != null) results.put(result.getClass(), result);
            return this;
        }
    }
}
